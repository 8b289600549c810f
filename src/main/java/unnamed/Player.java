package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Per-seat state and the automatic player's decisions. Tile loops assume a 40-tile board, and the
 * other players are reached through Board by their seat ids.
 */
public class Player {

	
	public int	     cash; // player's cash balance
	public int	     position; 
	public int	     previousPosition; 
	/**
	 * -1 means free, -2 means just left jail by a double roll, and 0 or more counts turns spent in
	 * jail. isJailExpired treats 3 or more as expired.
	 */
	public int	     jailStatus; 
	public boolean   turnReady; 
	public boolean isFinished; 
	/**
	 * -2 is the initial state, -1 means the last debt was owed to the bank, and 0 or more is the
	 * seat id of the player that is owed.
	 */
	public int       creditorSeat;
	
	
	private Board boardRef; 		
	private int playerId;
	public int	     pieceId;
	/**
	 * Set when an earlier seat already plays the same piece, so this seat is called by the
	 * default name instead of the piece's name.
	 */
	public boolean usesDefaultName;
	private boolean	   crossedStart; 
    private int	       debtAmount; 
	private int                   incomeTaxDue; 
	/**
	 * One flag per jail card (index 0 or 1), set while this player holds that card.
	 */
	private boolean[]	     jailCardsHeld;
	public boolean isHuman; 
	public int aiLevel;    
	public int activeLevel; 
	private int targetPlayerId; 
	private int turnsSinceTradeAttempt; 
	private int lastTradeGroup;    
	private int lastTradeTile; 
	private int jailCardAskedSeat;
	private int sideIndex;	     
	/**
	 * Scratch results of computeSideDiff, indexed by trade side. They are only valid after that
	 * method has run for the current offer.
	 */
	private int[]	       sideValues;
	private int	               ownStakeValue;
	private boolean	       counterOfferTried; 
	/**
	 * Holds at most 4 tile ids. isNearEnemy writes one per tile in a group, so groups must not
	 * exceed 4 tiles.
	 */
	public int[] groupTiles;
	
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

	/**
	 * Prepares the player for a new game rather than a single turn. Cash is reset to the starting
	 * amount and jail, debt and card state are cleared.
	 */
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
		int toTile = -1;
		if (this.creditorSeat == -1 || this.debtAmount <= 0)
		{
			this.creditorSeat = -1;
			this.isFinished = true;
			if (Board.bidMode() != 0 && !Board.isGameOver())
			{
				toTile = -2;
			}
			// isFinished is raised only briefly around the Board.bidMode and Board.isGameOver
			// checks and is set for good at the end.
			this.isFinished = false;
		}
		else
		{
			toTile = this.creditorSeat;
		}

		if (this.cash > 0 && toTile > -1)
		{
			Board.transfer(-1, toTile, this.cash, false);
		}
		
