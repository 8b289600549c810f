/*
 * Dialog gathers a title, text lines and entries. It works out its size only when a change has
 * marked it dirty, and draws itself at a set spot, centred on the screen, or centred on the board.
 * Adding content to a box that was built and is no longer waited on starts a fresh box. Keys move
 * the selection, flip Yes and No, or scroll the text, until a confirm or back key gives the
 * answer. Layout joins the lines into one text with '|' between them and wraps it into ranges,
 * which draw and scrolling both read.
 */
package unnamed;

import java.util.Vector;

/**
 * A box of text lines and choice entries: the prompts, message boxes, menus and notices of the
 * game. A prompt styled with attributes 80 (confirm code) and 81 (cancel code) offers Yes and No;
 * a list of entries answers with the chosen entry's code; a plain message answers -1, and back
 * answers -2 or the cancel code. Every answer empties the box first, then goes to
 * game.handleAction.
 */
public class Dialog {

    /** Fill colour that is not drawn. */
    public int transparentColor;
    /** True while the box has something to show. */
    public boolean active;
    /** The code of the last answer. */
    int answered;
    private Game game;
    private Style titleStyle;
    private Style shadow;
    private Style textStyle;
    private Text title;
    private Vector lines = new Vector();
    private Vector labels = new Vector();
    /**
     * Parallel to labels: codes[i] is the answer for entry i. Grows by doubling as entries are
     * added.
     */
    private int[] codes = new int[16];
    private int confirmCode;
    private int cancelCode;
    private boolean yesNoPrompt;
    private int alignment;
    /**
     * With entries, the index of the chosen entry. In a Yes/No prompt, 1 is Yes and 2 is No, so 3
     * - selected flips between them.
     */
    private int selected;
    private int fill = 0x6D256D;
    private int frame = 0x4E9CBD;
    private int titleFill = 0x6D256D;
    private int titleFrame = 0x4E9CBD;
    private int areaWidth;
    private int areaHeight;
    /**
     * -1 centres the box on the screen on that axis, -2 centres it on the board, and any value of
     * zero or more is used as it is.
     */
    private int posX = -1;
    private int posY = -1;
    private boolean built;
    /**
     * Set by every change that can alter the size, so that layout recomputes width, height and
     * wrapping only when needed.
     */
    private boolean dirty = true;
    private Text body = new Text();
    /**
     * Filled by wrapText: wrap[0] holds the number of wrapped lines, and line i runs from wrap[i]
     * to wrap[i + 1] in body.
     */
    private short[] wrap = new short[150];
    /**
     * One-based number of the first wrapped line shown; scrolling moves it.
     */
    private int firstLine = 1;
    private int visibleLines;
    private int width;
    private int height;
    private Rect box = new Rect();

    public Dialog(GameCanvas assets, Game game, Board board) {
        this.game = game;
    }

    public void initialize() {
        shadow = GameCanvas.getFont(0);
        titleStyle = GameCanvas.getFont(1);
        textStyle = GameCanvas.getFont(2);
    }

    public void clear() {
        title = null;
        lines.removeAllElements();
        labels.removeAllElements();
        yesNoPrompt = false;
        areaWidth = 0;
        areaHeight = 0;
        posX = -1;
        posY = -1;
        // The fill and frame colours, codes, alignment and selection carry over to the next
        // content; only the title colours go back to the box colours.
        titleFill = fill;
        titleFrame = frame;
        built = false;
        dirty = true;
        active = false;
    }

    /** A box that was laid out and is no longer waited on is emptied before new content. */
    private void prepare() {
        // The menu dialog and a box shown while input is locked keep their content, so further
        // additions extend it.
        if (built && !game.inputLocked && this != game.menuDialog) {
            clear();
        }
        built = false;
        dirty = true;
        active = true;
    }

    public void setTitle(int id) {
        setTitle(GameCanvas.loadTextById(id));
    }

    public void setTitle(Text text) {
        prepare();
        title = text;
    }

    public void addItem(int id, int code) {
        addItem(GameCanvas.loadTextById(id), code, 1);
    }

    public void addItem(int id, int code, int flag) {
        addItem(GameCanvas.loadTextById(id), code, flag);
    }

    /** Flag 2 makes a heading, shown as the title. */
    public void addItem(Text label, int code, int flag) {
        prepare();
        if ((flag & 2) != 0) {
            title = label;
            return;
        }
        // Example: with 16 entries the 17th doubles codes to 32 slots, copying the first 16 codes.
        if (labels.size() == codes.length) {
            int[] c = new int[codes.length << 1];
            System.arraycopy(codes, 0, c, 0, codes.length);
            codes = c;
        }
        codes[labels.size()] = code;
        labels.addElement(label);
    }

    public void addText(int id) {
        addText(GameCanvas.loadTextById(id));
    }

