/*
 * Runs the game's main thread. It builds a GameEngine and hands it to the canvas, then loops until
 * GameEngine.stats[12] becomes nonzero, after which it calls midlet.quit(). Each pass turns
 * elapsed time into a frame delta, advances the engine, paints synchronously, and merges buffered
 * key presses and releases into the canvas's current key mask.
 */
package unnamed;

import lanredex.GameMIDlet;

public class GameLoop extends Thread {
    private GameMIDlet midlet;
    private GameCanvas canvas;
    private GameEngine world;
    private SceneAnimator animator;

    public GameLoop(GameMIDlet midlet, GameCanvas canvas, Strings strings, SceneAnimator animator) {
        this.midlet = midlet;
        this.canvas = canvas;
        this.animator = animator;
        this.world = new GameEngine(midlet, canvas, animator, strings);
        this.canvas.init(world, animator, strings);
    }

    public void shutdown() {
        midlet = null;
        canvas = null;
        world = null;
        animator = null;
    }

    public void run() {
        long timeNow = System.currentTimeMillis();

        world.initSession(world);

        while (GameEngine.stats[12] == 0) {
            int deltaTime = 0;

            if (!canvas.isVisible()) {
                // The clock is reset while hidden, so time spent hidden never reaches the engine
                // as one large delta.
                SceneAnimator.elapsedTime = 5;

                timeNow = System.currentTimeMillis();

                Thread.yield();

                continue;
            }

            long timePrev = System.currentTimeMillis();

            if (GameEngine.ready >= 0) {
                // elapsed time in 1/256 second units
                deltaTime = (int) (((timePrev - timeNow) * 256) / 1000);

                // When ready is 0, the frame uses a fixed delta of 6 and ready becomes -1.
                if (GameEngine.ready == 0) {
                    deltaTime = 6;

                    GameEngine.ready = -1;
                }
            }

            // Time that is not yet a whole 1/256 second carries over to the next frame, so frames
            // shorter than 4 ms still add up.
            if (deltaTime != 0 || GameEngine.ready < 0) {
                timeNow = timePrev;
            }

            world.runFrame(deltaTime);

            canvas.repaintRequested = true;
            canvas.repaint();
            // Waits for the paint to finish, so the frame is drawn before the key state changes
            // below.
            canvas.serviceRepaints();

            try {
                Thread.sleep(1);
            } catch (Exception ex) {
            }

            if (GameEngine.ready >= 0) {
                if (GameEngine.ready == 0) {
                    // When ready is 0, presses buffered during this frame are dropped.
                    canvas.pressedKeys = 0;
                }

                canvas.heldKeys = canvas.pressedKeys;
                canvas.currentKeys |= canvas.heldKeys;
                canvas.pressedKeys = 0;

                canvas.keyState = canvas.releasedKeys;
                canvas.currentKeys &= ~canvas.keyState;
                canvas.releasedKeys = 0;
            } else {
                // While ready is negative, only presses are merged: releases stay buffered and
                // pressedKeys is not cleared.
                canvas.heldKeys = canvas.pressedKeys;
                canvas.currentKeys |= canvas.heldKeys;
            }

            Thread.yield();
        }

        midlet.quit();
    }
}
