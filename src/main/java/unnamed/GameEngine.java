package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lanredex.GameMIDlet;

/**
 * Runs the session: joins the menu engine to the world, advances the menus every frame, and ends
 * the session once a record leaves for a negative phase.
 *
 * The run is a plain stand-in for the skating world, which this code does not hold: a skater
 * (shdo.png) that Left/Right move along a ground of bricks (brick.png) under a plain sky, and the
 * run's time for the HUD record. It has no tricks, scores, sound or saving.
 */
public class GameEngine {
    public static int[] stats;
    public static int ready;
    public static boolean redraw;
    public static int lastKeyCode;
    public boolean paused;
    private GameCanvas canvas;
    private SceneAnimator animator;
    // The focus each record had when it last left, or -1.
    private byte[] focus = new byte[29];
    // The run's images, brick.png and shdo.png, loaded one a frame.
    private static final int[] runImages = {20, 19};
    private int loaded;
    private int runTime;
    // The skater's position along the ground, in 1/256 pixels.
    private int skaterX;
    private ClipRegion skater = new ClipRegion();

    public GameEngine(GameMIDlet midlet, GameCanvas canvas, SceneAnimator animator, Strings strings) {
        this.canvas = canvas;
        this.animator = animator;
        // A new session starts from clear stats; index 12 nonzero ends it.
        stats = new int[16];
        ready = 0;
        redraw = false;
        for (int index = 0; index < focus.length; index++) {
            // -1 marks a record that has not been left yet, so applyEvent keeps the focus that
            // loadRecord gives it.
            focus[index] = -1;
        }
    }

    public void initSession(GameEngine world) {
        animator.world = world;
        animator.restart(0);
    }

    /**
     * dt is in 1/256 second units. ready stays negative while a run's images load, is 0 on the
     * frame they are done, and positive otherwise, so that GameLoop lets time run.
     */
    public void runFrame(int dt) {
        if (redraw && loaded < runImages.length) {
            canvas.loadImage(runImages[loaded], runImages[loaded]);
            loaded++;
            ready = loaded < runImages.length ? -1 : 0;
            // Returning here skips the pause check and advanceTime, so the menus stand still while
            // a run loads. Each frame loads at most one image.
            return;
        }
        // Only a load that is cut short leaves ready at -1. This puts it back to positive.
        if (ready < 0) {
            ready = 1;
        }
        // A pause (pauseApp, or the canvas hidden) is taken here; during a run it opens Game
        // Paused.
        if (SceneAnimator.elapsedTime == 5) {
            SceneAnimator.elapsedTime = 0;
            paused = true;
            if (redraw && animator.getCursor() == 3) {
                animator.restart(6);
            }
        }
        // The run goes on only while its HUD record is shown.
        if (redraw && animator.getCursor() == 3) {
            runTime += dt;
            // 4|2048 are the masks of Right and 6, and 8|512 are those of Left and 4.
            if (canvas.isKeyDown(4 | 2048)) {
                // dt * 60 in 1/256 pixels moves the skater 60 pixels a second: dt 256 adds 15360,
                // which is 60 pixels.
                skaterX += dt * 60;
            }
            if (canvas.isKeyDown(8 | 512)) {
                skaterX -= dt * 60;
            }
        }
        // mm:ss as four digit stats, for the HUD.
        int seconds = runTime >> 8;
        stats[4] = seconds / 600 % 10;
        stats[5] = seconds / 60 % 10;
        stats[6] = seconds % 60 / 10;
        stats[7] = seconds % 10;
        if (!animator.advanceTime(dt)) {
            // A false return marks the quit stat, and the session ends on it.
            stats[12] = 1;
        }
    }

    public void renderFrame() {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        // Until both images are in, a progress screen shows instead of the run, since the drawing
        // below needs both.
        if (loaded < runImages.length) {
            canvas.clearScreen(0);
            canvas.drawText(47, width >> 1, height >> 1, Graphics.HCENTER | Graphics.BASELINE, 0xFFFFFF);
            canvas.drawProgressBar(loaded, runImages.length);
            return;
        }
        Image brick = canvas.getImage(20);
        Image shadow = canvas.getImage(19);
        int groundY = height - brick.getHeight();
        // The sky shows above the ground and in the gaps between its bricks, which scroll by the
        // skater's position.
        canvas.fillClippedRect(0, 0, width, height, 0x80C0FF);
        // Each brick is followed by a 2-pixel gap, where the sky shows through.
        int step = brick.getWidth() + 2;
        // The double modulo keeps the offset in 0..step-1 when the position is negative. With step
        // 18, -5 px gives 13.
        int offset = ((skaterX >> 8) % step + step) % step;
        canvas.drawTiledImage(brick, -offset, groundY, step, width / step + 2, 0, groundY, height - groundY, 0);
        // The skater stays centred on the screen; only the ground moves under it.
        skater.drawX = (width - shadow.getWidth()) >> 1;
        skater.drawY = groundY - shadow.getHeight();
        // The clip equals the image's bounds, so the whole image is drawn.
        skater.clipX = skater.drawX;
        skater.clipY = skater.drawY;
        skater.clipWidth = shadow.getWidth();
        skater.clipHeight = shadow.getHeight();
        canvas.drawImageAt(shadow, skater);
    }

    /**
     * Events of records (flags 16 on load, 64 on leaving) and of entries (their triggers). A
     * record with both flags opens again with the focus it was left with; event 4 (Free Skate,
     * Start, End Run) starts a run, or ends the one that is on.
     */
    public void applyEvent(SceneAnimator.Widget widget, int entry, int event) {
        if (event == 64) {
            // Focus is kept per record number, so it holds only for records 0 to 28.
            focus[widget.cursor] = widget.focusIndex;
        } else if (event == 16 && focus[widget.cursor] != -1) {
            widget.focusIndex = focus[widget.cursor];
        } else if (event == 4 && redraw) {
            redraw = false;
            for (int index = 0; index < runImages.length; index++) {
                canvas.unloadImage(runImages[index]);
            }
        } else if (event == 4) {
            redraw = true;
            // A loaded count of 0 makes runFrame load the images again over the next frames,
            // behind the progress screen.
            loaded = 0;
            runTime = 0;
            skaterX = 0;
        }
    }

    /**
     * paint calls this while paused. There is no sound to stop, so it clears the pause that
     * runFrame took.
     */
    public void clearSoundState() {
        paused = false;
    }
}
