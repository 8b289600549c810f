/*
 * Wraps an MIDP Graphics and its Nokia DirectGraphics view to draw images, raw 16-bit pixel
 * arrays, rectangles, lines and points onto a canvas of fixed width and height. Most draw calls
 * first add the translation set by setTranslation, then test the target area against the current
 * clip and return false when nothing would show. The scratch rectangle is reused by most calls, so
 * its contents are only meaningful within one call. The clip can be replaced with setAbsoluteClip
 * or setTranslatedClip, narrowed with intersectAndApply, or saved and restored through a fixed
 * 16-slot stack with pushClip and popClip, and each change is applied to graphics. The current
 * color is cached so that repeated colors skip graphics.setColor.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelCanvas {

    /**
     * When false, drawImageWithFlags and drawImageTransformed use plain graphics.drawImage even if
     * a flip is requested; the constructor sets it true and nothing in this class changes it.
     */
    private boolean useDirectDraw;
    private DirectGraphics directGraphics;
    public Graphics graphics;
    /**
     * Last color passed to graphics.setColor, compared by setColor to skip redundant calls; it
     * must match the real graphics color, see syncColor.
     */
    private int savedColor;
    /**
     * Current clip in absolute, already translated coordinates; each method here that changes it
     * also applies it to graphics.
     */
    public Rect clip;
    /**
     * Added to incoming coordinates only while hasOffset is set, so assign offsetX and offsetY
     * through setTranslation to keep that flag in step.
     */
    public int offsetX;
    public int offsetY;
    private int width;
    public int height;
    /**
     * Shared working rectangle overwritten by most methods, so neither callers nor nested calls
     * may expect it to survive a call.
     */
    private Rect scratch;
    /**
     * Preallocated save slots for pushClip and popClip; stackDepth counts the slots in use, so at
     * most 16 pushes may be outstanding at once.
     */
    private Rect[] clipStack;
    private int stackDepth;
    private boolean hasOffset;

    /**
     * The clip starts as the full w by h canvas, the color cache is seeded from the graphics'
     * current color, and all 16 stack slots are allocated up front so pushing and popping creates
     * no objects.
     */
    public PixelCanvas(Graphics g, int w, int h) {
        useDirectDraw = true;
        clip = new Rect();
        scratch = new Rect();
        clipStack = new Rect[16];
        graphics = g;
        savedColor = graphics.getColor();
        directGraphics = DirectUtils.getDirectGraphics(g);
        width = w;
        height = h;
        clip.set(0, 0, w, h);

        for (int i = 0; i < 16; ++i)
        {
            clipStack[i] = new Rect();
        }
    }

    // the last two entries of the pixel array hold the image width and height
    public final boolean drawPixels(short[] pixels, int x, int y, int flags) {
        // Draws the whole array from source origin 0,0, so the region size equals the stored image
        // size.
        return drawPixelRegion(pixels, x, y,
                pixels[(pixels.length - 2)], pixels[(pixels.length - 1)],
                0, 0, flags);
    }

    /**
     * Returns false without drawing when the destination rectangle misses the clip or the clamped
     * source region is empty.
     */
    public final boolean drawPixelRegion(
            short[] pixels,
            int x, int y,
            int regionWidth, int regionHeight,
            int srcX, int srcY,
            int flags) {
        if (hasOffset) {
            x += offsetX;
            y += offsetY;
        }

        scratch.set(x, y, regionWidth, regionHeight);

        if (!scratch.intersect(clip)) {
            return false;
        }

        // A negative source start moves to 0 and the size shrinks by the same amount; e.g. srcX -3
        // with width 10 becomes srcX 0, width 7.
        if (srcX < 0) {
            regionWidth -= -srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            regionHeight -= -srcY;
            srcY = 0;
        }

        short storedWidth = pixels[(pixels.length - 2)];
        short storedHeight = pixels[(pixels.length - 1)];

        // The region is cut to end inside the stored image; e.g. storedWidth 20, srcX 15,
        // regionWidth 10 gives regionWidth 5.
        if (srcX + regionWidth > storedWidth) {
            regionWidth = (storedWidth - srcX);
        }

        if (srcY + regionHeight > storedHeight) {
            regionHeight = (storedHeight - srcY);
        }

        if (regionWidth <= 0) {
            return false;
        }

        if (regionHeight <= 0) {
            return false;
        }

        // the two high bits of flags request a horizontal and a vertical flip
        int flipFlags = 0;

        if ((flags & 0x80000000) != 0) {
            flipFlags = 0x2000;
        }

        if ((flags & 0x40000000) != 0) {
            flipFlags |= 0x4000;
        }

        // Offset srcY * storedWidth + srcX indexes the source pixel in the row-major array whose scan
        // length is the full image width storedWidth; for example srcX 3, srcY 2 in a 10-wide image starts
        // at index 23.
        directGraphics.drawPixels(
                pixels, true, srcY * storedWidth + srcX, storedWidth,
                x, y, regionWidth, regionHeight, flipFlags, 4444);

        return true;
    }

    public final boolean drawImageAt(Image image, int x, int y) {
        if (hasOffset) {
            x += offsetX;
            y += offsetY;
        }

        scratch.set(x, y, image.getWidth(), image.getHeight());

        if (!scratch.intersect(clip)) {
            return false;
        }

        // After intersect, scratch is the visible part of the image, so its distance from x,y is
        // the source offset; e.g. an image at x 10 with the clip starting at 14 copies from source
        // column 4 to screen column 14.
        graphics.drawRegion(
                image,
                (scratch.x - x),
                (scratch.y - y),
                scratch.width, scratch.height, 0,
                scratch.x, scratch.y, 20);

        return true;
    }

    public final boolean drawImageWithFlags(Image image, int x, int y, int flags) {
        if (hasOffset) {
            x += offsetX;
            y += offsetY;
        }

        scratch.set(x, y, image.getWidth(), image.getHeight());

        if (!scratch.intersect(clip)) {
            return false;
        }

        // Same mapping of the two high flag bits to flip values as in drawPixelRegion.
        int flipFlags = 0x00;

        if ((flags & 0x80000000) != 0)
        {
            flipFlags = 0x2000;
        }

        if ((flags & 0x40000000) != 0)
        {
            flipFlags |= 0x4000;
        }

        // Only flipped draws go through DirectGraphics; both paths place the image at the
        // translated x,y.
        if (useDirectDraw && flipFlags != 0x00)
        {
            directGraphics.drawImage(image, x, y, 20, flipFlags);
        }
        else
        {
            graphics.drawImage(image, x, y, 20);
        }

        return true;
    }

    public final boolean drawImageRegion(Image image,
                                         int x, int y,
                                         int regionWidth, int regionHeight,
                                         int srcX, int srcY) {
        if (hasOffset)
        {
            x += offsetX;
            y += offsetY;
        }

        // The region is first cut to what the image holds from srcX and srcY, then clipped.
        int available = image.getWidth() - srcX;

        if (regionWidth > available)
        {
            regionWidth = available;
        }

        available = image.getHeight() - srcY;

        if (regionHeight > available)
        {
            regionHeight = available;
        }

        scratch.set(x, y, regionWidth, regionHeight);

        if (!scratch.intersect(clip))
        {
            return false;
        }

        // The source start shifts by whatever the clip trimmed; e.g. x 10, srcX 5 and a clip
        // starting at 14 read from source column 9.
        graphics.drawRegion(
                image, srcX + scratch.x - x, srcY + scratch.y - y,
                scratch.width, scratch.height, 0,
                scratch.x, scratch.y, 20);

        return true;
    }

    /**
     * Draws a source sub-rectangle, optionally flipped, by clipping to the destination region and
     * drawing the whole image offset so only that part shows; the previous clip is saved and
     * restored around it, and true is returned even when nothing was visible.
     */
    public final boolean drawImageTransformed(Image image, int x, int y, int regionWidth, int regionHeight, int srcX, int srcY, int flags) {
        if (hasOffset) {
            x += offsetX;
            y += offsetY;
        }

        scratch.set(x, y, regionWidth, regionHeight);
        pushClip();

        if (intersectAndApply(scratch)) {
            int flipFlags = 0x00;

            int drawX;

            if ((flags & 0x80000000) != 0) {
                flipFlags = 0x2000;
                // When flipped horizontally the image is mirrored, so the requested source strip
                // lands at x only if the image origin is shifted by the columns right of it; e.g.
                // width 64, srcX 16, regionWidth 16 gives drawX = x - 32.
                drawX = x - (image.getWidth() - srcX - regionWidth);
            } else {
                // Unflipped, shifting left by srcX puts source column srcX at x.
                drawX = x - srcX;
            }

            int drawY;

            if ((flags & 0x40000000) != 0) {
                flipFlags |= 0x4000;
                // Same shift as the horizontal case, measured from the bottom edge.
                drawY = y - (image.getHeight() - srcY - regionHeight);
            } else {
                drawY = y - srcY;
            }

            if (useDirectDraw && flipFlags != 0x00) {
                directGraphics.drawImage(image, drawX, drawY, 20, flipFlags);
            } else {
                graphics.drawImage(image, drawX, drawY, 20);
            }
        }

        popClip();
        return true;
    }

    /**
     * Null means the whole canvas; the outline is drawn only when the fill met the clip, and that
     * fill result is returned.
     */
    public final boolean fillAndOutlineRect(Rect rect, int outlineColor, int color) {
        if (rect == null) {
            if (fillRect(null, color)) {
                outlineRect(null, outlineColor);
                return true;
            }
        } else if (fillRect(rect, color)) {
            outlineRect(rect, outlineColor);
            return true;
        }

        return false;
    }

    public final boolean outlineRect(Rect rect, int color) {
        if (rect != null) {
            if (hasOffset) {
                scratch.set((rect.x + offsetX), (rect.y + offsetY), rect.width, rect.height);
            } else {
                scratch.set(rect.x, rect.y, rect.width, rect.height);
            }
        } else {
            // For null the outline covers the canvas limited by the clip, with its height reduced
            // by one.
            scratch.set(0, 0, width, height);
            scratch.intersect(clip);
            --scratch.height;
        }

        setColor(color);
        // drawRect spans one pixel more than its width and height arguments, so subtracting one
        // keeps the outline inside scratch.
        graphics.drawRect(scratch.x, scratch.y, scratch.width - 1, scratch.height - 1);
        // The result only reports whether scratch meets the clip; the outline has already been
        // drawn either way.
        return scratch.intersect(clip);
    }

    public final boolean fillRect(Rect rect, int color) {
        if (rect != null) {
            if (hasOffset) {
                scratch.set((rect.x + offsetX), (rect.y + offsetY), rect.width, rect.height);
            } else {
                scratch.set(rect.x, rect.y, rect.width, rect.height);
            }
        } else {
            // Null fills the whole canvas, limited by the clip below, with no offset applied.
            scratch.set(0, 0, width, height);
        }

        if (!scratch.intersect(clip)) {
            return false;
        }

        setColor(color);
        graphics.fillRect(scratch.x, scratch.y, scratch.width, scratch.height);
        return true;
    }

    public final boolean fillRectAt(int x, int y, int width, int height, int color) {
        if (hasOffset) {
            scratch.set((x + offsetX), (y + offsetY), width, height);
        } else {
            scratch.set(x, y, width, height);
        }

        if (!scratch.intersect(clip)) {
            return false;
        }

        setColor(color);
        graphics.fillRect(scratch.x, scratch.y, scratch.width, scratch.height);
        return true;
    }

    /**
     * No clip test is made here, so only the clip already set on graphics limits the line, and
     * true is always returned.
     */
    public final boolean drawLine(int fromX, int fromY,
                                  int toX, int toY,
                                  int color) {
        if (hasOffset) {
            fromX += offsetX;
            fromY += offsetY;
            toX += offsetX;
            toY += offsetY;
        }

        setColor(color);
        graphics.drawLine(fromX, fromY, toX, toY);
        return true;
    }

    public final boolean drawPoint(int x, int y, int color) {
        if (hasOffset) {
            x += offsetX;
            y += offsetY;
        }

        setColor(color);
        // A line from a point to itself sets that single pixel.
        graphics.drawLine(x, y, x, y);
        return true;
    }

    /**
     * Saves a copy of the current clip in the next slot without touching graphics; every push must
     * be matched by a popClip.
     */
    public final void pushClip() {
        Rect entry = clipStack[stackDepth++];
        entry.set(clip);
    }

    /**
     * Restores the most recently saved clip and applies it to graphics again.
     */
    public final void popClip() {
        Rect entry = clipStack[--stackDepth];
        clip.set(entry);
        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
    }

    public final void getClip(Rect rect) {
        rect.set(clip);
    }

    /**
     * Unlike setAbsoluteClip, this adds the current translation and resets to the full canvas first,
     * so earlier narrowing is dropped.
     */
    public final void setTranslatedClip(Rect newClip) {
        clip.set(0, 0, width, height);

        if (newClip != null) {
            // newClip is in caller coordinates, so the offsets are added unconditionally, which
            // adds zero when no translation is set.
            scratch.set((newClip.x + offsetX), (newClip.y + offsetY),
                    newClip.width, newClip.height);
            clip.intersect(scratch);
        }

        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
    }

    /**
     * Goes through scratch, so scratch is overwritten.
     */
    public final void setAbsoluteClipRect(int x, int y, int width, int height) {
        scratch.set(x, y, width, height);
        setAbsoluteClip(scratch);
    }

    /**
     * rect is taken in absolute coordinates and limited to the canvas; null restores the full
     * canvas.
     */
    public final void setAbsoluteClip(Rect rect) {
        clip.set(0, 0, width, height);

        if (rect != null) {
            clip.intersect(rect);
        }

        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
    }

    /**
     * Narrows the current clip cumulatively, unlike setAbsoluteClip which starts over from the
     * canvas bounds.
     */
    public final boolean intersectAndApply(Rect rect) {
        boolean result = clip.intersect(rect);
        // graphics is updated even when the intersection is empty; the boolean tells callers
        // whether anything remains drawable.
        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
        return result;
    }

    /**
     * hasOffset lets draw calls skip the additions when both offsets are zero.
     */
    public final void setTranslation(int x, int y) {
        offsetX = x;
        offsetY = y;
        hasOffset = (offsetX != 0 || offsetY != 0);
    }

    /**
     * Skips graphics.setColor when the value equals the cached one; if other code sets the color
     * on graphics directly, call syncColor first or a later setColor may be skipped and leave that
     * other color in place.
     */
    public final void setColor(int color) {
        if (savedColor != color) {
            graphics.setColor(color);
            savedColor = color;
        }
    }

    /**
     * Re-reads the color from graphics so the cache is back in step after outside changes.
     */
    public final void syncColor() {
        savedColor = graphics.getColor();
    }
}