		for (int tile = 0; tile < 40; tile++)
		{
			if (Board.ownerOf(tile) != this.playerId)
			{
				continue;
			}
			// Houses are removed unless a mortgaged tile is going to a player, which keeps its
			// state.
			if (!Board.isMortgaged(tile) || toTile == -1 || toTile == -2)
			{
				if (Board.houseCount(tile) > 0)
				{
					Board.sellGroupBuildings(Board.groupOf(tile));
				}
				Board.setHouseCount(tile, 0);
			}
			Board.setOwner(toTile, tile);
			Board.setPaidPrice(tile, 0);
			// The new owner of a mortgaged tile pays a tenth of its mortgage value to the bank.
			// For example, a mortgage of 1000 costs 100.
			if (Board.isMortgaged(tile) && toTile > -1)
			{
				Board.transfer(toTile, -1, Board.mortgageValue(tile) / 10, false);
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

		if (this.cash > 0)
		{
			// Remaining cash was already handed over above. -1 keeps isInDebt true for a player
			// who has dropped out.
			this.cash = -1;
		}

		this.isFinished = true;
	}

	// add to the cash balance
	public final int addCash(final int amount)
	{
		this.cash += amount;
		return this.cash;
	}

	// can player afford an amount?
	public final boolean canAfford(final int amount)
	{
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
		this.incomeTaxDue = 2000;
		Board.transfer(this.playerId, -1, 2000, false);
		this.creditorSeat = -1;
		Board.addToPot(2000);
		return 2000;
	}

	public final int payLuxuryTax()
	{
		int reward = Board.luxuryTax();
		Board.transfer(this.playerId, -1, reward, false);
		this.creditorSeat = -1;
		Board.addToPot(reward);
		return reward;
	}

	/**
	 * Pays as much as cash covers, and the shortfall is kept in debtAmount. For example, with cash
	 * 300 and amount 500, debt is 200, the creditor receives 300 and cash ends at -200.
	 */
	public final int makePayment(final int tileId, final int amount)
	{
		if (Game.checkChecksumB())
		{
			return 0;
		}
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
		if (-1 != tileId)
		{
			Board.getPlayer(tileId).receivePayment(amount - this.debtAmount);
		}
		// Remembers the creditor so later income can be passed on by receivePayment and
		// declareBankrupt.
		this.creditorSeat = tileId;
		return amount - this.debtAmount;
	}

	/**
	 * While a debt is open, incoming money is passed on to the creditor up to the outstanding
	 * amount. Nothing is passed on when creditorSeat is the bank (-1).
	 */
	public final int receivePayment(final int amount)
	{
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
		this.previousPosition = this.position;
		this.position = position;
		this.crossedStart = false;
	}

	// advances player by 'steps' tiles and handles wrap-around passing start
	public final int advance(final int steps)
	{
		this.previousPosition = this.position;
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
		final int baseCost = Board.price(tile);
		int bonusPercent = 0;

		final int cityCode = Board.groupOf(tile);
		int cityId = Board.ownedInGroup(cityCode, playerId);
		final int tierCode = Board.ownersInGroup(cityCode);
		final int cityLength = Board.groupSize(cityCode);

		int value = baseCost + (baseCost * ((Board.groupBonus(cityCode, this.activeLevel)) + 0) / 100);

		if (Board.isMortgaged(tile))
		{
			bonusPercent += 0 + Board.aiParam(17, this.activeLevel);
		}

		// The player already holds other tiles of this group. The tile under evaluation is not
		// counted when the player already owns it.
		if ((cityId > 0 && Board.ownerOf(tile) != playerId) || cityId > 1)
		{
			if (Board.ownerOf(tile) == playerId)
			{
				cityId--;
			}

			// Completing or nearly completing the group uses aiParam 12. Otherwise the value
			// scales with the number of tiles held, using aiParam 13.
			if (cityId >= cityLength - 1)
			{
				bonusPercent += Board.aiParam(12, this.activeLevel);
			}
			else
			{
				bonusPercent += (cityId) * Board.aiParam(13, this.activeLevel);
			}
		}
		else if ((tierCode == 1 && Board.ownerOf(tile) != playerId) || (tierCode == 2 && Board.ownerOf(tile) == playerId))
		{
            final int bestEnemyId = Board.topRivalInGroup(cityCode, playerId);
			int enemyCityId = 0;
			int enemyCash = 0;
			int enemyInvest = 0;
			if (bestEnemyId >= 0)
			{
				enemyCityId = Board.missingInGroup(cityCode, bestEnemyId);
				enemyCash = Board.getPlayer(bestEnemyId).cash;
				// The rival's estimated build cost is the house price times the group size times
				// 2.
				enemyInvest = Board.housePrice(tile) * cityLength<<1;
			}
			if (bestEnemyId >= 0 && enemyCityId <= 1)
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
		else if (tierCode > 1)
		{
			bonusPercent += Board.aiParam(11, this.activeLevel);
		}

		value = value + (value * bonusPercent / 100);

		return value;
	}

	/**
	 * A value of 0 means "compute it now". With membership set, the result never goes below
	 * Board.minTradeValue.
	 */
	public final int valueWithBonus(final int tile, int value, final boolean membership)
	{
		if (value == 0)
		{
			value = this.calcTileValue(tile, this.playerId);
		}

		value = value * Board.aiParam(19, this.activeLevel) /100;

		if (membership)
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

	public final boolean holdsJailCard(final int playerId)
	{
		return this.jailCardsHeld[playerId];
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
		this.crossedStart = false;
		this.previousPosition = this.position;
        this.position = 10;
		this.turnReady = true;
	}
	
	public final void markLeftJailByDoubles()
	{
		this.jailStatus = -2; // left jail by doubles
	}
	
	/**
	 * With force set, bail of 500 is paid even when cash goes negative.
	 */
	public final boolean payBail(final boolean force)
	{
		if (force || this.canAfford(500))
		{
			Board.transfer(this.playerId, -1, 500, false);
			this.clearJail();
			return true;
		}
		return false;
	}

	/**
	 * Uses card 1 before card 0 and gives the card back to Board.
	 */
	public final boolean useJailCard()
	{
		if (this.hasAnyJailCard())
		{
			this.clearJail();
			int playerId=(this.jailCardsHeld[1])?1:0;
			this.jailCardsHeld[playerId] = false;
			Board.returnJailCard(playerId, true);
			return true;
		}
		return false;
	}
	
	public final void setJailCardHeld(final int actionId, final boolean state)
	{
		this.jailCardsHeld[actionId] = state;
	}
	
	public final void incrementJail()
	{
		this.jailStatus++;
	}
	
	public final boolean canAffordTile(int tile)
	{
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
	
	/**
	 * The tile is flagged mortgaged and credited with its mortgage value. It is only allowed on an
	 * owned, unmortgaged tile without houses.
	 */
	public final boolean mortgageTile(int tile)
	{
		if (this.ownsTile(tile) && !Board.isMortgaged(tile) && Board.houseCount(tile) == 0)
		{
			int house = Board.mortgageValue(tile);
			
			Board.transfer(-1, this.playerId, house, false);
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
		// The mortgage value plus 10%. For example, 1000 costs 1100.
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
	
	public final void setHuman(final boolean val)
	{
		this.isHuman = val;
		if (this.isHuman)
		{
			this.setAiLevel(2);
		}
	}
	
	public final void setAiLevel(final int level)
	{
		if (Game.checkChecksumB())
		{
			return;
		}
		this.aiLevel = level;
		this.activeLevel = level;
	}
	
	/**
	 * Returns 8 to accept the current offer, 9 to reject it and 10 when a counter-offer has been
	 * set up. It returns 9 at once if this player is on neither side of the trade.
	 */
	public final int judgeTrade()
	{
		if (Game.checkChecksumB())
		{
			return 0;
		}
		int choice = 9;
		boolean invalid = false;
		int side = 0;
		int oppSide = 1;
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
		
		for (int tile = 0; tile < 40; tile++)
		{
			// An offer is refused if it would give away a tile from a group this player owns in
			// full.
			if (Board.isInTrade(tile) && Board.ownerOf(tile) == this.playerId)
			{
				if (Board.ownsGroup(Board.groupOf(tile), this.playerId))
				{
					invalid = true;
				}
			}
		}

		if (Board.getSidePlayer(oppSide).isHuman)
		{
			int commit = this.calcReserve();
			if (side == 0 && Board.tradeCash() > 0)
			{
				if (!this.canAfford(commit + Board.tradeCash()))
				{
					invalid = true;
				}
			}
			else
			{
				if (side == 1 && Board.tradeCash() < 0)
				{
					if (!this.canAfford(commit - Board.tradeCash()))
					{
						invalid = true;
					}
				}
			}
		}

		// When aiParam 26 is set, the offer is refused if the other side offers no tiles and
		// scores at least twice as much as this player.
		if (Board.aiParam(26, this.activeLevel)!=0)
		{
			final int worthMy = Board.tilesOwnedBy(this.playerId);
			final int worthOth = Board.tilesOwnedBy(Board.sidePlayerId(oppSide));
			int stars = 0;
			if ((stars = Board.offeredTileCount(oppSide)) <= 0 && worthOth >= worthMy<<1)
			{
				invalid = true;
			}
		}

		final int bias = this.computeSideDiff();
		// The tolerance is half the smaller side value, capped by aiParam 1.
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
			Board.backupTrade();
			this.counterOfferTried = true;
			Board.setTradeCash(0);
			
			this.computeSideDiff();

			boolean change = true;
			if (this.sideValues[side] < this.sideValues[oppSide])
			{
				this.balanceTradeCash(true);
			}
			else
			{
				int city = this.findTile(1, Board.sidePlayerId(oppSide));
				if (city == 0)
				{
					city = this.findTile(2, Board.sidePlayerId(oppSide));
				}
				if (city != 0 && !this.offersTileInGroup(Board.groupOf(city)))
				{
					Board.setInTrade(city, true);
				}
				this.balanceTradeCash(true);
			}
			computeSideDiff();
			if (this.sideValues[this.sideIndex] == 0 || this.sideValues[this.sideIndex] < this.sideValues[oppSide]>>2)
			{
				change = false;
			}

			// The reworked offer is checked again with this same method. If it fails, the original
			// trade is restored.
			if (change && this.judgeTrade() == 8)
			{
				choice = 10;
			}
			else
			{
				choice = 9;
				Board.restoreTrade();
			}
		}

		Board.setAccepted(side, (choice != 9));
		return choice;
	}

	/**
	 * Returns 13 for a bid that depends on raising cash, 14 for a normal bid and 15 to withdraw
	 * with bid -1.
	 */
	public final int chooseBid()
	{
		final int tile = Board.getAuctionTile();

		final int fixedVal = this.calcTileValue(tile, this.playerId);

		// A discount of one eighth. For example, a tile value of 800 gives -100, and a random
		// amount based on half the value (400) is then added.
		final int discount = -((fixedVal>>1)>>2);

		int effExt = fixedVal + discount + Platform.roll(fixedVal>>1);
		int bid = effExt;

		final int aux = this.calcReserve()>>2;
		final int warProfit = ((fixedVal * Board.aiParam(27, this.activeLevel)) / 100);

		int targetBid = 0;
		for (int auxid = 0; auxid < Board.getPlayerCount(); auxid++)
		{
			if (auxid != this.playerId && !Board.getPlayer(auxid).isFinished && Board.bidOf(auxid) != -1)
			{
				if (Board.getPlayer(auxid).cash > targetBid)
				{
					targetBid = Board.getPlayer(auxid).cash;
				}
			}
		}

		boolean details = false;
		// The empty branch keeps the random bid when it fits inside cash after the reserve.
		if (this.canAfford(effExt + aux))
		{

		}
		else if (Board.aiParam(32, this.activeLevel)!=0 && !this.canAfford(effExt))
		{
			final int tileCity = Board.groupOf(tile);
			if (targetBid > this.cash || (Board.missingInGroup(tileCity, this.playerId) == 1 && targetBid > (this.cash>>1)))
			{
				details = true;
			}
		}
		else
		{
			effExt = Math.max(this.cash - aux, Math.min(this.cash, warProfit));
			bid = effExt;
		}

		if (!this.canAfford(bid) && !details)
		{
			bid=this.cash;
		}

		// In mode 2 the bid is an increase over Board.currentBid of at least 10. The step is a
		// quarter of the gap, capped at currentBid + 500.
		if (Board.bidMode() == 2)
		{
			if (bid > (10 + Board.currentBid()))
			{
				
                if( (10 + Board.currentBid())>(bid>>1))
                {
                	final int targetStop = 500 + Board.currentBid();

                	int bidd = Board.currentBid() + ((bid - Board.currentBid())>>2);
                	if (bidd > targetStop)
                	{
                		bid = targetStop;
                	}
                	else
                	{
                		bid = bidd;
                	}
                	if ((10 + Board.currentBid()) > bid)
                	{
                		bid = (10 + Board.currentBid());
                	}	
                }else{
                	bid = bid>>1;
                	if(Board.aiParam(28, this.activeLevel)!=0){
                		if(bid > targetBid)bid=targetBid+1;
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

		if (!this.canAfford(bid))
		{
			if (details && this.tryRaiseCash(bid, true) == -1)
			{
				details = false;
			}
			if (!this.canAfford(bid))
			{
				bid = this.cash;
			}
		}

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
			// In mode 1 the bid is lowered by one so it never ties the highest bid already placed.
			if (bid == maxBid)
			{
				bid--;
			}
		}

		if (bid > Board.bidOf(this.playerId) && bid > 0 && !(Board.bidMode() == 2 && bid <= Board.currentBid()))
		{
			Board.setBid(this.playerId, bid);
			if (details)
			{
				return 13;
			}
			return 14;
		}
		Board.setBid(this.playerId, -1);
		return 15;
	}

	/**
	 * Result codes: 6 means cash was raised, 7 ends the turn, 1 means bail was paid, 2 means a
	 * jail card was used, 0 means roll, 3 or 4 come from trading, 5 means something was built, and
	 * 11 or 12 come from decideBuy.
	 */
	public final int decideAction()
	{
		int result = -1;
		if (this.isInDebt())
		{
			final int outcome = this.tryRaiseCash(0, false);
			if (outcome == 6)
			{
				return 6;
			}
			return 7;
		}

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
					final int out = this.tryAcquire();
					if (out != -1)
					{
						if (out == 4)
						{
							result = this.concludeTrade();
						}
						else
						{
							if (out == 3)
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
			boolean check = false;

			if (this.canAffordTile(tile))
			{
				if (Board.aiParam(32, this.activeLevel)!=0 && Board.bidMode() != 0)
				{
					for (int i = 0; i < Board.getPlayerCount(); i++)
					{
						if (i != this.playerId && !Board.getPlayer(i).isFinished && Board.getPlayer(i).canAfford(Board.price(tile)>>1))
						{
							check = true;
						}
					}
				}
				else
				{
					// A purchase that completes a group is always accepted. Any other purchase is
					// accepted at random against aiParam 33.
					if (Board.missingInGroup(Board.groupOf(tile), this.playerId) == 1 || Board.aiParam(33, this.activeLevel) <= Platform.roll(100))
					{
						check = true;
					}
				}
			}
			else
			{
				if (Board.aiParam(31, this.activeLevel)!=0 && Board.missingInGroup(Board.groupOf(tile), this.playerId) == 1)
				{
					boolean getIt = true;
					int saldo = 0;
					if (Board.aiParam(32, this.activeLevel)!=0 && Board.bidMode() != 0)
					{
						getIt = false;
						for (int i = 0; i < Board.getPlayerCount(); i++)
						{
							final int caja = Board.getPlayer(i).cash;
							if (i != this.playerId && !Board.getPlayer(i).isFinished && caja > this.cash)
							{
								getIt = true;
							}
							if (caja > saldo)
							{
								saldo = caja;
							}
						}
						saldo += 1;
					}
					else
					{
						saldo = Board.price(tile);
					}

					if (getIt)
					{
						if (saldo > Board.price(tile))
						{
							saldo = Board.price(tile);
						}
						if (this.tryRaiseCash(saldo, true) != -1)
						{
							return 6;
						}
					}
				}
			}
			this.handleOffer(check);
			action = check ? 11 : 12;
		}
		return action;
	}

	/**
	 * Builds on the highest-priority group that is fully owned and not fully built. Cash above
	 * calcReserve pays for it, and changes are staged through Board so they can be cancelled.
	 */
	public final int tryUpgrade()
	{
		int action = -1;
		final int aux = this.calcReserve();
		if (this.cash <= aux)
		{
			return -1;
		}

		// find a complete group to build on
		int capacity = -1;
		int showdown = 0;
		for (int cityCode = 8; cityCode >= 1; cityCode--)
		{
			int cityCode2 = Board.groupByPriority(cityCode, this.activeLevel);
			if (!Board.ownsGroup(cityCode2, this.playerId))
			{
				continue;
			}

			final int foeCode = Board.tileInGroup(cityCode2, 0);
			if (Board.isFullyBuilt(foeCode))
			{
				continue;
			}

			if (Board.aiParam(0, this.activeLevel)!=0 && !this.isNearEnemy(cityCode2))
			{
				continue;
			}

			showdown = cityCode2;
			capacity = foeCode;
			break;
		}

		// build houses while the reserve stays covered
		if (showdown != 0 && capacity >= 0)
		{
			Board.beginChanges(this.playerId); 			
			boolean encode = true;
			int itemEnc = 0;

			int nataAux = aux + Board.addHouse(capacity, false);
			while (this.canAfford(nataAux) && encode)
			{
				if (Board.addHouse(capacity, true)==0)
				{
					encode = false;
				}
				else
				{
					itemEnc++;
				}
				nataAux = aux + Board.pendingCost() + Board.addHouse(capacity, false);
			}

			final int loadAux = aux + Board.pendingCost();
			// If the loop ended because the reserve was no longer covered, the last staged house
			// is sold back.
			if (encode && itemEnc > 0 && !this.canAfford(loadAux))
			{
				Board.sellHouse(capacity, true); 			
			}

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
			action = this.tryUnmortgage(aux<<1);
		}

		return action;
	}

	/**
	 * Considers only owned tiles flagged mortgaged, from tile 39 down to 0, while cash still
	 * covers the amount passed in plus the staged cost.
	 */
	public final int tryUnmortgage(final int cash)
	{
		int action = -1;
		boolean book = false;
		Board.beginChanges(this.playerId); 		

		for (int i = 39; i >= 0; i--)
		{
			if (Board.ownerOf(i) != this.playerId || !Board.isMortgaged(i))
			{
				continue;
			}


			if (!this.canAfford(cash + Board.pendingCost() + Board.mortgageValue(i)))
			{
				continue;
			}

			if (Board.aiParam(0, this.activeLevel)!=0 && !this.isNearEnemyAt(i))
			{
				continue;
			}

			if (Board.addHouse(i, true)!=0)
			{
				book = true;
			}
		}

		if (book)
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

		return action;
	}

	/**
	 * Runs only after more turns than aiParam 2 since the last trade attempt. Groups missing two
	 * tiles are tried only after more turns than aiParam 4.
	 */
	public final int tryAcquire()
	{
		if (this.turnsSinceTradeAttempt <= Board.aiParam(2, this.activeLevel))
		{
			return -1;
		}

		int result = -1;

		int targetTile;

		if ((targetTile = this.findTile(1, -2)) == 0)
		{
			int auxOffset = this.turnsSinceTradeAttempt > Board.aiParam(4, this.activeLevel)?this.findTile(2, -2):0;
			if(auxOffset==0)
				return -1;
			else
				targetTile=auxOffset;
		}

		final int targetSeat = Board.ownerOf(targetTile);
		final int lastTradeGroup = Board.groupOf(targetTile);
		this.turnsSinceTradeAttempt = 0;

		int plata = this.calcTileValue(targetTile, this.playerId);
		// value range for the own tiles offered in return
		int valoareMin = plata>>1;
		int valoareMax = plata + (plata>>1);
		final int restriction =  (plata * Board.aiParam(21, this.activeLevel)) / 100;

		Board.openTrade(targetSeat, this.playerId);

		// ask for the target tile
		Board.setInTrade(targetTile, true);

		boolean deal = false;
		int aux = 0;

		// add own tiles to the offer
		int pg = 0;
		while (!deal && pg < 2)
		{
			pg++;
			for (int i = 0; i < 40; i++)
			{
				int culoarea = Board.groupOf(i);
				if (Board.ownerOf(i) != this.playerId || culoarea == lastTradeGroup)
				{
					continue;
				}

				if (Board.ownsGroup(culoarea, this.playerId))
				{
					continue;
				}

				int valoareJ = aux + this.calcTileValue(i, this.playerId);
				if (valoareJ < valoareMin || valoareJ > valoareMax || (deal && valoareJ >= restriction))
				{
					continue;
				}

				deal = true;
				Board.setInTrade(i, true);
				aux = valoareJ;
			}
			valoareMin = 0;
		}

		this.balanceTradeCash(false);
		// The offer is dropped if this side gives less than a quarter of what it asks.
		if (this.judgeTrade() == 8 && this.sideValues[this.sideIndex] > 0)
		{
			final int other = (this.sideIndex == 0) ? 1 : 0;
			
			if (this.sideValues[this.sideIndex] < (this.sideValues[other]>>2))
			{
				Board.cancelTrade(); 			
				return result;
			}
			this.turnsSinceTradeAttempt = 0;
			this.lastTradeGroup = lastTradeGroup;
			this.lastTradeTile = targetTile;
			this.targetPlayerId = targetSeat;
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
	 * player partly holds and that is missing exactly targetCount tiles. josh -2 matches any
	 * owner, and any other value matches only that seat.
	 */
	public final int findTile(final int targetCount, final int josh)
	{
		if (Game.checkChecksumA())
		{
			return 0;
		}

		int tile = 0;
		// check all neighborhoods in priority order
		for (int cityCode = 8; cityCode >= 1; cityCode--)
		{
			int curCityCode = Board.groupByPriority(cityCode, this.activeLevel);
			if (Board.missingInGroup(curCityCode, this.playerId) != targetCount || Board.ownedInGroup(curCityCode, this.playerId) <= 0)
			{
				continue;
			}

			int test = 0;
			int len = Board.groupSize(curCityCode);
			for (int i = 0; i < len; i++)
			{
				test = Board.nextInGroup(curCityCode, test);
				final int sat = Board.ownerOf(test);
				// A weakly rated own tile in the group rules the whole group out.
				if (sat == this.playerId && Board.tileRating(test) < Board.aiParam(25, this.activeLevel))
				{
					tile = 0;
					break;
				}

				if (tile == 0 && sat != this.playerId && sat > -1 && (josh == -2 || josh == sat) && Board.tileRating(test) >= Board.aiParam(25, this.activeLevel))
				{
					if (!(Board.tradeOpen() && Board.isInTrade(test)))
					{
						// skip the last target until enough turns have passed
						
						if (test != this.lastTradeTile || this.turnsSinceTradeAttempt > Board.aiParam(3, this.activeLevel))
						{
							tile = test;
						}
					}
				}
			}

			if (tile != 0)
			{
				break;
			}
		}
		return tile;
	}

	// is an active opponent within reach of this group?
	public final boolean isNearEnemy(final int cityCode)
	{
		
		// local storage for neighborhood tiles
		int len = Board.groupSize(cityCode);
		int test = 0;
		// check neighborhood tiles
		for (int i = 0; i < len; i++)
		{
			test = Board.nextInGroup(cityCode, test);
			this.groupTiles[i] = test;
		}
		// check all players
		for (int i = 0; i < Board.getPlayerCount(); i++)
		{
			Player auxId = Board.getPlayer(i);
			if (i == this.playerId || auxId.isFinished)
			{
				continue;
			}

			// The watched window runs from 9 tiles before the group's first tile to 5 tiles before
			// its last tile. For example, tiles 1 to 3 give 32 to 38 after wrapping, and tiles 6
			// to 9 give positions 37 and above or 4 and below.
			int rburk = this.groupTiles[0] - 9;
			int uluru = this.groupTiles[len - 1] - 5;
			// handle wrap-around cases
			if (uluru < 0)
			{
				rburk += 40;
				uluru += 40;
			}
			if (rburk < 0)
			{
				rburk += 40;
				if (auxId.position >= rburk || auxId.position <= uluru)
				{
					return true;
				}
			}
			else
			{
				if (auxId.position >= rburk && auxId.position <= uluru)
				{
					return true;
				}
			}
		}
		return false;
	}

	// is an active opponent within reach of this tile?
	public final boolean isNearEnemyAt(final int i)
	{
		Player auxId;
		
		// check all players
		for (int j = 0; j < Board.getPlayerCount(); j++)
		{
			auxId = Board.getPlayer(j);
			if (j == this.playerId || auxId.isFinished)
			{
				continue;
			}


			// The same window as isNearEnemy, for one tile. For example, tile 12 gives positions 3
			// to 7.
			int rburk = i - 9;
			int uluru = i - 5;
			// wrap-around cases
			if (uluru < 0)
			{
				rburk += 40;
				uluru += 40;
			}
			if (rburk < 0)
			{
				rburk += 40;
				if (auxId.position >= rburk || auxId.position <= uluru)
				{
					return true;
				}
			}
			else
			{
				if (auxId.position >= rburk && auxId.position <= uluru)
				{
					return true;
				}
			}
		}
		return false;
	}

	public final int calcReserve()
	{
		// The cash to keep back is the largest of the weighted average rent risk, the expected
		// cost of the next roll and the floor in aiParam 30.
		return Math.max(Math.max((this.averageLandingCost() * Board.aiParam(29, this.activeLevel))/100, this.expectedRollCost()), Board.aiParam(30, this.activeLevel));
	}
	
	public final int averageLandingCost()
	{
		int total = 0;
		for (int i = 0; i < 40; i++)
		{
			if (Board.ownerOf(i) != this.playerId && Board.ownerOf(i) > -1)
			{
				int eee = Board.groupOf(i);
				if (eee == 11)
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
		total -= (Board.potRule() != -1) ? Board.potAmount() : 0;

		// The average cost over 40 tiles minus one sixth of the expected salary.
		return 0 + total / 40 - (Board.expectedSalary() / 6);
	}

	public final int expectedRollCost()
	{
		int wealth = 0;
		int ncode = 0;
		int ccode = 0;
		int i = 0;
		int d = 1;
		int k = 1;
		int count = 0; 

		// Looks at the landing tile for each sum from 2 to 12. The weight k is the number of
		// ways two dice make the sum, 1,2,3,4,5,6,5,4,3,2,1, and the total is divided by 36.
		for (i = 2; i <= 12; i++)
		{
			count = this.position + i;

			if (count >= 40)
			{
				count -= 40;
			}

			ccode = count;
			if (Board.groupOf(ccode) > 0)
			{
				if (Board.ownerOf(ccode) != this.playerId && Board.ownerOf(ccode) > -1)
				{
					ncode = Board.groupOf(ccode);
					if (ncode == 11)
					{
						wealth += Board.rentFor(ccode, Board.houseCount(ccode)) * i * k;
					}
					else
					{
						wealth += Board.rentFor(ccode, Board.houseCount(ccode)) * k;
					}
				}
			}
			else
			{
				if (ccode == 4)
				{
					wealth += this.defaultIncomeTax() * k;
				}
				else
				{
					if (ccode == 38)
					{
						wealth += Board.luxuryTax() * k;
					}
					else
					{
						if (ccode == 20)
						{
							wealth += Board.potAmount() * k;
						}
						else
						{
							if (ccode == 0)
							{
								wealth -= Board.getLandOnStartBonus() * k;
							}
						}
					}
				}
			}

			// A landing tile behind the current position means start was passed, so the expected
			// salary is subtracted.
			if (this.position > ccode && ccode != 0)
			{
				wealth -= Board.expectedSalary() * k;
			}

			k += d;
			if (i == 6)
			{
				d *= -1;
			}
		}

		return wealth / 36;
	}

	/**
	 * Sells in the order listed by Board.sellStep until cash minus the staged cost reaches the
	 * target. It returns 6 once changes are committed and -1 otherwise. With broom set,
	 * house-selling steps 6 to 9 are skipped and nothing is committed when the target is missed.
	 */
	public final int tryRaiseCash(final int toolWealth, final boolean broom)
	{
		if (Game.checkChecksumA())
		{
			return 0;
		}

		boolean collector = false;
		if (this.isHuman)
		{
			// Automatic players always liquidate with level 2 parameters.
			activeLevel = 2;
		}

		int wealth = this.projectedWorth();

		// -1 when cash already covers the target or even full liquidation could not reach it.
		if (this.cash >= toolWealth || wealth < toolWealth)
		{
			return -1;
		}

		final int photos = Board.sellStep(0, this.activeLevel);

		Board.beginChanges(this.playerId); 			
		for (int i = 1; i <= photos; i++)
		{
			final int qual = Board.sellStep(i, this.activeLevel);
			switch (qual)
			{
			case 1:
				for (int j = 1; j <= 8; j++)
				{
					final int enning = Board.groupByPriority(j, this.activeLevel);
					if (Board.ownedInGroup(enning, this.playerId) == 1)
					{
						if (this.sellAssets(enning, toolWealth))
						{
							return 6;
						}
					}
				}
				break;
			case 2:
				if (Board.ownedInGroup(11, this.playerId) == 1)
				{
					if (this.sellAssets(11, toolWealth))
					{
						return 6;
					}
				}
				break;
			case 3:
				if (Board.ownedInGroup(10, this.playerId) >= 1)
				{
					if (this.sellAssets(10, toolWealth))
					{
						return 6;
					}
				}
				break;
			case 4:
				if (Board.ownedInGroup(11, this.playerId) >= 1)
				{
					if (this.sellAssets(11, toolWealth))
					{
						return 6;
					}
				}
				break;
			case 5:
				for (int j = 1; j <= 8; j++)
				{
					final int meal = Board.groupByPriority(j, this.activeLevel);
					if (Board.ownedInGroup(meal, this.playerId) >= 1 && !Board.ownsGroup(meal, this.playerId))
					{
						if (this.sellAssets(meal, toolWealth))
						{
							return 6;
						}
					}
				}
				break;
			case 6:
				if (broom)
				{
					break;
				}
				for (int j = 1; j <= 8; j++)
				{
					final int milk = Board.groupByPriority(j, this.activeLevel);
					if (Board.ownedInGroup(milk, this.playerId) >= 1 && Board.housesInGroup(milk) == 0)
					{
						if (this.sellAssets(milk, toolWealth))
						{
							return 6;
						}
					}
				}
				break;
			case 7:
			case 8:
				if (broom)
				{
					break;
				}
				boolean foundDuplicate = false;
				if (qual == 8)
				{
					foundDuplicate = true;
				}
				for (int j = 1; j <= 8; j++)
				{
					final int aux = Board.groupByPriority(j, this.activeLevel);
					if (!Board.ownsGroup(aux, this.playerId))
					{
						continue;
					}

					if (Board.housesInGroup(aux) <= 0 && foundDuplicate)
					{
						continue;
					}

					boolean loop = true;
					while (loop)
					{
						final int pos = Board.mostBuiltTile(aux);

						if (Board.ownerOf(pos) != this.playerId)
						{
							loop = false;
						}
						else
						{

							if (Board.getBuildLevel(pos) <= 0 && foundDuplicate)
							{
								loop = false;
							}
							else
							{
								if (Board.sellHouse(pos, true) != 0)
								{
									loop = true;

									if (foundDuplicate && Board.getBuildLevel(pos) == -1 && !Board.isMortgaged(pos))
									{
										if (Board.houseChange(pos) < 0)
										{
											Board.addHouse(pos, true);
											loop = false;
										}
									}

									if (this.cash - Board.pendingCost() >= toolWealth)
									{
										Board.commitChanges();
										return 6;
									}
								}
								else
								{
									loop = false;
								}
							}
						}
					}
				}
				break;
			case 9:
				if (broom)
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
						if (this.cash - Board.pendingCost() >= toolWealth)
						{
							Board.commitChanges();
							return 6;
						}
					}

					Board.sellHouse(j, true);
					if (this.cash - Board.pendingCost() >= toolWealth)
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

		if (broom && this.cash - Board.pendingCost() < toolWealth)
		{
			collector = false;
			Board.cancelChanges();
		}
		else
		{
			collector = true;
			Board.commitChanges();
		}

		return collector ? 6 : -1;
	}
	
	public final boolean sellAssets(final int cityCode, final int toolWealth)
	{
		int len = Board.groupSize(cityCode);
		int j = 0;
		int i=0;
		while (i < len)
		{
			j = Board.nextInGroup(cityCode, j);
			if (Board.ownerOf(j) == this.playerId)
			{
				Board.sellHouse(j, true);
				if (this.cash - Board.pendingCost() >= toolWealth)
				{
					Board.commitChanges();
					return true;
				}
			}
			i++;
		}
		return false;
	}
	
	/**
	 * The target player decides first. On a counter-offer (10) this player judges the reworked
	 * trade. Returns 4 once the trade has run and -1 after cancelling.
	 */
	public final int concludeTrade()
	{
		if (Game.checkChecksumA())
		{
			return 0;
		}
		int p = Board.getPlayer(this.targetPlayerId).judgeTrade();
		if (p == 8)
		{
			Board.executeTrade();
			return 4;
		}
		else if (p == 10)
		{
			p = this.judgeTrade();
			if (p == 8)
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
		int self = 0;
		int opp = 1;
		int expension = 0;
		int negative = 0;
		if (Board.sidePlayerId(0) == this.playerId)
		{
			opp = 1;
			self = 0;
		}
		else
		{
			if (Board.sidePlayerId(1) == this.playerId)
			{
				opp = 0;
				self = 1;
			}
			else
			{
				return 9;
			}
		}

		this.sideIndex = self;
		this.ownStakeValue = 0;

		for (int k = 0; k < 2; k++)
		{
			this.sideValues[k] = 0;
			final int kid = Board.sidePlayerId(k);
			for (int i = 0; i < 40; i++)
			{
				if (!Board.isInTrade(i))
				{
					continue;
				}

				final int val = this.calcTileValue(i, this.playerId);
				if (Board.ownerOf(i) != kid)
				{
					continue;
				}

				this.sideValues[k] += val;
				expension++;
				if (kid == this.playerId)
				{
					this.ownStakeValue += this.valueWithBonus(i, val, true);
				}
				else
				{
					negative++;
				}
			}
		}

		for (int i = 0; i < 2; i++)
		{

			for (int k = 0; k < 2; k++)
			{
				if (!Board.isJailCardOffered(k) || !Board.getSidePlayer(i).holdsJailCard(k))
				{
					continue;
				}

				// A jail card offered in a trade counts as 250, or 500 for this player while in
				// jail.
				int final2 = 250;
				if (i == self && this.isInJail())
				{
					final2 = 500;
				}

				this.sideValues[i] += final2;
				if (i == self)
				{
					this.ownStakeValue += final2;
				}
			}
		}

		if (Board.tradeCash() > 0)
		{
			this.sideValues[0] += Board.tradeCash();
			if (self == 0)
			{
				this.ownStakeValue += (Board.tradeCash() * Board.aiParam(18, this.activeLevel) / 100);
			}
		}
		else
		{
			this.sideValues[1] -= Board.tradeCash();
			if (self == 1)
			{
				this.ownStakeValue -= (Board.tradeCash() * Board.aiParam(18, this.activeLevel) / 100);
			}
		}

		// When only this side gives tiles, the opponent's side is discounted to aiParam 20
		// percent. An automatic opponent with more than aiParam 22 cash lowers that percentage by
		// one per aiParam 23 of cash, down to aiParam 24.
		if (negative == 0 && expension > 0)
		{
			int pier = Board.aiParam(20, this.activeLevel);
			if (Board.getSidePlayer(opp).isHuman && this.cash >= Board.aiParam(22, this.activeLevel))
			{
				final int epos = this.cash - Board.aiParam(22, this.activeLevel);
				pier -= (epos / Board.aiParam(23, this.activeLevel));
				if (pier < Board.aiParam(24, this.activeLevel))
				{
					pier = Board.aiParam(24, this.activeLevel);
				}
			}
			this.sideValues[opp] = this.sideValues[opp] * (pier) / 100;
		}
		else
		{
			if (Board.getSidePlayer(opp).isHuman && this.cash >= Board.aiParam(22, this.activeLevel))
			{
				int vue = 0;
				if (opp == 0)
				{
					vue = Board.tradeCash();
				}
				else
				{
					vue = -Board.tradeCash();
				}
				if (vue > this.sideValues[opp]>>1 && vue > 0)
				{
					int pier = Board.aiParam(20, this.activeLevel);
					if (Board.getSidePlayer(opp).isHuman && this.cash >= Board.aiParam(22, this.activeLevel))
					{
						final int epos = this.cash - Board.aiParam(22, this.activeLevel);
						pier -= (epos / Board.aiParam(23, this.activeLevel));
						if (pier < Board.aiParam(24, this.activeLevel))
						{
							pier = Board.aiParam(24, this.activeLevel);
						}
					}
					this.sideValues[opp] -= vue;
					this.sideValues[opp] += (vue * pier) / 100;
				}
			}
		}

		return this.sideValues[opp] - this.sideValues[self];
	}
	
	public final int getSideValue(final int id)
	{
		if (Game.checkChecksumA())
		{
			return 0;
		}
		return this.sideValues[id];
	}
	
	public final boolean offersTileInGroup(final int cityCode)
	{
		final int len = Board.groupSize(cityCode);
		int j = 0;
		for (int i = 0; i < len; i++)
		{
			j = Board.nextInGroup(cityCode, j);
			if (Board.ownerOf(j) == this.playerId && Board.isInTrade(j))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the trade cash that balances the two sides. The amount is rounded to a multiple of 100,
	 * limited by this player's cash beyond the reserve or by the opponent's cash, and its sign is
	 * flipped for side 0.
	 */
	public final int balanceTradeCash(final boolean commit)
	{
		int rincome = 0;
		this.computeSideDiff();
		int val = this.sideValues[this.sideIndex];
		final int opponent = (this.sideIndex == 0) ? 1 : 0;
		int opp = this.sideValues[opponent] * Board.aiParam(21, this.activeLevel)/100;
		if (opp > val)
		{
			int dist = ((opp - val)>>1);

			if (commit)
			{
				dist += (dist>>1);
			}

			// Rounds to the nearest 100. For example, 349 gives 300 and 350 gives 400.
			rincome = ((dist + 50) / 100) * 100;


			int makeBid = 0;
			makeBid = (opp * Board.aiParam(19, Board.getSidePlayer(opponent).activeLevel)/100) - val;


			// Rounds up to a multiple of 100. For example, 101 gives 200.
			int remake = ((makeBid + 99) / 100) * 100;

			if (rincome < remake && remake > 0)
			{
				rincome = remake;

			}

			int excess = 0;
			final int reserve = this.calcReserve();
			if (this.cash - reserve > 0)
			{
				excess = this.cash - reserve;
			}

			excess = (excess / 100) * 100;
			if (excess < rincome)
			{
				rincome = excess;

			}
			rincome = -rincome;
		}
		else
		{
			if (opp < val)
			{
				int demand = ((val - opp)>>1);
				if (commit)
				{
					demand -= (demand>>1);

				}
				rincome = ((demand + 50) / 100) * 100;


				int makeBid = 0;
				makeBid = (val * Board.aiParam(19, this.activeLevel)/100) - opp;


				int remake = ((makeBid + 99) / 100) * 100;

				if (rincome < remake && remake > 0)
				{
					rincome = remake;

				}
				if (rincome > Board.getSidePlayer(opponent).cash)
				{
					rincome = Board.getSidePlayer(opponent).cash;

				}

			}
		}

		if (this.sideIndex == 0)
		{
			Board.setTradeCash(-rincome);
		}
		else
		{
			Board.setTradeCash(rincome);
		}
		return rincome;
	}
	
	/**
	 * Chooses whether to leave jail this turn. It is forced once jail has expired and the turn is
	 * ready. Otherwise a roll of Dice.random(100) is compared with a threshold built from aiParam
	 * 7, aiParam 8 and aiParam 9.
	 */
	public final boolean shouldLeaveJail()
	{
		if (Game.checkChecksumB())
		{
			return false;
		}
		if (!this.isInJail())
		{
			return false;
		}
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

		if (!this.hasAnyJailCard() &&!this.canAfford(500))
		{
			return false;
		}

		if (this.hasAnyJailCard())
		{
			if (this.jailCardAskedSeat != -1)
			{
				return true;
			}
		}

		final int negative = Board.tilesOwnedBy(-1);

		final int akp = negative * Board.aiParam(8, this.activeLevel);

		int terver = Board.aiParam(7, this.activeLevel) + akp;

		if (this.hasAnyJailCard())
		{
			terver += Board.aiParam(9, this.activeLevel);
		}

		final int vol = Platform.roll(100);

		if (vol > terver)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Offers 300 cash for another player's jail card. A seat is only targeted if its id is above
	 * the one last tried this turn.
	 */
	public final int tryBuyJailCard()
	{
		if (!this.hasAnyJailCard() && Board.aiParam(10, this.activeLevel)!=0)
		{
			int exop = -1;
			for (int i = 0; i < Board.getPlayerCount(); i++)
			{
				if (i == this.playerId || i == this.jailCardAskedSeat)
				{
					continue;
				}
				if (Board.getPlayer(i).hasAnyJailCard())
				{
					exop = i;
					break;
				}
			}
			if (exop != -1)
			{
				if (exop > this.jailCardAskedSeat)
				{
					if (!this.canAfford(300))
					{
						return -1;
					}
					this.jailCardAskedSeat = exop;
					Board.openTrade(exop, this.playerId);
					Board.setTradeCash(-300);
					for (int i = 0; i < 2; i++)
					{
						if (Board.getPlayer(exop).holdsJailCard(i))
						{
							Board.offerJailCard(i, true);
							break;
						}
					}
					int val = this.judgeTrade();
					if (val == 8)
					{
						this.targetPlayerId = exop;
						this.counterOfferTried = true;
						if (Board.getPlayer(exop).isHuman)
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
