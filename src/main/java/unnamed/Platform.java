package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The phone's services: one running clock, key mapping, resources from the jar by id, record
 * stores, random numbers and sound. Resource id n is the jar file /res/n.
 */
public final class Platform {

    private static int bufferSize;
    private static long lastMillis;
    private static int clock;
    private static boolean paused;
    private static Random random = new Random();
    private static Player[] sounds = new Player[20];
    private static boolean soundEnabled = true;

    private Platform() {
    }

    /** bufferSize is the starting size of the buffer resources are read into. */
    public static void init(int size) {
        bufferSize = size;
        lastMillis = System.currentTimeMillis();
        clock = 0;
    }

    /** Stops the clock and the sound until the next frame after a hide. */
    public static void pause() {
        paused = true;
        stopSounds();
    }

    public static void update() {
    }

    public static void updateTimer() {
        long now = System.currentTimeMillis();
        // The time spent hidden is not counted.
        if (!paused) {
            clock += (int) (now - lastMillis);
        }
        paused = false;
        lastMillis = now;
    }

    /** Milliseconds the clock has run since init; the same time base as now(). */
    public static int getElapsedTime() {
        return clock;
    }

    public static int now() {
        return clock;
    }

    /**
     * Game key in the low 16 bits: 2/3/4/5 up/down/left/right, 14 fire, 1 the 5 key, 13 back,
     * 17/18 the left/right soft key; 0 ignores the key. A number key puts its digit code in the
     * top 16 bits.
     */
    public static int mapKey(int raw) {
        int key;
        switch (raw) {
            case -1: case Canvas.KEY_NUM2: key = 2; break;
            case -2: case Canvas.KEY_NUM8: key = 3; break;
            case -3: case Canvas.KEY_NUM4: key = 4; break;
            case -4: case Canvas.KEY_NUM6: key = 5; break;
            case -5: key = 14; break;
            case Canvas.KEY_NUM5: key = 1; break;
            case -6: key = 17; break;
            case -7: key = 18; break;
            case -8: key = 13; break;
            default: return 0;
        }
        return (raw > 0 ? raw << 16 : 0) | key;
    }

    public static byte[] loadResource(int id) {
        InputStream in = Platform.class.getResourceAsStream("/res/" + id);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeStream(in);
        }
    }

    public static DataInputStream openResource(int id) {
        return new DataInputStream(Platform.class.getResourceAsStream("/res/" + id));
    }

    /** A plain image resource is one line "width height fillRRGGBB". */
    public static Image loadImage(int id, boolean mutable) {
        String[] f = TextManager.fields(TextManager.lines(loadResource(id))[0]);
        int w = Integer.parseInt(f[0]);
        int h = Integer.parseInt(f[1]);
        int color = Integer.parseInt(f[2], 16);
        if (!mutable) {
            int[] rgb = new int[w * h];
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = color;
            }
            return Image.createRGBImage(rgb, w, h, false);
        }
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        return img;
    }

    /** frames is the frame table, pictures the picture list; once makes sequences stop at their end. */
    public static Animation loadAnimation(int frames, int unused, int pictures, boolean once) {
        return new Animation(loadResource(frames), loadResource(pictures), once);
    }

    public static byte[] readRecord(String name, int id) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return store.getRecord(id);
        } catch (Exception e) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    /** Writes record id of the store, adding records up to it; 1 on success. */
    public static int writeRecord(String name, int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
            return 1;
        } catch (Exception e) {
            return 0;
        } finally {
            closeStore(store);
        }
    }

    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static void closeStream(Object stream) {
        try {
            if (stream instanceof InputStream) {
                ((InputStream) stream).close();
            } else if (stream instanceof DataOutputStream) {
                ((DataOutputStream) stream).close();
            }
        } catch (IOException e) {
        }
    }

    /** A number from 0 to n - 1; 0 when n is not positive. */
    public static int roll(int n) {
        return n <= 0 ? 0 : random.nextInt(n);
    }

    /** Registers sound resource id in slot; a phone that cannot play it leaves the slot silent. */
    public static void prepareSound(int id, int slot, int unused) {
        try {
            sounds[slot] = Manager.createPlayer(Platform.class.getResourceAsStream("/res/" + id), "audio/x-wav");
            sounds[slot].realize();
        } catch (Throwable t) {
            sounds[slot] = null;
        }
    }

    /** Plays a slot once, or for ever with loops -1. */
    public static void playEffect(int slot, int loops) {
        Player p = sounds[slot];
        if (!soundEnabled || p == null) {
            return;
        }
        try {
            p.stop();
            p.setMediaTime(0);
            p.setLoopCount(loops == -1 ? -1 : 1);
            p.start();
        } catch (Throwable t) {
        }
    }

    public static boolean isSoundPlaying(int slot) {
        return sounds[slot] != null && sounds[slot].getState() == Player.STARTED;
    }

    public static void stopSounds() {
        for (int i = 0; i < sounds.length; i++) {
            try {
                if (sounds[i] != null) {
                    sounds[i].stop();
                }
            } catch (Throwable t) {
            }
        }
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static void release() {
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] != null) {
                sounds[i].close();
                sounds[i] = null;
            }
        }
    }
}
