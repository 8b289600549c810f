package com.ea.monopoly;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.GameCanvas;

/**
 * The MIDlet the phone starts. The first startApp shows the splash canvas, whose thread calls
 * initGame and startGame when the splash is done; later startApp calls are resumes.
 */
public class MonopolyMIDlet extends MIDlet {

    /** Why the MIDlet last stopped, written before each exit. */
    public String exitMessage;
    private GameCanvas gameCanvas;
    private boolean started;
    private boolean destroyed;

    protected void startApp() {
        if (started) {
            GameCanvas.markShown();
            return;
        }
        started = true;
        // The splash measures the screen itself, so no size is passed. Its thread starts once the
        // display has shown it: the splash loop waits for isShown without any synchronization, so
        // a thread started earlier may never see the canvas come up.
        final Game splash = new Game(this, 0, 0);
        Display.getDisplay(this).callSerially(new Runnable() {
            public void run() {
                splash.startThread();
            }
        });
    }

    protected void pauseApp() {
        GameCanvas.markHidden();
    }

    protected void destroyApp(boolean unconditional) {
        if (!destroyed) {
            destroyed = true;
            if (gameCanvas != null) {
                GameCanvas.stopGame();
            }
        }
    }

    public void initGame() {
        gameCanvas = new GameCanvas(this, Display.getDisplay(this));
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public void startGame() {
        gameCanvas.startGame();
    }

    /** 0 is a normal exit, 1 an uncaught error and 2 an out-of-memory error. */
    public void exit(int code) {
        destroyApp(true);
        notifyDestroyed();
    }
}
