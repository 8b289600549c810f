package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The rules of the game as one static API: tile tables, seats and turns, dice and moves, landing,
 * cards, building and mortgages, trades, auctions, statistics and the saved game.
 * A seat is a player index 0..getPlayerCount()-1 and -1 is the bank. A tile owner is a seat, -1
 * (the bank) or -2 (given back to the bank and waiting for an auction).
 */
public class Board {

    /** Auction rule: 0 none, 1 sealed single bids, 2 open ascending bids. */
    static int auctionRule = 2;
    /** Taxes go into a pot that the player landing on tile 20 collects. */
    static boolean potRuleOn;
    /** Houses and hotels come from a limited supply. */
    static boolean buildingLimitOn = true;

    public static int[] playerColors = {0xd03030, 0x3060d0, 0x30a040, 0xe0b020};
    /** By group: 1..8 colours, 10 stations, 11 utilities. */
    public static int[] groupColors = {0x808080, 0x40a0a0, 0x90c040, 0x9060c0, 0xe08030,
            0xc03040, 0xd0b030, 0x304090, 0x802060, 0x808080, 0x404040, 0xa0a0a0};
    public static int[] seatOrder = {0, 1, 2, 3};

    // Tile types. Above 0: the group of a tile that can be bought.
    private static final int START = -1, JAIL = -2, GO_TO_JAIL = -3, INCOME_TAX = -4, LUXURY_TAX = -5,
            POT = -6, DECK0 = -7, DECK1 = -8, STATIONS = 10, UTILITIES = 11, HOTEL = 5;
    private static final int[] TYPE = {
        START, 1, DECK0, 1, INCOME_TAX, 10, 2, DECK0, 2, 2,
        JAIL, 3, 11, 3, 3, 10, 4, DECK1, 4, 4,
        POT, 5, DECK1, 5, 5, 10, 6, 6, 11, 6,
        GO_TO_JAIL, 7, 7, DECK1, 7, 10, DECK0, 8, LUXURY_TAX, 8};
    private static final int[] PRICE = {
        0, 700, 0, 850, 0, 2100, 1100, 0, 1300, 1350,
        0, 1550, 1600, 1700, 1800, 2100, 1950, 0, 2150, 2200,
        0, 2400, 0, 2550, 2650, 2100, 2800, 2900, 1600, 3050,
        0, 3250, 3300, 0, 3500, 2100, 0, 3750, 0, 3900};
    /** Price of one building level, by colour group. */
    private static final int[] HOUSE_PRICE = {0, 400, 550, 700, 850, 1000, 1150, 1300, 1450};
    /** Colour rent by building level, as a multiple of a tenth of the price. */
    private static final int[] LEVEL_RENT = {1, 4, 11, 25, 34, 42};
    /** Station rent by the number of stations owned. */
    private static final int[] STATION_RENT = {350, 700, 1300, 2400};
    /** Utility rent per point of the dice, by the number of utilities owned. */
    private static final int[] UTILITY_RATE = {50, 120};
    private static final int START_CASH = 16000, PASS_PAY = 2200, LAND_PAY = 3300, LUXURY = 1200,
            HOUSES = 32, HOTELS = 12;
    /** Rent by tile and level (stations and utilities: by the number owned minus one). */
    private static int[][] rents = new int[40][6];

    /**
     * Cards, 16 per deck: {effect, value, extra}. The effect is also the applyCard(): 1 collect
     * value, 2 pay value, 3 pay value per house and extra per hotel, 4 pay value to each player,
     * 5 collect value from each player, 6 walk to tile value, 7 walk back value tiles, 8 walk to
     * the nearest tile of group value (the rent there is raised), 9 move straight to tile value,
     * 10 go to jail, 11 keep a get-out-of-jail card.
     */
    private static final int[][] CARDS = {
        {6, 0, 0}, {6, 39, 0}, {6, 5, 0}, {6, 21, 0}, {8, 10, 0}, {8, 11, 0}, {7, 3, 0}, {10, 0, 0},
        {11, 0, 0}, {1, 1500, 0}, {1, 500, 0}, {2, 200, 0}, {2, 1200, 0}, {3, 300, 1200},
        {4, 400, 0}, {9, 25, 0},
        {6, 0, 0}, {11, 0, 0}, {10, 0, 0}, {1, 2000, 0}, {1, 1000, 0}, {1, 300, 0}, {2, 800, 0},
        {2, 500, 0}, {3, 400, 1100}, {5, 300, 0}, {1, 700, 0}, {7, 2, 0}, {6, 11, 0}, {8, 10, 0},
        {9, 20, 0}, {4, 250, 0}};

