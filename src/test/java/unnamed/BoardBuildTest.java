/*
 * Tests the board's building, mortgage, debt, bankruptcy and auction rules through static Board
 * calls. Each test body runs inside Seats.on after startGame has reset the seats. The tests set up
 * ownership with own and buildings with setHouseCount. They then either stage additions and sales
 * between beginChanges and commitChanges, or drive a landing through startTurn and resolveLanding.
 * Cash checks are differences from CASH, so they rely on the seats starting with that balance.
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

/** Building, mortgages, debt, bankruptcy and auctions; seat 0 is human, seats 1 and 2 computers. */
public class BoardBuildTest {

    /**
     * Starting balance the cash assertions count from, for example CASH - 3 * price after three
     * houses are paid for.
     */
    private static final int CASH = 16000;

    @Before
    public void startGame() {
        // Runs before each test, so no test sees the ownership, buildings or flags a previous test
        // left behind.
        Seats.start(1, 3, 3);
    }

    @Test
    public void housesGoUpEvenlyOnlyOnACompleteUnmortgagedGroup() {
        on(() -> {
            own(0, 6, 8);
            Board.beginChanges(0);
            // With only 6 and 8 of the group owned, the group is incomplete, so addHouse answers 0
            // and stages nothing; owning 9 as well makes it buildable.
            assertEquals(0, Board.addHouse(6, false));
            own(0, 9);
            int price = Board.housePrice(6);
            // Each of the four calls answers the full house price, yet the evenness rule spreads
            // them over the group, leaving levels 2, 1 and 1 rather than four on tile 6.
            for (int i = 0; i < 4; i++) {
                assertEquals(price, Board.addHouse(6, true));
            }
            assertEquals(2, Board.getBuildLevel(6));
            assertEquals(1, Board.getBuildLevel(8));
            assertEquals(1, Board.getBuildLevel(9));
            // A sale in the same session refunds the full price of a staged house. It comes off
            // tile 6, the one above the others, so the levels drop to 1, 1 and 1 and three houses
            // stay pending.
            assertEquals(price, Board.sellHouse(9, true));
            assertEquals(1, Board.getBuildLevel(6));
            assertEquals(3 * price, Board.pendingCost());
            // Committing charges the pending cost, so seat 0 ends at CASH - 3 * price.
            assertTrue(Board.commitChanges());
            assertEquals(1, Board.houseCount(9));
            assertEquals(CASH - 3 * price, p(0).cash);
            own(0, 1, 3);
            // Tile 3 mortgaged blocks building on tile 1 of the same group, while addHouse on tile
            // 3 itself is priced at that tile's unmortgage cost.
            Board.setMortgaged(3, true);
            Board.beginChanges(0);
            assertEquals(0, Board.addHouse(1, false));
            assertEquals(Board.unmortgageCost(3), Board.addHouse(3, false));
        });
    }

    @Test
    public void theSupplyLimitsHousesAndAHotelGivesFourBack() {
        on(() -> {
            // Eight tiles at four houses each take 32 houses, which is enough to leave the house
            // supply at 0 as asserted below.
            int[] built = {11, 13, 14, 16, 18, 19, 21, 23};
            for (int i = 0; i < built.length; i++) {
                own(1, built[i]);
                Board.setHouseCount(built[i], 4);
            }
            own(0, 1, 3);
            Board.beginChanges(0);
            assertEquals(0, Board.getHousesLeft());
            assertEquals(0, Board.addHouse(1, false));
            // With buildingLimitOn off, the empty supply no longer blocks the addition. The flag
            // is set back so the hotel step below runs under the limit.
            Board.buildingLimitOn = false;
            assertTrue(Board.addHouse(1, false) > 0);
            Board.buildingLimitOn = true;
            Board.beginChanges(1);
            // Turning tile 11's four houses into a hotel hands those houses back, so houses left
            // goes from 0 to 4 and hotels left reads 11.
            assertTrue(Board.addHouse(11, true) > 0);
            assertEquals(4, Board.getHousesLeft());
            assertEquals(11, Board.getHotelsLeft());
        });
    }

