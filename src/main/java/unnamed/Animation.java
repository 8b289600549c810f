/*
 * Builds placeholder pictures from text tables and chooses which one to show from a frame number
 * and a time position. The constructor turns each picture line into a transparent image and each
 * frame line into an int row. setFrame picks a row and setPosition sets the elapsed milliseconds.
 * picture() maps both to one image, which the size, draw and flag methods all read. Animations
 * that play once hold their last picture, while looping ones wrap around.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of numbered frames, each a still picture or a timed sequence of pictures. The art is
 * placeholder: each picture is a plain box described by its image resource, one line per picture
 * "width height fillARGB outlineARGB [label]", and the frame resource has one line per frame
 * "flags duration picture...". A sequence shows its pictures for equal parts of its duration.
 */
public class Animation {

    private Image[] pictures;
    private int[][] frames;
    private boolean once;
    /**
     * -1 means no frame: picture() returns null, so sizes, duration and flags are 0 and nothing is
     * drawn.
     */
    private int frame = -1;
    public int position;

    Animation(byte[] frameTable, byte[] pictureTable, boolean once) {
        this.once = once;
        String[] lines = TextManager.lines(pictureTable);
        pictures = new Image[lines.length];
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() > 0) {
                pictures[i] = paintPicture(TextManager.fields(lines[i]));
            }
        }
        lines = TextManager.lines(frameTable);
        frames = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            // An empty line becomes flags 0 and duration 0 with no pictures, so that frame never
            // draws.
            frames[i] = lines[i].length() > 0 ? TextManager.numbers(lines[i]) : new int[] {0, 0};
        }
    }

    private static Image paintPicture(String[] f) {
        int w = Integer.parseInt(f[0]);
        int h = Integer.parseInt(f[1]);
        // Parsed as a long so that eight hex digits with the top bit set, such as "ff202020", fit
        // before being cut to an int.
        int fill = (int) Long.parseLong(f[2], 16);
        int outline = (int) Long.parseLong(f[3], 16);
        // Painted on a magenta key colour that becomes transparent afterwards.
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(0xff00ff);
        g.fillRect(0, 0, w, h);
        // An alpha byte of 0 skips the fill, so the key colour shows and later becomes
        // transparent.
        if ((fill >>> 24) != 0) {
            g.setColor(fill & 0xffffff);
            g.fillRect(0, 0, w, h);
        }
        if ((outline >>> 24) != 0) {
            g.setColor(outline & 0xffffff);
            g.drawRect(0, 0, w - 1, h - 1);
        }
        if (f.length > 4) {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(font);
            // The label uses the outline colour, or black when the outline's alpha byte is 0.
            g.setColor((outline >>> 24) != 0 ? outline & 0xffffff : 0);
            g.drawString(f[4], w >> 1, (h - font.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
        }
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // Any pixel exactly equal to the key colour becomes fully transparent, including fill
            // or label pixels of that colour; every other pixel is made opaque.
            rgb[i] = (rgb[i] & 0xffffff) == 0xff00ff ? 0 : rgb[i] | 0xff000000;
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    public final void setFrame(int f) {
        // Numbers past the table select no frame; a negative number is kept, and picture() also
        // treats it as no frame.
        frame = f < frames.length ? f : -1;
    }

    private Image picture() {
        if (frame < 0) {
            return null;
        }
        int[] fr = frames[frame];
        int count = fr.length - 2;
        if (count <= 0) {
            return null;
        }
        int step = 0;
        // With one picture or a duration of 0, the first picture always shows.
        if (count > 1 && fr[1] > 0) {
            // Example: 3 pictures over 600 ms at position 450 gives 450*3/600 = 2, the third
            // picture. At 700 the step is 3, which wraps to 0 when looping or is held at 2 when
            // played once.
            step = position * count / fr[1];
            step = once ? Math.min(Math.max(step, 0), count - 1) : (step % count + count) % count;
        }
        return pictures[fr[2 + step]];
    }

    public final int getWidth() {
        Image img = picture();
        return img == null ? 0 : img.getWidth();
    }

    public final int getHeight() {
        Image img = picture();
        return img == null ? 0 : img.getHeight();
    }

    public final void draw(PixelCanvas canvas, int x, int y) {
        Image img = picture();
        if (img != null) {
            canvas.drawImageAt(img, x, y);
        }
    }

    public final void drawFrame(int f, PixelCanvas canvas, int x, int y) {
        // The frame stays selected afterwards, so later getWidth or draw calls use it.
        setFrame(f);
        draw(canvas, x, y);
    }

    /** Transform 4 draws the picture mirrored left to right. */
    public final void drawTransformed(int transform, PixelCanvas canvas, int x, int y) {
        Image img = picture();
        if (img != null) {
            canvas.drawImageWithFlags(img, x, y, transform == 4 ? 0x80000000 : 0);
        }
    }

    public final void setPosition(int ms) {
        position = ms;
    }

    public final void reset() {
        position = 0;
    }

    public final int getDuration() {
        return frame < 0 ? 0 : frames[frame][1];
    }

    public final boolean isLooping() {
        return !once;
    }

    public final boolean isDone() {
        // A looping animation is never done, and a once animation with no frame is done at any
        // position of 0 or more.
        return once && position >= getDuration();
    }

    public final int getFlags() {
        return frame < 0 ? 0 : frames[frame][0];
    }
}
