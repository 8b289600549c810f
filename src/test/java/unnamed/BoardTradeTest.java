/*
 * Tests trades between seat 0 and seat 1. The offer helper opens a trade from seat 0 to seat 1 and
 * marks the tiles in it; then either seat 1 judges it with judgeTrade or executeTrade carries it
 * out. In these cases judgeTrade answers 8 on acceptance, 9 on refusal and 10 on a counter. Trade
 * cash counts positive when seat 0 pays seat 1 and negative when seat 1 pays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Seats.on;
import static unnamed.Seats.own;
import static unnamed.Seats.p;

import org.junit.Before;
import org.junit.Test;

/** Trades between the human seat 0 (side 0) and the computer seat 1 (side 1). */
public class BoardTradeTest {

    private static final int CASH = 16000;

    @Before
    public void startGame() {
        Seats.start(1, 3);
    }

    /**
     * Tiles from both seats go into one list; the tile's current owner decides which side gives
     * it.
     */
    private static void offer(int... tiles) {
        Board.openTrade(0, 1);
        for (int i = 0; i < tiles.length; i++) {
            Board.setInTrade(tiles[i], true);
        }
    }

    @Test
    public void theComputerAcceptsAGoodOfferAndTheTilesSwap() {
        on(() -> {
            own(0, 39);
            own(1, 1);
            offer(39, 1);
            assertEquals(8, p(1).judgeTrade());
            assertTrue(Board.hasAccepted(1));
            // Executing swaps the owners and closes the trade, but tile 39 still reads as in the
            // trade afterwards.
            Board.executeTrade();
            assertEquals(1, Board.ownerOf(39));
            assertEquals(0, Board.ownerOf(1));
            assertFalse(Board.tradeOpen());
            assertTrue(Board.isInTrade(39));
        });
    }

    @Test
    public void theComputerGivesNoTileOfAGroupItOwnsWhole() {
        on(() -> {
            own(0, 39);
            own(1, 1, 3);
            offer(39, 1);
            // Seat 1 owns tiles 1 and 3 as a whole group, so it refuses (9) even with 2000 cash
            // added. The offered cash is left at 2000.
            Board.setTradeCash(2000);
            assertEquals(9, p(1).judgeTrade());
            assertFalse(Board.hasAccepted(1));
            assertEquals(2000, Board.tradeCash());
        });
    }

    @Test
    public void theComputerCountersALowOfferByAskingForCash() {
        on(() -> {
            own(0, 1);
            own(1, 39);
            offer(1, 39);
            // A counter (10) keeps both tiles in the trade and adds a positive cash demand on seat
            // 0; resetRound then clears seat 1's acceptance.
            assertEquals(10, p(1).judgeTrade());
            assertTrue(Board.tradeCash() > 0);
            assertTrue(Board.isInTrade(1) && Board.isInTrade(39));
            Board.resetRound();
            assertFalse(Board.hasAccepted(1));
        });
    }

    @Test
    public void aMixedTradeMovesTilesTheMortgageFeeAJailCardAndCash() {
        on(() -> {
            own(0, 6);
            Board.setMortgaged(6, true);
            own(1, 39);
            p(0).setJailCardHeld(1, true);
            offer(6, 39);
            Board.offerJailCard(1, true);
            Board.setTradeCash(500);
            Board.executeTrade();
            assertEquals(1, Board.ownerOf(6));
            assertTrue(Board.isMortgaged(6));
            assertEquals(0, Board.ownerOf(39));
            assertFalse(p(0).holdsJailCard(1));
            assertTrue(p(1).holdsJailCard(1));
            assertEquals(CASH - 500, p(0).cash);
            // Seat 1 receives the 500 but pays a tenth of tile 6's mortgage value, because the
            // tile arrives still mortgaged.
            assertEquals(CASH + 500 - Board.mortgageValue(6) / 10, p(1).cash);
        });
    }

    @Test
    public void aHardComputerOffersCashForTheJailCardARivalHolds() {
        // Restarts the seats with other arguments before the body runs, so this test does not use
        // the @Before setup.
        Seats.start(1, 4, 1);
        on(() -> {
            own(1, 39);
            p(2).setJailCardHeld(1, true);
            // Seat 2 holds jail card 1. Seat 1 answers 3 here and offers cash for the card, which
            // shows as -300 because seat 1 is the side paying.
            assertEquals(3, p(1).tryBuyJailCard());
            assertTrue(Board.isJailCardOffered(1));
            assertEquals(-300, Board.tradeCash());
        });
    }
}
