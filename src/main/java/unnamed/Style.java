package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style drawn with a MIDP font. Its shape resource lists one "face style size" line per
 * glyph set and its colour resource one 0xRRGGBB colour; fonts 0 and 1 share a shape, so font 0
 * drawn one pixel off is the shadow of font 1. The language picks the glyph set.
 */
public class Style {

    private int[][] shapes;
    private int color;
    private boolean underline;
    private Font font;
    public int lineHeight;

    /** index is the font's slot (0 shadow, 1 main, 2 body); its look comes from load. */
    public Style(int index) {
    }

    /** colorRes holds the colour, shapeRes count shape lines. */
    public final void load(int colorRes, int shapeRes, int count, boolean underline) {
        this.underline = underline;
        color = Integer.parseInt(TextManager.lines(Platform.loadResource(colorRes))[0].trim(), 16);
        String[] lines = TextManager.lines(Platform.loadResource(shapeRes));
        shapes = new int[count][];
        for (int i = 0; i < count; i++) {
            shapes[i] = TextManager.numbers(lines[i]);
        }
        setFontIndex(0);
    }

    public final void setFontIndex(int set) {
        int[] shape = shapes[set < shapes.length ? set : 0];
        font = Font.getFont(shape[0], shape[1] | (underline ? Font.STYLE_UNDERLINED : 0), shape[2]);
        lineHeight = font.getHeight();
    }

    /** Makes this the style of TextManager's wrapping and line drawing. */
    public final void select() {
        TextManager.style = this;
    }

    final void drawChars(Graphics g, Text text, int start, int end, int x, int y) {
        g.setFont(font);
        g.setColor(color);
        g.drawChars(text.chars, start, end - start, x, y, Graphics.TOP | Graphics.LEFT);
    }

    final int charsWidth(Text text, int start, int end) {
        return font.charsWidth(text.chars, start, end - start);
    }

    public final void drawText(PixelCanvas canvas, Text text, int x, int y) {
        if (text != null) {
            drawChars(canvas.graphics, text, 0, text.length, x + canvas.offsetX, y + canvas.offsetY);
            canvas.syncColor();
        }
    }

    public final int stringWidth(Text text) {
        return text == null ? 0 : charsWidth(text, 0, text.length);
    }
}
