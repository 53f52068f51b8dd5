/*
 * Draws the game on a MIDP canvas and turns key events into bit masks that other game code reads
 * through shared static fields. init must run before the first paint: it supplies the engine,
 * animator and string table and, if the device does not double-buffer, creates a back buffer. From
 * then on all drawing helpers draw into the graphics field. paint points that field at the back
 * buffer or the screen, lets the engine and animator draw, and then copies the buffer to the
 * screen. Images are cached in a static array indexed by image id minus 12 and loaded from paths
 * taken from the string table.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {

	private Strings textResources;
	public Font font;
	public static Image backBuffer;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean doubleBuffered;
	public Graphics graphics;
	/**
	 * pressedKeys and releasedKeys only gather bits from key events and queueKeys. isKeyDown and
	 * isKeyHeld read currentKeys and heldKeys.
	 */
	public static int pressedKeys;
	public static int previousKeys;
	public static int heldKeys;
	public static int currentKeys;
	public static int releasedKeys;
	public static int pendingKeys;
	public static int keyState;
	private GameEngine world;
	/**
	 * Holds 17 slots, so valid image ids run from 12 to 28.
	 */
	public static Image[] imageCache;
	public long lastUpdateTime;
	public long freeMemory;
	private SceneAnimator animator;
	public static boolean suspended;
	public static long startTime;
	public static boolean repaintRequested;

	static {
		pressedKeys = 0;
		previousKeys = 0;
		heldKeys = 0;
		currentKeys = 0;
		releasedKeys = 0;
		pendingKeys = 0;
		keyState = 0;
		imageCache = new Image[17];
	}

	public GameCanvas() {
		GameCanvas.screenWidth = super.getWidth();
		GameCanvas.screenHeight = super.getHeight();
		GameCanvas.doubleBuffered = super.isDoubleBuffered();
		backBuffer = null;
		graphics = null;
		// Monospace face, plain style and small size, by the MIDP Font constants.
		font = Font.getFont(32, 0, 8);
		GameCanvas.startTime = System.currentTimeMillis();
	}

	public void release() {
		world = null;
		animator = null;
		font = null;
	}

	public void paint(final Graphics graphics) {
		// backBuffer is non-null only when init found no platform double buffering, so drawing
		// then goes off-screen first.
		this.graphics = ((GameCanvas.backBuffer != null) ? GameCanvas.backBuffer.getGraphics() : graphics);
		if (GameEngine.redraw) {
			world.renderFrame();
		}
		if (SceneAnimator.repaintPending) {
			animator.drawAll();
		}
		// world must be set through init before the first paint, or this dereference fails.
		if (this.world.paused) {
			this.world.clearSoundState();
		}
		if (GameCanvas.backBuffer != null) {
			// Copies the completed off-screen frame to the real screen in one draw.
			graphics.drawImage(GameCanvas.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		GameCanvas.repaintRequested = false;
	}

	// Maps a key code to a key mask; the high bit is always set.
	public int keyToMask(final int keyCode) {
		int gameKey = 0;
		switch (this.getGameAction(keyCode)) {
			case Canvas.UP: {
				return 0x80000000 | 1;
			}
			case Canvas.LEFT: {
				return 0x80000000 | 8;
			}
			case Canvas.RIGHT: {
				return 0x80000000 | 4;
			}
			case Canvas.DOWN: {
				return 0x80000000 | 2;
			}
			default: {
				switch (keyCode) {
					case -53: {
						gameKey = 16777216;
						break;
					}
					case -52: {
						gameKey = 8388608;
						break;
					}
					case -51: {
						gameKey = 4194304;
						break;
					}
					case -22:
					case -8: {
						gameKey = 262144;
						break;
					}
					case -21:
					case -7: {
						gameKey = 262144;
						break;
					}
					case -20:
					case -6: {
						gameKey = 524288;
						break;
					}
					case -14: {
						gameKey = 2097152;
						break;
					}
					case -13:
					case -3: {
						gameKey = 8;
						break;
					}
					case -12:
					case -4: {
						gameKey = 4;
						break;
					}
					case -11:
					case -2: {
						gameKey = 2;
						break;
					}
					case -5: {
						gameKey = 16;
						break;
					}
					case -1: {
						gameKey = 1;
						break;
					}
					case 35: {
						gameKey = 65536;
						break;
					}
					case 42: {
						gameKey = 32768;
						break;
					}
					case 48: {
						gameKey = 32;
						break;
					}
					case 49: {
						gameKey = 64;
						break;
					}
					case 50: {
						gameKey = 128;
						break;
					}
					case 51: {
						gameKey = 256;
						break;
					}
					case 52: {
						gameKey = 512;
						break;
					}
					case 53: {
						gameKey = 1024;
						break;
					}
					case 54: {
						gameKey = 2048;
						break;
					}
					case 55: {
						gameKey = 4096;
						break;
					}
					case 56: {
						gameKey = 8192;
						break;
					}
					case 57: {
						gameKey = 16384;
						break;
					}
					default: {
						break;
					}
				}
				return 0x80000000 | gameKey;
			}
		}
	}

	public void keyPressed(final int keyCode) {
		GameEngine.lastKeyCode = keyCode;
		// Bits are OR-ed in, so several presses between reads add up rather than replace each
		// other.
		GameCanvas.pressedKeys |= this.keyToMask(keyCode);
	}

	public void keyReleased(final int keyCode) {
		GameCanvas.releasedKeys |= this.keyToMask(keyCode);
	}

	public void init(final GameEngine world, final SceneAnimator animator, final Strings textResources) {
		this.world = world;
		this.animator = animator;
		this.textResources = textResources;
		if (!GameCanvas.doubleBuffered) {
			// Only created when the platform lacks double buffering. Otherwise graphics stays null
			// until paint supplies one.
			GameCanvas.backBuffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
			this.graphics = GameCanvas.backBuffer.getGraphics();
		}
		for (int i = 0; i < GameCanvas.imageCache.length; ++i) {
			GameCanvas.imageCache[i] = null;
		}
	}

	public void clearScreen(final int color) {
		this.setClipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.graphics.setColor(color);
		this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public void fillClippedRect(final int x, final int y, final int width, final int height, final int color) {
		if (this.setClipRect(x, y, width, height)) {
			this.graphics.setColor(color);
			this.graphics.fillRect(x, y, width, height);
		}
	}

	// Image ids start at 12.
	public void drawImageById(int imageId, final int x, final int y, final int anchor) {
		imageId -= 12;
		if (GameCanvas.imageCache[imageId] != null) {
			this.graphics.drawImage(GameCanvas.imageCache[imageId], x, y, anchor);
		}
	}

	public Image getImage(int imageId) {
		imageId -= 12;
		return GameCanvas.imageCache[imageId];
	}

	public void drawText(final int stringId, final int x, final int y, final int anchor, final int color) {
		this.graphics.setColor(color);
		this.graphics.drawString(this.textResources.getString(stringId), x, y, anchor);
	}

	/**
	 * A load that fails leaves the slot null, and drawImageById then draws nothing. Images already
	 * cached are kept, not reloaded.
	 */
	public void loadImage(int imageId, final int stringId) {
		imageId -= 12;
		if (GameCanvas.imageCache[imageId] == null) {
			try {
				GameCanvas.imageCache[imageId] = Image.createImage(this.textResources.getString(stringId));
			} catch (Exception ex) {
			}
		}
		System.gc();
	}

	public void unloadImage(int imageId) {
		imageId -= 12;
		GameCanvas.imageCache[imageId] = null;
	}

	/**
	 * Clips to the part of the rectangle that is on screen and returns false if none of it is. A
	 * width or height of 0 means the full screen size. Example on a 240-wide screen: x=-5,
	 * width=20 gives a clip from 0 of width 15. x=230, width=20 is cut to width 10.
	 */
	public boolean setClipRect(final int x, int y, final int width, final int height) {
		if (x >= GameCanvas.screenWidth || y >= GameCanvas.screenHeight) {
			return false;
		}
		int clipWidth = width;
		int clipHeight = height;
		int clipX = x;
		if (clipWidth == 0) {
			clipWidth = GameCanvas.screenWidth;
		}
		if (clipHeight == 0) {
			clipHeight = GameCanvas.screenHeight;
		}
		if (clipX < 0) {
			clipWidth += clipX;
			if (clipWidth <= 0) {
				return false;
			}
			clipX = 0;
		}
		if (y < 0) {
			clipHeight += y;
			if (clipHeight <= 0) {
				return false;
			}
			y = 0;
		}
		if (clipX + clipWidth > GameCanvas.screenWidth) {
			clipWidth = GameCanvas.screenWidth - clipX;
		}
		if (y + clipHeight > GameCanvas.screenHeight) {
			clipHeight = GameCanvas.screenHeight - y;
		}
		this.graphics.setClip(clipX, y, clipWidth, clipHeight);
		return true;
	}

	/**
	 * Style bits map to MIDP font constants. Bit 0x2 gives the proportional face, or bit 0x4 gives
	 * monospace, otherwise the system face. 0x10, 0x20 and 0x40 add italic, bold and underline.
	 * 0x100 gives medium size, or 0x200 gives large, otherwise small.
	 */
	public void setFontStyle(final int style) {
		int fontFace = 0;
		int fontStyle = 0;
		int fontSize = 8;
		if ((style & 0x2) == 0x2) {
			fontFace = 64;
		} else if ((style & 0x4) == 0x4) {
			fontFace = 32;
		}
		if ((style & 0x10) == 0x10) {
			fontStyle |= 0x2;
		}
		if ((style & 0x20) == 0x20) {
			fontStyle |= 0x1;
		}
		if ((style & 0x40) == 0x40) {
			fontStyle |= 0x4;
		}
		if ((style & 0x100) == 0x100) {
			fontSize = 0;
		} else if ((style & 0x200) == 0x200) {
			fontSize = 16;
		}
		this.font = Font.getFont(fontFace, fontStyle, fontSize);
		if (this.graphics != null) {
			this.graphics.setFont(this.font);
		}
	}

	/**
	 * Returns the MIDP size constant (0, 8 or 16), not a pixel height.
	 */
	public byte getFontSize() {
		return (byte) this.font.getSize();
	}

	/**
	 * Each tile is clipped to a column step+clipWidthPadding wide and drawn scrollOffset pixels to
	 * its left. Drawing stops at the right screen edge or after tileCount tiles, whichever comes
	 * first.
	 */
	public void drawTiledImage(final Image image, int x, final int y, final int step, int tileCount, final int scrollOffset, final int clipY, final int clipHeight, final int clipWidthPadding) {
		while (x < GameCanvas.screenWidth && tileCount-- > 0) {
			if (this.setClipRect(x, clipY, step + clipWidthPadding, clipHeight)) {
				this.graphics.drawImage(image, x - scrollOffset, y, Graphics.TOP | Graphics.LEFT);
			}
			x += step;
		}
	}

	public void drawImageAt(final Image image, final ClipRegion region) {
		if (this.setClipRect(region.clipX, region.clipY, region.clipWidth, region.clipHeight)) {
			this.graphics.drawImage(image, region.drawX, region.drawY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void drawLine(final int x1, final int y1, final int x2, final int y2, final int color) {
		this.graphics.setColor(color);
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public boolean isVisible() {
		return this.isShown();
	}

	public boolean isKeyDown(final int mask) {
		return (GameCanvas.currentKeys & mask) != 0x0;
	}

	public boolean isKeyHeld(final int mask) {
		return (GameCanvas.heldKeys & mask) != 0x0;
	}

	public void queueKeys(final int mask) {
		GameCanvas.pressedKeys |= mask;
	}

	public void drawProgressBar(final int progress, final int total) {
		System.gc();
		final int blockCount = 6;
		final int blockW = 10;
		final int blockH = 20;
		final int gap = 4;
		// Centres six 10-pixel blocks with 4-pixel gaps (80 pixels wide). On a 240-wide screen, x
		// starts at 120-40=80.
		int x = (GameCanvas.screenWidth >> 1) - (blockW * 3 + gap * 2 + (gap >> 1));
		final int y = GameCanvas.screenHeight - blockH - 2;
		// Total fill height across all blocks. With progress=1 and total=4 it is 120/4=30, so the
		// first block is full, the second is half full and the rest are empty.
		int filled = blockH * blockCount * progress / total;
		this.graphics.setColor(0);
		this.graphics.fillRect(0, y, GameCanvas.screenWidth, blockH);
		for (int i = 0; i < blockCount; ++i) {
			this.graphics.setColor(0);
			this.graphics.fillRect(x, y, blockW, blockH);
			if (filled > 0) {
				int fillH = filled;
				if (fillH > blockH) {
					fillH = blockH;
				}
				this.graphics.setColor(16748544);
				// Fills from the bottom of the block upward.
				this.graphics.fillRect(x, y + (blockH - fillH), blockW, fillH);
			}
			filled -= blockH;
			this.graphics.setColor(16777215);
			this.graphics.drawRect(x, y, blockW, blockH);
			x += blockW + gap;
		}
	}
}
