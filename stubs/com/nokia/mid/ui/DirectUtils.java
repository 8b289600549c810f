/*
 * Stand-in for the Nokia UI class com.nokia.mid.ui.DirectUtils, which no registry serves. Its
 * DirectGraphics draws on the MIDP Graphics it wraps: flips become drawRegion transforms and
 * 4444 ARGB pixels are widened to 8888 and drawn with drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    /** A 0x2000 flip mirrors left to right, 0x4000 top to bottom, both turn the image half round. */
    static int transform(int manipulation) {
        boolean h = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
        boolean v = (manipulation & DirectGraphics.FLIP_VERTICAL) != 0;
        if (h && v) {
            return Sprite.TRANS_ROT180;
        }
        if (h) {
            return Sprite.TRANS_MIRROR;
        }
        return v ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
    }

    private static final class Direct implements DirectGraphics {
        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
        }

        public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
                int width, int height, int manipulation, int format) {
            int[] rgb = new int[width * height];
            boolean h = (manipulation & FLIP_HORIZONTAL) != 0;
            boolean v = (manipulation & FLIP_VERTICAL) != 0;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int s = pixels[offset + row * scanlength + col] & 0xffff;
                    int argb = ((s >> 12 & 15) * 17) << 24 | ((s >> 8 & 15) * 17) << 16
                            | ((s >> 4 & 15) * 17) << 8 | (s & 15) * 17;
                    if (!transparency) {
                        argb |= 0xff000000;
                    }
                    rgb[(v ? height - 1 - row : row) * width + (h ? width - 1 - col : col)] = argb;
                }
            }
            g.drawRGB(rgb, 0, width, x, y, width, height, true);
        }
    }
}
