package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstRunPassesTheSplashAndLoadingAndAsksForTheLanguage() {
        Game game = Phone.boot();
        // The game is created at splash step 9 and goes past loading by itself, which only happens
        // when the integrity checks pass.
        assertEquals(9, GameCanvas.loadStep);
        assertEquals(44, game.state);
        assertTrue(GameCanvas.language < 0);
    }

    @Test
    public void pixelsDrawnThroughTheNokiaStandInReachTheImage() {
        Phone.boot();
        Image img = Image.createImage(3, 1);
        PixelCanvas canvas = new PixelCanvas(img.getGraphics(), 3, 1);
        // Opaque red, green and blue in 4444 ARGB, plus width and height; flipped left to right.
        short[] pixels = {(short) 0xff00, (short) 0xf0f0, (short) 0xf00f, 3, 1};
        assertTrue(canvas.drawPixels(pixels, 0, 0, 0x80000000));
        int[] rgb = new int[3];
        img.getRGB(rgb, 0, 3, 0, 0, 3, 1);
        assertEquals(0x0000ff, rgb[0] & 0xffffff);
        assertEquals(0x00ff00, rgb[1] & 0xffffff);
        assertEquals(0xff0000, rgb[2] & 0xffffff);
    }
}
