/*
 * Checks the language choice on first run and the text helpers built on the loaded texts. The
 * tests run in name order on one booted game. step1 picks language 1 and checks that texts and
 * text style 46 follow. step2 checks in-place loading, placeholder filling, text search and digit
 * grouping. step3 goes back through the options to language 0 and style 44.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextTest {

    @Test
    public void step1_firstRunListsBothLanguagesAndTheChoiceSwitchesTexts() {
        // On first boot the game waits in state 44 for the language.
        Game game = Phone.boot();
        assertEquals(44, game.state);
        assertEquals(2, GameCanvas.getLanguageCount());
        // Both list entries are read before choosing; afterwards text 0 must equal entry 1.
        String english = GameCanvas.getLanguageText(0).toString();
        String german = GameCanvas.getLanguageText(1).toString();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(0);
        assertEquals(1, GameCanvas.language);
        assertEquals(german, GameCanvas.loadTextById(0).toString());
        assertEquals(46, game.textStyleId);
        assertTrue(!english.equals(german));
    }

    @Test
    public void step2_textsLoadInPlaceAndFillTheirPlaceholders() {
        Phone.game();
        // loadText writes text 6 into the buffer holding text 8 and returns that same buffer.
        Text buf = GameCanvas.loadTextById(8);
        assertSame(buf, GameCanvas.loadText(6, buf));
        assertEquals(GameCanvas.loadTextById(6).toString(), buf.toString());
        // Text 170 has placeholders; both given texts must appear in it and no brace may remain.
        Text line = GameCanvas.loadTextById(170).format(new Text[] {Text.create("Ann", 0), Text.create("1.500", 0)});
        assertTrue(line.toString(), line.toString().indexOf("Ann") >= 0 && line.toString().indexOf("1.500") >= 0);
        assertTrue(line.toString().indexOf('{') < 0);
        // A text is found at the very end of another, and in an equal one of the same length.
        assertEquals(1, GameCanvas.indexOfText(Text.create("abc", 0), Text.create("bc", 0)));
        assertEquals(0, GameCanvas.indexOfText(Text.create("bc", 0), Text.create("bc", 0)));
        // German groups digits with a full stop.
        assertEquals("12.500", Text.withCapacity(8, 46).appendNumber(12500).toString());
    }

    @Test
    public void step3_theLanguageCanBeChangedBackFromTheOptions() {
        Game game = Phone.game();
        Phone.press(Phone.FIRE);
        Phone.waitForState(1);
        Phone.fireUntilState(2);
        // Two steps right and fire open the options, state 3; three steps down reach the language
        // entry, which shows state 44 again.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(44);
        // Up moves from entry 1 to entry 0; fire applies it and returns to the options.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);
        assertEquals(0, GameCanvas.language);
        assertEquals(44, game.textStyleId);
    }
}
