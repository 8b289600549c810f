package unnamed;

public class CommandQueue {


    public CommandQueue(GameCanvas assets) {
    }

    public void advance(int a0) {}
    public void emit(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9) {}
    public void flush() {}
    public void initialize() {}
    public boolean render(PixelCanvas a0) { return false; }
    public void start() {}
}
