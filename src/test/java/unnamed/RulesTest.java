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

	@After
	public void stop() {
		Phone.stop();
	}

	@Test
	public void keysMapToTheirMasksWithTheHighBitSet() throws Exception {
		GameCanvas canvas = Phone.start().canvas;
		int high = 0x80000000;
		assertEquals(high | 1, canvas.keyToMask(Phone.UP));
		assertEquals(high | 2, canvas.keyToMask(Phone.DOWN));
		assertEquals(high | 4, canvas.keyToMask(Phone.RIGHT));
		assertEquals(high | 8, canvas.keyToMask(Phone.LEFT));
		assertEquals(high | 16, canvas.keyToMask(Phone.FIRE));
		assertEquals(high | 32, canvas.keyToMask('0'));
		assertEquals(high | 1024, canvas.keyToMask('5'));
		assertEquals(high | 16384, canvas.keyToMask('9'));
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
		assertClip(g, 0, 10, 15, 30);
		assertTrue(canvas.setClipRect(GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 4, 20, 20));
		assertClip(g, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 4, 6, 4);
		// a zero size means the whole screen
		assertTrue(canvas.setClipRect(0, 0, 0, 0));
		assertClip(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		assertFalse(canvas.setClipRect(GameCanvas.screenWidth, 0, 5, 5));
		assertFalse(canvas.setClipRect(0, -20, 5, 20));
	}

	static void assertClip(Graphics g, int x, int y, int width, int height) {
		assertEquals(x, g.getClipX());
		assertEquals(y, g.getClipY());
		assertEquals(width, g.getClipWidth());
		assertEquals(height, g.getClipHeight());
	}

	@Test
	public void recordsLoadInTheLayoutOfMnuBin() throws Exception {
		GameMIDlet midlet = Phone.start();
		GameCanvas canvas = Phone.canvas;
		Phone.stop();
		Strings strings = new Strings(canvas);
		SceneAnimator animator = new SceneAnimator(midlet, canvas, strings);
		animator.state = new GameEngine(midlet, canvas, animator, strings);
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
		assertEquals(124, widget.entries[2].startX);
	}
}