    @Test
    public void mortgagesGiveHalfThePriceAndCostATenthMoreToLift() {
        on(() -> {
            own(0, 5);
            // The mortgage value is half the price; selling at build level zero mortgages the tile
            // and pays that value out.
            int value = Board.price(5) / 2;
            Board.beginChanges(0);
            assertEquals(value, Board.sellHouse(5, true));
            assertTrue(Board.commitChanges());
            assertTrue(Board.isMortgaged(5));
            assertEquals(0, Board.rent(5));
            // Lifting costs the value plus a tenth, rounded down by integer division; a value of
            // 1000 costs 1100. Having received 1000 and paid 1100, the seat is down only value /
            // 10 overall.
            assertEquals(value + value / 10, Board.unmortgageCost(5));
            assertTrue(p(0).unmortgageTile(5));
            assertFalse(Board.isMortgaged(5));
            assertEquals(CASH - value / 10, p(0).cash);
        });
    }

    @Test
    public void buildingsSellBackEvenlyAtHalfPrice() {
        on(() -> {
            own(0, 37, 39);
            Board.setHouseCount(37, 2);
            Board.setHouseCount(39, 2);
            Board.beginChanges(0);
            // Buildings sell back at half the house price. The second sale on 39 comes off 37, the
            // tile then above the other, so each tile ends with one house.
            int half = Board.housePrice(39) / 2;
            assertEquals(half, Board.sellHouse(39, true));
            assertEquals(half, Board.sellHouse(39, true));
            assertEquals(1, Board.getBuildLevel(37));
            assertTrue(Board.commitChanges());
            assertEquals(CASH + 2 * half, p(0).cash);
            assertEquals(1, Board.houseCount(39));
        });
    }

    @Test
    public void aComputerInDebtSellsHousesEvenlyToRaiseCash() {
        on(() -> {
            own(1, 6, 8, 9);
            Board.setHouseCount(6, 2);
            Board.setHouseCount(8, 2);
            Board.setHouseCount(9, 2);
            // One startTurn makes seat 1 the current seat, so decideAction acts for it.
            Board.startTurn();
            p(1).cash = -1000;
            // Starting from -1000, decideAction answers 6 here and sells houses until cash is zero
            // or more. Between one and five of the six houses remain, and changesValid confirms
            // the group is still even.
            assertEquals(6, p(1).decideAction());
            assertTrue(p(1).cash >= 0);
            int left = Board.houseCount(6) + Board.houseCount(8) + Board.houseCount(9);
            assertTrue(left > 0 && left < 6);
            assertTrue(Board.changesValid());
        });
    }

    @Test
    public void aBankruptSeatGivesEverythingToItsCreditor() {
        on(() -> {
            own(0, 39);
            Board.setHouseCount(39, 3);
            own(1, 6, 16, 18, 19);
            Board.setMortgaged(6, true);
            Board.setHouseCount(16, 1);
            Board.setHouseCount(18, 1);
            Board.setHouseCount(19, 1);
            Board.startTurn();
            p(1).cash = 100;
            p(1).position = 39;
            // Rent on tile 39 with three houses is more than seat 1's 100, so resolveLanding
            // answers 2 and leaves seat 1 in debt to seat 0.
            assertEquals(2, Board.resolveLanding());
            assertTrue(p(1).isInDebt());
            int before = p(0).cash;
            // Going bankrupt to seat 0 passes seat 1's tiles to seat 0, with tile 6 still
            // mortgaged. The three houses are sold back at half price each and the proceeds go to
            // seat 0. Seat 0 also pays a tenth of tile 6's mortgage value, which gives before + 3
            // * housePrice(16) / 2 - mortgageValue(6) / 10.
            p(1).declareBankrupt();
            assertTrue(p(1).isFinished);
            assertEquals(0, Board.ownerOf(6));
            assertTrue(Board.isMortgaged(6));
            assertEquals(0, Board.ownerOf(18));
            assertEquals(0, Board.houseCount(18));
            assertEquals(before + 3 * Board.housePrice(16) / 2 - Board.mortgageValue(6) / 10, p(0).cash);
        });
    }

