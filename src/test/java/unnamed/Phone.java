package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per JVM in MicroEmulator without a window, with records in
 * memory, and drives it through its own key handling.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean booted;

    private Phone() {
    }

    static synchronized Game boot() {
        if (!booted) {
            booted = true;
            new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                            "com.ea.monopoly.MonopolyMIDlet", "--propertiesjad", "property-board.jad"});
                }
            }).start();
        }
        waitUntil(new Check() {
            public boolean ok() {
                return game() != null && game().state != 40 && game().state != 41;
            }
        }, 90000);
        return game();
    }

    static Game game() {
        try {
            Field f = GameCanvas.class.getDeclaredField("game");
            f.setAccessible(true);
            return (Game) f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key as the phone reports it. */
    static void press(int raw) {
        GameCanvas.instance.keyPressed(raw);
        GameCanvas.instance.keyReleased(raw);
        settle();
    }

    /** Runs code on the game's own thread and waits for it. */
    static void run(final Runnable r) {
        final Object done = new Object();
        final boolean[] finished = new boolean[1];
        Display.getDisplay(GameCanvas.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    synchronized (done) {
                        finished[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!finished[0]) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Lets the frame loop run a few frames. */
    static void settle() {
        sleep(150);
    }

    /** Presses fire until the game is in the state (keys before it is ready are ignored). */
    static void fireUntilState(final int state) {
        waitUntil(new Check() {
            public boolean ok() {
                if (game().state == state) {
                    return true;
                }
                press(FIRE);
                return false;
            }
        }, 30000);
    }

    static void waitForState(final int state) {
        waitUntil(new Check() {
            public boolean ok() {
                return game().state == state;
            }
        }, 30000);
    }

    interface Check {
        boolean ok();
    }

    static void waitUntil(Check check, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting" + (game() == null ? "" : " in state " + game().state));
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
