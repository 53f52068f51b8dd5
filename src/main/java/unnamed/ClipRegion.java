package unnamed;

/**
 * A screen rectangle that GameCanvas.drawImageAt clips to, and the point the image is drawn at.
 */
public class ClipRegion {
	/**
	 * The clip rectangle, in screen pixels; GameEngine sets it to the image's own bounds.
	 */
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	/**
	 * The point the image's top-left corner is drawn at.
	 */
	public int drawX;
	public int drawY;
}
