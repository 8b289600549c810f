package unnamed;

public class Menu {

    public Dialog dialog;
    public int cursor;
    public int scrollX;
    public int scrollY;
    public int mode;
    public boolean flipped;
    public int savedGameState;

    public Menu(Game game, GameCanvas assets, Board board) {
    }

    public void addItem(int a0, int a1, int a2, int a3, int a4, boolean a5) {}
    public void addLabel(int a0, int a1, int a2, int a3, boolean a4) {}
    public void animateTransfer(int a0, int a1, int a2, int a3, int a4) {}
    public void applyLayout() {}
    public void clearItems() {}
    public void clearSelection() {}
    public void close() {}
    public Text formatMoney(int a0, boolean a1) { return null; }
    public void drawTile(PixelCanvas a0, Rect a1, int a2, boolean a3, boolean a4) {}
    public Text formatNumber(int a0, int a1) { return null; }
    public void handleFire(int a0) {}
    public void handleKey(int a0) {}
    public void handleKeyPair(int a0, int a1) {}
    public void handleLeft(int a0) {}
    public void handleRight(int a0) {}
    public void layout() {}
    public void openPage(int a0) {}
    public void paint(PixelCanvas a0) {}
    public void refreshMenu() {}
    public void resetView() {}
    public void selectItem(int a0) {}
    public void setBoardView(int a0, int a1, int a2, int a3, int a4) {}
    public void setCursorMode(int a0) {}
    public void setPhase(int a0) {}
    public void setSelection(int a0) {}
    public void showTileCard(int a0, boolean a1) {}
    public void spawnEffect(int a0, int a1, int a2) {}
}
