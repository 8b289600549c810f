package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TextTest {

    @Test
    public void textsLoadByIdIntoTheSameObject() {
        Phone.boot();
        Text buf = GameCanvas.loadTextById(8);
        assertEquals("Press a key", buf.toString());
        assertSame(buf, GameCanvas.loadText(6, buf));
        assertEquals("Property Board", buf.toString());
        assertEquals("Deutsch", GameCanvas.getLanguageText(1).toString());
    }
}
