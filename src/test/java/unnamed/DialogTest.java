/*
 * Steps through the first-start prompts with simulated key presses. The methods run in name order
 * on the one booted Game, so each step starts on the screen the last one left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The prompts of a first start, in the order a new user meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogTest {

    @Test
    public void step1_yesNoPromptAnswersTheCancelCodeWhenNoIsChosen() {
        Game game = Phone.boot();
        // Fire moves on to the yes/no prompt of state 0, which locks input while it waits for an
        // answer.
        Phone.press(Phone.FIRE);
        Phone.waitForState(0);
        assertTrue(game.inputLocked);
        // Down then fire picks No, which leaves option flag 0 off once state 1 is reached.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(1);
        assertFalse(GameCanvas.optionFlags[0]);
    }

    @Test
    public void step2_listMovesWithTheSlideAndAnswersTheChosenEntry() {
        Game game = Phone.game();
        Phone.fireUntilState(2);
        Text first = game.menuDialog.currentText();
        Phone.press(Phone.RIGHT);
        // Right starts slide animation 8, and while it runs the current line still shows the first
        // entry.
        assertEquals(8, game.animKind);
        assertEquals(first.toString(), game.currentLine.toString());
        Phone.press(Phone.RIGHT);
        // New game, statistics, options: fire on the third entry opens the options.
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);
    }

    @Test
    public void step3_exitPromptStaysOnNo() {
        Game game = Phone.game();
        // Soft right leaves the options for the main menu, state 2. A second soft right opens the
        // exit prompt with input locked.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(2);
        // Up then fire picks No on the exit prompt, so the menu stays in state 2 with input
        // unlocked again.
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(game.inputLocked);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.settle();
        assertEquals(2, game.state);
        assertFalse(game.inputLocked);
    }
}
