/*
 * Sets up the game's canvas, its two soft-key commands and the text, animation and loop objects
 * that share it, then runs the loop once the platform starts the MIDlet. The canvas is made
 * current before the other objects are built around it. Soft-key presses come back through
 * commandAction as key masks queued on the canvas. setCommandLabel swaps a soft key's command for
 * one labelled from the string table. The static previous-index fields record which label each
 * soft key shows, with -1 for the blank default.
 */
package lanredex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameLoop;
import unnamed.SceneAnimator;
import unnamed.Strings;

/**
 * Each static field here is shared with any code that reads it, so only one instance of this
 * MIDlet should exist at a time.
 */
public class GameMIDlet extends MIDlet implements CommandListener {
	public GameCanvas canvas;
	private GameLoop gameLoop;
	private Strings textResources;
	private SceneAnimator animator;
	public static Command defaultLeftCommand;
	public static Command defaultRightCommand;
	public static Command currentLeftCommand;
	public static Command currentRightCommand;
	/**
	 * -1 means the soft key shows its blank default command; any other value is the string index
	 * of its label.
	 */
	public static int leftKeysPrevIndex;
	public static int rightKeysPrevIndex;

	static {
		// The defaults have blank labels and are used whenever a soft key has no text.
		defaultLeftCommand = new Command("    ", Command.OK, 1);
		defaultRightCommand = new Command("    ", Command.CANCEL, 2);
	}
	
	public GameMIDlet() {
		canvas = new GameCanvas();
		
		
		leftKeysPrevIndex = -1;
		rightKeysPrevIndex = -1;
		currentLeftCommand = defaultLeftCommand;
		currentRightCommand = defaultRightCommand;
		
		// Commands must be added before the listener can receive them from the soft keys.
		canvas.addCommand(currentLeftCommand);
		canvas.addCommand(currentRightCommand);
		canvas.setCommandListener(this);
		
		Display.getDisplay(this).setCurrent(canvas);
		

		textResources = new Strings(canvas);
		animator = new SceneAnimator(this, canvas, textResources);
		gameLoop = new GameLoop(this, canvas, textResources, animator);
	}
	
	public void startApp() {
		// The loop loads the title at once, and MicroEmulator finds the suite's images through the
		// MIDlet it has started, so the loop starts here, the first time only.
		if (!gameLoop.isAlive()) {
			gameLoop.start();
		}
		Displayable current = Display.getDisplay(this).getCurrent();
		if (current != null) {
			Display.getDisplay(this).setCurrent(current);
		}
	}
	
	public void commandAction(Command cmd, Displayable displayable) {
		// A soft key still on its blank default (index -1) sends nothing, so unlabelled keys do
		// nothing in the game. The masks queued are the same ones keyToMask gives for key codes
		// -6/-20 and -7/-8.
		if (cmd == currentLeftCommand && leftKeysPrevIndex != -1) {
			canvas.queueKeys(524288);
		} else if (cmd == currentRightCommand && rightKeysPrevIndex != -1) {
			canvas.queueKeys(262144);
		}
	}
	
	public void pauseApp() {
		SceneAnimator.elapsedTime = 5;
	}
	
	/**
	 * References are dropped and the loop is stopped before the canvas is released.
	 */
	public void destroyApp(boolean unconditional) {
		textResources = null;
		animator = null;
		if (gameLoop != null) {
			gameLoop.shutdown();
			gameLoop = null;
		}
		if (canvas != null) {
			canvas.release();
			canvas = null;
		}
	}
	
	/**
	 * destroyApp runs before notifyDestroyed, so the loop and canvas are torn down while the
	 * MIDlet is still live.
	 */
	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	
	/**
	 * Any command value other than 524288 updates the right soft key. If the index has not
	 * changed, nothing happens, so repeated calls do not churn commands.
	 */
	public void setCommandLabel(int command, int stringIdx) {
		if (command == 524288) {
			if (leftKeysPrevIndex != stringIdx) {
				// The old command is kept so it can be removed once the replacement exists.
				Command tmp = currentLeftCommand;
				if (stringIdx >= 0) {
					// The label is padded with one space on each side.
					currentLeftCommand = new Command(" " + textResources.getString(stringIdx) + " ", Command.OK, 1);
				} else {
					currentLeftCommand = defaultLeftCommand;
				}
				canvas.removeCommand(tmp);
				canvas.addCommand(currentLeftCommand);
				leftKeysPrevIndex = stringIdx;
			}
		} else if (rightKeysPrevIndex != stringIdx) {
			Command tmp = currentRightCommand;
			if (stringIdx >= 0) {
				currentRightCommand = new Command(" " + textResources.getString(stringIdx) + " ", Command.CANCEL, 2);
			} else {
				currentRightCommand = defaultRightCommand;
			}
			canvas.removeCommand(tmp);
			canvas.addCommand(currentRightCommand);
			rightKeysPrevIndex = stringIdx;
		}
	}
}
