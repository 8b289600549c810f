package unnamed;

/**
 * The screen effects drawn over a scene: bursts of sparks and coins, amounts of money flying
 * between the player bars, and the fade that opens a text page. Each entry lives for its
 * duration; render reports whether any is alive.
 */
public class CommandQueue {

    private static final int KIND = 0, X0 = 1, Y0 = 2, X1 = 3, Y1 = 4, COLOR_A = 5, COLOR_B = 6, DURATION = 7,
            COUNT = 8, EXTRA = 9, AGE = 10, SEED = 11;
    /** A burst of sparks, coins rising and falling, a moving text, a fade. */
    static final int SPARKS = 1, COINS = 2, TEXT = 3, FADE = 4;
    private int[][] entries = new int[24][12];
    private Text[] texts = new Text[24];
    private int live;
    private Rect rect = new Rect();

    public CommandQueue(GameCanvas assets) {
    }

    public void initialize() {
        flush();
    }

    /**
     * count sparks fly from (x0, y0) to around (x1, y1) over ms, their colour going from colorA to
     * colorB; on arrival each bursts into extra sparks when extra is positive.
     */
    public void emit(int kind, int x0, int y0, int x1, int y1, int colorA, int colorB, int ms, int count, int extra) {
        if (live == entries.length) {
            return;
        }
        int[] e = entries[live++];
        e[KIND] = kind;
        e[X0] = x0;
        e[Y0] = y0;
        e[X1] = x1;
        e[Y1] = y1;
        e[COLOR_A] = colorA;
        e[COLOR_B] = colorB;
        e[DURATION] = Math.max(ms, 1);
        e[COUNT] = count;
        e[EXTRA] = extra;
        e[AGE] = 0;
        e[SEED] = Platform.roll(1000);
    }

    /** A text moving from (x0, y0) to (x1, y1). */
    public void emitText(Text text, int x0, int y0, int x1, int y1, int color, int ms) {
        emit(TEXT, x0, y0, x1, y1, color, color, ms, 1, -1);
        texts[live - 1] = text;
    }

    /** A page opens behind a curtain that draws back. */
    public void startFade() {
        emit(FADE, 0, 0, 0, 0, 0, 0, 300, 1, -1);
    }

    public void advance(int elapsed) {
        for (int i = 0; i < live; i++) {
            int[] e = entries[i];
            e[AGE] += elapsed;
            if (e[AGE] >= e[DURATION]) {
                int kind = e[KIND];
                int x = e[X1];
                int y = e[Y1];
                int extra = e[EXTRA];
                int color = e[COLOR_B];
                int ms = e[DURATION];
                remove(i--);
                if (kind == SPARKS && extra > 0) {
                    emit(SPARKS, x, y, x, y, color, 0x404040, ms >> 1, extra, -1);
                }
            }
        }
    }

    private void remove(int i) {
        int[] e = entries[i];
        live--;
        entries[i] = entries[live];
        entries[live] = e;
        texts[i] = texts[live];
        texts[live] = null;
    }

    public void flush() {
        live = 0;
    }

    public boolean render(PixelCanvas g) {
        for (int i = 0; i < live; i++) {
            int[] e = entries[i];
            int t = e[AGE];
            int d = e[DURATION];
            int color = Game.blendColor(e[COLOR_A], e[COLOR_B], Math.min(t, d), d);
            if (e[KIND] == FADE) {
                // Bars close from both sides towards the middle as the page appears.
                int h = (GameCanvas.getCanvasHeight() >> 1) * (d - t) / d;
                g.fillRectAt(0, 0, GameCanvas.getCanvasWidth(), h, 0);
                g.fillRectAt(0, GameCanvas.getCanvasHeight() - h, GameCanvas.getCanvasWidth(), h, 0);
            } else if (e[KIND] == TEXT) {
                Style style = GameCanvas.getFont(1);
                int x = e[X0] + (e[X1] - e[X0]) * t / d - (style.stringWidth(texts[i]) >> 1);
                int y = e[Y0] + (e[Y1] - e[Y0]) * t / d;
                GameCanvas.getFont(0).drawText(g, texts[i], x + 1, y + 1);
                style.drawText(g, texts[i], x, y);
            } else {
                for (int n = 0; n < e[COUNT]; n++) {
                    // Each spark has its own spread around the end point, taken from the seed.
                    int r = (e[SEED] + n * 7919) % 1000;
                    int dx = (r % 41) - 20;
                    int dy = (r / 41 % 41) - 20;
                    int x = e[X0] + (e[X1] + dx - e[X0]) * t / d;
                    int y = e[Y0] + (e[Y1] + dy - e[Y0]) * t / d;
                    if (e[KIND] == COINS) {
                        // Coins go up and fall back: a parabola over the duration.
                        y = e[Y0] - (e[Y1] * 4 * t * (d - t) / d / d) + dy / 4;
                        x = e[X0] + dx * t / d;
                    }
                    rect.set(x - 1, y - 1, e[KIND] == COINS ? 4 : 2, e[KIND] == COINS ? 4 : 2);
                    g.fillRect(rect, color);
                }
            }
        }
        return live > 0;
    }
}
