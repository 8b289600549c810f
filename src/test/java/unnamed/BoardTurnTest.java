/*
 * Tests rent, movement, doubles, jail, cards and saving by calling Board and Player directly
 * inside Seats.on. Helpers set ownership (own), fixed dice (dice), a full roll (roll) and a drawn
 * card (draw). resolveLanding and applyCard answer a code for what happened, and the tests pin
 * those codes alongside the cash and position they produce. The last test saves, alters and
 * restarts the game in one Seats.on body, then checks in a second body that the saved board comes
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Seats.dice;
import static unnamed.Seats.draw;
import static unnamed.Seats.on;
import static unnamed.Seats.own;
import static unnamed.Seats.p;
import static unnamed.Seats.roll;

import org.junit.Before;
import org.junit.Test;

/** Rent, moves, doubles, jail, cards and the saved game; seat 0 is human, seat 1 a computer. */
public class BoardTurnTest {

    private static final int CASH = 16000;

    @Before
    public void startGame() {
        Seats.start(1, 3);
    }

    @Test
    public void colourRentDoublesOnACompleteGroupAndFollowsTheBuildLevel() {
        // A single tile's rent doubles once the group is complete; with houses, rent is
        // rentFor(tile, houses), and a mortgaged tile charges 0.
        on(() -> {
            own(1, 1);
            int single = Board.rent(1);
            own(1, 3);
            assertEquals(2 * single, Board.rent(1));
            Board.setHouseCount(1, 3);
            assertEquals(Board.rentFor(1, 3), Board.rent(1));
            assertTrue(Board.rent(1) > 2 * single);
            Board.setMortgaged(3, true);
            assertEquals(0, Board.rent(3));
        });
    }

    @Test
    public void landingOnAnotherSeatsTilePaysTheRentToIt() {
        on(() -> {
            own(1, 3);
            // A roll of 1 and 2 moves seat 0 from tile 0 to tile 3.
            roll(1, 2);
            assertEquals(3, p(0).position);
            int rent = Board.rent(3);
            // Landing on a tile another seat owns answers 2, and the rent passes from seat 0 to
            // seat 1.
            assertEquals(2, Board.resolveLanding());
            assertEquals(CASH - rent, p(0).cash);
            assertEquals(CASH + rent, p(1).cash);
        });
    }

    @Test
    public void stationRentGrowsWithTheNumberOwned() {
        on(() -> {
            // Station rent uses rentFor with one less than the stations owned: one station gives
            // level 0, three give level 2.
            own(1, 5);
            assertEquals(Board.rentFor(5, 0), Board.rent(5));
            own(1, 15, 25);
            assertEquals(Board.rentFor(5, 2), Board.rent(5));
            assertTrue(Board.rentFor(5, 2) > Board.rentFor(5, 0));
        });
    }

    @Test
    public void utilityRentIsItsRateTimesTheDice() {
        on(() -> {
            own(1, 12);
            // Dice of 3 and 4 make 7, so utility rent is 7 * rentFor(12, level), with the level
            // one less than the utilities owned.
            dice(3, 4);
            Board.rollDice(true);
            assertEquals(7 * Board.rentFor(12, 0), Board.rent(12));
            own(1, 28);
            assertEquals(7 * Board.rentFor(12, 1), Board.rent(12));
        });
    }

    @Test
    public void passingStartPaysTheSalaryAndLandingOnItTheBonus() {
        on(() -> {
            // From 37, a roll of 5 wraps to tile 2, since (37 + 5) % 40 = 2, and pays the salary.
            // From 36, a roll of 4 stops exactly on 0 and adds only the landing bonus, with no
            // second salary.
            p(0).position = 37;
            roll(2, 3);
            assertEquals(2, p(0).position);
            assertTrue(p(0).hasPassedStart());
            assertEquals(CASH + Board.expectedSalary(), p(0).cash);
            p(0).position = 36;
            roll(1, 3);
            assertEquals(0, p(0).position);
            assertEquals(CASH + Board.expectedSalary() + Board.getLandOnStartBonus(), p(0).cash);
        });
    }

