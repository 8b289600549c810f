package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A person's own tiles: mortgage, building through the screens, and a declined tile's auction. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OwnerScreensTest {

    static Game game;
    static int me;

    /** Gives tiles to the human and shows the turn menu again. */
    static void give(final int... tiles) {
        Seats.on(() -> {
            for (int t : tiles) {
                Board.setOwner(me, t);
            }
            game.changeState(13);
        });
    }

    static void chooseOption(int downs) {
        Phone.press(Phone.FIRE);
        for (int i = 0; i < downs; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Opens My tiles from the turn menu, on the given tile, and mortgages it. */
    static void mortgageFromMyTiles(int tile) {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(24);
        assertEquals(tile, game.selectedTile);
        // The mortgage is asked with No chosen first.
        chooseOption(1);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void step1_aTileIsMortgagedAndLiftedFromItsOptions() {
        game = GameFlowTest.startQuickGame(false);
        me = Board.getCurrentPlayerIndex();
        give(5);
        int cash = Board.getPlayer(me).cash;
        mortgageFromMyTiles(5);
        assertTrue(Board.isMortgaged(5));
        assertEquals(cash + Board.mortgageValue(5), Board.getPlayer(me).cash);
        // The notice is acknowledged and the options come back; the same option lifts the mortgage.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertFalse(Board.isMortgaged(5));
        assertEquals(cash - Board.mortgageValue(5) / 10, Board.getPlayer(me).cash);
        Phone.press(Phone.FIRE);
        backToTurnMenu();
    }

    /** Back (the right soft key) until the turn menu shows. */
    static void backToTurnMenu() {
        Phone.waitUntil(new Phone.Check() {
            public boolean ok() {
                if (game.state == 13 && game.inputLocked && !game.hasSavedState) {
                    return true;
                }
                Phone.press(Phone.SOFT_RIGHT);
                return false;
            }
        }, 30000);
    }

    @Test
    public void step1b_theBoardIsDrawnAgainBehindTheOptionsWhenTheTileCardCloses() {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(24);
        chooseOption(2);
        // A frame with the card, fire, and the next frame, on one picture as the screen keeps it.
        Seats.on(() -> {
            Image img = Image.createImage(game.screenWidth, game.screenHeight);
            PixelCanvas g = new PixelCanvas(img.getGraphics(), game.screenWidth, game.screenHeight);
            int cardTop = (game.screenHeight - game.footerHeight - game.messageBox.getHeight()) >> 1;
            int[] before = new int[1];
            int[] after = new int[1];
            game.paintGame(g);
            img.getRGB(before, 0, 1, game.centerX, cardTop + 1, 1, 1);
            game.handleKeyPressed(0, 14);
            assertTrue(game.messageBox.getHeight() < game.screenHeight - game.footerHeight - 2 * cardTop);
            game.paintGame(g);
            img.getRGB(after, 0, 1, game.centerX, cardTop + 1, 1, 1);
            assertTrue(before[0] != after[0]);
        });
        backToTurnMenu();
    }

    @Test
    public void step2_housesAreBuiltEvenlyOnTheBuildingScreen() {
        give(1, 3);
        int cash = Board.getPlayer(me).cash;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(24);
        assertEquals(1, game.selectedTile);
        chooseOption(0);
        Phone.waitForState(25);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        // Two houses on one tile of two are not even: the second goes on the other tile.
        assertEquals(1, Board.getBuildLevel(1));
        assertEquals(1, Board.getBuildLevel(3));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitForState(24);
        assertEquals(1, Board.houseCount(1));
        assertEquals(1, Board.houseCount(3));
        assertEquals(cash - 2 * Board.housePrice(1), Board.getPlayer(me).cash);
        backToTurnMenu();
    }

    @Test
    public void step3_aDeclinedTileIsAuctionedAndTheHighestBidderPays() {
        final int computer = 1 - me;
        Seats.on(() -> {
            Board.getPlayer(me).position = 39;
            assertEquals(1, Board.resolveLanding());
            game.changeState(13);
        });
        int computerCash = Board.getPlayer(computer).cash;
        // Buy, Do not buy: declining asks first, then the auction starts with a notice.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitForState(28);
        Phone.press(Phone.FIRE);
        // When the person is asked, the last entry passes.
        Phone.waitUntil(new Phone.Check() {
            public boolean ok() {
                if (game.messageBox.active && game.messageBox.currentText() != null) {
                    Phone.press(Phone.UP);
                    Phone.press(Phone.FIRE);
                }
                return Board.getAuctionPrice() != -1;
            }
        }, 30000);
        assertEquals(computer, Board.ownerOf(39));
        assertEquals(computerCash - Board.getAuctionPrice(), Board.getPlayer(computer).cash);
        Phone.press(Phone.FIRE);
        Phone.waitForState(13);
    }

    @Test
    public void step4_afterARivalsAuctionMyTilesAreStillMine() {
        final int computer = 1 - me;
        final Player rival = Board.getPlayer(computer);
        Seats.on(() -> {
            Board.setHouseCount(1, 0);
            Board.setHouseCount(3, 0);
            Board.setOwner(-1, 6);
            Board.getCurrentPlayer().markTurnReady();
            rival.clearJail();
            rival.position = 3;
            rival.cash = 500;
            game.changeState(13);
        });
        // The turn ends; the rival rolls to a tile it cannot pay and declines it to an auction.
        Seats.dice(1, 2);
        while (Board.getCurrentPlayerIndex() == me) {
            if (game.state == 13 && game.inputLocked) {
                Phone.press(Phone.UP);
            }
            Phone.press(Phone.FIRE);
        }
        GameFlowTest.waitForHumanTurn(game);
        assertEquals(6, Board.getAuctionTile());
        int cash = Board.getPlayer(me).cash;
        int rivalCash = rival.cash;
        // My tiles opens on the person's own tile, and the mortgage pays the person.
        mortgageFromMyTiles(1);
        assertTrue(Board.isMortgaged(1));
        assertEquals(cash + Board.mortgageValue(1), Board.getPlayer(me).cash);
        assertEquals(rivalCash, rival.cash);
    }
}
