/*
 * Plays Free Skate and level runs through Phone. The run's state is read from stats 4 to 7, the
 * clock's mm:ss digits, and from the screen. groundGap tracks a gap between bricks, which moves as
 * the ground scrolls with the skater. The tests cover the clock and Right, pausing through the
 * Menu soft key, resuming, End Run, and pauseApp during a level run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import lanredex.GameMIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class RunTest {
	static final int SKY = 0x80C0FF;

	@After
	public void stop() {
		Phone.stop();
	}

	static int seconds() {
		// Rebuilds seconds from the digits, for example 0, 1, 3 and 5 give 60 + 30 + 5 = 95.
		return GameEngine.stats[4] * 600 + GameEngine.stats[5] * 60 + GameEngine.stats[6] * 10 + GameEngine.stats[7];
	}

	/** Where the first gap between the ground's bricks is, which moves as the skater does. */
	static int groundGap() {
		for (int x = 0; x < GameCanvas.screenWidth; x++) {
			// The sky colour shows in this row only through the two-pixel gaps that renderFrame
			// leaves between bricks.
			if (Phone.pixel(x, GameCanvas.screenHeight - 10) == SKY) {
				return x;
			}
		}
		return -1;
	}

	static void freeSkate() {
		Phone.startAtMainMenu();
		Phone.press(Phone.DOWN);
		Phone.await("Free Skate focused", () -> Phone.markerY() == MainMenuTest.ROWS[1]);
		Phone.press(Phone.FIRE);
		// A gap appears only once both run images are loaded; until then renderFrame draws the
		// loading screen.
		Phone.await("the run's HUD over the ground", () -> Phone.record() == 3 && GameEngine.redraw && groundGap() >= 0);
	}

	@Test
	public void freeSkateRunsAClockAndRightMovesTheSkater() {
		freeSkate();
		Phone.await("the clock at 00:01", () -> "00:01".equals(Strings.entries[0]));
		int gap = groundGap();
		Phone.hold(Phone.RIGHT, 250);
		Phone.await("the ground scrolled", () -> groundGap() != gap);
		int moved = groundGap();
		// skaterX changes only while a key is down, so the gap must stay still after the release.
		Phone.pause(300);
		assertEquals(moved, groundGap());
	}

	@Test
	public void menuPausesContinueResumesAndEndRunReturnsToTheMainMenu() {
		freeSkate();
		Phone.await("a second of the run", () -> seconds() >= 1);
		Phone.soft(GameMIDlet.currentLeftCommand);
		// The HUD's left soft key leaves for record 6, and the marker at ROWS[0] means Continue
		// has focus.
		Phone.await("Game Paused", () -> Phone.record() == 6 && Phone.markerY() == MainMenuTest.ROWS[0]);
		int time = seconds();
		// runTime advances only while record 3 shows, so the clock must not move while paused.
		Phone.pause(1500);
		assertEquals(time, seconds());
		Phone.press(Phone.FIRE);
		Phone.await("the run again, its clock going on", () -> Phone.record() == 3 && seconds() > time);
		Phone.soft(GameMIDlet.currentLeftCommand);
		Phone.await("Game Paused", () -> Phone.record() == 6 && Phone.markerY() == MainMenuTest.ROWS[0]);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// R1 saved its focus on leaving and restores it on load, so Free Skate keeps the focus.
		Phone.await("the main menu, focus on Free Skate", () -> Phone.record() == 1 && Phone.markerY() == MainMenuTest.ROWS[1]);
		assertFalse(GameEngine.redraw);
		// End Run raises event 4 while a run is on, which unloads the brick image.
		assertNull(Phone.canvas.getImage(20));
	}

	@Test
	public void startRunsTheChosenLevelAndPauseAppOpensGamePaused() {
		Phone.startAtMainMenu();
		Phone.press(Phone.FIRE);
		Phone.await("Choose Level", () -> Phone.record() == 2);
		Phone.press(Phone.RIGHT);
		Phone.await("New York", () -> GameEngine.stats[1] == 1);
		// R2 labels its left soft key "Start" with string id 148.
		assertEquals(148, GameMIDlet.leftKeysPrevIndex);
		Phone.soft(GameMIDlet.currentLeftCommand);
		Phone.await("the run's HUD", () -> Phone.record() == 3 && GameEngine.redraw && groundGap() >= 0);
		// The HUD's level name, entry 1, starts its phase from the level stat.
		assertEquals(1, Phone.scene().entries[1].phase);
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.await("Game Paused", () -> Phone.record() == 6);
	}
}
