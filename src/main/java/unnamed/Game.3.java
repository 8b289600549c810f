/*
 * Paints three full screens onto a PixelCanvas: a two-column trade screen, a building screen for
 * one tile, and a player overview. All three use the shared layout fields (screenWidth, halfWidth,
 * rowHeight, font) and the scratch fields (rect, innerRect, columnRect, labelText, valueText,
 * scratchTexts), which each method overwrites as it draws. paintTrade draws one column per trading
 * player, then draws the same tileRects twice by shifting the canvas origin by halfWidth.
 * paintBuildScreen and paintPlayers stack rows down from the top and up from the bottom, then hand
 * the height left between them to drawGroupCards. drawGroupCards sizes and draws one card per tile
 * of a colour group. Game data comes from static GameState calls.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Paints the trade screen, the building screen and the player overview.
public class Game extends Canvas implements Runnable
{
	/**
	 * Rectangles of board tiles, indexed by tile number 0..39, in left-column coordinates;
	 * paintTrade reaches the right column only through setOrigin.
	 */
	public Rect[] tileRects;
	public Rect columnRect;
	/**
	 * Scratch rectangle. drawGroupCards moves rect.x along as it draws, so no caller may expect
	 * rect to keep its value across a paint call.
	 */
	public Rect rect;
	public Rect innerRect;
	public Image boardImage;
	/**
	 * When this is wider than 75, the trade name boxes are drawn without the token icon.
	 */
	private int labelWidth;
	private Renderer renderer;
	public boolean infoHidden;
	public InfoPanel infoPanel;
	/**
	 * paintTrade reads this as a 0..750 cycle that peaks at 375.
	 */
	public int animTimer;
	private Text[] playerNames;
	public int auxValue;
	public int auxIndex;
	public int[] tradePlayers;
	/**
	 * Encodes both side and tile: 0..39 is a tile in the left column, 40..79 the same tile in the
	 * right column; a negative value means no cursor.
	 */
	public int tradeCursor;
	/**
	 * Stage 0 draws arrows beside the right name box and the info panel; stage 1 and above show
	 * the cash amount; stage 1 also animates the cash arrows.
	 */
	public int tradeStage;
	/**
	 * Column that gets the highlight box and the two button slots at tiles 0 and 10.
	 */
	public int activeSide;
	public boolean offerSent;
	public boolean offerAnswered;
	public int selectedTile;
	public int selectedPlayer;
	public int auxCounter;
	public Sprite sprites;
	public GameFont smallFont;
	public GameFont font;
	public Text labelText;
	public Text valueText;
	public int textSize;
	public int captionY;
	public int rowHeight;
	public int bottomBarHeight;
	public int screenWidth;
	public int screenHeight;
	public int halfWidth;
	/**
	 * Static buffers shared with other drawing code; index 0 is refilled by several draws in a
	 * single frame.
	 */
	public static Text[] scratchTexts;

	private void paintTrade(PixelCanvas canvas)
	{
		// Header spans two name rows with their gaps plus one caption line; with rowHeight 20 and
		// font.height 12 it is 22*2+12 = 56.
		int headerHeight = (rowHeight + 2) * 2 + font.height;
		// one column per trading player
		for (int side = 0; side < 2; side++)
		{
			int left = side == 0 ? 0 : halfWidth;
			int right = left + halfWidth;
			int color = GameState.playerColors[tradePlayers[side]];
			// Both shades come from the player's colour through averageColor, so each column keeps
			// its player's hue.
			int headerColor = averageColor(color, 0);
			int bodyColor = averageColor(color, 8421504);
			columnRect.set(left, 0, right, headerHeight);
			canvas.fillRect(columnRect, headerColor);
			columnRect.set(left, headerHeight, right, screenHeight);
			canvas.fillRect(columnRect, bodyColor);
			canvas.drawLine(left, 0, left, screenHeight, headerColor);
			canvas.drawLine(right - 1, 0, right - 1, screenHeight, headerColor);
		}
		sprites.setFrame(0);
		// The loop runs one sprite width past screenWidth, so the last strip piece reaches the
		// right edge even when the width is not a multiple of the sprite width.
		for (int x = 0; x < screenWidth + sprites.getWidth(); x += sprites.getWidth())
		{
			sprites.draw(canvas, x, 0);
			sprites.draw(canvas, x, rowHeight + font.height + 2 + 2);
		}
		// A 75-wide box starting at halfWidth-37 spans halfWidth-37..halfWidth+37, so it is
		// centred on the divider.
		drawBox(canvas, halfWidth - 37, rowHeight + font.height + 2 + 2, 75, 6, -1, null);
		if (tradeStage >= 1)
		{
			// Only the amount is printed; the arrow drawn below shows the sign.
			if (GameState.getTradeCash() >= 0)
			{
				valueText = renderer.formatNumber(GameState.getTradeCash(), 256);
			}
			else
			{
				valueText = renderer.formatNumber(-GameState.getTradeCash(), 256);
			}
			font.draw(canvas, valueText, halfWidth - (font.stringWidth(valueText) >> 1), rowHeight + font.height + 2 + 2 + (rowHeight - font.height >> 1));
			// arrow shows which side pays the cash
			if (GameState.getTradeCash() < 0)
			{
				sprites.setFrame(7);
				sprites.draw(canvas, (screenWidth - 75 >> 1) + Math.max(2, 2) + 1, rowHeight + font.height + 2 + 2 + (rowHeight - sprites.getHeight() >> 1));
			}
			else if (GameState.getTradeCash() > 0)
			{
				sprites.setFrame(8);
				sprites.draw(canvas, halfWidth + 37 - Math.max(2, 2) - sprites.getWidth(), rowHeight + font.height + 2 + 2 + (rowHeight - sprites.getHeight() >> 1));
			}
		}
		if (tradeStage == 1)
		{
			sprites.setFrame(3);
			// Triangle wave: phase rises from 0 to 375 and falls back to 0 at 750. With animTimer
			// 500 and an 8-pixel sprite, phase is 250 and shift is 8*250*2/750 = 5 pixels outward.
			int phase = animTimer < 375 ? animTimer : 750 - animTimer;
			int shift = sprites.getWidth() * phase * 2 / 750;
			sprites.draw(canvas, (screenWidth - 75 >> 1) - sprites.getWidth() - 2 - shift, rowHeight + font.height + 2 + 2 + (rowHeight - sprites.getHeight() >> 1));
			sprites.setFrame(4);
			sprites.draw(canvas, (screenWidth + 75 >> 1) + 2 + shift + 1, rowHeight + font.height + 2 + 2 + (rowHeight - sprites.getHeight() >> 1));
		}
		// Captions take priority in order: a grouped property under the cursor, then the card
		// slots 7 and 22 on either side, then the stage-1 prompt.
		if (tradeCursor >= 0 && tradeCursor < 80 && GameState.getGroup(tradeCursor % 40) > 0)
		{
			captionY = rowHeight + 2;
			drawTradeCaption(canvas);
		}
		else if (tradeCursor >= 0 && (tradeCursor % 40 == 7 || tradeCursor % 40 == 22))
		{
			Strings.load(322, scratchTexts[0]);
			drawText(canvas, scratchTexts[0], (screenWidth - font.stringWidth(scratchTexts[0])) / 2, rowHeight + 2);
		}
		else if (tradeStage == 1)
		{
			Strings.load(190, scratchTexts[0]);
			drawText(canvas, scratchTexts[0], (screenWidth - font.stringWidth(scratchTexts[0])) / 2, rowHeight + 2);
		}
		canvas.drawImage(this.boardImage, 0, tileRects[1].y);
		// Absolute x of the left name box, centred in its half; it is advanced by halfWidth for
		// the right side.
		int boxX = halfWidth - 75 >> 1;
		for (int side = 0; side < 2; side++)
		{
			int token = GameState.getPlayer(tradePlayers[side]).token;
			if (labelWidth > 75)
			{
				token = -1;
			}
			drawLabelBoxEx(canvas, boxX, 0, 75, 0 + tradePlayers[side], token, playerNames[tradePlayers[side]], 1, true);
			if (tradeStage > 0 && side == activeSide)
			{
				drawBox(canvas, boxX, 0, 75, 5, token, null);
			}
			if (side == 1 && tradeStage == 0)
			{
				drawBox(canvas, boxX, 0, 75, 5, token, null);
				sprites.setFrame(3);
				sprites.draw(canvas, boxX - sprites.getWidth() - 2, rowHeight - sprites.getHeight() >> 1);
				sprites.setFrame(4);
				sprites.draw(canvas, boxX + 75 + 2, rowHeight - sprites.getHeight() >> 1);
			}
			boxX += halfWidth;
			// From here tile coordinates are relative to this side's column; the origin must be
			// set back to zero before the next side and before the info panel.
			canvas.setOrigin(halfWidth * side, 0);
			sprites.setFrame(4);
			for (int tile = 0; tile < 40; tile++)
			{
				if (GameState.getGroup(tile) > 0)
				{
					// Subtracting side*40 matches only cursors in this column; for example, cursor
					// 45 on side 1 gives tile 5.
					if (tile == tradeCursor - side * 40)
					{
						renderer.drawTile(canvas, tileRects[tile], tile, GameState.getOwner(tile) == tradePlayers[side], true);
						sprites.setFrame(4);
					}
					// Tiles picked for the trade are marked with frame 4 on the left column and
					// frame 3 on the right (4 - side).
					if (GameState.isTradeSelected(tile) && GameState.getOwner(tile) == tradePlayers[side])
					{
						sprites.drawFrame(4 - side, canvas, tileRects[tile].x + (tileRects[tile].width - sprites.getWidth() >> 1), tileRects[tile].y + (tileRects[tile].height - sprites.getHeight() >> 1));
					}
				}
			}
			// Tile slots 7 and 22 show whether the player holds card 0 and card 1; the tile
			// argument is 0 for both.
			renderer.drawTile(canvas, tileRects[7], 0, GameState.getPlayer(tradePlayers[side]).hasCard(0), tradeCursor - side * 40 == 7);
			renderer.drawTile(canvas, tileRects[22], 0, GameState.getPlayer(tradePlayers[side]).hasCard(1), tradeCursor - side * 40 == 22);
			for (int card = 0; card < 2; card++)
			{
				if (GameState.isCardSelected(card) && GameState.getPlayer(tradePlayers[side]).hasCard(card))
				{
					if (side == 0)
					{
						sprites.setFrame(4);
					}
					else
					{
						sprites.setFrame(3);
					}
					// Card 0 is marked on slot 7 and card 1 on slot 22, matching the slots drawn
					// above.
					int cardTile = 22;
					if (card == 0)
					{
						cardTile = 7;
					}
					sprites.draw(canvas, tileRects[cardTile].x + (tileRects[cardTile].width - sprites.getWidth() >> 1), tileRects[cardTile].y + (tileRects[cardTile].height - sprites.getHeight() >> 1));
				}
			}
			if (activeSide == side)
			{
				if (offerSent)
				{
					labelText = Strings.get(176);
					valueText = Strings.get(177);
				}
				else
				{
					labelText = Strings.get(174);
					valueText = Strings.get(175);
				}
				drawText(canvas, labelText, tileRects[0].x + (tileRects[0].width - font.stringWidth(labelText) >> 1), tileRects[0].y);
				rect.setInset(tileRects[0], -1, -1);
				canvas.drawRect(rect, 8421504);
				// Equivalent to !(offerSent && offerAnswered): the second slot stays until a sent
				// offer is answered.
				if (offerSent && !offerAnswered || !offerSent)
				{
					drawText(canvas, valueText, tileRects[10].x + (tileRects[0].width - font.stringWidth(valueText) >> 1), tileRects[10].y);
					rect.setInset(tileRects[10], -1, -1);
					canvas.drawRect(rect, 8421504);
				}
				// The highlight is drawn only when the cursor sits on this side's slot 0 or slot
				// 10.
				if (tradeCursor - side * 40 == 0 || tradeCursor - side * 40 == 10)
				{
					drawHighlight(canvas, tileRects[tradeCursor - side * 40], 2, 16771584, averageColor(0, 16771584));
				}
			}
			canvas.setOrigin(0, 0);
		}
		// Drawn last so the panel lies over both columns, at absolute coordinates after the origin
		// reset.
		if (tradeStage == 0)
		{
			infoPanel.draw(canvas, screenWidth - infoPanel.getWidth() >> 1, rowHeight + (font.height >> 1));
		}
	}

	// Draws the cards of a colour group side by side; mode 0 shows buildings, mode 1 shows owners.
	private void drawGroupCards(PixelCanvas canvas, int group, int x, int y, int width, int height, int gap, int mode, int focusTile)
	{
		// Cards fill the height minus a gap above and below, with a 40:53 width to height ratio; a
		// height of 70 with gap 5 gives 60 by 45.
		int cardHeight = height - (gap << 1);
		int cardWidth = cardHeight * 40 / 53;
		int count = GameState.getGroupSize(group);
		int cards = count;
		int slots = count;
		// At least three slots are used for sizing, so groups of one or two cards are drawn no
		// larger than a three-card group; only the real count is drawn and centred.
		if (count < 3)
		{
			slots = 3;
		}
		// Shrinks to fit the width and keeps the ratio: width 120 with 3 slots and gap 5 needs
		// 155, so cardWidth becomes (120-20)/3 = 33 and cardHeight 33*53/40 = 43.
		if ((cardWidth + gap) * slots + gap > width)
		{
			cardWidth = (width - (slots + 1) * gap) / slots;
			cardHeight = cardWidth * 53 / 40;
		}
		// The x offset centres cards*cardWidth + (cards-1)*gap in the width; the card is centred
		// vertically.
		rect.set(x + (width - (cardWidth + gap) * cards + gap >> 1), y + (height - cardHeight >> 1), cardWidth, cardHeight);
		int tile = 0;
		for (int index = 0; index < cards; index++)
		{
			// The search starts at tile 0, and each call receives the previous result.
			tile = GameState.nextInGroup(group, tile);
			// Mode 0 fills by the selected player's ownership and whether the build level is -1;
			// mode 1 fills by ownership and mortgage.
			if (mode == 0)
			{
				if (GameState.getOwner(tile) == GameState.getSelectedPlayer() && GameState.getBuildLevel(tile) != -1)
				{
					canvas.fillRect(rect, 16777215);
				}
				else if (GameState.getOwner(tile) == GameState.getSelectedPlayer() && GameState.getBuildLevel(tile) == -1)
				{
					canvas.fillRect(rect, 10526880);
				}
				else
				{
					canvas.fillRect(rect, 8421504);
				}
			}
			else if (mode == 1)
			{
				if (GameState.getOwner(tile) >= 0 && !GameState.isMortgaged(tile))
				{
					canvas.fillRect(rect, 16777215);
				}
				else if (GameState.getOwner(tile) >= 0 && GameState.isMortgaged(tile))
				{
					canvas.fillRect(rect, 10526880);
				}
				else
				{
					canvas.fillRect(rect, 8421504);
				}
			}
			innerRect.setInset(rect, 1, 1);
			canvas.drawRect(innerRect, 0);
			// Level -1 shows icon frame 49 instead of a colour strip; otherwise groups 1..8 get a
			// strip, and other groups get an icon chosen by tile 12, 28 or any other.
			if (GameState.getBuildLevel(tile) == -1)
			{
				sprites.setFrame(49);
				sprites.draw(canvas, rect.x + (rect.width - sprites.getWidth() >> 1), rect.y + (rect.height - sprites.getHeight() >> 1));
			}
			else if (group >= 1 && group <= 8)
			{
				innerRect.setInset(rect, 3, 3);
				// The strip is 28% of the card height, for example 12 pixels on a 43-pixel card;
				// the house rows below use the same figure.
				innerRect.height = cardHeight * 28 / 100;
				if (mode == 0 && GameState.getOwner(tile) == GameState.getCurrentPlayer())
				{
					canvas.fillRect(innerRect, GameState.groupColors[group]);
				}
				else if (mode == 1 && GameState.getOwner(tile) != -1)
				{
					canvas.fillRect(innerRect, GameState.groupColors[group]);
				}
				else
				{
					canvas.fillRect(innerRect, averageColor(GameState.groupColors[group], 0));
				}
				// Lines every second pixel below the strip, with a different colour for mortgaged
				// tiles.
				int lineColor = GameState.isMortgaged(tile) ? 8553090 : 11842740;
				for (int lineY = innerRect.y + innerRect.height + 2; lineY < rect.y + rect.height - 1 - 2 - gap; lineY += 2)
				{
					canvas.drawLine(rect.x + gap, lineY, rect.x + rect.width - 1 - gap, lineY, lineColor);
				}
			}
			else
			{
				if (tile == 12)
				{
					sprites.setFrame(47);
				}
				else if (tile == 28)
				{
					sprites.setFrame(48);
				}
				else
				{
					sprites.setFrame(46);
				}
				sprites.draw(canvas, rect.x + (rect.width - sprites.getWidth() >> 1), rect.y + (rect.height - sprites.getHeight() >> 1));
			}
			if (focusTile == tile)
			{
				drawHighlight(canvas, rect, 2, averageColor(16771584, 0), 16771584);
				if (mode == 0)
				{
					// On the focused card in mode 0, frame 1 above and frame 2 below appear only
					// when a build or sell step is non-zero.
					if (GameState.getBuildStep(tile, false) != 0)
					{
						sprites.setFrame(1);
						sprites.draw(canvas, rect.x + (rect.width - sprites.getWidth() >> 1), rect.y - sprites.getHeight());
					}
					if (GameState.getSellStep(tile, false) != 0)
					{
						sprites.setFrame(2);
						sprites.draw(canvas, rect.x + (rect.width - sprites.getWidth() >> 1), rect.y + rect.height);
					}
				}
			}
			if (mode == 0 && GameState.getBuildLevel(tile) > 0)
			{
				if (GameState.getBuildLevel(tile) == GameState.getHotelLevel())
				{
					sprites.setFrame(45);
				}
				else
				{
					sprites.setFrame(44);
				}
				if (GameState.getBuildLevel(tile) == GameState.getHotelLevel())
				{
					sprites.draw(canvas, rect.x + (rect.width - sprites.getWidth() >> 1), rect.y + (rect.height - sprites.getHeight() >> 1));
				}
				else
				{
					// houses are laid out two per row
					int houses = GameState.getBuildLevel(tile);
					// Rows are houses/2 rounded up: 3 houses give 1+(2>>1) = 2 rows, 1 house gives
					// 1.
					int rows = 1 + (houses - 1 >> 1);
					int iconX = rect.x + (rect.width - sprites.getWidth() >> 1);
					// The area below the strip is split into equal bands, one per row, with each
					// icon centred in its band; 43-12 = 31 over 2 rows gives bands of 15.
					int iconY = rect.y + cardHeight * 28 / 100 + ((rect.height - cardHeight * 28 / 100) / rows - sprites.getHeight() >> 1);
					// A pair sits a quarter card width either side of centre; an odd last house is
					// centred.
					int spread = rect.width >> 2;
					while (houses > 0)
					{
						if (houses > 1)
						{
							sprites.draw(canvas, iconX - spread, iconY);
							sprites.draw(canvas, iconX + spread, iconY);
							houses -= 2;
						}
						else
						{
							sprites.draw(canvas, iconX, iconY);
							houses--;
						}
						iconY += (rect.height - cardHeight * 28 / 100) / rows;
					}
				}
			}
			else if (mode == 1 && GameState.getOwner(tile) >= 0)
			{
				// The owner's token sprite follows frame 19 in order of token index.
				sprites.setFrame(19 + GameState.getPlayer(GameState.getOwner(tile)).token);
				sprites.draw(canvas, rect.x + (rect.width - sprites.getWidth() >> 1), rect.y + (rect.height - sprites.getHeight() >> 1));
			}
			// Advances to the next card slot; this is why rect is overwritten by this method.
			rect.x += cardWidth + gap;
		}
	}

	private void paintBuildScreen(PixelCanvas canvas)
	{
		int first = 0;
		int second = 0;
		int third = 0;
		innerRect.set(0, 0, screenWidth, screenHeight - bottomBarHeight);
		canvas.fillPanel(innerRect, 0, 7633614);
		int x = innerRect.x + 5;
		int y = innerRect.y + 5;
		// The hotel icon's height sets the header row height, so the house icon and both counts
		// are centred against it.
		sprites.setFrame(45);
		int iconHeight = sprites.getHeight();
		sprites.setFrame(44);
		sprites.draw(canvas, x, y + (iconHeight - sprites.getHeight() >> 1));
		x += sprites.getWidth() + 5;
		scratchTexts[0] = Text.create("x", textSize);
		// Without a building limit, 99 is shown for both counts.
		if (GameState.hasBuildingLimit())
		{
			scratchTexts[0] = scratchTexts[0].appendNumber(GameState.getHousesLeft());
		}
		else
		{
			scratchTexts[0] = scratchTexts[0].appendNumber(99);
		}
		drawText(canvas, scratchTexts[0], x, y + (iconHeight - font.height >> 1));
		x += font.stringWidth(scratchTexts[0]) + 5 + 5;
		sprites.drawFrame(45, canvas, x, y);
		x += sprites.getWidth() + 5;
		scratchTexts[0] = Text.create("x", textSize);
		if (GameState.hasBuildingLimit())
		{
			scratchTexts[0] = scratchTexts[0].appendNumber(GameState.getHotelsLeft());
		}
		else
		{
			scratchTexts[0] = scratchTexts[0].appendNumber(99);
		}
		drawText(canvas, scratchTexts[0], x, y + (iconHeight - font.height >> 1));
		x += font.stringWidth(scratchTexts[0]) + 5;
		int right = innerRect.x + innerRect.width - 5 - 1;
		// The selected tile's price is right-aligned with an "=" prefix, and a house icon is
		// placed to its left.
		valueText = renderer.formatNumber(GameState.getBuildPrice(selectedTile), 256);
		scratchTexts[0] = Text.create("=", textSize);
		scratchTexts[0] = scratchTexts[0].appendText(valueText);
		drawText(canvas, scratchTexts[0], right - font.stringWidth(scratchTexts[0]), y + (iconHeight - font.height >> 1));
		right -= font.stringWidth(scratchTexts[0]) + 5;
		sprites.setFrame(44);
		sprites.draw(canvas, right - sprites.getWidth(), y + (iconHeight - sprites.getHeight() >> 1));
		// Parses as (x + right - iconWidth - 5) >> 1, the midpoint between the end of the counts
		// and the price icon.
		int middle = x + (right - (sprites.getWidth() + 5)) >> 1;
		canvas.drawLine(middle, y, middle, y + iconHeight, 5988514);
		canvas.drawLine(middle + 1, y, middle + 1, y + iconHeight, 11054591);
		int lineY = y + (iconHeight + 2);
		canvas.drawLine(innerRect.x + 5, lineY, innerRect.x + innerRect.width - 5 - 1, lineY, 5988514);
		canvas.drawLine(innerRect.x + 5, lineY + 1, innerRect.x + innerRect.width - 5 - 1, lineY + 1, 11054591);
		lineY += 4;
		lineY += 5;
		// Tile captions sit at string index 282 plus the tile number; paintPlayers uses the same
		// base.
		Strings.load(282 + selectedTile, scratchTexts[0]);
		drawText(canvas, scratchTexts[0], innerRect.x + (innerRect.width - font.stringWidth(scratchTexts[0])) / 2, lineY);
		lineY += font.height + 2;
		// Non-negative levels show the rent, labelled by level, with a separate label for the
		// hotel level; negative levels show one fixed string.
		if (GameState.getBuildLevel(selectedTile) >= 0)
		{
			valueText = renderer.formatNumber(GameState.getRent(selectedTile), 256);
			if (GameState.getBuildLevel(selectedTile) == GameState.getHotelLevel())
			{
				labelText = Strings.get(249);
			}
			else
			{
				labelText = Strings.get(244 + GameState.getBuildLevel(selectedTile));
			}
			labelText = labelText.appendString(" ");
			labelText = labelText.appendText(valueText);
			drawText(canvas, labelText, innerRect.x + (innerRect.width - font.stringWidth(labelText) >> 1), lineY);
		}
		else
		{
			drawText(canvas, Strings.get(172), innerRect.x + (innerRect.width - font.stringWidth(Strings.get(172)) >> 1), lineY);
		}
		int cardsTop = lineY + (font.height + 2);
		// The bottom rows are stacked upward: balance after the pending build cost, then the cost
		// box, then a separator. Whatever height is left above goes to the cards.
		valueText = renderer.formatNumber(GameState.getActivePlayer().money - GameState.getBuildCost(), 256);
		labelText = Strings.format(Strings.get(222), valueText);
		rect.set(innerRect.x + 5, innerRect.y + innerRect.height - 6 - font.height - 1, innerRect.width - 10, font.height + 4);
		canvas.fillRect(rect, 5988514);
		drawText(canvas, labelText, rect.x + (rect.width - font.stringWidth(labelText) >> 1), rect.y + 2);
		int bottom = rect.y - 2;
		valueText = renderer.formatNumber(GameState.getBuildCost(), 256);
		labelText = Strings.format(Strings.get(223), valueText);
		drawBox(canvas, rect.x + (rect.width - 112 >> 1), bottom - rowHeight, 112, 6, -1, null);
		font.draw(canvas, labelText, rect.x + (rect.width - font.stringWidth(labelText) >> 1), bottom - rowHeight + (rowHeight - font.height >> 1));
		bottom -= rowHeight + 2;
		canvas.drawLine(innerRect.x + 5, bottom, innerRect.x + innerRect.width - 5 - 1, bottom, 11054591);
		canvas.drawLine(innerRect.x + 5, bottom - 1, innerRect.x + innerRect.width - 5 - 1, bottom - 1, 5988514);
		bottom -= 4;
		drawGroupCards(canvas, GameState.getGroup(selectedTile), innerRect.x, cardsTop, innerRect.width, bottom - cardsTop, 5, 0, selectedTile);
	}

	private void paintPlayers(PixelCanvas canvas)
	{
		canvas.fillRect(null, 7633614);
		int spare = 0;
		// two player boxes per row
		for (int player = 0; player < GameState.getPlayerCount(); player++)
		{
			// Even players use the left half and odd players the right; player 3 lands in the
			// right column on row 1, at y = 2 + rowHeight + 2.
			int boxX = halfWidth - 75 >> 1;
			if ((player & 1) == 1)
			{
				boxX += halfWidth;
			}
			int boxY = 2 + (player >> 1) * (2 + rowHeight);
			// Players with status -1 get the plain style-4 box instead of their own player style.
			if (GameState.getPlayerStatus(player) != -1)
			{
				drawLabelBoxEx(canvas, boxX, boxY, 75, 0 + player, GameState.getPlayer(player).token, playerNames[player], 1, true);
			}
			else
			{
				drawLabelBox(canvas, boxX, boxY, 75, 4, GameState.getPlayer(player).token, playerNames[player], 1);
			}
			if (player == selectedPlayer)
			{
				drawBox(canvas, boxX, boxY, 75, 5, GameState.getPlayer(player).token, null);
			}
			// Positive status overlays frame 50 and negative overlays frame 51 on the box.
			if (GameState.getPlayerStatus(player) > 0)
			{
				sprites.drawFrame(50, canvas, boxX, boxY);
			}
			else if (GameState.getPlayerStatus(player) < 0)
			{
				sprites.drawFrame(51, canvas, boxX, boxY);
			}
		}
		// First row below the grid: (count+1)>>1 rows, so 5 players give 3 rows.
		int y = 2 + (GameState.getPlayerCount() + 1 >> 1) * (2 + rowHeight);
		labelText = Strings.get(198);
		labelText = labelText.appendString(" ");
		// A counter is shown when end mode is 2 or an end limit is set; otherwise one of two fixed
		// strings is shown.
		if (GameState.getEndMode() != 2 && GameState.getEndLimit() == -1)
		{
			if (GameState.getEndMode() == 1 && GameState.hasEndTarget())
			{
				labelText = labelText.appendText(Strings.get(211));
			}
			else
			{
				labelText = labelText.appendText(Strings.get(408));
				labelText = labelText.appendText(Strings.get(408));
			}
		}
		else
		{
			valueText = renderer.formatNumber(GameState.getEndCounter(), 256);
			labelText = labelText.appendText(valueText);
		}
		drawBar(canvas, y);
		// The leader box is drawn only for a valid player index; the label is centred in the width
		// left of it.
		if (GameState.getLeadingPlayer() >= 0 && GameState.getLeadingPlayer() < GameState.getPlayerCount())
		{
			drawLabelBox(canvas, screenWidth - 30 - 2, y, 30, 0 + GameState.getLeadingPlayer(), GameState.getPlayer(GameState.getLeadingPlayer()).token, null, 2);
		}
		font.draw(canvas, labelText, screenWidth - 30 - 2 - font.stringWidth(labelText) >> 1, y + (rowHeight - font.height >> 1));
		int panelY = y + (rowHeight + 2);
		// This height is reserved even when the panel is hidden, so the layout below does not
		// move.
		int panelHeight = 4 + smallFont.height * 4 + 2;
		if (!infoHidden && infoPanel.visible)
		{
			infoPanel.draw(canvas, screenWidth - infoPanel.getWidth() >> 1, panelY);
		}
		int lineY = panelY + panelHeight;
		canvas.drawLine(2, lineY, screenWidth - 2, lineY, 5988514);
		canvas.drawLine(2, lineY + 1, screenWidth - 2, lineY + 1, 11054591);
		lineY += 4;
		// The caption with the current tile's value sits at the bottom, and the cards in owner
		// mode fill the height above it.
		int bottom = screenHeight - bottomBarHeight - 2;
		valueText = renderer.formatNumber(GameState.getTileValue(GameState.getCurrentTile()), 256);
		labelText = Strings.format(Strings.get(282 + GameState.getCurrentTile()), valueText);
		font.draw(canvas, labelText, screenWidth - font.stringWidth(labelText) >> 1, bottom - font.height);
		bottom -= font.height + 2;
		drawGroupCards(canvas, GameState.getGroup(GameState.getCurrentTile()), 0, lineY, screenWidth, bottom - lineY, 5, 1, GameState.getCurrentTile());
	}
}
