package unnamed;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import lanredex.GameMIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the real MIDlet in MicroEmulator, in this JVM and without a window, and works its keys the
 * way the emulator's keypad does.
 */
public class Phone {
	// Key codes of MicroEmulator's default device.
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;

	public static GameMIDlet midlet;
	public static GameCanvas canvas;

	/** Starts a new GameMIDlet and waits for its title to have been loaded. */
	public static GameMIDlet start() {
		// The key masks are statics of the canvas class, and this JVM runs one phone after
		// another, so each starts with no key down as a freshly started phone does.
		GameCanvas.pressedKeys = 0;
		GameCanvas.heldKeys = 0;
		GameCanvas.currentKeys = 0;
		GameCanvas.releasedKeys = 0;
		GameCanvas.keyState = 0;
		// --usesystemclassloader loads the MIDlet with this JVM's classes, so the statics these
		// tests read are the game's own.
		Headless.main(new String[] {"--usesystemclassloader", "lanredex.GameMIDlet"});
		// The != midlet check skips a MIDlet from an earlier test that may still be current.
		await("the MIDlet runs", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && MIDletBridge.getCurrentMIDlet() != midlet);
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		return midlet;
	}

	/** Starts the MIDlet and waits for the main menu. */
	public static void startAtMainMenu() {
		start();
		await("the main menu", () -> record() == 1 && markerY() >= 0);
	}

	/** Ends the session the way Exit does, so that no game loop outlives its test. */
	public static void stop() {
		// Stops only a MIDlet this class started, and only once stats exists to carry the quit.
		if (MIDletBridge.getCurrentMIDlet() == midlet && GameEngine.stats != null) {
			GameEngine.stats[12] = 1;
			await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static void press(int keyCode) {
		// The key is held 60 ms so that a frame sees it down.
		hold(keyCode, 60);
	}

	public static void hold(int keyCode, int millis) {
		display().keyPressed(keyCode);
		pause(millis);
		display().keyReleased(keyCode);
		// The pause after release lets the game see the release before the next key.
		pause(60);
	}

	/** Presses the soft key that shows the command, as the emulator does. */
	public static void soft(Command command) {
		display().commandAction(command, canvas);
		pause(120);
	}

	public static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void await(String what, BooleanSupplier condition) {
		// Each wait gives up after 5 s, checking every 10 ms.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			pause(10);
		}
	}

	/** The index of the record the menu engine shows. */
	public static int record() {
		return scene().cursor;
	}

	public static SceneAnimator.Widget scene() {
		try {
			// scene is a static field not reachable from here, so it is read by reflection with a
			// null target.
			Field field = SceneAnimator.class.getDeclaredField("scene");
			field.setAccessible(true);
			return (SceneAnimator.Widget) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The colour of a canvas pixel as the emulator's screen shows it. */
	public static int pixel(int x, int y) {
		J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		BufferedImage screen = (BufferedImage) ((J2SEMutableImage) device.getDisplayImage()).getImage();
		// The canvas starts at getDisplayPaintable().y in the display image, so rows are shifted
		// by that much.
		return screen.getRGB(x, y + device.getDisplayPaintable().y) & 0xFFFFFF;
	}

	/** The top row of the focus marker (cr.png, cyan, beside the menu lines at x 34), or -1. */
	public static int markerY() {
		// Every row is scanned, so the result is -1 while the marker is hidden.
		for (int y = 0; y < GameCanvas.screenHeight; y++) {
			// Column 38 lies inside the marker drawn from x 34. The first cyan row is its top.
			if (pixel(38, y) == 0x40E0FF) {
				return y;
			}
		}
		return -1;
	}
}
