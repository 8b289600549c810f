/*
 * Keeps one seat's state in a 40-tile board game (cash, position, jail state, debt owed to a
 * creditor, held jail cards) and makes the choices for computer-controlled seats: buying, bidding,
 * building, unmortgaging, raising cash, and proposing or judging trades. decideAction is the
 * per-turn entry point. It hands off to tryRaiseCash, the jail helpers, decideBuy, tryAcquire and
 * tryUpgrade, and passes back their integer result codes. Building, unmortgaging and selling are
 * staged on Board between beginChanges and commitChanges or cancelChanges. computeSideDiff fills
 * sideIndex, sideValues and ownStakeValue, which judgeTrade, balanceTradeCash and tryAcquire read
 * afterwards. readState and writeState store the state in one fixed field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Player {

	
	/**
	 * Goes below zero when a payment exceeds it, which isInDebt reads as debt; declareBankrupt
	 * leaves any positive balance at -1.
	 */
	public int	     cash; // player's cash balance
	/**
	 * Tile index from 0 to 39: advance wraps it modulo 40 and sendToJail sets it to 10.
	 */
	public int	     position; 
	/**
	 * Saved before each move; a value above position means the move wrapped past tile 0, which
	 * advance and hasPassedStart both test.
	 */
	public int	     previousPosition; 
	/**
	 * -1 means free, -2 means just left jail by a double roll, and 0 or more counts turns spent in
	 * jail. isJailExpired treats 3 or more as expired.
	 */
	public int	     jailStatus; 
	/**
	 * Set by advance after a roll that ends the turn, by sendToJail and by markTurnReady, and
	 * cleared by endTurn; decideAction returns 0 while it is false.
	 */
	public boolean   turnReady; 
	/**
	 * True for a fresh Player and after declareBankrupt, false after resetForGame; rival scans in
	 * the bidding and proximity code skip finished seats.
	 */
	public boolean isFinished; 
	/**
	 * -2 until some payment sets it, -1 for the bank, otherwise the seat last paid through
	 * makePayment; receivePayment forwards money only to a seat of 0 or more.
	 */
	public int       creditorSeat;
	
	
	private Board boardRef; 		
	private int playerId;
	/**
	 * Starts equal to the seat number in attach.
	 */
	public int	     pieceId;
	/**
	 * Set when an earlier seat already plays the same piece, so this seat is called by the
	 * default name instead of the piece's name.
	 */
	public boolean usesDefaultName;
	/**
	 * Set by advance when the move wraps past tile 0; cleared by moveTo, sendToJail and endTurn.
	 */
	private boolean	   crossedStart; 
    /**
     * The part of the last makePayment that cash did not cover, reduced as receivePayment forwards
     * income to the creditor.
     */
    private int	       debtAmount; 
	/**
	 * -1 means not yet computed this turn; getIncomeTax caches into it and endTurn resets it.
	 */
	private int                   incomeTaxDue; 
	/**
	 * Two slots, one per jail card, indexed 0 and 1 the same way as Board.returnJailCard and
	 * Board.offerJailCard.
	 */
	private boolean[]	     jailCardsHeld;
	public boolean isHuman; 
	public int aiLevel;    
	/**
	 * The column used for every Board.aiParam and sellStep lookup; setAiLevel sets it together
	 * with aiLevel, and tryRaiseCash forces 2 for human seats.
	 */
	public int activeLevel; 
	/**
	 * Seat whose judgeTrade concludeTrade asks for an answer; set by tryAcquire and
	 * tryBuyJailCard.
	 */
	private int targetPlayerId; 
	/**
	 * Counts turns via endTurn and is reset when tryAcquire proceeds; compared with aiParam 2, 3
	 * and 4 to pace trade attempts.
	 */
	private int turnsSinceTradeAttempt; 
	private int lastTradeGroup;    
	/**
	 * findTile skips this tile until more than aiParam 3 turns have passed since the last attempt.
	 */
	private int lastTradeTile; 
	/**
	 * Highest seat asked for a jail card this turn, or -1; tryBuyJailCard only asks seats above
	 * it.
	 */
	private int jailCardAskedSeat;
	/**
	 * Which trade side, 0 or 1, this player is on; -1 until computeSideDiff or setTargetSide sets
	 * it.
	 */
	private int sideIndex;	     
	/**
	 * Value of what each trade side gives, in this player's view, indexed by side.
	 */
	private int[]	       sideValues;
	/**
	 * This player's own stake in the trade, scaled by valueWithBonus and aiParam 18; judgeTrade
	 * requires the opponent's side to reach it.
	 */
	private int	               ownStakeValue;
	/**
	 * Allows judgeTrade one counter-offer per trade; reset by setTargetSide.
	 */
	private boolean	       counterOfferTried; 
	/**
	 * Scratch buffer for isNearEnemy; a group is copied into it tile by tile, so it holds at most
	 * four tiles.
	 */
	public int[] groupTiles;
	
	/**
	 * Defaults before attach and resetForGame: the seat counts as finished, has no creditor yet
	 * (-2), and has no trade side (-1).
	 */
	public Player()
	{
		this.isHuman = true;
		this.aiLevel = 1;
		this.activeLevel = 1;
		this.jailStatus = -1;
		this.isFinished = true;
		this.jailCardsHeld = new boolean[2];
		this.creditorSeat = -2;
		this.incomeTaxDue=-1;
		this.sideValues = new int[2];
		this.targetPlayerId=-1;
		this.sideIndex=-1; 
		this.groupTiles = new int[4];
	}
	
	/**
	 * Seat 0 starts as a human seat and every other seat does not.
	 */
	public final void attach(final Board board, final Game game, final int playerId)
	{
		this.boardRef = board;
		this.playerId = playerId;
		// Each seat starts with the piece whose number matches its seat.
		this.pieceId = playerId;
		if (playerId == 0)
		{
			this.isHuman = true;
		}
		else
		{
			this.isHuman = false;
		}
	}

	public final void resetForGame()
	{
		this.cash = Board.startingCash();
		this.position = 0;
		this.previousPosition = 0;
		this.crossedStart = false;
		this.jailStatus = -1;
		this.incomeTaxDue = -1;
		this.creditorSeat = -2;
		this.isFinished = false;
		this.debtAmount = 0;
		this.turnsSinceTradeAttempt = 0;
		this.jailCardsHeld[0] = false;
		this.jailCardsHeld[1] = false;
		// Human seats get level 2, so any aiParam lookup made for them, as in tryRaiseCash, uses
		// one fixed column.
		if (this.isHuman)
		{
			this.setAiLevel(2);
		}
	}
	
	/**
	 * The read order must match writeState field for field. boardRef, jailCardAskedSeat,
	 * counterOfferTried and groupTiles are not stored and keep their current values.
	 */
	public final void readState(DataInputStream in) throws IOException
	{
		this.playerId = in.readInt();
		this.pieceId = in.readInt();
		this.cash = in.readInt();
		this.position = in.readInt();
		this.previousPosition = in.readInt();
		this.jailStatus = in.readInt();
		this.crossedStart = in.readBoolean();
		this.turnReady = in.readBoolean();
		this.isFinished = in.readBoolean();
		this.creditorSeat = in.readInt();
		this.debtAmount = in.readInt();
		this.incomeTaxDue = in.readInt();
		for (int i = 0; i < 2; i++)
		{
			this.jailCardsHeld[i] = in.readBoolean();
		}
		this.isHuman = in.readBoolean();
		this.aiLevel = in.readInt();
		this.activeLevel = in.readInt();
		this.turnsSinceTradeAttempt = in.readInt();
		this.lastTradeGroup = in.readInt();
		this.lastTradeTile = in.readInt();
		this.targetPlayerId = in.readInt();
		this.sideIndex = in.readInt();
		for (int i = 0; i < 2; i++)
		{
			this.sideValues[i] = in.readInt();
		}
		this.ownStakeValue = in.readInt();
	}
	
	// serialize player state
	public final void writeState(DataOutputStream out) throws IOException
	{
		// Each write here has a read at the same position in readState; a new field has to be
		// added to both at the same point, or every later field is read out of place.
		out.writeInt(this.playerId);
		out.writeInt(this.pieceId);
		out.writeInt(this.cash);
		out.writeInt(this.position);
		out.writeInt(this.previousPosition);
		out.writeInt(this.jailStatus);
		out.writeBoolean(this.crossedStart);
		out.writeBoolean(this.turnReady);
		out.writeBoolean(this.isFinished);
		out.writeInt(this.creditorSeat);
		out.writeInt(this.debtAmount);
		out.writeInt(this.incomeTaxDue);
		for (int i = 0; i < 2; i++)
		{
			out.writeBoolean(this.jailCardsHeld[i]);
		}
		out.writeBoolean(this.isHuman);
		out.writeInt(this.aiLevel);
		out.writeInt(this.activeLevel);
		out.writeInt(this.turnsSinceTradeAttempt);
		out.writeInt(this.lastTradeGroup);
		out.writeInt(this.lastTradeTile);
		out.writeInt(this.targetPlayerId);
		out.writeInt(this.sideIndex);
		for (int i = 0; i < 2; i++)
		{
			out.writeInt(this.sideValues[i]);
		}
		out.writeInt(this.ownStakeValue);
	}

	// end current turn and prepare for next
	public final void endTurn()
	{
		// A jailed player's count goes up once per finished turn, so after three turns
		// isJailExpired is true; the -2 mark from leaving by doubles lasts only until the end of
		// that turn.
		if (this.isInJail())
		{
			this.incrementJail();
		}
		else
		{
			if (this.leftJailByDoubles())
			{
				this.clearJail();
			}
		}
		// Per-turn state is cleared here, so crossedStart, the cached income tax and turnReady
		// start fresh on the next turn.
		this.crossedStart = false;
		this.turnsSinceTradeAttempt++;
		this.incomeTaxDue = -1;
		this.turnReady = false;
		// -1 lets tryBuyJailCard consider every seat again on the next turn.
		this.jailCardAskedSeat = -1;
	}

	// hand cash and tiles over to the creditor and drop out
	public final void declareBankrupt()
	{
		// -1 hands the assets to the bank; -2 is chosen instead when Board.bidMode() is nonzero
		// and the game is not over, and neither value receives any cash.
		int recipientSeat = -1;
		// With the bank as creditor or nothing owed, the assets do not go to a player; isFinished
		// is true only while Board.isGameOver() is evaluated here.
		if (this.creditorSeat == -1 || this.debtAmount <= 0)
		{
			this.creditorSeat = -1;
			this.isFinished = true;
			if (Board.bidMode() != 0 && !Board.isGameOver())
			{
				recipientSeat = -2;
			}
			this.isFinished = false;
		}
		else
		{
			recipientSeat = this.creditorSeat;
		}

		// Cash is passed on only to a real seat, that is a recipient of 0 or more.
		if (this.cash > 0 && recipientSeat > -1)
		{
			Board.transfer(-1, recipientSeat, this.cash, false);
		}
		
		// Unmortgaged tiles, and every tile when the recipient is -1 or -2, lose their buildings.
		// A mortgaged tile going to a seat keeps its state, and the new owner pays a tenth of the
		// mortgage value to the bank, so a mortgage value of 1000 costs them 100.
		for (int tile = 0; tile < 40; tile++)
		{
			if (Board.ownerOf(tile) != this.playerId)
			{
				continue;
			}
			if (!Board.isMortgaged(tile) || recipientSeat == -1 || recipientSeat == -2)
			{
				if (Board.houseCount(tile) > 0)
				{
					Board.sellGroupBuildings(Board.groupOf(tile));
				}
				Board.setHouseCount(tile, 0);
			}
			Board.setOwner(recipientSeat, tile);
			Board.setPaidPrice(tile, 0);
			if (Board.isMortgaged(tile) && recipientSeat > -1)
			{
				Board.transfer(recipientSeat, -1, Board.mortgageValue(tile) / 10, false);
			}
		}
		for (int i = 0; i < 2; i++)
		{
			if (this.jailCardsHeld[i])
			{
				this.jailCardsHeld[i] = false;
				Board.returnJailCard(i, true);
			}
		}

		// Any positive balance ends at -1, so isInDebt reports true afterwards; a negative balance
		// is kept as it is.
		if (this.cash > 0)
		{
			this.cash = -1;
		}

		this.isFinished = true;
	}

	// add to the cash balance
	public final int addCash(final int amount)
	{
		// Negative amounts are allowed and can take the balance below zero; makePayment relies on
		// this to record a debt.
		this.cash += amount;
		return this.cash;
	}

	// can player afford an amount?
	public final boolean canAfford(final int amount)
	{
		// A negative amount counts as affordable, so canAfford(-300) is true even with no cash.
		if (this.cash >= amount || amount < 0)
		{
			return true;
		}
		return false;
	}
	
	public final boolean isInDebt()
	{
		if (this.cash < 0)
		{
			return true;
		}
		return false;
	}

	// calculate total worth including properties and houses
	public final int totalWorth()
	{
		// Uses the full purchase price plus the house price for each house, and ignores mortgages.
		int total = this.cash;
		for (int tile = 0; tile < 40; tile++)
		{
			if (Board.ownerOf(tile) == this.playerId)
			{
				total += Board.price(tile);
				if (Board.houseCount(tile) > 0)
				{
					total += Board.houseCount(tile) * Board.housePrice(tile);
				}
			}
		}
		return total;
	}

	// calculate potential sell value
	public final int projectedWorth()
	{
		// Estimates what selling everything would raise: the mortgage value of each unmortgaged
		// tile plus half the house price per house, so 3 houses at 1000 add 1500.
		int total = this.cash;
		for (int tile = 0; tile < 40; tile++)
		{
			if (Board.ownerOf(tile) == this.playerId)
			{
				if (!Board.isMortgaged(tile))
				{
					total += Board.mortgageValue(tile);
				}
				if (Board.houseCount(tile) > 0)
				{
					total += Board.houseCount(tile) * (Board.housePrice(tile) >> 1);
				}
			}
		}
		return total;
	}
	
	// cached cost, falls back to defaultIncomeTax()
	public final int getIncomeTax()
	{
		// Returns 0 when Game.checkChecksumA() is true; otherwise returns the cached value, which
		// is defaultIncomeTax() on first use each turn.
		if (Game.checkChecksumA())
		{
			return 0;
		}
		if (this.incomeTaxDue == -1)
		{
			this.incomeTaxDue = defaultIncomeTax();
		}
		return this.incomeTaxDue;
	}

	public static int defaultIncomeTax()
	{
		return 2000;
	}
	
	public final int payIncomeTax()
	{
		// The bank is recorded as creditor, so receivePayment forwards no later income; the same
		// sum is added to the pot.
		this.incomeTaxDue = defaultIncomeTax();
		Board.transfer(this.playerId, -1, defaultIncomeTax(), false);
		this.creditorSeat = -1;
		Board.addToPot(defaultIncomeTax());
		return defaultIncomeTax();
	}

	public final int payLuxuryTax()
	{
		// Same flow as payIncomeTax, but the amount comes from Board.luxuryTax().
		int tax = Board.luxuryTax();
		Board.transfer(this.playerId, -1, tax, false);
		this.creditorSeat = -1;
		Board.addToPot(tax);
		return tax;
	}

	public final int makePayment(final int payeeSeat, final int amount)
	{
		if (Game.checkChecksumB())
		{
			return 0;
		}
		// Example: cash 300 and amount 1000 give a debt of 700 and cash of -700, and the payee
		// gets 300. With cash already at -200 and amount 500, the debt is 500 and the payee gets
		// 0.
		if (amount > this.cash)
		{
			// A player already below zero pays nothing more now: all of it becomes debt.
			this.debtAmount = amount - Math.max(this.cash, 0);
		}
		else
		{
			this.debtAmount = 0;
		}
		this.addCash(-amount);
		// A payee of -1 is the bank, so no player is credited.
		if (-1 != payeeSeat)
		{
			Board.getPlayer(payeeSeat).receivePayment(amount - this.debtAmount);
		}
		// Remembers the creditor so later income can be passed on by receivePayment and
		// declareBankrupt.
		this.creditorSeat = payeeSeat;
		return amount - this.debtAmount;
	}

	/**
	 * While a debt is open, incoming money is passed on to the creditor up to the outstanding
	 * amount. Nothing is passed on when creditorSeat is the bank (-1).
	 */
	public final int receivePayment(final int amount)
	{
		// Example: debt 700 and an incoming 300 take the first branch, so 300 is forwarded and the
		// debt becomes 400; then an incoming 1000 takes the second branch, so 400 is forwarded and
		// the debt becomes 0.
		this.addCash(amount);
		if (this.debtAmount >= amount && this.debtAmount > 0)
		{
			if (this.creditorSeat >= 0)
			{
				Board.getPlayer(this.creditorSeat).receivePayment(amount);
			}
			this.debtAmount -= amount;
		}
		else if (amount > this.debtAmount && this.debtAmount > 0)
		{
			if (this.creditorSeat >= 0)
			{
				Board.getPlayer(this.creditorSeat).receivePayment(this.debtAmount);
			}
			this.debtAmount = 0;
		}
		return amount;
	}

	// move player directly to position
	public final void moveTo(final int position)
	{
		// A direct move clears crossedStart, so no start salary is counted for it.
		this.previousPosition = this.position;
		this.position = position;
		this.crossedStart = false;
	}

	// advances player by 'steps' tiles and handles wrap-around passing start
	public final int advance(final int steps)
	{
		this.previousPosition = this.position;
		// Example: position 36 and 7 steps give 3; since 36 > 3 the start salary is paid through
		// Board.transfer and crossedStart is set.
		this.position = (this.position + steps) % 40;
		Board.setMoveFlag(false);
		// On a double roll the turn stays open for another roll unless the player has just left
		// jail by that double.
		if (!Board.isDoubleRoll() || this.leftJailByDoubles())
		{
			this.turnReady = true;
		}
		if (this.previousPosition > this.position)
		{
			Board.transfer(-1, this.playerId, Board.startSalary(), true);
			this.crossedStart = true;
		}
		else
		{
			this.crossedStart = false;
		}
		return this.position;
	}

	// did player pass start this turn?
	public final boolean hasPassedStart()
	{
		if (Game.checkChecksumB())
		{
			return false;
		}
		// crossedStart alone is not enough: the last move must also have wrapped, and the player
		// must not be in jail. Returns false when Game.checkChecksumB() is true.
		if (!this.crossedStart)
		{
			return false;
		}
		if (this.previousPosition <= this.position)
		{
			return false;
		}
		if (this.isInJail())
		{
			return false;
		}
		return true;
	}

	// calculate tile value for the given player
	public final int calcTileValue(final int tile, final int playerId)
	{
		if (Game.checkChecksumB())
		{
			return 0;
		}
		// The value starts from the price raised by the group bonus percent from aiParam, then
		// further percent bonuses depend on who holds the rest of the group.
		final int baseCost = Board.price(tile);
		int bonusPercent = 0;

		final int group = Board.groupOf(tile);
		int ownedCount = Board.ownedInGroup(group, playerId);
		final int ownerCount = Board.ownersInGroup(group);
		final int groupSize = Board.groupSize(group);

		// Example: price 2000 and group bonus 10 give 2200.
		int value = baseCost + (baseCost * Board.groupBonus(group, this.activeLevel) / 100);

		// A mortgaged tile adds the aiParam 17 percent.
		if (Board.isMortgaged(tile))
		{
			bonusPercent += Board.aiParam(17, this.activeLevel);
		}

		// This branch applies when the evaluating seat already holds another tile of the group;
		// ownedCount is reduced so it counts only the other tiles. If those leave at most this
		// tile missing, aiParam 12 applies; otherwise it is per tile. In a group of 3, holding 2
		// others gives aiParam 12, and holding 1 other gives 1 times aiParam 13.
		if ((ownedCount > 0 && Board.ownerOf(tile) != playerId) || ownedCount > 1)
		{
			if (Board.ownerOf(tile) == playerId)
			{
				ownedCount--;
			}

			if (ownedCount >= groupSize - 1)
			{
				bonusPercent += Board.aiParam(12, this.activeLevel);
			}
			else
			{
				bonusPercent += (ownedCount) * Board.aiParam(13, this.activeLevel);
			}
		}
		else if ((ownerCount == 1 && Board.ownerOf(tile) != playerId) || (ownerCount == 2 && Board.ownerOf(tile) == playerId))
		{
            // Reached when the seat holds none of the other tiles: a rival one tile or fewer from
            // the whole group adds aiParam 16 if that rival's cash exceeds twice the group's house
            // cost, else aiParam 15; otherwise aiParam 14 applies.
            final int bestEnemyId = Board.topRivalInGroup(group, playerId);
			int rivalMissing = 0;
			int enemyCash = 0;
			int enemyInvest = 0;
			if (bestEnemyId >= 0)
			{
				rivalMissing = Board.missingInGroup(group, bestEnemyId);
				enemyCash = Board.getPlayer(bestEnemyId).cash;
				// The multiplication binds before the shift, so house price 1000 in a group of 3
				// gives (1000 * 3) << 1 = 6000.
				enemyInvest = Board.housePrice(tile) * groupSize<<1;
			}
			if (bestEnemyId >= 0 && rivalMissing <= 1)
			{
				if (enemyCash > enemyInvest)
				{
					bonusPercent += Board.aiParam(16, this.activeLevel);
				}
				else
				{
					bonusPercent += Board.aiParam(15, this.activeLevel);
				}
			}
			else
			{
				bonusPercent += Board.aiParam(14, this.activeLevel);
			}
		}
		else if (ownerCount > 1)
		{
			// Fallback for groups split among several owners that match neither branch above.
			bonusPercent += Board.aiParam(11, this.activeLevel);
		}

		// The percentages add up and apply to the value after the group bonus, so 2200 with a
		// total of 25 percent gives 2750.
		value = value + (value * bonusPercent / 100);

		return value;
	}

	/**
	 * A value of 0 means "compute it now". With enforceMinimum set, the result never goes below
	 * Board.minTradeValue.
	 */
	public final int valueWithBonus(final int tile, int value, final boolean enforceMinimum)
	{
		if (value == 0)
		{
			value = this.calcTileValue(tile, this.playerId);
		}

		// Scales by the aiParam 19 percent, so 2750 at 90 gives 2475 before the minimum is
		// applied.
		value = value * Board.aiParam(19, this.activeLevel) /100;

		if (enforceMinimum)
		{
			final int safeValue = Board.minTradeValue(tile);
			if (value < safeValue)
			{
				value = safeValue;
			}
		}
		return value;
	}

	public final boolean leftJailByDoubles()
	{
		if (this.jailStatus == -2)
		{
			return true;
		}
		return false;
	}
	
	public final boolean isInJail()
	{
		if (this.jailStatus >= 0)
		{
			return true;
		}
		return false;
	}
	
	public final boolean hasAnyJailCard()
	{
		if (!this.jailCardsHeld[0] && !this.jailCardsHeld[1])
		{
			return false;
		}
		return true;
	}

	public final boolean holdsJailCard(final int cardIndex)
	{
		// cardIndex must be 0 or 1.
		return this.jailCardsHeld[cardIndex];
	}
	
	public final boolean isJailExpired()
	{
		if (this.jailStatus >= 3)
		{
			return true;
		}
		return false;
	}
	
	public final void markTurnReady()
	{
		this.turnReady = true;
	}
	
	public final void clearJail()
	{
		this.jailStatus = -1;
	}
	
	public final void sendToJail()
	{
		this.jailStatus = 0; // in jail
		// crossedStart and previousPosition are set before the jump to tile 10, so the jump itself
		// never counts as passing start; turnReady closes the turn.
		this.crossedStart = false;
		this.previousPosition = this.position;
        this.position = 10;
		this.turnReady = true;
	}
	
	public final void markLeftJailByDoubles()
	{
		this.jailStatus = -2; // left jail by doubles
	}
	
	public final boolean payBail(final boolean force)
	{
		// With force set, the 500 is paid without the canAfford check; decideAction checks
		// isInDebt afterwards.
		if (force || this.canAfford(500))
		{
			Board.transfer(this.playerId, -1, 500, false);
			this.clearJail();
			return true;
		}
		return false;
	}

	public final boolean useJailCard()
	{
		if (this.hasAnyJailCard())
		{
			this.clearJail();
			// When both cards are held, slot 1 is used first.
			int cardIndex=(this.jailCardsHeld[1])?1:0;
			this.jailCardsHeld[cardIndex] = false;
			Board.returnJailCard(cardIndex, true);
			return true;
		}
		return false;
	}
	
	public final void setJailCardHeld(final int cardIndex, final boolean held)
	{
		this.jailCardsHeld[cardIndex] = held;
	}
	
	public final void incrementJail()
	{
		this.jailStatus++;
	}
	
	public final boolean canAffordTile(int tile)
	{
		// -1 stands for the current position; payRent, purchaseTile and decideBuy accept it the
		// same way.
		if (tile == -1)
		{
			tile = this.position;
		}
		return this.canAfford(Board.price(tile));
	}
	
	public final boolean payRent(int tile)
	{
		if (tile == -1)
		{
			tile = this.position;
		}
		int owner = Board.ownerOf(tile);
		int value = Board.rent(tile);
		// Rent goes to the owner whether or not it is affordable, and the method returns true in
		// every case.
		Board.transfer(this.playerId, owner, value, false);
		return true;
	}
	
	public final void purchaseTile(int tile)
	{
		if (tile == -1)
		{
			tile = this.position;
		}
		int cost = Board.price(tile);
		// An unaffordable purchase returns without calling Board.finishPurchase, so nothing is
		// recorded for the offer.
		if (!this.canAfford(cost))
		{
			return;
		}
		Board.transfer(this.playerId, -1, cost, false);
		Board.setPaidPrice(tile, cost);
		Board.finishPurchase(this.playerId, tile, true);
	}
	
	public final boolean ownsTile(int tile)
	{
		if (Board.ownerOf(tile) == this.playerId)
		{
			return true;
		}
		return false;
	}
	
	public final boolean mortgageTile(int tile)
	{
		// Only an owned, unmortgaged tile with no houses qualifies; the player gets the mortgage
		// value from the bank before the tile is flagged.
		if (this.ownsTile(tile) && !Board.isMortgaged(tile) && Board.houseCount(tile) == 0)
		{
			int amount = Board.mortgageValue(tile);
			
			Board.transfer(-1, this.playerId, amount, false);
			Board.sellGroupBuildings(Board.groupOf(tile));
			Board.setMortgaged(tile, true);
			return true;
		}
		return false;
	}

	public final boolean unmortgageTile(int tile)
	{
		if (Game.checkChecksumA())
		{
			return false;
		}
		// Cost is the mortgage value plus a tenth, rounded down: 1000 costs 1100 and 1005 costs
		// 1105. Returns false when Game.checkChecksumA() is true.
		int cost = Board.mortgageValue(tile) + (Board.mortgageValue(tile) / 10);
		if (this.ownsTile(tile) && Board.isMortgaged(tile) && this.canAfford(cost))
		{
			Board.transfer(this.playerId, -1, cost, false);
			Board.setMortgaged(tile, false);
			return true;
		}
    return false;
	}
	
	public final void handleOffer(final boolean accept)
	{
		if (Game.checkChecksumA())
		{
			return;
		}
		// Acts on the current position; declining passes false to Board.finishPurchase.
		int tile = this.position;
		if (accept)
		{
			this.purchaseTile(tile);
		} 
		else
		{
			Board.finishPurchase(this.playerId, tile, false);
		}
	}
	
	public final void setHuman(final boolean human)
	{
		this.isHuman = human;
		// Making a seat human pins its level to 2; switching back to computer keeps that level
		// until setAiLevel is called.
		if (this.isHuman)
		{
			this.setAiLevel(2);
		}
	}
	
	public final void setAiLevel(final int level)
	{
		// The level is left unchanged when Game.checkChecksumB() is true.
		if (Game.checkChecksumB())
		{
			return;
		}
		this.aiLevel = level;
		this.activeLevel = level;
	}
	
	public final int judgeTrade()
	{
		if (Game.checkChecksumB())
		{
			return 0;
		}
		// Results: 8 accept, 9 reject, 10 a counter-offer was set up and accepted in this player's
		// own view.
		int choice = 9;
		boolean invalid = false;
		int side = 0;
		int oppSide = 1;
		// Returns 9 without touching the trade when this player is on neither side.
		if (Board.sidePlayerId(0) == this.playerId)
		{
			oppSide = 1;
			side = 0;
		}
		else
		{
			if (Board.sidePlayerId(1) == this.playerId)
			{
				oppSide = 0;
				side = 1;
			}
			else
			{
				return 9;
			}
		}
		
		// Giving away any tile from a group this player fully owns makes the trade invalid.
		for (int tile = 0; tile < 40; tile++)
		{
			if (Board.isInTrade(tile) && Board.ownerOf(tile) == this.playerId)
			{
				if (Board.ownsGroup(Board.groupOf(tile), this.playerId))
				{
					invalid = true;
				}
			}
		}

		// Against a human, the cash this player would pay must leave calcReserve() untouched.
		// Positive tradeCash is paid by side 0 and negative by side 1, so with reserve 1500 and
		// tradeCash 800 side 0 needs 2300.
		if (Board.getSidePlayer(oppSide).isHuman)
		{
			int reserve = this.calcReserve();
			if (side == 0 && Board.tradeCash() > 0)
			{
				if (!this.canAfford(reserve + Board.tradeCash()))
				{
					invalid = true;
				}
			}
			else
			{
				if (side == 1 && Board.tradeCash() < 0)
				{
					if (!this.canAfford(reserve - Board.tradeCash()))
					{
						invalid = true;
					}
				}
			}
		}

		// With aiParam 26 set, the trade is rejected when the opponent offers no tiles and already
		// owns at least twice as many tiles, for example 8 against 4.
		if (Board.aiParam(26, this.activeLevel)!=0)
		{
			final int ownTileCount = Board.tilesOwnedBy(this.playerId);
			final int otherTileCount = Board.tilesOwnedBy(Board.sidePlayerId(oppSide));
			if (Board.offeredTileCount(oppSide) <= 0 && otherTileCount >= ownTileCount<<1)
			{
				invalid = true;
			}
		}

		// Accept when the opponent gives at least ownStakeValue and either this side gives less,
		// or the gap is under the limit. Own 5000, opponent 4800, stake 4500 and aiParam 1 at 1000
		// give a limit of min(2500, 2400, 1000) = 1000, and a gap of 200 is accepted.
		final int bias = this.computeSideDiff();
		final int limit = Math.min(Math.min(this.sideValues[0]>>1, this.sideValues[1]>>1), Board.aiParam(1, this.activeLevel));

		if (!invalid && this.sideValues[oppSide] >= this.ownStakeValue && (this.sideValues[side] < this.sideValues[oppSide] || Math.abs(bias) < limit))
		{
			choice = 8;
		}
		else
		{
			choice = 9;
		}

		// counterOfferTried limits the counter-offer to one attempt per trade. Without it, the
		// recursive call below could recurse without end.
		if (choice == 9 && !this.counterOfferTried && !invalid)
		{
			// The counter-offer is built on a backup: cash is zeroed, then either cash alone is
			// added or a wanted tile from the opponent is asked for first. If the result is not
			// useful or not accepted, restoreTrade puts the original back.
			Board.backupTrade();
			this.counterOfferTried = true;
			Board.setTradeCash(0);
			
			this.computeSideDiff();

			boolean counterUseful = true;
			if (this.sideValues[side] < this.sideValues[oppSide])
			{
				this.balanceTradeCash(true);
			}
			else
			{
				int wantedTile = this.findTile(1, Board.sidePlayerId(oppSide));
				if (wantedTile == 0)
				{
					wantedTile = this.findTile(2, Board.sidePlayerId(oppSide));
				}
				if (wantedTile != 0 && !this.offersTileInGroup(Board.groupOf(wantedTile)))
				{
					Board.setInTrade(wantedTile, true);
				}
				this.balanceTradeCash(true);
			}
			// A counter where this side gives nothing, or less than a quarter of the opponent's
			// side, is not useful: against 8000, anything under 2000 is dropped.
			computeSideDiff();
			if (this.sideValues[this.sideIndex] == 0 || this.sideValues[this.sideIndex] < this.sideValues[oppSide]>>2)
			{
				counterUseful = false;
			}

			if (counterUseful && this.judgeTrade() == 8)
			{
				choice = 10;
			}
			else
			{
				choice = 9;
				Board.restoreTrade();
			}
		}

		// The side is marked accepted for both 8 and 10.
		Board.setAccepted(side, (choice != 9));
		return choice;
	}

	public final int chooseBid()
	{
		final int tile = Board.getAuctionTile();

		final int tileValue = this.calcTileValue(tile, this.playerId);

		// The planned bid is value minus an eighth plus Platform.roll of half the value: 2400
		// gives 2400 - 300 + Platform.roll(1200).
		final int discount = -((tileValue>>1)>>2);

		int plannedBid = tileValue + discount + Platform.roll(tileValue>>1);
		int bid = plannedBid;

		// A quarter of the reserve is held back. stretchBid is how far the value may be pushed, at
		// the aiParam 27 percent.
		final int reserveShare = this.calcReserve()>>2;
		final int stretchBid = ((tileValue * Board.aiParam(27, this.activeLevel)) / 100);

		int topRivalCash = 0;
		// Only unfinished rivals still in the auction, that is with a bid other than -1, count
		// toward the richest rival's cash.
		for (int seat = 0; seat < Board.getPlayerCount(); seat++)
		{
			if (seat != this.playerId && !Board.getPlayer(seat).isFinished && Board.bidOf(seat) != -1)
			{
				if (Board.getPlayer(seat).cash > topRivalCash)
				{
					topRivalCash = Board.getPlayer(seat).cash;
				}
			}
		}

		boolean needsCash = false;
		// Three cases. With the reserve share covered the plan stands. With aiParam 32 set and
		// even the plan unaffordable, needsCash marks a cash raise when a rival is richer, or when
		// this tile leaves the group one short and a rival has over half our cash. Otherwise the
		// bid is capped: cash 3000, share 400 and stretch 2000 give max(2600, 2000) = 2600.
		if (this.canAfford(plannedBid + reserveShare))
		{

		}
		else if (Board.aiParam(32, this.activeLevel)!=0 && !this.canAfford(plannedBid))
		{
			final int tileGroup = Board.groupOf(tile);
			if (topRivalCash > this.cash || (Board.missingInGroup(tileGroup, this.playerId) == 1 && topRivalCash > (this.cash>>1)))
			{
				needsCash = true;
			}
		}
		else
		{
			plannedBid = Math.max(this.cash - reserveShare, Math.min(this.cash, stretchBid));
			bid = plannedBid;
		}

		// Without a planned cash raise the bid is capped at cash.
		if (!this.canAfford(bid) && !needsCash)
		{
			bid=this.cash;
		}

		// In bid mode 2 the bid is placed relative to Board.currentBid() rather than at the full
		// planned amount.
		if (Board.bidMode() == 2)
		{
			// If the next step of current + 10 is more than half the bid, the bid rises by a
			// quarter of the gap, capped at current + 500 and at least current + 10. Current 1000
			// and bid 1800 give 1200. Otherwise the bid is halved, so 3000 gives 1500, and with
			// aiParam 28 it is held near the richest rival's cash and above the current bid.
			if (bid > (10 + Board.currentBid()))
			{
				
                if( (10 + Board.currentBid())>(bid>>1))
                {
                	final int bidCap = 500 + Board.currentBid();

                	int steppedBid = Board.currentBid() + ((bid - Board.currentBid())>>2);
                	if (steppedBid > bidCap)
                	{
                		bid = bidCap;
                	}
                	else
                	{
                		bid = steppedBid;
                	}
                	if ((10 + Board.currentBid()) > bid)
                	{
                		bid = (10 + Board.currentBid());
                	}	
                }else{
                	bid = bid>>1;
                	if(Board.aiParam(28, this.activeLevel)!=0){
                		if(bid > topRivalCash)bid=topRivalCash+1;
                		if(Board.currentBid()>bid)bid=Board.currentBid()+1;
                	}	
                }
			}
			else
			{
				if (bid < Board.currentBid())
				{
					bid = -1;
				}
			}

		}

		// A needed cash raise is tried tentatively; if that fails, or cash is still short, the bid
		// drops to cash.
		if (!this.canAfford(bid))
		{
			if (needsCash && this.tryRaiseCash(bid, true) == -1)
			{
				needsCash = false;
			}
			if (!this.canAfford(bid))
			{
				bid = this.cash;
			}
		}

		// In bid mode 1 a bid equal to the highest bid so far is lowered by one, so 2000 becomes
		// 1999.
		if (Board.bidMode() == 1)
		{
			int maxBid = -1;
			for (int i = 0; i < Board.getPlayerCount(); i++)
			{
				if (Board.bidOf(i) > maxBid)
				{
					maxBid = Board.bidOf(i);
				}
			}
			if (bid == maxBid)
			{
				bid--;
			}
		}

		// The bid is placed only if it is positive, beats this seat's earlier bid and, in mode 2,
		// the current bid. It returns 13 when a cash raise was planned and 14 otherwise; in every
		// other case -1 is recorded and 15 returned.
		if (bid > Board.bidOf(this.playerId) && bid > 0 && !(Board.bidMode() == 2 && bid <= Board.currentBid()))
		{
			Board.setBid(this.playerId, bid);
			if (needsCash)
			{
				return 13;
			}
			return 14;
		}
		Board.setBid(this.playerId, -1);
		return 15;
	}

	public final int decideAction()
	{
		int result = -1;
		// A seat in debt first tries to sell toward a target of 0: 6 if tryRaiseCash reports 6,
		// else 7.
		if (this.isInDebt())
		{
			final int outcome = this.tryRaiseCash(0, false);
			if (outcome == 6)
			{
				return 6;
			}
			return 7;
		}

		// Ways out of jail in order: own card (2), buying a card by trade (concludeTrade for a
		// computer holder, 3 passed through for a human), else bail (1), raising cash first when
		// 500 is not affordable.
		if (this.shouldLeaveJail())
		{
			if (this.hasAnyJailCard())
			{
				this.useJailCard();
				result = 2;
			}
			else
			{
				result = this.tryBuyJailCard();
				if (result == 4)
				{
					result = this.concludeTrade();
				}
				else
				{
					if (result == -1)
					{
						// When cash cannot cover bail, the seat tries to raise 500; unless that
						// returns 6, bail is forced anyway and 7 is returned.
						if (!this.canAfford(500))
						{
							final int status = this.tryRaiseCash(500, false);
							if (status == 6)
							{
								return 6;
							}
							this.payBail(true);
							return 7;
						}
						this.payBail(true);
						if (this.isInDebt())
						{
							final int status = this.tryRaiseCash(0, false);
							if (status == 6)
							{
								return 1;
							}
							return 7;
						}
						result = 1;
					}
				}
			}
		}
		else
		{
			// A pending purchase offer is answered first; without turnReady the result is 0, since
			// the roll is still due.
			if (Board.isOfferPending())
			{
				result = this.decideBuy(-1);
			}
			else
			{
				if (!this.turnReady)
				{
					result = 0;
				}
				else
				{
					// A trade attempt comes before building: 4 is settled through concludeTrade, 3
					// is passed on, and only -1 moves on to tryUpgrade, whose 5 is kept and
					// anything else becomes 7.
					final int acquireResult = this.tryAcquire();
					if (acquireResult != -1)
					{
						if (acquireResult == 4)
						{
							result = this.concludeTrade();
						}
						else
						{
							if (acquireResult == 3)
							{
								result = 3;
							}
						}
					}
					else
					{
						if (this.tryUpgrade() == 5)
						{
							result = 5;
						}
						else
						{
							result = 7;
						}
					}
				}
			}
		}

		return result;
	}

	// decide whether to buy the current tile
	public final int decideBuy(int tile)
	{
		// Buying decisions are made only when isHuman is false. Otherwise the result is -1.
		int action = -1;
		if (tile == -1)
		{
			tile = this.position;
		}
		if (!this.isHuman)
		{
			boolean buy = false;

			// If affordable with aiParam 32 and auctions on, the seat buys only when some other
			// active seat can afford half the price. Otherwise it buys when the tile completes its
			// group, or when Platform.roll(100) is at least aiParam 33.
			if (this.canAffordTile(tile))
			{
				if (Board.aiParam(32, this.activeLevel)!=0 && Board.bidMode() != 0)
				{
					for (int i = 0; i < Board.getPlayerCount(); i++)
					{
						if (i != this.playerId && !Board.getPlayer(i).isFinished && Board.getPlayer(i).canAfford(Board.price(tile)>>1))
						{
							buy = true;
						}
					}
				}
				else
				{
					if (Board.missingInGroup(Board.groupOf(tile), this.playerId) == 1 || Board.aiParam(33, this.activeLevel) <= Platform.roll(100))
					{
						buy = true;
					}
				}
			}
			else
			{
				// If unaffordable, aiParam 31 lets the seat try to raise cash for a tile that
				// completes its group.
				if (Board.aiParam(31, this.activeLevel)!=0 && Board.missingInGroup(Board.groupOf(tile), this.playerId) == 1)
				{
					boolean tryRaise = true;
					int amountNeeded = 0;
					// With auctions on, the target is the highest cash among all seats plus one,
					// tried only if an active rival has more cash than this seat; the target never
					// exceeds the price.
					if (Board.aiParam(32, this.activeLevel)!=0 && Board.bidMode() != 0)
					{
						tryRaise = false;
						for (int i = 0; i < Board.getPlayerCount(); i++)
						{
							final int rivalCash = Board.getPlayer(i).cash;
							if (i != this.playerId && !Board.getPlayer(i).isFinished && rivalCash > this.cash)
							{
								tryRaise = true;
							}
							if (rivalCash > amountNeeded)
							{
								amountNeeded = rivalCash;
							}
						}
						amountNeeded += 1;
					}
					else
					{
						amountNeeded = Board.price(tile);
					}

					if (tryRaise)
					{
						if (amountNeeded > Board.price(tile))
						{
							amountNeeded = Board.price(tile);
						}
						// A successful raise returns 6 before handleOffer, so no buy or decline is
						// recorded on this call.
						if (this.tryRaiseCash(amountNeeded, true) != -1)
						{
							return 6;
						}
					}
				}
			}
			// 11 means bought or attempted to buy, 12 declined.
			this.handleOffer(buy);
			action = buy ? 11 : 12;
		}
		return action;
	}

	public final int tryUpgrade()
	{
		int action = -1;
		final int reserve = this.calcReserve();
		// Nothing is built unless cash exceeds the reserve.
		if (this.cash <= reserve)
		{
			return -1;
		}

		// find a complete group to build on
		int buildTile = -1;
		int buildGroup = 0;
		// Groups are tried from priority rank 8 down to 1. The first fully owned group whose first
		// tile is not fully built is picked; with aiParam 0 set, an active rival must also be
		// within reach.
		for (int rank = 8; rank >= 1; rank--)
		{
			int group = Board.groupByPriority(rank, this.activeLevel);
			if (!Board.ownsGroup(group, this.playerId))
			{
				continue;
			}

			final int firstTile = Board.tileInGroup(group, 0);
			if (Board.isFullyBuilt(firstTile))
			{
				continue;
			}

			if (Board.aiParam(0, this.activeLevel)!=0 && !this.isNearEnemy(group))
			{
				continue;
			}

			buildGroup = group;
			buildTile = firstTile;
			break;
		}

		// build houses while the reserve stays covered
		if (buildGroup != 0 && buildTile >= 0)
		{
			// The figure from addHouse(buildTile, false) serves as the cost of the next house, and
			// houses are staged while reserve plus staged cost plus that cost stays affordable; a
			// 0 from staging stops the loop.
			Board.beginChanges(this.playerId); 			
			boolean canBuild = true;
			int housesAdded = 0;

			int neededCash = reserve + Board.addHouse(buildTile, false);
			while (this.canAfford(neededCash) && canBuild)
			{
				if (Board.addHouse(buildTile, true)==0)
				{
					canBuild = false;
				}
				else
				{
					housesAdded++;
				}
				neededCash = reserve + Board.pendingCost() + Board.addHouse(buildTile, false);
			}

			// If the last staged house broke the reserve, one is sold back: reserve 1500, cash
			// 5000 and staged 3800 give 5300 > 5000.
			final int stagedTotal = reserve + Board.pendingCost();
			if (canBuild && housesAdded > 0 && !this.canAfford(stagedTotal))
			{
				Board.sellHouse(buildTile, true); 			
			}

			// Returns 5 only when valid staged changes are committed; otherwise the staging is
			// cancelled.
			if (Board.hasChanges() && Board.changesValid())
			{
				if (Board.commitChanges())
				{
					action = 5;
				}
			}
			else
			{
				Board.cancelChanges();
			}
		}
		else
		{
			// With no buildable group, unmortgaging is tried with twice the reserve, so 1500
			// becomes 3000.
			action = this.tryUnmortgage(reserve<<1);
		}

		return action;
	}

	public final int tryUnmortgage(final int reserve)
	{
		boolean anyStaged = false;
		Board.beginChanges(this.playerId); 		

		// Scans from tile 39 down, staging through addHouse each owned, mortgaged tile that fits
		// the budget, where a nonzero result counts as staged.
		for (int i = 39; i >= 0; i--)
		{
			if (Board.ownerOf(i) != this.playerId || !Board.isMortgaged(i))
			{
				continue;
			}


			// The budget is reserve plus staged cost plus the mortgage value: reserve 3000, staged
			// 1000 and value 1200 need 5200 in cash.
			if (!this.canAfford(reserve + Board.pendingCost() + Board.mortgageValue(i)))
			{
				continue;
			}

			if (Board.aiParam(0, this.activeLevel)!=0 && !this.isNearEnemyAt(i))
			{
				continue;
			}

			if (Board.addHouse(i, true)!=0)
			{
				anyStaged = true;
			}
		}

		// Returns 5 only after a commit; with nothing staged the changes are cancelled.
		if (anyStaged)
		{
			if (Board.commitChanges())
			{
				return 5;
			}
		}
		else
		{
			Board.cancelChanges();
		}

		return -1;
	}

	public final int tryAcquire()
	{
		// Trades are attempted only after more than aiParam 2 turns since the last attempt.
		if (this.turnsSinceTradeAttempt <= Board.aiParam(2, this.activeLevel))
		{
			return -1;
		}

		int result = -1;

		int targetTile;

		// The target is a tile completing one of our groups; failing that, and after more than
		// aiParam 4 turns, one leaving a group two short.
		if ((targetTile = this.findTile(1, -2)) == 0)
		{
			int fallbackTile = this.turnsSinceTradeAttempt > Board.aiParam(4, this.activeLevel)?this.findTile(2, -2):0;
			if(fallbackTile==0)
				return -1;
			else
				targetTile=fallbackTile;
		}

		final int targetSeat = Board.ownerOf(targetTile);
		final int targetGroup = Board.groupOf(targetTile);
		// The counter restarts here even if no trade follows, so a failed attempt also waits
		// aiParam 2 turns.
		this.turnsSinceTradeAttempt = 0;

		int targetValue = this.calcTileValue(targetTile, this.playerId);
		// value range for the own tiles offered in return
		int minOffer = targetValue>>1;
		// Example: target value 3000 gives an offer range of 1500 to 4500, and restriction is 3000
		// times the aiParam 21 percent.
		int maxOffer = targetValue + (targetValue>>1);
		final int restriction =  (targetValue * Board.aiParam(21, this.activeLevel)) / 100;

		Board.openTrade(targetSeat, this.playerId);

		// ask for the target tile
		Board.setInTrade(targetTile, true);

		boolean deal = false;
		int offeredValue = 0;

		// add own tiles to the offer
		int pass = 0;
		// Own tiles outside the target group and outside fully owned groups are added while the
		// running total stays in range. After the first one, further tiles must keep the total
		// below restriction. A second pass with no minimum runs only if the first added nothing.
		while (!deal && pass < 2)
		{
			pass++;
			for (int i = 0; i < 40; i++)
			{
				int group = Board.groupOf(i);
				if (Board.ownerOf(i) != this.playerId || group == targetGroup)
				{
					continue;
				}

				if (Board.ownsGroup(group, this.playerId))
				{
					continue;
				}

				int combinedValue = offeredValue + this.calcTileValue(i, this.playerId);
				if (combinedValue < minOffer || combinedValue > maxOffer || (deal && combinedValue >= restriction))
				{
					continue;
				}

				deal = true;
				Board.setInTrade(i, true);
				offeredValue = combinedValue;
			}
			minOffer = 0;
		}

		// Cash is added to even out the offer, then the proposal is checked from this player's own
		// view.
		this.balanceTradeCash(false);
		// A proposal where this side gives nothing is dropped, as is one where it gives under a
		// quarter of the other side.
		if (this.judgeTrade() == 8 && this.sideValues[this.sideIndex] > 0)
		{
			final int other = (this.sideIndex == 0) ? 1 : 0;
			
			if (this.sideValues[this.sideIndex] < (this.sideValues[other]>>2))
			{
				Board.cancelTrade(); 			
				return result;
			}
			this.turnsSinceTradeAttempt = 0;
			this.lastTradeGroup = targetGroup;
			this.lastTradeTile = targetTile;
			this.targetPlayerId = targetSeat;
			// 3 is returned for a human target and 4 for a computer one; decideAction passes 4 on
			// to concludeTrade.
			if (Board.getPlayer(targetSeat).isHuman)
			{
				result = 3;
			}
			else
			{
				result = 4;
			}
		}
		else
		{
			Board.cancelTrade(); 		
		}

		return result;
	}

	/**
	 * Returns 0 when nothing qualifies. It picks a tile owned by someone else in a group that this
	 * player partly holds and that is missing exactly targetCount tiles. ownerSeat -2 matches any
	 * owner, and any other value matches only that seat.
	 */
	public final int findTile(final int targetCount, final int ownerSeat)
	{
		if (Game.checkChecksumA())
		{
			return 0;
		}

		int tile = 0;
		// check all neighborhoods in priority order
		for (int rank = 8; rank >= 1; rank--)
		{
			int group = Board.groupByPriority(rank, this.activeLevel);
			// Only groups missing exactly targetCount tiles in which this player already holds at
			// least one are searched, in priority order.
			if (Board.missingInGroup(group, this.playerId) != targetCount || Board.ownedInGroup(group, this.playerId) <= 0)
			{
				continue;
			}

			int candidate = 0;
			int len = Board.groupSize(group);
			for (int i = 0; i < len; i++)
			{
				// Starting from 0, nextInGroup walks the group's tiles in turn.
				candidate = Board.nextInGroup(group, candidate);
				final int owner = Board.ownerOf(candidate);
				// If any own tile in the group rates below aiParam 25, the whole group is dropped
				// and the search moves on.
				if (owner == this.playerId && Board.tileRating(candidate) < Board.aiParam(25, this.activeLevel))
				{
					tile = 0;
					break;
				}

				if (tile == 0 && owner != this.playerId && owner > -1 && (ownerSeat == -2 || ownerSeat == owner) && Board.tileRating(candidate) >= Board.aiParam(25, this.activeLevel))
				{
					// Tiles already in the open trade are skipped.
					if (!(Board.tradeOpen() && Board.isInTrade(candidate)))
					{
						// skip the last target until enough turns have passed
						
						if (candidate != this.lastTradeTile || this.turnsSinceTradeAttempt > Board.aiParam(3, this.activeLevel))
						{
							tile = candidate;
						}
					}
				}
			}

			if (tile != 0)
			{
				break;
			}
		}
		// 0 doubles as the not-found result, so tile 0 is never reported.
		return tile;
	}

	// is an active opponent within reach of this group?
	public final boolean isNearEnemy(final int group)
	{
		
		// local storage for neighborhood tiles
		int len = Board.groupSize(group);
		int tile = 0;
		// check neighborhood tiles
		for (int i = 0; i < len; i++)
		{
			// groupTiles is filled in nextInGroup order, and the window uses its first and last
			// entries.
			tile = Board.nextInGroup(group, tile);
			this.groupTiles[i] = tile;
		}
		// check all players
		for (int i = 0; i < Board.getPlayerCount(); i++)
		{
			Player rival = Board.getPlayer(i);
			if (i == this.playerId || rival.isFinished)
			{
				continue;
			}

			// A rival counts as near when it stands from 9 tiles before the first group tile to 5
			// before the last. Tiles 1 and 3 give -8 to -2, shifted to 32 to 38. Tiles 6 to 9 give
			// -3 to 4, so positions 37 to 39 or 0 to 4 count.
			int windowStart = this.groupTiles[0] - 9;
			int windowEnd = this.groupTiles[len - 1] - 5;
			// handle wrap-around cases
			if (windowEnd < 0)
			{
				windowStart += 40;
				windowEnd += 40;
			}
			if (windowStart < 0)
			{
				windowStart += 40;
				if (rival.position >= windowStart || rival.position <= windowEnd)
				{
					return true;
				}
			}
			else
			{
				if (rival.position >= windowStart && rival.position <= windowEnd)
				{
					return true;
				}
			}
		}
		return false;
	}

	// is an active opponent within reach of this tile?
	public final boolean isNearEnemyAt(final int tile)
	{
		Player rival;
		
		// check all players
		for (int j = 0; j < Board.getPlayerCount(); j++)
		{
			rival = Board.getPlayer(j);
			if (j == this.playerId || rival.isFinished)
			{
				continue;
			}


			// Same window for one tile: tile 5 gives -4 to 0, so positions 36 to 39 or 0 count.
			int windowStart = tile - 9;
			int windowEnd = tile - 5;
			// wrap-around cases
			if (windowEnd < 0)
			{
				windowStart += 40;
				windowEnd += 40;
			}
			if (windowStart < 0)
			{
				windowStart += 40;
				if (rival.position >= windowStart || rival.position <= windowEnd)
				{
					return true;
				}
			}
			else
			{
				if (rival.position >= windowStart && rival.position <= windowEnd)
				{
					return true;
				}
			}
		}
		return false;
	}

	public final int calcReserve()
	{
		// Largest of the average landing cost scaled by the aiParam 29 percent, the expected cost
		// of the next roll, and the aiParam 30 floor: 400 at 150, 350 and 500 give 600.
		return Math.max(Math.max((this.averageLandingCost() * Board.aiParam(29, this.activeLevel))/100, this.expectedRollCost()), Board.aiParam(30, this.activeLevel));
	}
	
	public final int averageLandingCost()
	{
		int total = 0;
		for (int i = 0; i < 40; i++)
		{
			// Every tile owned by another seat adds its rent at its current house count.
			if (Board.ownerOf(i) != this.playerId && Board.ownerOf(i) > -1)
			{
				int group = Board.groupOf(i);
				if (group == 11)
				{
					// Group 11 rent is multiplied by 7 here. In expectedRollCost it is multiplied by
					// the dice sum instead.
					total += Board.rentFor(i, Board.houseCount(i)) * 7;
				}
				else
				{
					total += Board.rentFor(i, Board.houseCount(i));
				}
			}
		}

		total += this.defaultIncomeTax();
		total += Board.luxuryTax();
		// When the pot rule is not -1, the pot is treated as income and subtracted.
		total -= (Board.potRule() != -1) ? Board.potAmount() : 0;

		// The sum is averaged over 40 tiles, less a sixth of the expected salary, so a sum of
		// 12000 gives 300 minus salary / 6.
		return 0 + total / 40 - (Board.expectedSalary() / 6);
	}

	public final int expectedRollCost()
	{
		int expectedCost = 0;
		int group = 0;
		int landingTile = 0;
		int i = 0;
		int weightStep = 1;
		int weight = 1;
		int landing = 0; 

		// Looks at the landing tile for each sum from 2 to 12. The weight is the number of
		// ways two dice make the sum, 1,2,3,4,5,6,5,4,3,2,1, and the total is divided by 36.
		for (i = 2; i <= 12; i++)
		{
			// Each sum lands this many tiles ahead, wrapping past 39.
			landing = this.position + i;

			if (landing >= 40)
			{
				landing -= 40;
			}

			landingTile = landing;
			// Tiles with a group above 0 cost rent when owned by another seat; the others are
			// checked against tiles 4, 38, 20 and 0 for income tax, luxury tax, pot and start
			// bonus.
			if (Board.groupOf(landingTile) > 0)
			{
				if (Board.ownerOf(landingTile) != this.playerId && Board.ownerOf(landingTile) > -1)
				{
					group = Board.groupOf(landingTile);
					if (group == 11)
					{
						// Group 11 rent is multiplied by the dice sum as well as the weight.
						expectedCost += Board.rentFor(landingTile, Board.houseCount(landingTile)) * i * weight;
					}
					else
					{
						expectedCost += Board.rentFor(landingTile, Board.houseCount(landingTile)) * weight;
					}
				}
			}
			else
			{
				if (landingTile == 4)
				{
					expectedCost += this.defaultIncomeTax() * weight;
				}
				else
				{
					if (landingTile == 38)
					{
						expectedCost += Board.luxuryTax() * weight;
					}
					else
					{
						if (landingTile == 20)
						{
							expectedCost += Board.potAmount() * weight;
						}
						else
						{
							if (landingTile == 0)
							{
								expectedCost -= Board.getLandOnStartBonus() * weight;
							}
						}
					}
				}
			}

			// A landing that wraps, other than onto tile 0 itself, subtracts the expected salary.
			if (this.position > landingTile && landingTile != 0)
			{
				expectedCost -= Board.expectedSalary() * weight;
			}

			// The weight climbs by one up to sum 6, then the step turns negative: sum 6 uses 5,
			// sum 7 uses 6, sum 8 uses 5, down to 1 at 12.
			weight += weightStep;
			if (i == 6)
			{
				weightStep *= -1;
			}
		}

		// Integer division by 36 drops fractions, and the result can be negative when salary and
		// bonuses outweigh the costs.
		return expectedCost / 36;
	}

	/**
	 * Sells in the order listed by Board.sellStep until cash minus the staged cost reaches the
	 * target. It returns 6 once changes are committed and -1 otherwise. With tentative set,
	 * house-selling steps 6 to 9 are skipped and nothing is committed when the target is missed.
	 */
	public final int tryRaiseCash(final int target, final boolean tentative)
	{
		if (Game.checkChecksumA())
		{
			return 0;
		}

		boolean committed = false;
		if (this.isHuman)
		{
			// A human seat keeps level 2 in activeLevel after this call.
			activeLevel = 2;
		}

		int worth = this.projectedWorth();

		// Returns -1 at once when cash already meets the target, or when even projectedWorth
		// cannot reach it: cash 200, worth 1500 and target 2000 give -1.
		if (this.cash >= target || worth < target)
		{
			return -1;
		}

		// Entry 0 of the sell table is the step count; entries 1 to that count are the step codes
		// used in this switch.
		final int stepCount = Board.sellStep(0, this.activeLevel);

		Board.beginChanges(this.playerId); 			
		for (int i = 1; i <= stepCount; i++)
		{
			final int step = Board.sellStep(i, this.activeLevel);
			switch (step)
			{
			// Step 1 sells in groups where only one tile is owned; sellAssets commits by itself as
			// soon as the target is met.
			case 1:
				for (int j = 1; j <= 8; j++)
				{
					final int group = Board.groupByPriority(j, this.activeLevel);
					if (Board.ownedInGroup(group, this.playerId) == 1)
					{
						if (this.sellAssets(group, target))
						{
							return 6;
						}
					}
				}
				break;
			// Steps 2 and 4 cover group 11, first with exactly one tile owned and then with any;
			// step 3 covers group 10.
			case 2:
				if (Board.ownedInGroup(11, this.playerId) == 1)
				{
					if (this.sellAssets(11, target))
					{
						return 6;
					}
				}
				break;
			case 3:
				if (Board.ownedInGroup(10, this.playerId) >= 1)
				{
					if (this.sellAssets(10, target))
					{
						return 6;
					}
				}
				break;
			case 4:
				if (Board.ownedInGroup(11, this.playerId) >= 1)
				{
					if (this.sellAssets(11, target))
					{
						return 6;
					}
				}
				break;
			// Step 5 sells in groups that are owned only in part.
			case 5:
				for (int j = 1; j <= 8; j++)
				{
					final int group = Board.groupByPriority(j, this.activeLevel);
					if (Board.ownedInGroup(group, this.playerId) >= 1 && !Board.ownsGroup(group, this.playerId))
					{
						if (this.sellAssets(group, target))
						{
							return 6;
						}
					}
				}
				break;
			// Step 6 sells in groups with no houses; like steps 7 to 9 it is skipped for a
			// tentative raise.
			case 6:
				if (tentative)
				{
					break;
				}
				for (int j = 1; j <= 8; j++)
				{
					final int group = Board.groupByPriority(j, this.activeLevel);
					if (Board.ownedInGroup(group, this.playerId) >= 1 && Board.housesInGroup(group) == 0)
					{
						if (this.sellAssets(group, target))
						{
							return 6;
						}
					}
				}
				break;
			// Steps 7 and 8 work on fully owned groups, selling from the most built tile each
			// time; step 8 touches only groups with houses and stops at build level 0.
			case 7:
			case 8:
				if (tentative)
				{
					break;
				}
				boolean housesOnly = false;
				if (step == 8)
				{
					housesOnly = true;
				}
				for (int j = 1; j <= 8; j++)
				{
					final int group = Board.groupByPriority(j, this.activeLevel);
					if (!Board.ownsGroup(group, this.playerId))
					{
						continue;
					}

					if (Board.housesInGroup(group) <= 0 && housesOnly)
					{
						continue;
					}

					boolean keepSelling = true;
					while (keepSelling)
					{
						final int tile = Board.mostBuiltTile(group);

						if (Board.ownerOf(tile) != this.playerId)
						{
							keepSelling = false;
						}
						else
						{

							if (Board.getBuildLevel(tile) <= 0 && housesOnly)
							{
								keepSelling = false;
							}
							else
							{
								if (Board.sellHouse(tile, true) != 0)
								{
									keepSelling = true;

									// In step 8, a sale that takes an unmortgaged tile to build
									// level -1 with a negative houseChange is undone with
									// addHouse, and selling in that group stops.
									if (housesOnly && Board.getBuildLevel(tile) == -1 && !Board.isMortgaged(tile))
									{
										if (Board.houseChange(tile) < 0)
										{
											Board.addHouse(tile, true);
											keepSelling = false;
										}
									}

									// Commits and returns 6 as soon as cash minus the staged cost
									// reaches the target.
									if (this.cash - Board.pendingCost() >= target)
									{
										Board.commitChanges();
										return 6;
									}
								}
								else
								{
									keepSelling = false;
								}
							}
						}
					}
				}
				break;
			// Step 9 goes tile by tile: for an own tile with buildings, the group's buildings are
			// sold first, then the tile's own level is sold, checking the target after each.
			case 9:
				if (tentative)
				{
					break;
				}

				for (int j = 0; j < 40; j++)
				{
					if (Board.ownerOf(j) != this.playerId)
					{
						continue;
					}

					if (Board.getBuildLevel(j) <= -1)
					{
						continue;
					}


					if (Board.getBuildLevel(j) > 0)
					{
						Board.sellGroupBuildings(Board.groupOf(j));
						if (this.cash - Board.pendingCost() >= target)
						{
							Board.commitChanges();
							return 6;
						}
					}

					Board.sellHouse(j, true);
					if (this.cash - Board.pendingCost() >= target)
					{
						Board.commitChanges();
						return 6;
					}
				}
				break;
			default:
				break;
			}
		}

		// A tentative raise that falls short is cancelled and returns -1. Every other ending
		// commits and returns 6, including a non-tentative raise that did not reach the target.
		if (tentative && this.cash - Board.pendingCost() < target)
		{
			committed = false;
			Board.cancelChanges();
		}
		else
		{
			committed = true;
			Board.commitChanges();
		}

		return committed ? 6 : -1;
	}
	
	public final boolean sellAssets(final int group, final int target)
	{
		int len = Board.groupSize(group);
		int tile = 0;
		int i=0;
		// Each own tile in the group gets one sellHouse; changes are committed only when the
		// target is reached, otherwise they stay staged for the caller.
		while (i < len)
		{
			tile = Board.nextInGroup(group, tile);
			if (Board.ownerOf(tile) == this.playerId)
			{
				Board.sellHouse(tile, true);
				if (this.cash - Board.pendingCost() >= target)
				{
					Board.commitChanges();
					return true;
				}
			}
			i++;
		}
		return false;
	}
	
	public final int concludeTrade()
	{
		if (Game.checkChecksumA())
		{
			return 0;
		}
		// The target answers first. On 8 the trade is carried out and 4 returned. On 10 this
		// player judges the counter and carries it out if it accepts. Every other result cancels
		// and returns -1, or 0 when Game.checkChecksumA() is true.
		int answer = Board.getPlayer(this.targetPlayerId).judgeTrade();
		if (answer == 8)
		{
			Board.executeTrade();
			return 4;
		}
		else if (answer == 10)
		{
			answer = this.judgeTrade();
			if (answer == 8)
			{
				Board.executeTrade();
				return 4;
			}
			else
			{
				Board.cancelTrade();
			}
		}
		else
		{
			Board.cancelTrade();
		}
		return -1;
	}
	
	public final void setTargetSide(final int id)
	{
		// A new trade side means a fresh counter-offer allowance.
		this.counterOfferTried = false;
		this.sideIndex = id;
	}
	
	/**
	 * Fills sideValues with what each side puts into the trade, measured with this player's tile
	 * values, and ownStakeValue with this side's adjusted stake. Returns opponent value minus own
	 * value, or 9 if this player is not a side.
	 */
	public final int computeSideDiff()
	{
		int ownSide = 0;
		int otherSide = 1;
		int tradedTiles = 0;
		int otherTiles = 0;
		if (Board.sidePlayerId(0) == this.playerId)
		{
			otherSide = 1;
			ownSide = 0;
		}
		else
		{
			if (Board.sidePlayerId(1) == this.playerId)
			{
				otherSide = 0;
				ownSide = 1;
			}
			else
			{
				return 9;
			}
		}

		// sideIndex is set here on every call, so later readers of sideValues use this side.
		this.sideIndex = ownSide;
		this.ownStakeValue = 0;

		for (int k = 0; k < 2; k++)
		{
			this.sideValues[k] = 0;
			final int sideSeat = Board.sidePlayerId(k);
			for (int i = 0; i < 40; i++)
			{
				if (!Board.isInTrade(i))
				{
					continue;
				}

				// Every traded tile is valued with this player's own calcTileValue, so both sides
				// are measured in this player's terms.
				final int tileValue = this.calcTileValue(i, this.playerId);
				if (Board.ownerOf(i) != sideSeat)
				{
					continue;
				}

				this.sideValues[k] += tileValue;
				tradedTiles++;
				if (sideSeat == this.playerId)
				{
					// Own tiles add to the stake at their valueWithBonus, with the minimum trade
					// value enforced.
					this.ownStakeValue += this.valueWithBonus(i, tileValue, true);
				}
				else
				{
					otherTiles++;
				}
			}
		}

		// An offered jail card adds 250 to the side holding it, or 500 when that is this player's
		// side and this player is in jail.
		for (int i = 0; i < 2; i++)
		{

			for (int k = 0; k < 2; k++)
			{
				if (!Board.isJailCardOffered(k) || !Board.getSidePlayer(i).holdsJailCard(k))
				{
					continue;
				}

				int cardValue = 250;
				if (i == ownSide && this.isInJail())
				{
					cardValue = 500;
				}

				this.sideValues[i] += cardValue;
				if (i == ownSide)
				{
					this.ownStakeValue += cardValue;
				}
			}
		}

		// Positive tradeCash is paid by side 0 and negative by side 1; this player's stake adds
		// that cash at the aiParam 18 percent. With -600 on side 1 at 120, side 1 gains 600 and
		// the stake 720.
		if (Board.tradeCash() > 0)
		{
			this.sideValues[0] += Board.tradeCash();
			if (ownSide == 0)
			{
				this.ownStakeValue += (Board.tradeCash() * Board.aiParam(18, this.activeLevel) / 100);
			}
		}
		else
		{
			this.sideValues[1] -= Board.tradeCash();
			if (ownSide == 1)
			{
				this.ownStakeValue -= (Board.tradeCash() * Board.aiParam(18, this.activeLevel) / 100);
			}
		}

		// If the opponent gives no tiles, its side is cut to the aiParam 20 percent. Against a
		// human, when this player has at least aiParam 22 in cash, the percent drops by one per
		// aiParam 23 of excess, down to aiParam 24. With 90, cash 9000, 5000 and 1000, it becomes
		// 86.
		if (otherTiles == 0 && tradedTiles > 0)
		{
			int discountPercent = Board.aiParam(20, this.activeLevel);
			if (Board.getSidePlayer(otherSide).isHuman && this.cash >= Board.aiParam(22, this.activeLevel))
			{
				final int excessCash = this.cash - Board.aiParam(22, this.activeLevel);
				discountPercent -= (excessCash / Board.aiParam(23, this.activeLevel));
				if (discountPercent < Board.aiParam(24, this.activeLevel))
				{
					discountPercent = Board.aiParam(24, this.activeLevel);
				}
			}
			this.sideValues[otherSide] = this.sideValues[otherSide] * (discountPercent) / 100;
		}
		else
		{
			// Otherwise, against a human whose cash is over half its side, only the cash part is
			// discounted: 4000 including 3000 in cash at 86 percent becomes 1000 + 2580 = 3580.
			if (Board.getSidePlayer(otherSide).isHuman && this.cash >= Board.aiParam(22, this.activeLevel))
			{
				int cashOffered = 0;
				if (otherSide == 0)
				{
					cashOffered = Board.tradeCash();
				}
				else
				{
					cashOffered = -Board.tradeCash();
				}
				if (cashOffered > this.sideValues[otherSide]>>1 && cashOffered > 0)
				{
					int discountPercent = Board.aiParam(20, this.activeLevel);
					if (Board.getSidePlayer(otherSide).isHuman && this.cash >= Board.aiParam(22, this.activeLevel))
					{
						final int excessCash = this.cash - Board.aiParam(22, this.activeLevel);
						discountPercent -= (excessCash / Board.aiParam(23, this.activeLevel));
						if (discountPercent < Board.aiParam(24, this.activeLevel))
						{
							discountPercent = Board.aiParam(24, this.activeLevel);
						}
					}
					this.sideValues[otherSide] -= cashOffered;
					this.sideValues[otherSide] += (cashOffered * discountPercent) / 100;
				}
			}
		}

		return this.sideValues[otherSide] - this.sideValues[ownSide];
	}
	
	public final int getSideValue(final int id)
	{
		if (Game.checkChecksumA())
		{
			return 0;
		}
		// Returns the figures from the latest computeSideDiff, or 0 when Game.checkChecksumA() is
		// true.
		return this.sideValues[id];
	}
	
	public final boolean offersTileInGroup(final int group)
	{
		// True when any tile of the group that this player owns is already in the trade.
		final int len = Board.groupSize(group);
		int tile = 0;
		for (int i = 0; i < len; i++)
		{
			tile = Board.nextInGroup(group, tile);
			if (Board.ownerOf(tile) == this.playerId && Board.isInTrade(tile))
			{
				return true;
			}
		}
		return false;
	}
	
	public final int balanceTradeCash(final boolean commit)
	{
		int amount = 0;
		this.computeSideDiff();
		int ownValue = this.sideValues[this.sideIndex];
		final int opponent = (this.sideIndex == 0) ? 1 : 0;
		// The opponent's side is scaled by the aiParam 21 percent before the two sides are
		// compared.
		int otherValue = this.sideValues[opponent] * Board.aiParam(21, this.activeLevel)/100;
		if (otherValue > ownValue)
		{
			// When the opponent gives more, this player pays half the gap, plus half again when
			// commit is set: a gap of 2000 gives 1000, or 1500 with commit.
			int shortfall = ((otherValue - ownValue)>>1);

			if (commit)
			{
				shortfall += (shortfall>>1);
			}

			// Rounds to the nearest 100: 1249 gives 1200 and 1250 gives 1300.
			amount = ((shortfall + 50) / 100) * 100;


			int required = 0;
			// The payment is raised to what the opponent's aiParam 19 percent requires, rounded up
			// to 100 (1501 becomes 1600). It is then capped by this player's cash above the
			// reserve, rounded down to 100, and negated to mark a payment.
			required = (otherValue * Board.aiParam(19, Board.getSidePlayer(opponent).activeLevel)/100) - ownValue;


			int requiredRounded = ((required + 99) / 100) * 100;

			if (amount < requiredRounded && requiredRounded > 0)
			{
				amount = requiredRounded;

			}

			int excess = 0;
			final int reserve = this.calcReserve();
			if (this.cash - reserve > 0)
			{
				excess = this.cash - reserve;
			}

			excess = (excess / 100) * 100;
			if (excess < amount)
			{
				amount = excess;

			}
			amount = -amount;
		}
		else
		{
			if (otherValue < ownValue)
			{
				// When this side gives more, half the gap is asked for, halved again with commit,
				// raised to the requirement from this player's aiParam 19 percent, and capped at
				// the opponent's cash.
				int surplus = ((ownValue - otherValue)>>1);
				if (commit)
				{
					surplus -= (surplus>>1);

				}
				amount = ((surplus + 50) / 100) * 100;


				int required = 0;
				required = (ownValue * Board.aiParam(19, this.activeLevel)/100) - otherValue;


				int requiredRounded = ((required + 99) / 100) * 100;

				if (amount < requiredRounded && requiredRounded > 0)
				{
					amount = requiredRounded;

				}
				if (amount > Board.getSidePlayer(opponent).cash)
				{
					amount = Board.getSidePlayer(opponent).cash;

				}

			}
		}

		// The sign turns into the table convention: on side 0 a payment of -1500 becomes tradeCash
		// 1500, which side 0 pays; on side 1 it becomes -1500, which side 1 pays.
		if (this.sideIndex == 0)
		{
			Board.setTradeCash(-amount);
		}
		else
		{
			Board.setTradeCash(amount);
		}
		return amount;
	}
	
	public final boolean shouldLeaveJail()
	{
		if (Game.checkChecksumB())
		{
			return false;
		}
		// Returns false when Game.checkChecksumB() is true or the player is not in jail.
		if (!this.isInJail())
		{
			return false;
		}
		// After the jail term expires the player leaves only once the turn is ready; before that,
		// the choice is made only while turnReady is false.
		if (this.isJailExpired())
		{
			if (this.turnReady)
			{
				return true;
			}
			return false;
		}
		if (this.turnReady)
		{
			return false;
		}

		// Without a card or 500 in cash the player stays.
		if (!this.hasAnyJailCard() &&!this.canAfford(500))
		{
			return false;
		}

		// With a card, having already asked a seat for a card this turn settles it.
		if (this.hasAnyJailCard())
		{
			if (this.jailCardAskedSeat != -1)
			{
				return true;
			}
		}

		// The chance of leaving is aiParam 7 plus aiParam 8 per unowned tile, plus aiParam 9 with
		// a card, checked against Platform.roll(100). With 20, 10 unowned tiles at 3 and no card,
		// rolls up to 50 leave.
		final int unownedCount = Board.tilesOwnedBy(-1);

		final int unownedBonus = unownedCount * Board.aiParam(8, this.activeLevel);

		int threshold = Board.aiParam(7, this.activeLevel) + unownedBonus;

		if (this.hasAnyJailCard())
		{
			threshold += Board.aiParam(9, this.activeLevel);
		}

		final int roll = Platform.roll(100);

		if (roll > threshold)
		{
			return false;
		}
		return true;
	}
	
	public final int tryBuyJailCard()
	{
		// Only a seat without a card tries, and only when aiParam 10 is set.
		if (!this.hasAnyJailCard() && Board.aiParam(10, this.activeLevel)!=0)
		{
			int cardHolder = -1;
			// The lowest-numbered other seat holding a card, excluding the last one asked, is
			// picked.
			for (int i = 0; i < Board.getPlayerCount(); i++)
			{
				if (i == this.playerId || i == this.jailCardAskedSeat)
				{
					continue;
				}
				if (Board.getPlayer(i).hasAnyJailCard())
				{
					cardHolder = i;
					break;
				}
			}
			if (cardHolder != -1)
			{
				// Only a holder numbered above the last one asked is approached, so within one
				// turn seats are asked in rising order, at most once each.
				if (cardHolder > this.jailCardAskedSeat)
				{
					if (!this.canAfford(300))
					{
						return -1;
					}
					this.jailCardAskedSeat = cardHolder;
					Board.openTrade(cardHolder, this.playerId);
					// The offer is 300 in cash for the holder's first held card.
					Board.setTradeCash(-300);
					for (int i = 0; i < 2; i++)
					{
						if (Board.getPlayer(cardHolder).holdsJailCard(i))
						{
							Board.offerJailCard(i, true);
							break;
						}
					}
					int answer = this.judgeTrade();
					if (answer == 8)
					{
						this.targetPlayerId = cardHolder;
						// counterOfferTried is set, so a later judgeTrade by this player on this
						// trade makes no counter-offer.
						this.counterOfferTried = true;
						if (Board.getPlayer(cardHolder).isHuman)
						{
							return 3;
						}
						return 4;
					}
					else
					{
						Board.cancelTrade();
						return -1;
					}
				}
			}
		}
		return -1;
	}
	
}
