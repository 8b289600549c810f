package unnamed;

/**
 * A mutable box with public fields; current and target carry an animated size where a caller
 * needs one (the board border on cells[0]).
 */
public class Rect {

    public int x;
    public int y;
    public int width;
    public int height;
    public int current;
    public int target;

    public final void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void set(Rect r) {
        set(r.x, r.y, r.width, r.height);
    }

    /** This becomes src moved in by dx on the left and right and by dy on top and bottom. */
    public final void setInset(Rect src, int dx, int dy) {
        set(src.x + dx, src.y + dy, src.width - (dx << 1), src.height - (dy << 1));
    }

    public final void setAt(Rect src, int width, int height) {
        set(src.x, src.y, width, height);
    }

    /** Shrinks this to its overlap with r; false when nothing is left. */
    public final boolean intersect(Rect r) {
        int right = Math.min(x + width, r.x + r.width);
        int bottom = Math.min(y + height, r.y + r.height);
        x = Math.max(x, r.x);
        y = Math.max(y, r.y);
        width = right - x;
        height = bottom - y;
        return width > 0 && height > 0;
    }

    public final boolean intersects(Rect r) {
        return x < r.x + r.width && r.x < x + width && y < r.y + r.height && r.y < y + height;
    }
}
