package unnamed;

import java.lang.reflect.Field;
import java.util.Random;

/** Test helper: sets up games through the setup table and runs rule code on the game thread. */
final class Seats {

    private Seats() {
    }

    /**
     * Starts a game with the default rules and seat 0 to move: kinds[i] as the setup screen stores
     * it (1 human, 2..4 computer of level 0..2), piece i.
     */
    static void start(final int... kinds) {
        Phone.boot();
        on(() -> {
            int[][] grid = Phone.game().menuLayout;
            for (int i = 0; i < 4; i++) {
                grid[2 * i + 1][3] = i < kinds.length ? kinds[i] : 0;
                grid[2 * i + 2][3] = i;
            }
            grid[14][1] = 0;
            Board.auctionRule = 2;
            Board.potRuleOn = false;
            Board.buildingLimitOn = true;
            Board.newGame();
            Board.startTurn();
        });
    }

    /** Runs code on the game thread and rethrows there what failed. */
    static void on(Runnable r) {
        final Throwable[] failed = new Throwable[1];
        Phone.run(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        if (failed[0] instanceof Error) {
            throw (Error) failed[0];
        }
        if (failed[0] != null) {
            throw new RuntimeException(failed[0]);
        }
    }

    /** The faces the next dice show, in order; other random numbers stay random. */
    static void dice(final int... faces) {
        try {
            Field f = Platform.class.getDeclaredField("random");
            f.setAccessible(true);
            f.set(null, new Random() {
                int next;

                public int nextInt(int n) {
                    return n == 6 && next < faces.length ? faces[next++] - 1 : super.nextInt(n);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void own(int seat, int... tiles) {
        for (int t : tiles) {
            Board.setOwner(seat, t);
        }
    }

    static Player p(int seat) {
        return Board.getPlayer(seat);
    }

    /** Rolls the given dice for the current player and makes the move. */
    static void roll(int a, int b) {
        dice(a, b);
        Board.rollDice(true);
        Board.step();
    }

    /** Draws from the deck on tile deckTile until card n of that deck comes up. */
    static void draw(int deckTile, int n) {
        Player p = Board.getCurrentPlayer();
        p.position = deckTile;
        for (int i = 0; i < 16; i++) {
            Board.resolveLanding();
            if (Board.getCardIndex() == n) {
                return;
            }
        }
        throw new AssertionError("card " + n + " not drawn");
    }
}
