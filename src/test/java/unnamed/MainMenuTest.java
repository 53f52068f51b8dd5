/*
 * Drives the real MIDlet through Phone to check the title, the main menu's focus movement and
 * wrap, Exit, and the soft keys. Focus is read from the screen: markerY finds the cyan marker's
 * top row, and ROWS gives that row for each of the five items. After each test, stop ends the
 * session through stats[12] so the next test starts a fresh phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import lanredex.GameMIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
	// Top rows of the focus marker beside Story Mode, Free Skate, Help, About and Exit.
	static final int[] ROWS = {44, 62, 80, 98, 116};

	@After
	public void stop() {
		Phone.stop();
	}

	@Test
	public void startShowsTheTitleThenTheMainMenuWithItsSoftKey() {
		Phone.start();
		Phone.await("the title", () -> Phone.pixel(88, 88) == 0xE06020);
		Phone.await("the main menu", () -> Phone.record() == 1 && Phone.markerY() == ROWS[0]);
		// R1 labels the left soft key with string id 147 and blanks the right one with -1.
		assertEquals(147, GameMIDlet.leftKeysPrevIndex);
		assertEquals(-1, GameMIDlet.rightKeysPrevIndex);
	}

	@Test
	public void upDownAndTwoEightMoveTheFocusAndWrap() {
		Phone.startAtMainMenu();
		Phone.press(Phone.DOWN);
		Phone.await("Free Skate", () -> Phone.markerY() == ROWS[1]);
		Phone.press('8');
		Phone.await("Help", () -> Phone.markerY() == ROWS[2]);
		Phone.press('2');
		Phone.await("Free Skate", () -> Phone.markerY() == ROWS[1]);
		Phone.press(Phone.UP);
		// Two steps up from Free Skate pass Story Mode and wrap to Exit.
		Phone.press(Phone.UP);
		Phone.await("Exit, wrapped from the top", () -> Phone.markerY() == ROWS[4]);
		Phone.press(Phone.DOWN);
		Phone.await("Story Mode, wrapped from the bottom", () -> Phone.markerY() == ROWS[0]);
	}

	@Test
	public void exitEndsTheSessionAndDestroysTheMidlet() {
		GameMIDlet midlet = Phone.start();
		Phone.await("the main menu", () -> Phone.record() == 1 && Phone.markerY() == ROWS[0]);
		Phone.press(Phone.UP);
		Phone.await("Exit", () -> Phone.markerY() == ROWS[4]);
		Phone.press(Phone.FIRE);
		Phone.await("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		// Exit's TO_STAT timer writes 1 to stat 12 as the record leaves, which ends the session.
		assertEquals(1, GameEngine.stats[12]);
		assertNull(midlet.canvas);
	}

	@Test
	public void aSoftKeyWithNoLabelQueuesNothing() {
		Phone.startAtMainMenu();
		assertEquals(-1, GameMIDlet.rightKeysPrevIndex);
		// 262144 and 524288 are the right and left soft-key masks.
		Phone.soft(GameMIDlet.currentRightCommand);
		assertEquals(0, GameCanvas.currentKeys & 262144);
		Phone.soft(GameMIDlet.currentLeftCommand);
		assertNotEquals(0, GameCanvas.currentKeys & 524288);
	}
}