    /** Computer parameters by number (rows 0..33) and level (columns 0..2); row 23 divides. */
    private static final int[][] AI = {
        {0, 0, 1}, {100, 300, 500}, {6, 4, 2}, {8, 6, 4}, {12, 9, 6}, {0, 0, 0}, {0, 0, 0},
        {60, 40, 30}, {1, 2, 2}, {10, 20, 20}, {0, 0, 1}, {0, 5, 10}, {30, 60, 90},
        {10, 20, 30}, {5, 15, 25}, {10, 25, 40}, {20, 40, 60}, {-40, -45, -50},
        {80, 70, 60}, {100, 100, 105}, {90, 80, 70}, {100, 100, 100}, {25000, 20000, 18000},
        {1000, 800, 600}, {60, 50, 40}, {1, 2, 3}, {0, 1, 1}, {50, 70, 90}, {0, 1, 1},
        {300, 400, 500}, {500, 1000, 1500}, {0, 1, 1}, {0, 0, 1}, {20, 10, 0}};
    /** Colour groups by level from the least (rank 1) to the most wanted (rank 8). */
    private static final int[][] PRIORITY = {
        {1, 2, 3, 4, 5, 6, 7, 8}, {1, 2, 8, 3, 7, 6, 4, 5}, {1, 8, 2, 7, 3, 6, 5, 4}};
    /** Value bonus in percent by level and group 0..11. */
    private static final int[][] BONUS = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 5, 5, 10, 10, 5, 5, 0, 0, 5, 0},
        {0, -5, 5, 10, 20, 15, 10, 5, 0, 0, 10, -5}};
    /** Selling order by level: the number of steps, then the step codes. */
    private static final int[][] SELL = {
        {6, 1, 5, 2, 3, 4, 9, 0, 0, 0}, {8, 1, 2, 5, 3, 4, 6, 8, 9, 0},
        {9, 1, 2, 5, 4, 3, 6, 8, 7, 9}};
    /** How much the computer wants a group, 1..5, by group 0..11. */
    private static final int[] RATING = {0, 2, 3, 4, 5, 5, 4, 3, 2, 0, 3, 1};

    private static Board self;
    private static Game game;

    private static Player[] players = new Player[4];
    private static int playerCount, current = -1, firstMover;

    private static int[] dice = new int[2];
    private static boolean doubleRoll, moveFlag, speeding;
    /** moveKind 0: the dice; 1: forward to tile moveArg. */
    private static int doublesCount, moveKind, moveArg;
    /** 0 none, 1 the current tile is offered, 2 it was declined and goes to auction. */
    private static int offerState;

    private static int[] owner = new int[40], houses = new int[40], paidPrice = new int[40];
    private static boolean[] mortgaged = new boolean[40];
    private static int pot;

    private static int[][] deckOrder = new int[2][16];
    private static int[] deckNext = new int[2];
    private static boolean[] jailCardOut = new boolean[2];
    private static int cardDeck, cardIndex;
    private static boolean cardActive;

    // build session: staged level changes of one seat
    private static boolean building;
    private static int buildSeat, stagedCost, changedCount;
    private static int[] delta = new int[40], levelBefore = new int[40];
    private static boolean[] changed = new boolean[40];

    // trade between side 0 and side 1
    private static int[] side = new int[2];
    private static int tradeCash, savedCash;
    private static boolean tradeIsOpen;
    private static boolean[] inTrade = new boolean[40], savedTiles = new boolean[40];
    private static boolean[] jailOffer = new boolean[2], savedJail = new boolean[2], accepted = new boolean[2];

    // auction
    private static int auctionTile = -1, auctionPrice = -1;
    private static int[] bids = new int[4];

    public Board() {
        self = this;
    }

    public static void initialize(GameCanvas assets, Game g) {
        game = g;
        for (int t = 0; t < 40; t++) {
            for (int level = 0; level < 6; level++) {
                int type = TYPE[t];
                rents[t][level] = type == STATIONS ? STATION_RENT[Math.min(level, 3)]
                        : type == UTILITIES ? UTILITY_RATE[Math.min(level, 1)]
                        : type > 0 ? PRICE[t] / 100 * 10 * LEVEL_RENT[level] : 0;
            }
        }
        resetTiles();
    }

    private static void resetTiles() {
        for (int t = 0; t < 40; t++) {
            owner[t] = -1;
            houses[t] = 0;
            mortgaged[t] = false;
            paidPrice[t] = 0;
            inTrade[t] = false;
            changed[t] = false;
        }
        cancelChanges();
    }

    // ---- players and turns

    public static void newGame() {
        int[][] grid = game.menuLayout;
        playerCount = 0;
        for (int i = 0; i < 4; i++) {
            int kind = grid[2 * i + 1][3];
            if (kind == 0) {
                continue;
            }
            Player p = new Player();
            p.attach(self, game, playerCount);
            p.setHuman(kind == 1);
            if (kind != 1) {
                p.setAiLevel(kind - 2);
            }
            p.pieceId = grid[2 * i + 2][3];
            for (int k = 0; k < playerCount; k++) {
                if (players[k].pieceId == p.pieceId) {
                    p.usesDefaultName = true;
                }
            }
            p.resetForGame();
            players[playerCount++] = p;
        }
        firstMover = grid[14][1];
        if (firstMover < 0 || firstMover >= playerCount) {
            firstMover = 0;
        }
        current = -1;
        resetTiles();
        for (int d = 0; d < 2; d++) {
            for (int i = 0; i < 16; i++) {
                int j = Platform.roll(i + 1);
                deckOrder[d][i] = deckOrder[d][j];
                deckOrder[d][j] = i;
            }
            deckNext[d] = 0;
            jailCardOut[d] = false;
        }
        pot = 0;
        dice[0] = dice[1] = 0;
        buildSeat = 0;
        tradeIsOpen = false;
        auctionTile = -1;
        auctionPrice = -1;
        clearTurn();
    }

    private static void clearTurn() {
        doubleRoll = moveFlag = speeding = cardActive = false;
        doublesCount = moveKind = offerState = 0;
        cancelChanges();
    }

    public static void startTurn() {
        if (current >= 0) {
            players[current].endTurn();
        }
        current = getNextPlayerIndex();
        clearTurn();
    }

    /** The seat that plays next: the first seat still in play after the current one. */
    public static int getNextPlayerIndex() {
        int from = current < 0 ? firstMover : current + 1;
        for (int k = 0; k < playerCount; k++) {
            int seat = (from + k) % playerCount;
            if (!players[seat].isFinished) {
                return seat;
            }
        }
        return current < 0 ? firstMover : current;
    }

    public static Player getNextPlayer() {
        return players[getNextPlayerIndex()];
    }

    public static Player getCurrentPlayer() {
        return current >= 0 ? players[current] : getNextPlayer();
    }

    public static int getCurrentPlayerIndex() {
        return current;
    }

    public static Player getPlayer(int seat) {
        return players[seat];
    }

    public static int getPlayerCount() {
        return playerCount;
    }

    /** The number of seats still in play. */
    public static int getPlayersInPlay() {
        int n = 0;
        for (int s = 0; s < playerCount; s++) {
            if (!players[s].isFinished) {
                n++;
            }
        }
        return n;
    }

    public static boolean isGameOver() {
        return getPlayersInPlay() <= 1;
    }

    /** The current seat when it is a human, else -1. */
    public static int localPlayer() {
        return current >= 0 && players[current].isHuman ? current : -1;
    }

    /** A saved game can be continued: it loads, has a human seat and is not over. */
    public static boolean canContinueSavedGame() {
        if (!GameCanvas.loadGame() || isGameOver()) {
            return false;
        }
        for (int s = 0; s < playerCount; s++) {
            if (players[s].isHuman) {
                return true;
            }
        }
        return false;
    }

    public static void loadGame() {
        GameCanvas.loadGame();
    }

    // ---- money

    public static int startingCash() {
        return START_CASH;
    }

    public static int expectedSalary() {
        return PASS_PAY;
    }

    public static int getLandOnStartBonus() {
        return LAND_PAY;
    }

    /** The pay for the pass just made: the landing amount when the move ended on start. */
    public static int startSalary() {
        return getCurrentPlayer().position == 0 ? LAND_PAY : PASS_PAY;
    }

    public static int luxuryTax() {
        return LUXURY;
    }

    public static int potRule() {
        return potRuleOn ? 1 : -1;
    }

    public static int potAmount() {
        return pot;
    }

    public static void addToPot(int amount) {
        if (potRuleOn) {
            pot += amount;
        }
    }

    /** Moves money; -1 is the bank. The payer's Player credits the payee itself. */
    public static void transfer(int from, int to, int amount, boolean noAnim) {
        if (amount == 0) {
            return;
        }
        if (from >= 0) {
            players[from].makePayment(to, amount);
        } else if (to >= 0) {
            players[to].receivePayment(amount);
        }
        game.animateMoneyTransfer(from, to, amount, noAnim);
    }

    // ---- tiles and groups

    public static int getTileType(int tile) {
        return TYPE[tile];
    }

    public static int groupOf(int tile) {
        return tile >= 0 && tile < 40 && TYPE[tile] > 0 ? TYPE[tile] : 0;
    }

    public static int groupSize(int group) {
        int n = 0;
        for (int t = nextInGroup(group, -1); t >= 0; t = nextInGroup(group, t)) {
            n++;
        }
        return n;
    }

    /** The first tile of the group after prevTile, or -1. */
    public static int nextInGroup(int group, int prevTile) {
        for (int t = prevTile + 1; t < 40; t++) {
            if (group > 0 && TYPE[t] == group) {
                return t;
            }
        }
        return -1;
    }

    public static int tileInGroup(int group, int index) {
        int t = -1;
        for (int i = 0; i <= index; i++) {
            t = nextInGroup(group, t);
        }
        return t;
    }

    public static int ownedInGroup(int group, int seat) {
        int n = 0;
        for (int t = nextInGroup(group, -1); t >= 0; t = nextInGroup(group, t)) {
            if (owner[t] == seat) {
                n++;
            }
        }
        return n;
    }

    public static int missingInGroup(int group, int seat) {
        return groupSize(group) - ownedInGroup(group, seat);
    }

    public static boolean ownsGroup(int group, int seat) {
        return group > 0 && missingInGroup(group, seat) == 0;
    }

    /** The number of different seats owning tiles of the group. */
    public static int ownersInGroup(int group) {
        int n = 0;
        for (int s = 0; s < playerCount; s++) {
            if (ownedInGroup(group, s) > 0) {
                n++;
            }
        }
        return n;
    }

    /** The other seat owning most tiles of the group, or -1. */
    public static int topRivalInGroup(int group, int seat) {
        int best = -1;
        for (int s = 0; s < playerCount; s++) {
            if (s != seat && ownedInGroup(group, s) > 0
                    && (best < 0 || ownedInGroup(group, s) > ownedInGroup(group, best))) {
                best = s;
            }
        }
        return best;
    }

    /** The number of tiles owned by seat; -1 gives the tiles still unowned. */
    public static int tilesOwnedBy(int seat) {
        int n = 0;
        for (int t = 0; t < 40; t++) {
            if (TYPE[t] > 0 && owner[t] == seat) {
                n++;
            }
        }
        return n;
    }

    public static int ownerOf(int tile) {
        return tile >= 0 && tile < 40 ? owner[tile] : -1;
    }

    /** A tile given to the bank (-1, -2) loses its buildings and mortgage. */
    public static void setOwner(int seat, int tile) {
        owner[tile] = seat;
        if (seat < 0) {
            houses[tile] = 0;
            mortgaged[tile] = false;
        }
    }

    public static void setPaidPrice(int tile, int amount) {
        paidPrice[tile] = amount;
    }

    public static int price(int tile) {
        return tile >= 0 && tile < 40 ? PRICE[tile] : 0;
    }

    public static int housePrice(int tile) {
        int group = groupOf(tile);
        return group <= 8 ? HOUSE_PRICE[group] : 0;
    }

    public static int mortgageValue(int tile) {
        return price(tile) / 2;
    }

    public static int unmortgageCost(int tile) {
        return mortgageValue(tile) + mortgageValue(tile) / 10;
    }

    public static boolean isMortgaged(int tile) {
        return mortgaged[tile];
    }

    public static void setMortgaged(int tile, boolean on) {
        mortgaged[tile] = on;
    }

    public static int houseCount(int tile) {
        return houses[tile];
    }

    public static void setHouseCount(int tile, int n) {
        houses[tile] = n;
    }

    /** The table rent; for stations and utilities by the number owned minus one. */
    public static int rentFor(int tile, int level) {
        return rents[tile][Math.max(0, Math.min(level, 5))];
    }

    /** The rent due now on the tile, at its staged level; 0 when unowned or mortgaged. */
    public static int rent(int tile) {
        int seat = ownerOf(tile);
        int level = getBuildLevel(tile);
        if (seat < 0 || level < 0) {
            return 0;
        }
        int group = TYPE[tile];
        int count = ownedInGroup(group, seat);
        int amount = rents[tile][group >= STATIONS ? count - 1 : level];
        if (group == UTILITIES) {
            amount *= diceSum();
        } else if (group < STATIONS && level == 0 && count == groupSize(group)) {
            amount *= 2;
        }
        // a card that sent the player to the nearest station or utility raises its rent
        int[] card = CARDS[16 * cardDeck + cardIndex];
        if (cardActive && card[0] == 8 && card[1] == group && tile == getCurrentPlayer().position) {
            amount = group == STATIONS ? amount * 2 : rents[tile][1] * diceSum();
        }
        return amount;
    }

    /** The number of buildings on the tiles of seat. */
    public static int buildingsOwnedBy(int seat) {
        int n = 0;
        for (int t = 0; t < 40; t++) {
            if (owner[t] == seat) {
                n += houses[t];
            }
        }
        return n;
    }

    // ---- dice and moves

    public static void rollDice(boolean unused) {
        dice[0] = Platform.roll(6) + 1;
        dice[1] = Platform.roll(6) + 1;
        doubleRoll = dice[0] == dice[1];
        cardActive = false;
        if (!getCurrentPlayer().isInJail()) {
            doublesCount = doubleRoll ? doublesCount + 1 : 0;
            speeding = doublesCount >= 3;
        }
        startMove(0, 0);
    }

    private static void startMove(int kind, int arg) {
        moveKind = kind;
        moveArg = arg;
        moveFlag = true;
    }

    public static int getDie(int die) {
        return dice[die];
    }

    /** The sum of the dice. */
    public static int diceSum() {
        return dice[0] + dice[1];
    }

    public static boolean isDoubleRoll() {
        return doubleRoll;
    }

    public static boolean hasStepsLeft() {
        return moveFlag;
    }

    public static void setMoveFlag(boolean on) {
        moveFlag = on;
    }

    public static void finishMove() {
        moveFlag = false;
    }

    /** Makes the pending move; the third double in a row goes to jail instead. */
    public static void step() {
        Player p = getCurrentPlayer();
        moveFlag = false;
        if (speeding) {
            jail(p);
        } else if (moveKind == 0) {
            p.advance(diceSum());
        } else {
            p.advance((moveArg - p.position + 40) % 40);
        }
        moveKind = 0;
    }

    private static void jail(Player p) {
        p.sendToJail();
        moveFlag = speeding = false;
        doublesCount = 0;
    }

    /**
     * Does what the current tile asks. Returns 1 offer pending, 2 rent (paid unless mortgaged),
     * 3 or 4 card drawn from deck 0 or 1, 6 jailed, 7 income tax, 8 luxury tax paid, else 0.
     */
    public static int resolveLanding() {
        Player p = getCurrentPlayer();
        int tile = p.position;
        int type = TYPE[tile];
        if (type > 0) {
            if (owner[tile] == -1) {
                offerState = 1;
                return 1;
            }
            if (owner[tile] < 0 || owner[tile] == current) {
                return 0;
            }
            if (!mortgaged[tile]) {
                p.payRent(-1);
            }
            return 2;
        }
        switch (type) {
        case GO_TO_JAIL:
            jail(p);
            return 6;
        case INCOME_TAX:
            p.payIncomeTax();
            return 7;
        case LUXURY_TAX:
            p.payLuxuryTax();
            return 8;
        case POT:
            if (potRuleOn) {
                int amount = pot;
                pot = 0;
                transfer(-1, current, amount, false);
            }
            return 0;
        case DECK0:
        case DECK1:
            draw(type == DECK0 ? 0 : 1);
            return 3 + cardDeck;
        }
        return 0;
    }

    public static boolean isOfferPending() {
        return offerState == 1;
    }

    /** Closes the offer; a declined tile waits for its auction when auctions are on. */
    public static void finishPurchase(int seat, int tile, boolean bought) {
        if (bought) {
            setOwner(seat, tile);
        }
        offerState = !bought && bidMode() != 0 ? 2 : 0;
    }

    // ---- cards

    private static void draw(int deck) {
        do {
            cardIndex = deckOrder[deck][deckNext[deck]];
            deckNext[deck] = (deckNext[deck] + 1) % 16;
        } while (CARDS[16 * deck + cardIndex][0] == 11 && jailCardOut[deck]);
        cardDeck = deck;
        cardActive = true;
    }

    public static int getCardDeck() {
        return cardDeck;
    }

    public static int getCardIndex() {
        return cardIndex;
    }

    /** Applies the current card to the current player; returns its effect (see CARDS). */
    public static int applyCard() {
        Player p = getCurrentPlayer();
        int[] card = CARDS[16 * cardDeck + cardIndex];
        int value = card[1];
        switch (card[0]) {
        case 1:
            transfer(-1, current, value, false);
            break;
        case 2:
            transfer(current, -1, value, false);
            break;
        case 3: {
            int charge = 0;
            for (int t = 0; t < 40; t++) {
                if (owner[t] == current) {
                    charge += houses[t] == HOTEL ? card[2] : houses[t] * value;
                }
            }
            transfer(current, -1, charge, false);
            break;
        }
        case 4:
        case 5:
            for (int s = 0; s < playerCount; s++) {
                if (s != current && !players[s].isFinished) {
                    if (card[0] == 4) {
                        transfer(current, s, value, false);
                    } else {
                        transfer(s, current, value, false);
                    }
                }
            }
            break;
        case 6:
            startMove(1, value);
            break;
        case 7:
            // Going back is a jump, not a walk (the walk only goes forward): land again.
            p.moveTo((p.position + 40 - value) % 40);
            return 9;
        case 8: {
            int t = p.position;
            do {
                t = (t + 1) % 40;
            } while (TYPE[t] != value);
            startMove(1, t);
            break;
        }
        case 9:
            p.moveTo(value);
            break;
        case 10:
            jail(p);
            break;
        case 11:
            p.setJailCardHeld(cardDeck, true);
            jailCardOut[cardDeck] = true;
            break;
        }
        return card[0];
    }

    /** Puts the current card back under its deck. */
    public static void closeCard() {
        cardActive = false;
    }

    public static void returnJailCard(int deck, boolean back) {
        jailCardOut[deck] = !back;
    }

    // ---- building and mortgages (a staged session of one seat)

    public static void beginChanges(int seat) {
        cancelChanges();
        buildSeat = seat;
        building = true;
        changedCount = 0;
        for (int t = 0; t < 40; t++) {
            changed[t] = false;
        }
    }

    public static void cancelChanges() {
        for (int t = 0; t < 40; t++) {
            delta[t] = 0;
        }
        stagedCost = 0;
        building = false;
    }

    private static int base(int tile) {
        return mortgaged[tile] ? -1 : houses[tile];
    }

    /** The staged level: -1 mortgaged, 0..4 houses, 5 hotel. */
    public static int getBuildLevel(int tile) {
        return base(tile) + delta[tile];
    }

    public static int getLevelBefore(int tile) {
        return changed[tile] ? levelBefore[tile] : getBuildLevel(tile);
    }

    public static int houseChange(int tile) {
        return delta[tile];
    }

    public static int getHotelLevel() {
        return HOTEL;
    }

    private static boolean canStage(int tile) {
        return building && owner[tile] == buildSeat && TYPE[tile] > 0;
    }

    /**
     * One building more in the tile's group, on the tile itself when that keeps the group even,
     * else on its least built tile; on a mortgaged tile it lifts the mortgage. Returns the cost,
     * 0 when not allowed.
     */
    public static int addHouse(int tile, boolean apply) {
        if (!canStage(tile)) {
            return 0;
        }
        int cost;
        if (getBuildLevel(tile) < 0) {
            cost = base(tile) < 0 ? unmortgageCost(tile) : mortgageValue(tile);
        } else {
            int group = TYPE[tile];
            if (group > 8) {
                return 0;
            }
            for (int t = nextInGroup(group, -1); t >= 0; t = nextInGroup(group, t)) {
                if (owner[t] != buildSeat || getBuildLevel(t) < 0) {
                    return 0;
                }
            }
            tile = evenTile(tile, -1);
            int level = getBuildLevel(tile);
            if (level == HOTEL
                    || buildingLimitOn && (level == HOTEL - 1 ? getHotelsLeft() : getHousesLeft()) < 1) {
                return 0;
            }
            cost = level < base(tile) ? housePrice(tile) / 2 : housePrice(tile);
        }
        if (apply) {
            delta[tile]++;
            stagedCost += cost;
        }
        return cost;
    }

    /**
     * One building less in the tile's group, from the tile itself when that keeps the group even,
     * else from its most built tile; without buildings in the group it mortgages the tile.
     * Returns the cash it gives, 0 when not allowed.
     */
    public static int sellHouse(int tile, boolean apply) {
        if (!canStage(tile) || getBuildLevel(tile) < 0) {
            return 0;
        }
        int gain;
        if (housesInGroup(TYPE[tile]) == 0) {
            gain = base(tile) < 0 ? unmortgageCost(tile) : mortgageValue(tile);
        } else {
            tile = evenTile(tile, 1);
            int level = getBuildLevel(tile);
            if (buildingLimitOn && level == HOTEL && getHousesLeft() < HOTEL - 1) {
                return 0;
            }
            gain = level > base(tile) ? housePrice(tile) : housePrice(tile) / 2;
        }
        if (apply) {
            delta[tile]--;
            stagedCost -= gain;
        }
        return gain;
    }

    /** The tile itself, or the tile of its group with a lower (way -1) or higher (way 1) level. */
    private static int evenTile(int tile, int way) {
        int group = TYPE[tile];
        for (int t = nextInGroup(group, -1); t >= 0; t = nextInGroup(group, t)) {
            if ((getBuildLevel(t) - getBuildLevel(tile)) * way > 0) {
                tile = t;
            }
        }
        return tile;
    }

    /** Staged cash: above 0 a cost, below 0 an income. */
    public static int pendingCost() {
        return stagedCost;
    }

    public static boolean hasChanges() {
        for (int t = 0; t < 40; t++) {
            if (delta[t] != 0) {
                return true;
            }
        }
        return false;
    }

    /** Even building on complete unmortgaged colour groups within the supply. */
    public static boolean changesValid() {
        for (int g = 1; g <= 8; g++) {
            int first = nextInGroup(g, -1);
            int top = getBuildLevel(mostBuiltTile(g));
            for (int t = first; t >= 0; t = nextInGroup(g, t)) {
                int level = getBuildLevel(t);
                if (top > 0 && (level < top - 1 || owner[t] != owner[first])) {
                    return false;
                }
            }
        }
        return !buildingLimitOn || getHousesLeft() >= 0 && getHotelsLeft() >= 0;
    }

    /** Applies the staged changes and moves their cash; false (and dropped) when not allowed. */
    public static boolean commitChanges() {
        if (!building) {
            return false;
        }
        int cost = stagedCost;
        if (!changesValid() || cost > 0 && players[buildSeat].cash < cost) {
            cancelChanges();
            return false;
        }
        changedCount = 0;
        for (int t = 0; t < 40; t++) {
            levelBefore[t] = base(t);
            changed[t] = delta[t] != 0;
            if (changed[t]) {
                int level = getBuildLevel(t);
                mortgaged[t] = level < 0;
                houses[t] = Math.max(level, 0);
                changedCount++;
            }
        }
        cancelChanges();
        if (cost > 0) {
            transfer(buildSeat, -1, cost, false);
        } else {
            transfer(-1, buildSeat, -cost, false);
        }
        return true;
    }

    /** The number of tiles changed by the last commit. */
    public static int committedChangeCount() {
        return changedCount;
    }

    public static int getBuildSeat() {
        return buildSeat;
    }

    public static Player getBuildPlayer() {
        return players[buildSeat];
    }

    /** The tile of the group with the highest staged level (the last of equals). */
    public static int mostBuiltTile(int group) {
        int best = -1;
        for (int t = nextInGroup(group, -1); t >= 0; t = nextInGroup(group, t)) {
            if (best < 0 || getBuildLevel(t) >= getBuildLevel(best)) {
                best = t;
            }
        }
        return best;
    }

    public static int housesInGroup(int group) {
        int n = 0;
        for (int t = nextInGroup(group, -1); t >= 0; t = nextInGroup(group, t)) {
            n += Math.max(getBuildLevel(t), 0);
        }
        return n;
    }

    public static boolean isFullyBuilt(int tile) {
        int group = groupOf(tile);
        for (int t = nextInGroup(group, -1); t >= 0 && group <= 8; t = nextInGroup(group, t)) {
            if (getBuildLevel(t) != HOTEL) {
                return false;
            }
        }
        return true;
    }

    public static int getHousesLeft() {
        int n = HOUSES;
        for (int t = 0; t < 40; t++) {
            if (getBuildLevel(t) < HOTEL) {
                n -= Math.max(getBuildLevel(t), 0);
            }
        }
        return n;
    }

    public static int getHotelsLeft() {
        int n = HOTELS;
        for (int t = 0; t < 40; t++) {
            if (getBuildLevel(t) == HOTEL) {
                n--;
            }
        }
        return n;
    }

    public static boolean hasBuildingLimit() {
        return buildingLimitOn;
    }

    /** Returns every building of the group to the bank: staged in a session, else at once. */
    public static void sellGroupBuildings(int group) {
        for (int t = nextInGroup(group, -1); t >= 0; t = nextInGroup(group, t)) {
            if (canStage(t)) {
                while (getBuildLevel(t) > 0) {
                    stagedCost -= getBuildLevel(t) > base(t) ? housePrice(t) : housePrice(t) / 2;
                    delta[t]--;
                }
            } else {
                sellBuildings(t);
            }
        }
    }

    private static void sellBuildings(int tile) {
        int refund = houses[tile] * (housePrice(tile) / 2);
        houses[tile] = 0;
        if (owner[tile] >= 0) {
            transfer(-1, owner[tile], refund, false);
        }
    }

    // ---- trade

    public static void openTrade(int seat0, int seat1) {
        side[0] = seat0;
        side[1] = seat1;
        cancelTrade();
        accepted[0] = accepted[1] = false;
        players[seat0].setTargetSide(0);
        players[seat1].setTargetSide(1);
        tradeIsOpen = true;
    }

    public static int sidePlayerId(int s) {
        return side[s];
    }

    public static Player getSidePlayer(int s) {
        return players[side[s]];
    }

    /** Above 0 side 0 pays side 1, below 0 side 1 pays side 0. */
    public static int tradeCash() {
        return tradeCash;
    }

    public static void setTradeCash(int amount) {
        tradeCash = amount;
    }

    public static boolean isInTrade(int tile) {
        return tile >= 0 && tile < 40 && inTrade[tile];
    }

    public static void setInTrade(int tile, boolean on) {
        inTrade[tile] = on;
    }

    public static boolean isJailCardOffered(int deck) {
        return jailOffer[deck];
    }

    public static void offerJailCard(int deck, boolean on) {
        jailOffer[deck] = on;
    }

    public static int offeredTileCount(int s) {
        int n = 0;
        for (int t = 0; t < 40; t++) {
            if (inTrade[t] && owner[t] == side[s]) {
                n++;
            }
        }
        return n;
    }

    public static boolean tradeOpen() {
        return tradeIsOpen;
    }

    public static void backupTrade() {
        System.arraycopy(inTrade, 0, savedTiles, 0, 40);
        System.arraycopy(jailOffer, 0, savedJail, 0, 2);
        savedCash = tradeCash;
    }

    public static void restoreTrade() {
        System.arraycopy(savedTiles, 0, inTrade, 0, 40);
        System.arraycopy(savedJail, 0, jailOffer, 0, 2);
        tradeCash = savedCash;
    }

    /** Side s accepts the offer as it stands. */
    public static void setAccepted(int s, boolean on) {
        accepted[s] = on;
    }

    public static boolean hasAccepted(int s) {
        return accepted[s];
    }

    public static void resetRound() {
        accepted[0] = accepted[1] = false;
    }

    /**
     * Swaps the offered tiles (a new owner of a mortgaged tile pays a tenth of its mortgage
     * value), the offered jail cards and the cash. The tiles stay marked for the highlight.
     */
    public static void executeTrade() {
        for (int t = 0; t < 40; t++) {
            int to = owner[t] == side[0] ? side[1] : owner[t] == side[1] ? side[0] : -1;
            if (!inTrade[t] || to < 0) {
                inTrade[t] = false;
                continue;
            }
            for (int u = nextInGroup(TYPE[t], -1); u >= 0; u = nextInGroup(TYPE[t], u)) {
                sellBuildings(u);
            }
            owner[t] = to;
            if (mortgaged[t]) {
                transfer(to, -1, mortgageValue(t) / 10, false);
            }
        }
        for (int k = 0; k < 2; k++) {
            for (int s = 0; s < 2 && jailOffer[k]; s++) {
                if (getSidePlayer(s).holdsJailCard(k)) {
                    getSidePlayer(s).setJailCardHeld(k, false);
                    getSidePlayer(1 - s).setJailCardHeld(k, true);
                    break;
                }
            }
        }
        if (tradeCash > 0) {
            transfer(side[0], side[1], tradeCash, false);
        } else {
            transfer(side[1], side[0], -tradeCash, false);
        }
        tradeIsOpen = false;
    }

    public static void cancelTrade() {
        for (int t = 0; t < 40; t++) {
            inTrade[t] = false;
        }
        jailOffer[0] = jailOffer[1] = false;
        tradeCash = 0;
        tradeIsOpen = false;
    }

    // ---- auction

    public static int bidMode() {
        return auctionRule;
    }

    /** Starts the auction of the tile; seats out of the game count as withdrawn. */
    public static void startAuction(int tile) {
        auctionTile = tile;
        auctionPrice = -1;
        offerState = 0;
        for (int s = 0; s < playerCount; s++) {
            bids[s] = players[s].isFinished ? -1 : 0;
        }
    }

    public static int getAuctionTile() {
        return auctionTile;
    }

    public static int bidOf(int seat) {
        return bids[seat];
    }

    public static void setBid(int seat, int bid) {
        bids[seat] = bid;
    }

    public static int currentBid() {
        int best = 0;
        for (int s = 0; s < playerCount; s++) {
            best = Math.max(best, bids[s]);
        }
        return best;
    }

    public static int getLeadingPlayer() {
        for (int s = 0; s < playerCount; s++) {
            if (bids[s] > 0 && bids[s] == currentBid()) {
                return s;
            }
        }
        return -1;
    }

    public static boolean hasBids() {
        return currentBid() > 0;
    }

    /** -1 while the auction runs, then the price paid (0 when nobody bid). */
    public static int getAuctionPrice() {
        return auctionPrice;
    }

    /** The highest bidder pays and gets the tile; without bids it goes back to the bank. */
    static void finishAuction() {
        int winner = getLeadingPlayer();
        auctionPrice = currentBid();
        if (winner >= 0) {
            transfer(winner, -1, auctionPrice, false);
            setOwner(winner, auctionTile);
            setPaidPrice(auctionTile, auctionPrice);
        } else {
            setOwner(-1, auctionTile);
        }
    }

    /** The number of tiles that can be auctioned now. */
    public static int auctionableCount() {
        if (bidMode() == 0) {
            return 0;
        }
        return (offerState == 2 ? 1 : 0) + tilesOwnedBy(-2);
    }

    /** The first tile from fromTile on waiting for an auction, or -1. */
    public static int findTileToSell(int fromTile) {
        for (int t = fromTile; t < 40; t++) {
            if (owner[t] == -2) {
                return t;
            }
        }
        return -1;
    }

    // ---- computer players

    public static int aiParam(int n, int level) {
        return AI[n][level];
    }

    public static int groupByPriority(int rank, int level) {
        return PRIORITY[level][rank - 1];
    }

    public static int groupBonus(int group, int level) {
        return group >= 0 && group < 12 ? BONUS[level][group] : 0;
    }

    public static int sellStep(int i, int level) {
        return SELL[level][i];
    }

    public static int tileRating(int tile) {
        return RATING[groupOf(tile)];
    }

    public static int minTradeValue(int tile) {
        return mortgageValue(tile);
    }

    // ---- statistics

    /** Counts the game: the winner is the seat in play with the highest worth. */
    public static void endGame() {
        int winner = -1;
        int levels = 0;
        for (int s = 0; s < playerCount; s++) {
            Player p = players[s];
            if (!p.isHuman) {
                levels |= 1 << p.aiLevel;
            }
            if (!p.isFinished && (winner < 0 || p.totalWorth() > players[winner].totalWorth())) {
                winner = s;
            }
        }
        boolean humanWon = winner >= 0 && players[winner].isHuman;
        GameCanvas.gamesPlayed++;
        if (humanWon) {
            GameCanvas.gamesWon++;
        }
        for (int k = 0; k < 3; k++) {
            if ((levels & 1 << k) != 0) {
                GameCanvas.gamesPlayedByLevel[k]++;
                if (humanWon) {
                    GameCanvas.gamesWonByLevel[k]++;
                }
            }
        }
    }

    /** -3 played, -2 won, -1 lost, 0..2 won against level 0..2, 3..5 played against them. */
    public static int getStatistic(int s) {
        switch (s) {
        case -3:
            return GameCanvas.gamesPlayed;
        case -2:
            return GameCanvas.gamesWon;
        case -1:
            return GameCanvas.gamesPlayed - GameCanvas.gamesWon;
        }
        return s < 3 ? GameCanvas.gamesWonByLevel[s] : GameCanvas.gamesPlayedByLevel[s - 3];
    }

    public static void resetStatistics() {
        GameCanvas.gamesPlayed = 0;
        GameCanvas.gamesWon = 0;
        for (int k = 0; k < 3; k++) {
            GameCanvas.gamesPlayedByLevel[k] = 0;
            GameCanvas.gamesWonByLevel[k] = 0;
        }
    }

    // ---- saved game (trade, build session and auction bids are not kept)

    public static void save(DataOutputStream out) throws IOException {
        out.writeInt(auctionRule);
        out.writeBoolean(potRuleOn);
        out.writeBoolean(buildingLimitOn);
        out.writeInt(playerCount);
        out.writeInt(current);
        out.writeInt(firstMover);
        for (int s = 0; s < playerCount; s++) {
            out.writeBoolean(players[s].usesDefaultName);
            players[s].writeState(out);
        }
        int[] ints = {dice[0], dice[1], doublesCount, moveKind, moveArg, offerState, pot,
            cardDeck, cardIndex, deckNext[0], deckNext[1]};
        boolean[] flags = {doubleRoll, moveFlag, speeding, cardActive, jailCardOut[0], jailCardOut[1]};
        for (int i = 0; i < ints.length; i++) {
            out.writeInt(ints[i]);
        }
        for (int i = 0; i < flags.length; i++) {
            out.writeBoolean(flags[i]);
        }
        for (int t = 0; t < 40; t++) {
            out.writeInt(owner[t]);
            out.writeInt(houses[t]);
            out.writeBoolean(mortgaged[t]);
            out.writeInt(paidPrice[t]);
        }
        for (int i = 0; i < 32; i++) {
            out.writeByte(deckOrder[i / 16][i % 16]);
        }
    }

    public static void load(DataInputStream in) throws IOException {
        auctionRule = in.readInt();
        potRuleOn = in.readBoolean();
        buildingLimitOn = in.readBoolean();
        playerCount = in.readInt();
        current = in.readInt();
        firstMover = in.readInt();
        if (playerCount < 1 || playerCount > 4 || current >= playerCount) {
            throw new IOException();
        }
        for (int s = 0; s < playerCount; s++) {
            players[s] = new Player();
            players[s].attach(self, game, s);
            players[s].usesDefaultName = in.readBoolean();
            players[s].readState(in);
        }
        dice[0] = in.readInt();
        dice[1] = in.readInt();
        doublesCount = in.readInt();
        moveKind = in.readInt();
        moveArg = in.readInt();
        offerState = in.readInt();
        pot = in.readInt();
        cardDeck = in.readInt();
        cardIndex = in.readInt();
        deckNext[0] = in.readInt();
        deckNext[1] = in.readInt();
        doubleRoll = in.readBoolean();
        moveFlag = in.readBoolean();
        speeding = in.readBoolean();
        cardActive = in.readBoolean();
        jailCardOut[0] = in.readBoolean();
        jailCardOut[1] = in.readBoolean();
        resetTiles();
        for (int t = 0; t < 40; t++) {
            owner[t] = in.readInt();
            houses[t] = in.readInt();
            mortgaged[t] = in.readBoolean();
            paidPrice[t] = in.readInt();
        }
        for (int i = 0; i < 32; i++) {
            deckOrder[i / 16][i % 16] = in.readByte();
        }
        buildSeat = Math.max(current, 0);
        tradeIsOpen = false;
        auctionTile = -1;
        auctionPrice = -1;
    }
}
