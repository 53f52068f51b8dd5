/*
 * Checks the Help list's scrolling and arrows and the Choose Level cycle. State is read from entry
 * phases, the level stat and screen pixels. ARROW is the colour sampled where an arrow shows.
 * ARENAS holds the colour each arenas frame shows at 88,64, inside the frame window.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import lanredex.GameMIDlet;

import org.junit.After;
import org.junit.Test;

public class ScreensTest {
	static final int ARROW = 0xFF8040;
	// The arenas strip's six frames, as the frame window at 56,40 shows them.
	static final int[] ARENAS = {0xC03030, 0x30A030, 0x3050C0, 0xC0A030, 0xA030C0, 0x30B0B0};

	@After
	public void stop() {
		Phone.stop();
	}

	/**
	 * Reads the shown record's entries through Phone.scene; Help's lines are entry 2 and Choose
	 * Level's name is entry 3.
	 */
	static SceneAnimator.Entry entry(int index) {
		return Phone.scene().entries[index];
	}

	@Test
	public void helpScrollsToItsLastLineWithItsArrowsAndBackKeepsTheFocus() {
		Phone.startAtMainMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.await("Help focused", () -> Phone.markerY() == MainMenuTest.ROWS[2]);
		Phone.press(Phone.FIRE);
		Phone.await("Help, with only the down arrow", () -> Phone.record() == 4 && Phone.pixel(168, 157) == ARROW && Phone.pixel(168, 37) != ARROW);
		Phone.press('8');
		Phone.await("one line on, and the up arrow", () -> entry(2).phase == 1 && Phone.pixel(168, 37) == ARROW);
		// A held key repeats once the first step's delay is over.
		Phone.hold(Phone.DOWN, 1500);
		// Help has 110 lines, so its phases run from 0 to 109, and a further press down stays at
		// 109.
		Phone.await("the last line, with no down arrow", () -> entry(2).phase == 109 && Phone.pixel(168, 157) != ARROW);
		Phone.press(Phone.DOWN);
		assertEquals(109, entry(2).phase);
		Phone.press(Phone.UP);
		Phone.await("one line back", () -> entry(2).phase == 108);
		// 153 is the "Back" label on the right soft key.
		assertEquals(153, GameMIDlet.rightKeysPrevIndex);
		Phone.soft(GameMIDlet.currentRightCommand);
		Phone.await("the main menu, focus on Help", () -> Phone.record() == 1 && Phone.markerY() == MainMenuTest.ROWS[2]);
	}

	@Test
	public void chooseLevelCyclesWrapsAndKeepsTheChoice() {
		Phone.startAtMainMenu();
		Phone.press(Phone.FIRE);
		Phone.await("Choose Level at New Jersey", () -> Phone.record() == 2 && Phone.pixel(88, 64) == ARENAS[0]);
		Phone.press(Phone.RIGHT);
		Phone.await("New York", () -> GameEngine.stats[1] == 1 && Phone.pixel(88, 64) == ARENAS[1]);
		Phone.press(Phone.LEFT);
		Phone.press('4');
		// Left steps from New York back to 0, then 4 wraps from 0 to the sixth frame, 5.
		Phone.await("Moscow, wrapped", () -> GameEngine.stats[1] == 5 && entry(3).phase == 5 && Phone.pixel(88, 64) == ARENAS[5]);
		Phone.press('6');
		Phone.await("New Jersey, wrapped", () -> GameEngine.stats[1] == 0 && Phone.pixel(88, 64) == ARENAS[0]);
		Phone.press(Phone.LEFT);
		Phone.await("Moscow", () -> GameEngine.stats[1] == 5);
		Phone.soft(GameMIDlet.currentRightCommand);
		Phone.await("the main menu", () -> Phone.record() == 1 && Phone.markerY() == MainMenuTest.ROWS[0]);
		Phone.press(Phone.FIRE);
		// The name entry wrote the level to stat 1, and both entries start from that stat, so
		// Moscow shows again.
		Phone.await("Choose Level at Moscow again", () -> Phone.record() == 2 && entry(3).phase == 5 && Phone.pixel(88, 64) == ARENAS[5]);
	}
}
