package unnamed;

public class Dialog {

    public int transparentColor;
    public boolean active;

    public Dialog(GameCanvas assets, Game game, Board board) {
    }

    public void addItem(Text a0, int a1, int a2) {}
    public void addItem(int a0, int a1) {}
    public void addItem(int a0, int a1, int a2) {}
    public void addText(int a0) {}
    public void build() {}
    public void clear() {}
    public void close() {}
    public Text currentText() { return null; }
    public void draw(PixelCanvas a0, int a1, int a2) {}
    public void fit() {}
    public int getHeight() { return 0; }
    public int getWidth() { return 0; }
    public void handleKey(int a0, int a1) {}
    public void initialize() {}
    public void paint(PixelCanvas a0) {}
    public void setAlignment(int a0) {}
    public void setArea(int a0, int a1, int a2, int a3) {}
    public void setAttribute(int a0, int a1) {}
    public void setColors(int a0, int a1) {}
    public void setDefault(int a0) {}
    public void setHighlightColors(int a0, int a1) {}
    public void setMode(int a0) {}
    public void setTitle(Text a0) {}
    public void setTitle(int a0) {}
    public void show() {}
    public void show(Text a0) {}
    public void show(Text a0, int a1, int a2) {}
    public void show(int a0) {}
    public void show(int a0, int a1, int a2) {}
}