    public void addText(Text text) {
        prepare();
        lines.addElement(text);
    }

    public void show() {
        active = true;
    }

    public void show(int id) {
        addText(id);
    }

    public void show(Text text) {
        addText(text);
    }

    /** A title, with the box's top left at x, y; -1 centres it on that axis. */
    public void show(int id, int x, int y) {
        show(GameCanvas.loadTextById(id), x, y);
    }

    public void show(Text text, int x, int y) {
        setTitle(text);
        posX = x;
        posY = y;
    }

    public void build() {
        built = true;
        dirty = true;
    }

    public void setDefault(int index) {
        // Without entries the index is kept as given, since a Yes/No prompt counts from 1. With 3
        // entries, index 5 becomes 2 and -1 becomes 0.
        selected = hasEntries() ? Math.min(Math.max(index, 0), labels.size() - 1) : index;
    }

    public void setColors(int fill, int frame) {
        this.fill = fill;
        this.frame = frame;
        titleFill = fill;
        titleFrame = frame;
    }

    public void setTitleColors(int fill, int frame) {
        titleFill = fill;
        titleFrame = frame;
    }

    public void setAttribute(int key, int value) {
        if (key == 80) {
            confirmCode = value;
            yesNoPrompt = true;
        } else if (key == 81) {
            cancelCode = value;
        }
    }

    /** 2 and 4 ask with Yes chosen first, 3 with No chosen first. */
    public void preselectAnswer(int mode) {
        if (!hasEntries()) {
            selected = mode == 3 ? 2 : 1;
        }
    }

    /** 0 centres the lines, anything else puts them on the left. */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Only the width and height are kept; they cap the box size, and zero falls back to the screen
     * limits.
     */
    public void setArea(int x, int y, int w, int h) {
        areaWidth = w;
        areaHeight = h;
    }

    /** Centres the box in the board. */
    public void centerOnBoard() {
        posX = -2;
        posY = -2;
        dirty = true;
    }

    /** Drops the choices, so that any key closes the box. */
    public void clearChoices() {
        labels.removeAllElements();
        yesNoPrompt = false;
        dirty = true;
    }

    public int getWidth() {
        layout();
        return width;
    }

    public int getHeight() {
        layout();
        return height;
    }

    public Text currentText() {
        return hasEntries() ? (Text) labels.elementAt(selected) : null;
    }

    private boolean hasEntries() {
        return labels.size() > 0;
    }

    private int choiceCount() {
        return hasEntries() ? labels.size() : yesNoPrompt ? 2 : 0;
    }

    private Text choice(int i) {
        // Without entries, choice 0 is the Yes text and choice 1 the No text.
        return hasEntries() ? (Text) labels.elementAt(i) : GameCanvas.loadTextById(i == 0 ? 11 : 12);
    }

    private void layout() {
        if (!dirty) {
            return;
        }
        dirty = false;
        int maxWidth = areaWidth > 0 ? areaWidth : game.screenWidth - 12;
        int maxHeight = areaHeight > 0 ? areaHeight : game.screenHeight - game.footerHeight - 8;
        body.length = 0;
        int widest = title == null ? 0 : titleStyle.stringWidth(title) + 12;
        for (int i = 0; i < lines.size(); i++) {
            Text line = (Text) lines.elementAt(i);
            if (i > 0) {
                body.appendString("|");
            }
            body.appendText(line);
            widest = Math.max(widest, textStyle.stringWidth(line) + 10);
        }
        for (int i = 0; i < choiceCount(); i++) {
            widest = Math.max(widest, textStyle.stringWidth(choice(i)) + 24);
        }
        width = Math.min(Math.max(widest, 60), maxWidth);
        textStyle.select();
        // The '|' put between lines acts as a forced break, so each added line starts on its own
        // row.
        TextManager.wrapText(body, wrap, width - 8, (short) '|');
        int lh = textStyle.lineHeight;
        int titleHeight = title == null ? 0 : titleStyle.lineHeight + 4;
        int fixed = titleHeight + choiceCount() * (lh + 2) + 8;
        // Only as many lines as fit below the title and choices are shown; the rest scroll.
        visibleLines = Math.max(0, Math.min(wrap[0], (maxHeight - fixed) / lh));
        height = fixed + visibleLines * lh;
        // Keeps the last page full. Example: 10 wrapped lines with 4 visible allow firstLine from
        // 1 to 7.
        firstLine = Math.max(1, Math.min(firstLine, wrap[0] - visibleLines + 1));
    }

    public void paint(PixelCanvas g) {
        layout();
        int x = posX >= 0 ? posX : (game.screenWidth - width) >> 1;
        int y = posY >= 0 ? posY : (game.screenHeight - game.footerHeight - height) >> 1;
        // -2 fails the posX >= 0 test above, so the screen-centred values are overwritten here
        // with board-centred ones.
        if (posX == -2) {
            x = game.boardRect.x + ((game.boardRect.width - width) >> 1);
            y = game.boardRect.y + ((game.boardRect.height - height) >> 1);
        }
        draw(g, x, y);
    }

