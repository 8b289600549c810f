/*
 * Saves a running game and continues it, checks that a damaged save record is refused, round-trips
 * the settings record, and checks the notice shown after the game was hidden. The tests run in
 * name order on one booted game, and each relies on what the earlier ones left behind. In
 * particular, step2 needs the save written in step1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving and continuing a game, the settings record, and the notice after the phone hid the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    @Test
    public void step1_saveAndQuitThenContinueResumesTheSameTurn() {
        final Game game = GameFlowTest.startQuickGame(false);
        // The seat to move and its cash are kept so that, after continuing, equal values show the
        // same turn came back.
        int seat = Board.getCurrentPlayerIndex();
        int cash = Board.getPlayer(seat).cash;
        // The in-game menu's last entry quits; the question is asked with No first.
        Phone.press(Phone.SOFT_RIGHT);
        // Opening the in-game menu has already stored the game, before any entry is chosen.
        assertTrue(game.hasSavedState);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForState(2);
        // A new game now asks first; No keeps the saved one.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue(game.inputLocked);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(2);
        Phone.press(Phone.FIRE);
        // Firing from state 2 continues the saved game; the wait ends on the human's turn.
        GameFlowTest.waitForHumanTurn(game);
        assertEquals(seat, Board.getCurrentPlayerIndex());
        assertEquals(cash, Board.getPlayer(seat).cash);
    }

    @Test
    public void step2_aDamagedRecordIsRejected() throws Exception {
        // The record name is private, so reflection reads it to open the same record the game
        // writes.
        Field name = GameCanvas.class.getDeclaredField("SAVE_RECORD");
        name.setAccessible(true);
        String record = (String) name.get(null);
        byte[] data = Platform.readRecord(record, 1);
        // The untouched bytes must load; this only holds because step1 left a save.
        assertTrue(GameCanvas.loadGame());
        // Only the lowest bit of the fourth byte changes, so the next load must detect a
        // single-bit difference.
        data[3] ^= 1;
        Platform.writeRecord(record, 1, data);
        assertFalse(GameCanvas.loadGame());
        // With the save cleared there is nothing to load, so this also fails.
        GameCanvas.clearSave();
        assertFalse(GameCanvas.loadGame());
    }

    @Test
    public void step3_settingsComeBackFromTheirRecord() throws Exception {
        GameCanvas.optionFlags[0] = false;
        GameCanvas.gamesWon = 7;
        // The values are saved and then overwritten, so reading them back proves the record
        // restored them.
        assertTrue(GameCanvas.saveSettings());
        GameCanvas.optionFlags[0] = true;
        GameCanvas.gamesWon = 0;
        // loadSettings is private; its Boolean result tells whether the record was read.
        Method load = GameCanvas.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        assertTrue(((Boolean) load.invoke(null)).booleanValue());
        assertFalse(GameCanvas.optionFlags[0]);
        assertEquals(7, GameCanvas.gamesWon);
        assertEquals(0, GameCanvas.language);
    }

    @Test
    public void step4_afterBeingHiddenTheGameWaitsForFire() {
        Game game = Phone.game();
        GameCanvas.markHidden();
        // Settling between the calls lets the frame loop see the hidden and the shown state
        // separately.
        Phone.settle();
        GameCanvas.markShown();
        Phone.settle();
        assertTrue(GameCanvas.resumeMessageShown);
        assertTrue(game.resumeDialog.active);
        // Down leaves the notice up; only fire closes it.
        Phone.press(Phone.DOWN);
        assertTrue(GameCanvas.resumeMessageShown);
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.resumeMessageShown);
    }
}
