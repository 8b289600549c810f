/*
 * Plays a game through key presses on the shared booted Game, with the methods run in name order.
 * The static helpers carry a fresh start through the main menu and setup to the first human turn.
 * answerUntil polls a check and presses fire whenever the game waits for it. The step tests then
 * check a human roll, the computer's own turn, the walk timing, and the salary held back on the
 * cash bar while a seat passes start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game played through the keys: the setup, a human turn and the walk animation. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {

    /** Starts the program and a game without animations, up to the first human turn. */
    static Game startQuickGame(boolean twoHumans) {
        MenuTest.toMainMenu();
        // Option flags 5 and 6 are the ones cleared for a game without animations; step2 sets them
        // back on to watch the walk.
        GameCanvas.optionFlags[5] = false;
        GameCanvas.optionFlags[6] = false;
        return startGame(twoHumans);
    }

    /** From the main menu, sets up Human against Computer (or two humans) and starts. */
    static Game startGame(boolean twoHumans) {
        final Game game = Phone.game();
        Phone.press(Phone.FIRE);
        Phone.waitForState(7);
        if (twoHumans) {
            // Four ups and two lefts change the seat setting so that menuLayout[3][3] reads 1; the
            // four downs below return the cursor to the start row, 9.
            Phone.press(Phone.UP);
            Phone.press(Phone.UP);
            Phone.press(Phone.UP);
            Phone.press(Phone.UP);
            Phone.press(Phone.LEFT);
            Phone.press(Phone.LEFT);
            assertEquals(1, game.menuLayout[3][3]);
            for (int i = 0; i < 4; i++) {
                Phone.press(Phone.DOWN);
            }
        }
        assertEquals(9, game.selectedRow);
        Phone.press(Phone.FIRE);
        // Setup may take a while, so the wait allows up to 30 seconds for page 3; one more fire
        // then starts play.
        Phone.waitUntil(new Phone.Check() {
            public boolean ok() {
                return game.setupPage == 3;
            }
        }, 30000);
        Phone.press(Phone.FIRE);
        waitForHumanTurn(game);
        return game;
    }

    /** Lets the game run, answering its messages with fire, until the check holds. */
    static void answerUntil(final Game game, final Phone.Check check) {
        Phone.waitUntil(new Phone.Check() {
            public boolean ok() {
                if (check.ok()) {
                    return true;
                }
                // Messages, the drawn card and bids in an auction wait for fire.
                if (game.inputLocked || game.state == 22 || game.state == 28 && game.messageBox.active) {
                    Phone.press(Phone.FIRE);
                }
                return false;
            }
        }, 60000);
    }

    /** Until a human chooses in the turn menu. */
    static void waitForHumanTurn(final Game game) {
        answerUntil(game, new Phone.Check() {
            public boolean ok() {
                // State 13 with input locked and a human current is the turn menu waiting for that
                // human.
                return game.state == 13 && game.inputLocked && Board.getCurrentPlayer().isHuman;
            }
        });
    }

    @Test
    public void step1_aHumanRollsMovesByTheDiceAndTheComputerPlaysByItself() {
        final Game game = startQuickGame(false);
        final Player human = Board.getCurrentPlayer();
        int from = human.position;
        Phone.press(Phone.FIRE);
        Phone.waitUntil(new Phone.Check() {
            public boolean ok() {
                // Waits for state 15 or any state from 16 to 39, which the game reaches once the
                // roll is under way.
                return game.state == 15 || game.state > 15 && game.state < 40;
            }
        }, 30000);
        int sum = Board.getDie(0) + Board.getDie(1);
        assertEquals(sum, Board.diceSum());
        answerUntil(game, new Phone.Check() {
            public boolean ok() {
                return human.position != 0 || human.isInJail();
            }
        });
        if (!human.isInJail()) {
            // Unless the landing jailed the human, the new position is the start position plus the
            // dice sum, modulo 40.
            assertEquals((from + sum) % 40, human.position);
        }
        // Ending the turn (the last entry of the turn menu) passes it to the computer seat, which plays
        // by itself until the human's turn menu is back.
        Player computer = Board.getPlayer(1 - Board.getCurrentPlayerIndex());
        int computerAt = computer.position;
        waitForHumanTurn(game);
        // Fire is pressed until the turn changes hands. Up is pressed only once the human has
        // rolled, so that fire lands on the entry that ends the turn.
        while (Board.getCurrentPlayer() == human) {
            if (game.state == 13 && game.inputLocked && human.turnReady) {
                Phone.press(Phone.UP);
            }
            Phone.press(Phone.FIRE);
        }
        waitForHumanTurn(game);
        assertTrue(Board.getCurrentPlayer() == human);
        assertTrue(computer.position != computerAt || computer.isInJail());
    }

    @Test
    public void step2_theWalkLastsThePerSeatRatesAndComputersWalkFaster() {
        final Game game = Phone.game();
        GameCanvas.optionFlags[5] = true;
        GameCanvas.optionFlags[6] = true;
        int seat = Board.getCurrentPlayerIndex();
        // Timing 2 of the seat about to roll is longer than that of the other seat.
        assertTrue(game.camera.getTiming(seat, 2) > game.camera.getTiming(1 - seat, 2));
        // A roll from jail may not move: this one starts free.
        Seats.on(() -> Board.getCurrentPlayer().clearJail());
        Phone.press(Phone.FIRE);
        Phone.waitUntil(new Phone.Check() {
            public boolean ok() {
                return game.state == 39 && game.animKind == 3;
            }
        }, 30000);
        int left = game.phaseTimer;
        int steps = game.animValues[1] - game.animValues[0];
        // The full walk is timing 3 plus timing 1 plus timing 2 for each step. With 7 steps that
        // is t3 + t1 + 7 * t2, and the timer read at the walk's start must be no more than that
        // and within 500 of it.
        int full = game.camera.getTiming(seat, 3) + game.camera.getTiming(seat, 1) + game.camera.getTiming(seat, 2) * steps;
        assertTrue(left + " of " + full, left <= full && left > full - 500);
    }

    @Test
    public void step3_passingStartHoldsTheSalaryBackOnTheWalkersBarAlone() throws Exception {
        Seats.start(1, 3);
        final Game game = Phone.game();
        // Reflection reaches the private animateBars method and the elapsed and shownCash fields.
        final Method animateBars = Game.class.getDeclaredMethod("animateBars");
        animateBars.setAccessible(true);
        final Field elapsed = Game.class.getDeclaredField("elapsed");
        elapsed.setAccessible(true);
        final Field shown = Game.class.getDeclaredField("shownCash");
        shown.setAccessible(true);
        Seats.on(() -> {
            int state = game.state;
            // Going from 38 to 2 crosses start. State 16 with 100000 elapsed puts the bars well
            // into their animation.
            Board.getPlayer(0).previousPosition = 38;
            Board.getPlayer(0).position = 2;
            game.state = 16;
            int[] bars;
            try {
                elapsed.setInt(game, 100000);
                animateBars.invoke(game);
                bars = (int[]) shown.get(game);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // Restoring the state in finally keeps the shared game usable even when reflection
                // fails.
                game.state = state;
            }
            // Only seat 0, the walker, shows its cash minus the salary; seat 1's bar shows its
            // full cash.
            assertEquals(Board.getPlayer(0).cash - Board.expectedSalary(), bars[0]);
            assertEquals(Board.getPlayer(1).cash, bars[1]);
        });
    }
}
