package unnamed;

import lanredex.GameMIDlet;

/**
 * Runs the session: joins the menu engine to the world, advances the menus every frame, and ends
 * the session once a record leaves for a negative phase.
 */
public class GameEngine {
    public static int[] stats;
    public static int ready;
    public static boolean redraw;
    public static int spareIndex;
    public boolean paused;
    private SceneAnimator state;
    // The focus each record had when it last left, or -1.
    private byte[] focus = new byte[29];

    public GameEngine(GameMIDlet midlet, GameCanvas canvas, SceneAnimator state, Strings strings) {
        this.state = state;
        // A new session starts from clear stats; index 12 nonzero ends it.
        stats = new int[16];
        ready = 0;
        redraw = false;
        for (int index = 0; index < focus.length; index++) {
            focus[index] = -1;
        }
    }

    public void initSession(GameEngine world) {
        state.state = world;
        state.restart(0);
    }

    /**
     * dt is in 1/256 second units. ready stays positive once the fixed first step is taken, so
     * that GameLoop lets time run.
     */
    public void runFrame(int dt) {
        if (ready < 0) {
            ready = 1;
        }
        if (!state.advanceTime(dt)) {
            stats[12] = 1;
        }
    }

    public void renderFrame() {}

    /**
     * Events of records (flags 16 on load, 64 on leaving) and of entries (their triggers). A
     * record with both flags opens again with the focus it was left with.
     */
    public void applyEvent(SceneAnimator.Widget widget, int entry, int event) {
        if (event == 64) {
            focus[widget.cursor] = widget.focusIndex;
        } else if (event == 16 && focus[widget.cursor] != -1) {
            widget.focusIndex = focus[widget.cursor];
        }
    }

    public void clearSoundState() {
        paused = false;
    }
}