    public void draw(PixelCanvas g, int x, int y) {
        // layout runs only after this check, so an inactive box neither lays out nor draws.
        if (!active) {
            return;
        }
        layout();
        box.set(x, y, width, height);
        if (fill != transparentColor) {
            g.fillRect(box, fill);
        }
        g.outlineRect(box, frame);
        int top = y + 2;
        if (title != null) {
            box.set(x + 2, top, width - 4, titleStyle.lineHeight + 2);
            g.fillAndOutlineRect(box, titleFrame, titleFill);
            int tx = x + ((width - titleStyle.stringWidth(title)) >> 1);
            shadow.drawText(g, title, tx + 1, top + 2);
            titleStyle.drawText(g, title, tx, top + 1);
            top += titleStyle.lineHeight + 4;
        }
        textStyle.select();
        int lh = textStyle.lineHeight;
        for (int i = 0; i < visibleLines && firstLine + i <= wrap[0]; i++) {
            int line = firstLine + i;
            int w = textStyle.charsWidth(body, wrap[line], trimmedEnd(line));
            int lx = alignment == 0 ? x + ((width - w) >> 1) : x + 4;
            textStyle.drawChars(g.graphics, body, wrap[line], trimmedEnd(line), lx + g.offsetX, top + i * lh + g.offsetY);
        }
        g.syncColor();
        // Frame 1 marks that lines are hidden above, frame 2 that lines are hidden below.
        if (firstLine > 1) {
            game.sprites.drawFrame(1, g, x + width - 11, top);
        }
        if (firstLine + visibleLines <= wrap[0]) {
            game.sprites.drawFrame(2, g, x + width - 11, top + visibleLines * lh - 9);
        }
        top += visibleLines * lh + 2;
        for (int i = 0; i < choiceCount(); i++) {
            Text label = choice(i);
            // Entries are matched by index, Yes/No by its one-based number.
            boolean chosen = hasEntries() ? i == selected : i + 1 == selected;
            if (chosen) {
                box.set(x + 4, top, width - 8, lh + 1);
                g.fillAndOutlineRect(box, 0xffffff, frame);
            }
            textStyle.drawText(g, label, x + ((width - textStyle.stringWidth(label)) >> 1), top);
            top += lh + 2;
        }
    }

    /**
     * Drops trailing spaces and the '|' separators, so that centring measures only the visible
     * characters.
     */
    private int trimmedEnd(int line) {
        int end = wrap[line + 1];
        while (end > wrap[line] && (body.chars[end - 1] == ' ' || body.chars[end - 1] == '|')) {
            end--;
        }
        return end;
    }

    /** Moves the selection by step, wrapping round. */
    private void move(int step) {
        // Adding the size keeps the value non-negative for a step of -1. Only called when entries
        // exist, so the divisor is never zero.
        selected = (selected + step + labels.size()) % labels.size();
    }

    public void handleKey(int rcode, int key) {
        // 19 and 20 are treated as 4 and 5, which only flip a Yes/No prompt.
        if (key == 19) {
            key = 4;
        } else if (key == 20) {
            key = 5;
        }
        // Keys 2 and 3 step back and forward through entries, flip a Yes/No prompt, or else scroll
        // the text by one line.
        if (key == 2 || key == 3) {
            if (hasEntries()) {
                Text before = currentText();
                move(key == 2 ? -1 : 1);
                // before holds the entry that was shown, so the slide can draw it leaving while
                // the new one comes in.
                if (game.state == 2) {
                    // The main menu slides the new entry in: from the left after 2, the right after 3.
                    game.currentLine = before;
                    game.animKind = key == 2 ? 7 : 8;
                    game.phaseTimer = 250;
                }
            } else if (yesNoPrompt) {
                selected = 3 - selected;
            } else {
                layout();
                firstLine = Math.max(1, Math.min(firstLine + (key == 2 ? -1 : 1), wrap[0] - visibleLines + 1));
            }
        } else if ((key == 4 || key == 5) && yesNoPrompt && !hasEntries()) {
            selected = 3 - selected;
        } else if (key == 14 || key == 1) {
            // Confirming gives the chosen entry's code, the confirm or cancel code of a Yes/No
            // prompt, or -1 for a plain message.
            answer(hasEntries() ? codes[selected] : yesNoPrompt ? (selected == 1 ? confirmCode : cancelCode) : -1);
        } else if (key == 13) {
            answer(yesNoPrompt ? cancelCode : -2);
        }
    }

    private void answer(int code) {
        answered = code;
        // clear also resets built, so content that handleAction adds for the next step is kept,
        // not wiped by prepare.
        clear();
        game.handleAction(code);
    }
}
