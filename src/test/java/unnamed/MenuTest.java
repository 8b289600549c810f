/*
 * Opens each main menu screen by its keys on the shared booted Game, with the methods run in name
 * order. open moves right from New game and fires into a screen. Private ScrollList fields of the
 * game's page list are read by reflection, and soft right returns to the menu after each screen.
 * The first test boots the program; the later ones start from the main menu it leaves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens of the main menu, opened and used by their keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /** Opens the main menu entry that is `steps` to the right of New game. */
    static void open(int steps, int state) {
        for (int i = 0; i < steps; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForState(state);
    }

    /**
     * The name must match a declared ScrollList field, or getDeclaredField throws
     * NoSuchFieldException.
     */
    static Object listField(Game game, String name) throws Exception {
        Field f = ScrollList.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game.pageList);
    }

    static String pageText(Game game) throws Exception {
        return listField(game, "text").toString();
    }

    static void toMainMenu() {
        Phone.boot();
        Phone.press(Phone.FIRE);
        Phone.waitForState(0);
        Phone.press(Phone.FIRE);
        Phone.waitForState(1);
        Phone.fireUntilState(2);
    }

    @Test
    public void step1_optionsAreCopiedAndSavedWhenLeft() throws Exception {
        toMainMenu();
        Game game = Phone.game();
        open(2, 3);
        // Right, down and left change one option so that menuLayout[3][3] reads 1. Leaving with
        // soft right then copies the options to optionFlags: flag 5 on, flag 6 off.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        assertEquals(1, game.menuLayout[3][3]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(2);
        assertFalse(GameCanvas.optionFlags[0]);
        assertTrue(GameCanvas.optionFlags[5]);
        assertFalse(GameCanvas.optionFlags[6]);
        // Record 1 of settings.dat holds eleven 4-byte ints first, so the boolean after them is
        // read and must be false.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Platform.readRecord("settings.dat", 1)));
        in.skipBytes(4 * 11);
        assertFalse(in.readBoolean());
    }

    @Test
    public void step2_helpTopicsChangeWithLeftAndRight() throws Exception {
        Game game = Phone.game();
        open(3, 4);
        String first = pageText(game);
        Phone.press(Phone.RIGHT);
        // Right moves to topic 1 with new text. Two lefts pass topic 0 and wrap to 6.
        assertEquals(1, game.menuLayout[0][3]);
        assertFalse(first.equals(pageText(game)));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(6, game.menuLayout[0][3]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(2);
    }

    @Test
    public void step3_aboutEndsWithTheVersion() throws Exception {
        Game game = Phone.game();
        open(4, 5);
        assertTrue(pageText(game).endsWith("1.0.0"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(2);
    }

    @Test
    public void step4_statisticsListNineValues() throws Exception {
        Game game = Phone.game();
        open(1, 70);
        String page = pageText(game);
        // Each value line is marked by "|-- ", so the split yields one more piece than there are
        // values.
        assertEquals(9, page.split("\\|-- ").length - 1);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(2);
    }

    static int listValue(Game game, String name) throws Exception {
        Object v = listField(game, name);
        // The field is read as a short array, using its first element, or as an Integer.
        return v instanceof short[] ? ((short[]) v)[0] : (Integer) v;
    }

    @Test
    public void step5_creditsStartAtTheTopAndStepOnToTheLastLineByThemselves() throws Exception {
        final Game game = Phone.game();
        // The main menu offers the credits once a game has been finished.
        Field f = Game.class.getDeclaredField("menuScreens");
        f.setAccessible(true);
        ((Menu) f.get(game)).finishedGameCount = 1;
        // Re-entering state 2 makes the main menu pick up the finished-game count, so the credits
        // entry appears.
        Phone.run(() -> game.changeState(2));
        open(3, 42);
        assertEquals(1, listValue(game, "firstLine"));
        assertTrue(game.pageList.area.y + game.pageList.area.height <= game.screenHeight - game.footerHeight);
        assertTrue(game.creditsAnimation.getWidth() > 0);
        Phone.waitUntil(new Phone.Check() {
            public boolean ok() {
                try {
                    // The automatic scroll ends when the last visible line is the last line. With
                    // 20 lines and 5 visible, that is firstLine 16.
                    return listValue(game, "firstLine") + listValue(game, "visibleLines") - 1 == listValue(game, "lines");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 10000);
        Phone.press(Phone.UP);
        assertEquals(1, listValue(game, "firstLine"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(2);
    }
}