    @Test
    public void doublesGiveAnotherRollAndTheThirdInARowJails() {
        on(() -> {
            // After 2 and 2 the turn is not ready because doubles earn another roll. A third
            // double in a row (3 and 3) jails seat 0 on tile 10.
            roll(2, 2);
            assertFalse(p(0).turnReady);
            roll(1, 1);
            assertFalse(p(0).isInJail());
            roll(3, 3);
            assertTrue(p(0).isInJail());
            assertEquals(10, p(0).position);
        });
    }

    @Test
    public void theGoToJailTileJails() {
        on(() -> {
            // From 26, a roll of 4 reaches tile 30, which answers 6 and sends seat 0 to jail on
            // tile 10.
            p(0).position = 26;
            roll(1, 3);
            assertEquals(6, Board.resolveLanding());
            assertTrue(p(0).isInJail());
            assertEquals(10, p(0).position);
        });
    }

    @Test
    public void aJailedPlayerLeavesOnDoublesAndRollsNoMore() {
        on(() -> {
            p(0).sendToJail();
            // After three double rolls in jail, leaving by doubles moves seat 0 the 10 shown, from
            // 10 to 20. The turn is then ready, because that double grants no extra roll.
            for (int i = 0; i < 3; i++) {
                dice(5, 5);
                Board.rollDice(true);
            }
            assertTrue(Board.isDoubleRoll());
            p(0).markLeftJailByDoubles();
            Board.step();
            assertEquals(20, p(0).position);
            assertTrue(p(0).turnReady);
        });
    }

    @Test
    public void jailRunsOutAfterThreeOwnTurnsAndThenBailIsPaid() {
        on(() -> {
            p(0).sendToJail();
            // In a two-seat game starting on seat 0, six turn changes give seat 0 three turns of
            // its own and end on it. The check at i == 4 comes after only two, when the jail has
            // not yet run out.
            for (int i = 0; i < 6; i++) {
                assertFalse(i == 4 && p(0).isJailExpired());
                Board.startTurn();
            }
            assertEquals(0, Board.getCurrentPlayerIndex());
            assertTrue(p(0).isJailExpired());
            assertTrue(p(0).payBail(false));
            assertFalse(p(0).isInJail());
            assertEquals(CASH - 500, p(0).cash);
        });
    }

    @Test
    public void aJailCardStaysOutOfItsDeckUntilItIsUsed() {
        on(() -> {
            // Drawing this card answers 11 and gives seat 0 jail card 0. While seat 0 holds it,
            // sixteen more landings never show card index 8.
            draw(2, 8);
            assertEquals(11, Board.applyCard());
            Board.closeCard();
            assertTrue(p(0).holdsJailCard(0));
            for (int i = 0; i < 16; i++) {
                Board.resolveLanding();
                assertNotEquals(8, Board.getCardIndex());
            }
            p(0).sendToJail();
            assertTrue(p(0).useJailCard());
            assertFalse(p(0).isInJail());
            // The same card is drawn again only after useJailCard, when seat 0 no longer holds it.
            draw(2, 8);
        });
    }

    @Test
    public void moneyCardsPayTheBankAndTheOtherPlayers() {
        on(() -> {
            // The first card pays 1500 from the bank. The next takes seat 0 from 1500 up to 1100
            // up, and the 400 goes to seat 1, the only other seat. The third adds 300, leaving
            // seat 0 at 1400 up.
            draw(2, 9);
            assertEquals(1, Board.applyCard());
            assertEquals(CASH + 1500, p(0).cash);
            draw(2, 14);
            assertEquals(4, Board.applyCard());
            assertEquals(CASH + 1100, p(0).cash);
            assertEquals(CASH + 400, p(1).cash);
            draw(17, 9);
            assertEquals(5, Board.applyCard());
            assertEquals(CASH + 1400, p(0).cash);
            // Tiles 6 and 8 carry two houses and one tile at level 5. The charge is 2 * 300 + 1200
            // = 1800, so seat 0 drops to CASH + 1400 - 1800.
            own(0, 6, 8, 9);
            Board.setHouseCount(6, 2);
            Board.setHouseCount(8, 5);
            draw(2, 13);
            assertEquals(3, Board.applyCard());
            assertEquals(CASH + 1400 - 2 * 300 - 1200, p(0).cash);
        });
    }