    @Test
    public void aSeatAlreadyInDebtPaysNothingMoreAndOwesAll() {
        on(() -> {
            // A seat already below zero pays nothing out: the whole 500 is added to its debt,
            // taking it from -200 to -700, and seat 0's cash is unchanged.
            p(1).cash = -200;
            int before = p(0).cash;
            Board.transfer(1, 0, 500, true);
            assertEquals(before, p(0).cash);
            assertEquals(-700, p(1).cash);
        });
    }

    @Test
    public void aSeatBankruptToTheBankHasItsTilesAuctioned() {
        on(() -> {
            own(2, 21, 23);
            // Two startTurn calls move the turn past seat 1 to seat 2.
            Board.startTurn();
            Board.startTurn();
            p(2).cash = 100;
            p(2).position = 4;
            // Landing on tile 4 with only 100 answers 7 here. The bankruptcy that follows goes to
            // the bank, not to a seat.
            assertEquals(7, Board.resolveLanding());
            p(2).declareBankrupt();
            // Owner -2 marks a tile waiting for auction; an auctioned tile that gets no bids reads
            // -1 afterwards.
            assertEquals(-2, Board.ownerOf(21));
            assertEquals(21, Board.findTileToSell(0));
            assertEquals(2, Board.auctionableCount());
            Board.startAuction(21);
            // Seat 2, now bankrupt, shows a bid of -1 as soon as the auction starts.
            assertEquals(-1, Board.bidOf(2));
            Board.setBid(0, 500);
            Board.setBid(1, 800);
            assertEquals(1, Board.getLeadingPlayer());
            // The price reads -1 while bids are still open. After finishAuction it reads 800, and
            // only the leading seat 1 has paid.
            assertEquals(-1, Board.getAuctionPrice());
            Board.finishAuction();
            assertEquals(1, Board.ownerOf(21));
            assertEquals(CASH - 800, p(1).cash);
            assertEquals(800, Board.getAuctionPrice());
            assertEquals(23, Board.findTileToSell(0));
            Board.startAuction(23);
            // With no bids, tile 23 goes back to the bank unowned, and findTileToSell answers -1
            // once no tile waits.
            Board.finishAuction();
            assertEquals(-1, Board.ownerOf(23));
            assertEquals(-1, Board.findTileToSell(0));
        });
    }

    @Test
    public void aDeclinedOfferGoesToTheHighestBidderWhenAuctionsAreOn() {
        on(() -> {
            p(0).position = 39;
            // Landing on the unowned tile 39 answers 1 and opens an offer. Declining it while
            // auctions are on makes 39 the one auctionable tile.
            assertEquals(1, Board.resolveLanding());
            assertTrue(Board.isOfferPending());
            p(0).handleOffer(false);
            assertFalse(Board.isOfferPending());
            assertEquals(1, Board.auctionableCount());
            Board.startAuction(39);
            Board.setBid(1, 3000);
            Board.setBid(2, 2500);
            Board.finishAuction();
            assertEquals(1, Board.ownerOf(39));
            assertEquals(CASH - 3000, p(1).cash);
            // With auctionRule at 0, declining the offer for tile 37 leaves nothing to auction,
            // and the tile stays unowned.
            Board.auctionRule = 0;
            p(0).position = 37;
            assertEquals(1, Board.resolveLanding());
            p(0).handleOffer(false);
            assertEquals(0, Board.auctionableCount());
            assertEquals(-1, Board.ownerOf(37));
        });
    }
}
