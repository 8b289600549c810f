package unnamed;

public class Camera {


    public Camera(GameCanvas assets, Game game, Board board) {
    }

    public int getRate(int a0, int a1) { return 0; }
    public void jumpTo(int a0) {}
    public void load() {}
    public void paint(PixelCanvas a0) {}
    public void paintAt(PixelCanvas a0, int a1, int a2) {}
    public void panTo(int a0, int a1) {}
    public void playEffect(int a0, int a1) {}
    public void playTransition(int a0, int a1, int a2) {}
    public void resetEffect(int a0) {}
    public void resetTransition(int a0, int a1) {}
    public void scroll(int a0) {}
    public void shake(int a0, int a1, int a2) {}
    public void snap() {}
    public void unload() {}
}
