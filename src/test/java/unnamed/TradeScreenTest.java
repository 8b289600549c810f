package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A trade between two people on the trade screen, from the turn menu to the changed owners. */
public class TradeScreenTest {

    @Test
    public void aTileForCashChangesHandsBetweenTwoPeople() {
        final Game game = GameFlowTest.startQuickGame(true);
        final int me = Board.getCurrentPlayerIndex();
        final int other = 1 - me;
        Seats.on(() -> Board.setOwner(me, 39));
        int myCash = Board.getPlayer(me).cash;
        int otherCash = Board.getPlayer(other).cash;
        // The turn menu was made before the tile was given: Roll, then Trade.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(23);
        assertEquals(1, game.tradeStage);
        // Up from the start place reaches tile 39 of the left column; fire marks it.
        while (game.tradeCursor != 39) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        assertTrue(Board.isInTrade(39));
        // The other side pays 500: the cash goes negative with left.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(-500, Board.tradeCash());
        while (game.tradeCursor != 0) {
            Phone.press(Phone.DOWN);
        }
        // While the offer is made only its button is drawn: down passes the second one by.
        Phone.press(Phone.DOWN);
        assertEquals(39, game.tradeCursor);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // The phone goes to the other player, who accepts with the first button of the right side.
        assertEquals(3, game.tradeStage);
        Phone.press(Phone.FIRE);
        assertEquals(1, game.tradeSide);
        while (game.tradeCursor != 40) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        assertEquals(other, Board.ownerOf(39));
        assertEquals(myCash + 500, Board.getPlayer(me).cash);
        assertEquals(otherCash - 500, Board.getPlayer(other).cash);
        GameFlowTest.answerUntil(game, new Phone.Check() {
            public boolean ok() {
                return game.state == 13;
            }
        });
    }
}
