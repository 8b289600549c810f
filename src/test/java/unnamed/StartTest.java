package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
