package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lanredex.GameMIDlet;

import org.junit.After;
import org.junit.Test;

public class RulesTest {
	static GameCanvas canvas;

	@After
	public void stop() {
		Phone.stop();
	}

	@Test
	public void keysMapToTheirMasksWithTheHighBitSet() throws Exception {
		GameCanvas canvas = Phone.start().canvas;
		// Every key gets the high bit, even one with no mask, as 'a' shows.
		int high = 0x80000000;
		assertEquals(high | 1, canvas.keyToMask(Phone.UP));
		assertEquals(high | 2, canvas.keyToMask(Phone.DOWN));
		assertEquals(high | 4, canvas.keyToMask(Phone.RIGHT));
		assertEquals(high | 8, canvas.keyToMask(Phone.LEFT));
		assertEquals(high | 16, canvas.keyToMask(Phone.FIRE));
		// Digit n maps to 32 << n: '5' gives 1024 and '9' gives 16384.
		assertEquals(high | 32, canvas.keyToMask('0'));
		assertEquals(high | 1024, canvas.keyToMask('5'));
		assertEquals(high | 16384, canvas.keyToMask('9'));
		// -6 and -7 give the left and right soft key masks.
		assertEquals(high | 524288, canvas.keyToMask(-6));
		assertEquals(high | 262144, canvas.keyToMask(-7));
		assertEquals(high, canvas.keyToMask('a'));
	}

	@Test
	public void clipRectanglesAreClampedToTheScreen() {
		Phone.start();
		GameCanvas canvas = new GameCanvas();
		canvas.graphics = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
		Graphics g = canvas.graphics;
		assertTrue(canvas.setClipRect(-5, 10, 20, 30));
		// x -5 clamps to 0, and the width loses the 5 off-screen pixels: 20 becomes 15.
		assertClip(g, 0, 10, 15, 30);
		assertTrue(canvas.setClipRect(GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 4, 20, 20));
		// Clipped at the right and bottom edges, only 6 by 4 pixels remain.
		assertClip(g, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 4, 6, 4);
		// a zero size means the whole screen
		assertTrue(canvas.setClipRect(0, 0, 0, 0));
		assertClip(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// A rectangle wholly off screen returns false, whether it starts at the right edge or ends
		// at the top (y -20 + 20 = 0).
		assertFalse(canvas.setClipRect(GameCanvas.screenWidth, 0, 5, 5));
		assertFalse(canvas.setClipRect(0, -20, 5, 20));
	}

	static void assertClip(Graphics g, int x, int y, int width, int height) {
		assertEquals(x, g.getClipX());
		assertEquals(y, g.getClipY());
		assertEquals(width, g.getClipWidth());
		assertEquals(height, g.getClipHeight());
	}

	/** A menu engine on a canvas of its own, after the phone's session has ended. */
	static SceneAnimator offline(boolean doubleBuffered) {
		GameMIDlet midlet = Phone.start();
		// The phone's session is ended first, so its game loop does not run beside this engine.
		Phone.stop();
		canvas = new GameCanvas();
		GameCanvas.doubleBuffered = doubleBuffered;
		canvas.graphics = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
		Strings strings = new Strings(canvas);
		SceneAnimator animator = new SceneAnimator(midlet, canvas, strings);
		animator.world = new GameEngine(midlet, canvas, animator, strings);
		canvas.init(animator.world, animator, strings);
		// images are not drawn once a session has ended; the animation still advances
		GameEngine.stats[12] = 1;
		return animator;
	}

	@Test
	public void recordsLoadInTheLayoutOfMnuBin() throws Exception {
		SceneAnimator animator = offline(true);
		GameMIDlet midlet = Phone.midlet;
		SceneAnimator.Widget widget = animator.new Widget();
		// Each record names itself, so the offset table and the records' lengths agree.
		int count = midlet.getClass().getResourceAsStream("/mnu.bin").read();
		for (int index = 0; index < count; index++) {
			animator.loadRecord(widget, index);
			assertEquals(index, widget.cursor);
		}
		// R1 loaded after every other record: no entry keeps a key binding from them.
		animator.loadRecord(widget, 1);
		for (int index = 0; index < widget.entryCount; index++) {
			assertEquals(0, widget.entries[index].timerValue);
		}
		// No focus given: the first focusable entry, Story Mode, takes it; the marker follows.
		assertEquals(2, widget.focusIndex);
		assertEquals(7, widget.lastIndex);
		// 124 is Story Mode's string id as MenuRecords writes it.
		assertEquals(124, widget.entries[2].id);
	}

	@Test
	public void phasesStepAndAnimateBackWithinARangeAboveMinPhase() {
		SceneAnimator animator = offline(true);
		SceneAnimator.Widget widget = Phone.scene();
		animator.loadRecord(widget, 2);
		byte arenas = 0;
		// The arenas image is found by its id, 16, rather than by a fixed index.
		while (widget.entries[arenas].id != 16) {
			arenas++;
		}
		SceneAnimator.Entry entry = widget.entries[arenas];
		// minPhase 2 moves the range to phases 2 to 2 + phaseCount - 1.
		entry.minPhase = 2;
		entry.phase = 2;
		// stepping back from minPhase wraps to the last phase of the range
		animator.animateEntry(widget, arenas, 32, 0);
		assertEquals(2 + entry.phaseCount - 1, entry.phase);
		// a strip that loops in reverse, one frame due
		entry.phase = 2;
		entry.speedX |= 1 | 4;
		entry.accum = 26;
		animator.drawAll();
		assertEquals(2 + entry.phaseCount - 1, entry.phase);
	}

	@Test
	public void withoutPlatformDoubleBufferingTheBackBufferReachesTheScreen() {
		SceneAnimator animator = offline(false);
		animator.loadRecord(Phone.scene(), 1);
		Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		SceneAnimator.repaintPending = true;
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[1];
		// Pixel 5,150 lies left of every entry and below the menu lines, so only the clear colour
		// shows there.
		screen.getRGB(rgb, 0, 1, 5, 150, 1, 1);
		// R1's clear colour
		assertEquals(0x102040, rgb[0] & 0xFFFFFF);
	}
}
