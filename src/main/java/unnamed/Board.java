package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Board {

    static int auctionRule = 2;
    static boolean potRuleOn;
    static boolean buildingLimitOn = true;
    static void finishAuction() {}

    public static int[] playerColors = new int[4];
    public static int[] groupColors = new int[12];
    public static int[] seatOrder = new int[4];

    public static int actionCode() { return 0; }
    public static int addHouse(int a0, boolean a1) { return 0; }
    public static void addToPot(int a0) {}
    public static int aiParam(int a0, int a1) { return 0; }
    public static void backupTrade() {}
    public static void beginChanges(int a0) {}
    public static int bidMode() { return 0; }
    public static int bidOf(int a0) { return 0; }
    public static void cancelChanges() {}
    public static void cancelTrade() {}
    public static boolean changesValid() { return false; }
    public static void clearSelection() {}
    public static boolean commitChanges() { return false; }
    public static int currentBid() { return 0; }
    public static void endGame() {}
    public static void executeTrade() {}
    public static int expectedSalary() { return 0; }
    public static int findTileToSell(int a0) { return 0; }
    public static void finishMove() {}
    public static void finishPurchase(int a0, int a1, boolean a2) {}
    public static Player getActivePlayer() { return null; }
    public static int getBuildLevel(int a0) { return 0; }
    public static int getCardIndex() { return 0; }
    public static Player getCurrentPlayer() { return null; }
    public static int getCurrentPlayerIndex() { return 0; }
    public static int getCurrentTile() { return 0; }
    public static int getDie(int a0) { return 0; }
    public static int getDifficulty() { return 0; }
    public static Player getEffectivePlayer() { return null; }
    public static int getEffectiveRent() { return 0; }
    public static int getEndLimit() { return 0; }
    public static int getHotelLevel() { return 0; }
    public static int getHotelsLeft() { return 0; }
    public static int getHousesLeft() { return 0; }
    public static int getLandOnStartBonus() { return 0; }
    public static int getLeadingPlayer() { return 0; }
    public static int getMaxLevel(int a0) { return 0; }
    public static int getOwnedCount() { return 0; }
    public static Player getPlayer(int a0) { return null; }
    public static int getPlayerCount() { return 0; }
    public static int getSelectedPlayer() { return 0; }
    public static Player getSidePlayer(int a0) { return null; }
    public static int getStatistic(int a0) { return 0; }
    public static int getTurnStage() { return 0; }
    public static int groupBonus(int a0, int a1) { return 0; }
    public static int groupByPriority(int a0, int a1) { return 0; }
    public static int groupOf(int a0) { return 0; }
    public static int groupSize(int a0) { return 0; }
    public static int groupState(int a0) { return 0; }
    public static boolean hasBuildingLimit() { return false; }
    public static boolean hasChanges() { return false; }
    public static boolean hasEndTarget() { return false; }
    public static boolean hasHumanPlayer() { return false; }
    public static boolean hasStepsLeft() { return false; }
    public static int houseChange(int a0) { return 0; }
    public static int houseCount(int a0) { return 0; }
    public static int housePrice(int a0) { return 0; }
    public static int housesInGroup(int a0) { return 0; }
    public static void initialize(GameCanvas a0, Game a1) {}
    public static boolean isDoubleRoll() { return false; }
    public static boolean isFullyBuilt(int a0) { return false; }
    public static boolean isGameOver() { return false; }
    public static boolean isInTrade(int a0) { return false; }
    public static boolean isLocked(int a0) { return false; }
    public static boolean isMortgaged(int a0) { return false; }
    public static boolean isOfferPending() { return false; }
    public static boolean jailCardInPlay(int a0) { return false; }
    public static void load(DataInputStream a0) throws java.io.IOException {}
    public static void loadGame() {}
    public static int localPlayer() { return 0; }
    public static int luxuryTax() { return 0; }
    public static int minTradeValue(int a0) { return 0; }
    public static int missingInGroup(int a0, int a1) { return 0; }
    public static int mortgageValue(int a0) { return 0; }
    public static int mostBuiltTile(int a0) { return 0; }
    public static int netWorth() { return 0; }
    public static void newGame() {}
    public static int nextInGroup(int a0, int a1) { return 0; }
    public static void offerJailCard(int a0, boolean a1) {}
    public static int offeredTileCount(int a0) { return 0; }
    public static void openTrade(int a0, int a1) {}
    public static int ownedInGroup(int a0, int a1) { return 0; }
    public static int ownerOf(int a0) { return 0; }
    public static boolean ownsGroup(int a0, int a1) { return false; }
    public static int pendingCost() { return 0; }
    public static int pendingCount() { return 0; }
    public static int phase() { return 0; }
    public static int playerScore(int a0) { return 0; }
    public static int potAmount() { return 0; }
    public static int potRule() { return 0; }
    public static int price(int a0) { return 0; }
    public static int rent(int a0) { return 0; }
    public static void resetBoard() {}
    public static void resetRound() {}
    public static void restoreTrade() {}
    public static void returnJailCard(int a0, boolean a1) {}
    public static void rollDice(boolean a0) {}
    public static void save(DataOutputStream a0) throws java.io.IOException {}
    public static int sellHouse(int a0, boolean a1) { return 0; }
    public static int sellStep(int a0, int a1) { return 0; }
    public static void setBid(int a0, int a1) {}
    public static void setHouseCount(int a0, int a1) {}
    public static void setInTrade(int a0, boolean a1) {}
    public static void setMortgaged(int a0, boolean a1) {}
    public static void setMoveFlag(boolean a0) {}
    public static void setOwner(int a0, int a1) {}
    public static void setPaidPrice(int a0, int a1) {}
    public static void setTileFlag(int a0, boolean a1) {}
    public static void setTradeCash(int a0) {}
    public static int sidePlayerId(int a0) { return 0; }
    public static int startSalary() { return 0; }
    public static void startTurn() {}
    public static int startingCash() { return 0; }
    public static void step() {}
    public static int tileInGroup(int a0, int a1) { return 0; }
    public static int tileRating(int a0) { return 0; }
    public static int topRivalInGroup(int a0, int a1) { return 0; }
    public static int tradeCash() { return 0; }
    public static boolean tradeOpen() { return false; }
    public static void transfer(int a0, int a1, int a2, boolean a3) {}
    public static int upgradeCost(int a0) { return 0; }
    public static int getTileType(int a0) { return 0; }
    public static void refreshGroup(int a0) {}
    public static int rentFor(int a0, int a1) { return 0; }
    public static int rentOf(int a0) { return 0; }
    public static void setSelectedTile(int a0) {}
}
