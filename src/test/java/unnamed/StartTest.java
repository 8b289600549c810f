package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstRunPassesTheSplashAndLoadingAndAsksForTheLanguage() throws Exception {
        Game game = Phone.boot();
        // The game is created at splash step 9 and goes past loading by itself, which only happens
        // when the integrity checks pass.
        assertEquals(9, GameCanvas.loadStep);
        assertEquals(44, game.state);
        assertTrue(GameCanvas.language < 0);
        // Every class preloaded at splash steps 0-8 is found, so the loading bar is not red.
        Field failed = GameCanvas.class.getDeclaredField("loadFailed");
        failed.setAccessible(true);
        assertFalse(failed.getBoolean(null));
    }
}