    @Test
    public void walkCardsMoveAndTheNearestStationCostsDoubleRent() {
        on(() -> {
            // From 36 the card walks seat 0 to tile 0, which pays only the landing bonus. A card
            // drawn at 7 then jumps it back to 4 with no steps left.
            draw(36, 0);
            assertEquals(6, Board.applyCard());
            Board.step();
            assertEquals(0, p(0).position);
            assertEquals(CASH + Board.getLandOnStartBonus(), p(0).cash);
            draw(7, 6);
            // Going back is a jump that lands again, not a walk.
            assertEquals(9, Board.applyCard());
            assertEquals(4, p(0).position);
            assertFalse(Board.hasStepsLeft());
            // This card walks seat 0 from 4 to tile 15, a station owned by seat 1. Landing there
            // charges twice rentFor(15, 0).
            draw(7, 4);
            assertEquals(8, Board.applyCard());
            own(1, 15);
            Board.step();
            assertEquals(15, p(0).position);
            assertEquals(2, Board.resolveLanding());
            assertEquals(CASH + Board.getLandOnStartBonus() - 2 * Board.rentFor(15, 0), p(0).cash);
        });
    }

    @Test
    public void relocationAndJailCardsMoveAtOnce() {
        on(() -> {
            // The relocation card puts seat 0 straight on 25 with no steps left and no cash
            // change; the card drawn at 2 jails at once, answering 10.
            draw(36, 15);
            assertEquals(9, Board.applyCard());
            assertEquals(25, p(0).position);
            assertFalse(Board.hasStepsLeft());
            assertEquals(CASH, p(0).cash);
            draw(2, 7);
            assertEquals(10, Board.applyCard());
            assertTrue(p(0).isInJail());
        });
    }

    @Test
    public void aSavedGameLoadsBackTheSameBoard() {
        // The one-element array carries the card index from the first lambda to the second, since
        // a lambda cannot assign a captured local.
        final int[] next = new int[1];
        on(() -> {
            own(1, 6, 8, 9);
            Board.setHouseCount(8, 2);
            own(0, 5);
            Board.setMortgaged(5, true);
            // Turns the pot rule on before adding to the pot, so that the 700 is part of what is
            // saved.
            Board.potRuleOn = true;
            Board.addToPot(700);
            Board.startTurn();
            p(1).usesDefaultName = true;
            p(1).setJailCardHeld(1, true);
            dice(4, 4);
            Board.rollDice(true);
            // Everything after the save must not survive the load. This includes the landing on 17
            // and newGame, which sets up three players; the second body sees two.
            assertTrue(GameCanvas.saveGame());
            Board.getCurrentPlayer().position = 17;
            Board.resolveLanding();
            // Records the card reached from 17 after the save. Landing there again after the load
            // must reach the same card, which shows the deck order was saved too.
            next[0] = Board.getCardIndex();
            Phone.game().menuLayout[5][3] = 4;
            Board.newGame();
            assertEquals(3, Board.getPlayerCount());
        });
        on(() -> {
            assertTrue(Board.canContinueSavedGame());
            assertEquals(2, Board.getPlayerCount());
            assertEquals(1, Board.getCurrentPlayerIndex());
            assertEquals(1, Board.ownerOf(9));
            assertEquals(2, Board.houseCount(8));
            assertTrue(Board.isMortgaged(5));
            assertEquals(700, Board.potAmount());
            assertTrue(p(1).usesDefaultName && p(1).holdsJailCard(1));
            assertTrue(p(0).isHuman);
            // The 4 and 4 roll comes back as a double with steps left and a sum of 8.
            assertTrue(Board.hasStepsLeft() && Board.isDoubleRoll());
            assertEquals(8, Board.diceSum());
            Board.getCurrentPlayer().position = 17;
            Board.resolveLanding();
            assertEquals(next[0], Board.getCardIndex());
        });
    }
}
