/*
 * Draws a board game screen on a MIDP Canvas through PixelCanvas. It draws tiled backgrounds, a
 * board frame with an animated border width, owner markers and highlight overlays on the 40 tiles,
 * player tokens spread out on shared tiles, a strip of per-player bars across the top, a repeating
 * message line and a footer with two text labels. Board and player data are read from the static
 * Board class, and options, sound and text loading go through Main and Resources. The scratch
 * rects anchorA and anchorB are shared: drawBevel uses anchorA, and drawSteps, drawStepsBack and
 * drawRow use anchorB, so none of these may run while another still needs that rect. The fields
 * state, animTick, health and bonusValue choose which overlays drawBoard shows.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable {
	/**
	 * Last value passed to selectPlayer, even when it is out of range; refresh passes it in again.
	 */
	private int gridOriginX;
	/**
	 * Text id of the right-hand footer label; -1 hides it.
	 */
	private int gridOriginY;
	/**
	 * Text id of the left-hand footer label; -1 hides it.
	 */
	private int cellHeight;
	// Board cell rectangles, one per tile (40).
	public Rect[] cells;
	// Bounds of the board frame image.
	public Rect barSprite;
	public Rect activePlayer;
	// Scratch rectangles reused while drawing.
	public Rect anchorA;
	public Rect anchorB;
	// Image drawn in strips as the board border.
	public Image backImage;
	/**
	 * Set by setLabels and cleared only after drawLabelBar has drawn.
	 */
	public boolean needsFullRedraw;
	/**
	 * Width of a fully grown player bar in drawRows; slideX is the width of a collapsed bar.
	 */
	private int frameDelay;
	private int slideX;
	/**
	 * While false, bars other than the selected one show no value icon.
	 */
	private boolean initialized;
	public int state;
	public boolean needsRedraw;
	public boolean isFocused;
	public MessageList messageList;
	/**
	 * drawBoard expects 0..750 and folds it into a 0..375..0 pulse.
	 */
	public int animTick;
	// --- art assets ---
	public Animation font;
	public Animation backButton;
	public Style headerFont;
	public Style headerBox;
	public Style bodyStyle;
	/**
	 * Largest pixel offset of a bouncing owner marker, reached at the pulse peak.
	 */
	public int bounceRange;
	public int screenWidth;
	public int screenHeight;
	public int centerX;
	/**
	 * x of the first copy of the message; cursor is its y.
	 */
	public int word;
	public int cursor;
	public int gap;
	public int footerHeight;
	public static Text[] headerLabels;
	public int glowTick;
	/**
	 * Owner whose markers bounce while state is 24.
	 */
	public int bonusValue;
	/**
	 * Tile index outlined while state is 24; values outside 0..39 draw nothing.
	 */
	public int health;
	public int ammo;
	private Text[] activePlayerLabel;
	/**
	 * Receives the horizontal centre of each bar in slots 0..3 when drawRow records.
	 */
	public int[] itemCounts;
	private Image backgroundImage;
	private Image backgroundImage2;
	public Animation fontTitle;
	/**
	 * Width of cachedText, measured in setScroll; used as the spacing between repeated copies.
	 */
	private int pendingEvent;
	public Text cachedText;
	public int delay;
	/**
	 * cameraY and knockPollFlag are the start and end border widths, moveIndex the animation
	 * length, offsetX the steps left, and clipHeight the border width when no animation runs.
	 */
	private int cameraY;
	private int knockPollFlag;
	/**
	 * Equal gap between player bars, set by computeGap and read by drawRows.
	 */
	private int cameraX;
	private int moveIndex;
	private int offsetX;
	private int clipHeight;
	private static String[] lookupStrings;
	private static long baseKey;
	private static long checkValue2 = 1788025160;

	/**
	 * Hatches rect with 45-degree lines two pixels apart: the first loop starts them on the top
	 * edge, the second on the left edge from y + 2, so the corner line is not drawn twice.
	 */
	public static void drawBorder(PixelCanvas pixels, Rect rect) {
		for (int x = rect.x; x < rect.x + rect.width - 1; x += 2) {
			int step;
			// Each line is as long as the smaller of the space left to the right and the height,
			// so it ends inside the rect; for a 10x4 rect, x = 0 gives step 3 and x = 8 gives step
			// 1.
			if (rect.x + rect.width - 1 - x > rect.height - 1) {
				step = rect.height - 1;
			} else {
				step = rect.x + rect.width - 1 - x;
			}
			pixels.drawLine(x, rect.y, x + step, rect.y + step, 0);
		}
		for (int y = rect.y + 2; y < rect.y + rect.height - 1; y += 2) {
			int step;
			if (rect.y + rect.height - 1 - y > rect.width - 1) {
				step = rect.width - 1;
			} else {
				step = rect.y + rect.height - 1 - y;
			}
			pixels.drawLine(rect.x, y, rect.x + step, y + step, 0);
		}
	}

	/**
	 * Fill {@code count} rectangles, each one pixel larger than {@code rect}
	 * than the previous, with colours blended between {@code fromColor} and
	 * {@code toColor}; the blend peaks at the middle step.
	 */
	public final void drawSteps(PixelCanvas pixels, Rect rect, int count, int fromColor, int toColor) {
		for (int step = 1; step <= count; step++) {
			anchorB.setOffset(rect, -step, -step);
			int delta;
			int blend;
			// With count 4 the blends are 2, 4, 2, 0 for steps 1..4, so the middle step gets the
			// full toColor weight.
			if ((delta = count - step * 2) < 0) {
				blend = count + delta;
			} else {
				blend = count - delta;
			}
			pixels.fillRect(anchorB, blendColor(fromColor, toColor, blend, count));
		}
	}

	/**
	 * Like {@link #drawSteps} but blends from {@code fromColor} to
	 * {@code toColor} as the step index grows: step {@code i} fills with
	 * {@code blendColor(fromColor, toColor, i - 1, count - 1)}.
	 */
	public final void drawStepsBack(PixelCanvas pixels, Rect rect, int count, int fromColor, int toColor) {
		for (int step = 1; step <= count; step++) {
			anchorB.setOffset(rect, -step, -step);
			// With count 3 the blends are 0/2, 1/2 and 2/2, so the last and largest rect gets
			// toColor.
			pixels.fillRect(anchorB, blendColor(fromColor, toColor, step - 1, count - 1));
		}
	}

	/**
	 * Draw an outline along {@code rect} whose corners are cut diagonally by
	 * {@code thickness} pixels. With {@code steps > 1} the outline is drawn
	 * {@code steps} times on rects offset around the original one.
	 */
	public final void drawBevel(PixelCanvas pixels, Rect rect, int thickness, int color, int steps) {
		if (steps > 1) {
			// Unary minus binds before the shift, so steps 3 gives -3 >> 1 = -2 and offsets -2,
			// -1, 0, with thickness + 2, + 1, + 0; outer outlines get a larger corner cut.
			int offset = -steps >> 1;
			for (int s = 0; s < steps; s++) {
				anchorA.setOffset(rect, offset, offset);
				// The single-pass branch never touches anchorA, so passing it as rect here is
				// fine.
				drawBevel(pixels, anchorA, thickness - offset, color, 1);
				offset++;
			}
			return;
		}
		// The inner values mark where each straight edge stops and the diagonal corner cut begins.
		int left, innerLeft = (left = rect.x) + thickness;
		int right, innerRight = (right = left + rect.width - 1) - thickness;
		int top, innerTop = (top = rect.y) + thickness;
		int bottom, innerBottom = (bottom = top + rect.height - 1) - thickness;
		pixels.drawLine(innerLeft, top, innerRight, top, color);
		pixels.drawLine(innerLeft, bottom, innerRight, bottom, color);
		pixels.drawLine(left, innerTop, left, innerBottom, color);
		pixels.drawLine(right, innerTop, right, innerBottom, color);
		// These four lines join the straight edges diagonally across the corners.
		pixels.drawLine(left, innerTop, innerLeft, top, color);
		pixels.drawLine(innerRight, top, right, innerTop, color);
		pixels.drawLine(left, innerBottom, innerLeft, bottom, color);
		pixels.drawLine(innerRight, bottom, right, innerBottom, color);
	}

	/**
	 * Single-pass outline — {@code drawBevel(pixels, r, t, color, 1)}.
	 */
	public final void drawBevelOne(PixelCanvas pixels, Rect rect, int thickness, int color) {
		drawBevel(pixels, rect, thickness, color, 1);
	}

	/**
	 * Draw {@code text} at a pixel position with a shadow: {@code headerFont}
	 * one pixel down-right, then {@code headerBox} on top.
	 */
	public final void drawText(PixelCanvas pixels, Text text, int x, int y) {
		headerFont.drawText(pixels, text, x + 1, y + 1);
		headerBox.drawText(pixels, text, x, y);
	}

	public final void drawTiles(PixelCanvas pixels) {
		// One extra tile per row and column (<= in the loops) covers the part of the screen left
		// after whole tiles; the image must have a nonzero size.
		int cols = screenWidth / backgroundImage2.getWidth();
		int rows = screenHeight / backgroundImage2.getHeight();
		int x = 0;
		for (int i = 0; i <= cols; i++) {
			int y = 0;
			for (int j = 0; j <= rows; j++) {
				pixels.drawImageAt(backgroundImage2, x, y);
				y += backgroundImage2.getHeight();
			}
			x += backgroundImage2.getWidth();
		}
	}

	// --- misc helpers ---
	/**
	 * Interpolate between {@code low} and {@code high} at progress
	 * {@code pos / total} with the given easing mode:
	 * <ul>
	 * <li>0 — linear</li>
	 * <li>1 and 2 — eased progress</li>
	 * <li>3 / 4 — split at 3/5 of the range: the first part runs past
	 * {@code high} by a tenth of the range, the rest comes back to it</li>
	 * </ul>
	 */
	public final int interpolate(int low, int high, int pos, int total, int mode) {
		int split = total * 3 / 5;
		int rest = total - split;
		switch (mode) {
			case 1:
				// Ease-in: with total 100 and pos 50 this gives 100 - 25000 / 300 = 17, and pos 0
				// and pos total still map to 0 and total.
				pos = total - total * (total - pos) * 5 / (total - pos + (total >> 2) << 2);
				break;
			case 2:
				// Ease-out: with total 100 and pos 50 this gives 25000 / 300 = 83; pos total gives
				// 5T² / 5T = T.
				pos = total * pos * 5 / (pos + (total >> 2) << 2);
				break;
			case 3:
			case 4: {
				int modeA, modeB;
				if (mode == 3) {
					modeA = 2;
					modeB = 1;
				} else {
					modeB = 2;
					modeA = 1;
				}
				// With low 0, high 100 and total 100: split is 60 and the overshoot target is 110,
				// so pos 60 returns exactly 110 and the remaining 40 steps ease back to 100.
				if (pos >= split) {
					return interpolate(high + (high - low) / 10, high, pos - split, rest, modeA);
				}
				return interpolate(low, high + (high - low) / 10, pos, split, modeB);
			}
			default:
				break;
		}
		// total must be nonzero; integer division rounds the result toward zero.
		return (low * (total - pos) + high * pos) / total;
	}

	public final void selectSlot(int slot) {
		// Only slots 0..19 are handled; when option 0 is off, they are ignored unless state is 3.
		if (slot >= 0 && slot < 20) {
			if (!Main.optionFlags[0] && state != 3) {
				return;
			}
			Main.resetSound();
			Main.setOption(slot, 0);
			return;
		}
	}

	public final void selectPlayer(int player) {
		if (gridOriginX != player) {
			// The value is kept even when it is out of range, so a later refresh replays it.
			gridOriginX = player;
		}
		if (player >= 0 && player < 20) {
			if (!Main.optionFlags[0] && state != 3) {
				return;
			}
			// setOption(player, -1) is called only when Main.hasKey reports no key for that
			// player.
			if (!Main.hasKey(player)) {
				Main.resetSound();
				Main.setOption(player, -1);
			}
			return;
		}
		// Any out-of-range player resets the sound whatever the options say.
		Main.resetSound();
	}

	public final void refresh() {
		Main.saveSettings();
		// Applies option 0 to sound after saving, then reselects the last player or silences the
		// sound.
		Main.setSoundEnabled(Main.optionFlags[0]);
		if (Main.optionFlags[0]) {
			selectPlayer(gridOriginX);
			return;
		}
		Main.resetSound();
	}

	public final void drawMessageList(PixelCanvas pixels) {
		if (cachedText == null) {
			return;
		}
		int x = word;
		// Copies repeat every pendingEvent pixels until past the right edge; pendingEvent must be
		// positive (setScroll with non-empty text), or the loop never ends.
		do {
			drawText(pixels, cachedText, x, cursor);
		} while ((x += pendingEvent) < screenWidth);
	}

	// --- scrolling message, drawn from cachedText
	/** Start the scrolling message: measure it, place it, remember its row. */
	public final void setScroll(int scroll) {
		// cachedText must be set first; each copy starts at the screen centre and sits at row
		// scroll.
		pendingEvent = headerBox.textWidth(cachedText);
		delay = 50;
		word = centerX;
		cursor = scroll;
	}

	/** Append one looked-up text, optionally followed by a second one. */
	public final void appendRoll(int first, int second) {
		// append returns the Text to keep using, so the field is reassigned each time; second
		// values of 0 or less are skipped.
		cachedText = cachedText.append(lookupTile(first));
		if (second <= 0) {
			return;
		}
		cachedText = cachedText.append(lookupTile(second));
	}

	/**
	 * Append {@code text}, followed by the looked-up text for {@code code}.
	 */
	public final void appendMessage(Text text, int code) {
		cachedText = cachedText.append(text);
		cachedText = cachedText.append(lookupTile(code));
	}

	/**
	 * The board: border strips, owner markers on the tiles, highlighted
	 * tiles and the player tokens with stacking offsets.
	 */
	private void drawBoard(PixelCanvas pixels) {
		// The tick is folded into a triangle wave: 500 gives 250. bounce is then bounceRange at
		// the peak, e.g. 6 * 125 * 2 / 750 = 2 at pulse 125.
		int pulse = animTick < 375 ? animTick : 750 - animTick;
		int bounce = bounceRange * pulse * 2 / 750;
		if (backImage != null) {
			int border;
			if (offsetX > 0) {
				// Linear from cameraY to knockPollFlag as offsetX counts down from moveIndex to 0.
				border = interpolate(cameraY, knockPollFlag, moveIndex - offsetX, moveIndex, 0);
			} else {
				border = clipHeight;
			}
			// The border image is drawn four times, each clipped to one edge
			// strip of width border + 1.
			pixels.pushClip();
			// top edge strip
			pixels.intersectClipRect(barSprite.x, barSprite.y,
					barSprite.width, border + 1);
			pixels.drawImageAt(backImage, barSprite.x, barSprite.y);
			// left edge strip
			pixels.intersectClipRect(
					barSprite.x,
					barSprite.y + border - 1, border + 1, barSprite.height - border * 2 + 2);
			pixels.drawImageAt(backImage, barSprite.x, barSprite.y);
			// bottom edge strip
			pixels.intersectClipRect(
					barSprite.x,
					barSprite.y + barSprite.height - border - 1, barSprite.width, border + 1);
			pixels.drawImageAt(backImage, barSprite.x, barSprite.y);
			// right edge strip
			pixels.intersectClipRect(
					barSprite.x + barSprite.width - border - 1,
					barSprite.y + border - 1, border + 1, barSprite.height - border * 2 + 2);
			pixels.drawImageAt(backImage, barSprite.x, barSprite.y);
			pixels.popClip();
		}
		// owner markers, and the highlight overlays of states 32 / 33 / 34
		for (int index = 0; index < 40; index++) {
			Rect cell = cells[index];
			if (Board.getOwner(index) >= 0) {
				// Only the markers of owner bonusValue bounce, and only in state 24.
				boolean isEventTile = state == 24 && Board.getOwner(index) == bonusValue;
				// Each owner has four frames, one per board side: owner 1 on tile 5 uses frame 28
				// + 4 = 32.
				int offset = Board.getOwner(index) << 2;
				// Tiles 0-9 put the marker below the cell, 10-19 left, 20-29 above and 30-39
				// right; the bounce always pushes it away from the cell.
				if (index < 10) {
					font.setFrame(28 + offset);
					font.drawAt(pixels, cell.x + (cell.width - font.width() >> 1),
							cell.y + cell.height + (isEventTile ? bounce : 0));
				} else if (index < 20) {
					font.setFrame(31 + offset);
					font.drawAt(pixels, cell.x - font.width() - (isEventTile ? bounce : 0),
							(cell.y + (cell.height - font.height() >> 1)));
				} else if (index < 30) {
					font.setFrame(29 + offset);
					font.drawAt(pixels, cell.x + (cell.width - font.width() >> 1),
							(cell.y - font.height() - (isEventTile ? bounce : 0)));
				} else {
					font.setFrame(30 + offset);
					font.drawAt(pixels, cell.x + cell.width + (isEventTile ? bounce : 0), cell.y + (cell.height - font.height() >> 1));
				}
			}
			// && binds first: states 32 and 33 mark tiles below their max level, and state 34
			// marks tiles with an event.
			if ((state == 33 || state == 32) && Board.getLevel(index) != Board.getMaxLevel(index)
					|| state == 34 && Board.hasEvent(index)) {
				// The outer colour pulses from 0 toward the fixed colour in step with the marker
				// bounce.
				drawStepsBack(pixels, cell, 2, 16771584, blendColor(0, 16771584, pulse, 375));
			}
		}
		// selected tile (state 24), if it's on the board
		if (state == 24 && health >= 0 && health < 40) {
			drawStepsBack(pixels, cells[health], 2, 16771584, averageColor(0, 16771584));
		}
		// player tokens with stacking offsets
		for (int index = 0; index < Board.getPlayerCount(); index++) {
			// Seats are visited starting after the current turn, so the current player is drawn
			// last and on top; with 4 players on turn 1 the order is 2, 3, 0, 1.
			int seat = (index + Board.getTurn() + 1) % Board.getPlayerCount();
			if (!Board.getPlayer(seat).isFinished) {
				int position = Board.getPlayer(seat).position;
				int stack = 0;
				// Count the seats drawn before this one on the same tile; that
				// count is this token's stacking index.
				for (int k = 0; k < index; k++) {
					// Every seat drawn earlier on the same tile counts, finished ones included.
					if (Board.getPlayer((k + 1 + Board.getTurn()) % Board.getPlayerCount()).position == position) {
						stack++;
					}
				}
				// Adding 4 sends jailed tokens on tile 10 to the stack >= 4 layout in drawToken.
				if (Board.getPlayer(seat).isInJail()) {
					stack += 4;
				}
				// The current player gets its own icon at seat + 5, with icon 9 drawn over it.
				if (seat == Board.getTurn()) {
					drawToken(pixels, position, seat + 4 + 1, stack);
					drawToken(pixels, position, 9, stack);
				} else {
					drawToken(pixels, position, seat, stack);
				}
			}
		}
	}

	/**
	 * Draw one token icon on tile {@code cellIndex} (0-39), offset by its
	 * stacking index so that tokens on the same tile don't cover each other.
	 *
	 * @param cellIndex tile index (0-39).
	 * @param tokenSlot icon index.
	 * @param stack     overlap index (0 = first, 1 = second, ...).
	 */
	private void drawToken(PixelCanvas pixels, int cellIndex, int tokenSlot, int stack) {
		Rect cell = cells[cellIndex];
		// The frame width is used as both width and height, so token frames are treated as square.
		fontTitle.setFrame(40 + tokenSlot);
		int size = fontTitle.width();
		int centerXPos = cell.x + (cell.width >> 1);
		int centerYPos = cell.y + (cell.height >> 1);
		int x = centerXPos - (size >> 1);
		int y = centerYPos - (size >> 1);
		// Tile 10 is left out here because its layout is set below and overrides these positions.
		if (cellIndex == 0 || cellIndex == 20 || cellIndex == 30) {
			// Corner tiles: odd stack indices go left of the centre, even ones
			// right; indices above 1 move down half a cell.
			if ((stack & 1) != 0) {
				x -= cell.width >> 2;
			} else {
				x += cell.width >> 2;
			}
			// With more than two players, corner tokens move up a quarter cell to make room for
			// the second row.
			if (Board.getPlayerCount() > 2) {
				y -= cell.height >> 2;
			}
			if (stack > 1) {
				y += cell.height >> 1;
			}
		} else if (stack != 0) {
			// Each stack index moves the token half a token further, along the side of the board
			// that holds the tile; the shared corner indices take the first matching branch.
			int step = size * stack >> 1;
			if (cellIndex >= 0 && cellIndex <= 10) {
				y += step;
			} else if (cellIndex >= 10 && cellIndex <= 20) {
				x -= step;
			} else if (cellIndex >= 20 && cellIndex <= 30) {
				y -= step;
			} else if (cellIndex >= 30) {
				x += step;
			}
		}
		// Stack 0 to 3 sit along the cell edges; jailed tokens (stack 4 and up) fill a two-column
		// grid from the top-right, e.g. 4 at (right, top), 5 at (right - size, top), 6 at (right,
		// top + size).
		if (cellIndex == 10) {
			if (stack == 0) {
				x = cell.x + -1;
				y = cell.y;
			} else if (stack == 1) {
				x = cell.x + -1;
				y = cell.y + (cell.height >> 1);
			} else if (stack == 2) {
				x = cell.x + (cell.width >> 1);
				y = cell.y + cell.height - size;
			} else if (stack == 3) {
				x = cell.x + cell.width - size;
				y = cell.y + cell.height - size;
			} else {
				int right = cell.x + cell.width - size;
				int top = cell.y + 1;
				x = right - size * (stack - 4 & 1);
				y = top + size * (stack - 4 >> 1);
			}
		}
		fontTitle.drawAt(pixels, x, y);
	}

	public final void drawHighlight(PixelCanvas pixels, Rect rect, int selectedSeat, int value) {
		for (int i = 0; i < 4; i++) {
			// Maps a seat-order value to its index 0..3; a value not found in seatOrder is passed
			// on unchanged.
			if (selectedSeat == Board.seatOrder[i]) {
				selectedSeat = i;
			}
		}
		drawRowFlagged(pixels, rect.x, rect.y, rect.width, selectedSeat, value, null, 2);
		// Flag 2 centres the value icon; a jailed player gets the slot 7 overlay drawn on top.
		if (selectedSeat >= 0 && selectedSeat < Board.getPlayerCount() && Board.getPlayer(selectedSeat).isInJail()) {
			drawRowFlagged(pixels, rect.x, rect.y, rect.width, 7, value, null, 2);
		}
	}

	private void drawRow(PixelCanvas pixels, int x, int y, int width, int slot, int value, Text text, int flags, boolean record) {
		int extra = 0;
			// Each slot owns three frames: left cap (base), tiled middle (base + 1) and right cap
			// (base + 2).
			int base = slot * 3;
			backButton.setFrame(1 + base);
			int midWidth = backButton.width();
			backButton.drawFrame(0 + base, pixels, x, y);
			int leftWidth = backButton.width();
			backButton.setFrame(2 + base);
			int rightWidth = backButton.width();
			int inner;
			// slot 7 rounds the middle part down to whole tiles
			if (slot == 7 && ((inner = width - rightWidth - leftWidth) % midWidth) != 0) {
				inner = inner / midWidth * midWidth;
				width = rightWidth + leftWidth + inner;
			}
			backButton.drawAt(pixels, x + width - rightWidth, y);
			// The clip rect is in absolute coordinates, hence the canvas offset; the middle is
			// drawn only if it meets the current clip.
			anchorB.set(x + pixels.offsetX, y + pixels.offsetY, width - rightWidth, gap);
			if (anchorB.intersects(pixels.clip)) {
				pixels.pushClip();
				pixels.intersectClip(anchorB);
				backButton.setFrame(1 + base);
				int span = width - leftWidth - rightWidth;
				// The loop goes one tile past span so the last partial tile is covered; the clip
				// trims it at the right cap.
				for (int step = 0; step < span + midWidth; step += midWidth) {
					backButton.drawAt(pixels, x + step + leftWidth, y);
				}
				pixels.popClip();
			}
		if (value >= 0 && value < 9) {
			font.setFrame(19 + value);
			// Values 0..8 use frames 19..27; the icon is centred on the bar when it is wider than
			// the bar or flag 2 is set.
			if (font.width() <= width && (flags & 2) == 0) {
				font.drawAt(pixels, x, y);
			} else {
				font.drawAt(pixels, x - (font.width() - width >> 1), y);
			}
		}
		if ((flags & 1) != 0) {
			// Flag 1 needs non-null text, drawn right-aligned against the right cap and centred
			// vertically in gap.
			drawText(pixels, text, x + width - rightWidth - headerBox.textWidth(text), y + (gap - headerBox.lineHeight >> 1));
		}
		if (record) {
			if (slot >= 0 && slot < 4) {
				// Only slots 0..3 are recorded, so finished (4), label (5) and jail (7) bars leave
				// itemCounts alone.
				itemCounts[slot] = x + (width >> 1);
			}
		}
	}

	// Thin wrappers over drawRow: without recording the row centre, and the
	// second one also without flags.
	private void drawRowFlagged(PixelCanvas pixels, int x, int y, int width, int slot, int value, Text text, int flags) {
		drawRow(pixels, x, y, width, slot, value, text, flags, false);
	}

	private void drawRowPlain(PixelCanvas pixels, int x, int y, int width, int slot, int value, Text text) {
		drawRow(pixels, x, y, width, slot, value, text, 0, false);
	}

	private void computeGap() {
		// Equal horizontal gaps between the player rows.
		cameraX = screenWidth;
		cameraX -= frameDelay;
		cameraX -= slideX * (Board.getPlayerCount() - 1);
		cameraX /= Board.getPlayerCount() + 1;
	}

	private void drawRows(PixelCanvas pixels, int scrollPos, int selected, int pending) {
		// One row per player, separated by equal gaps. The selected row grows
		// from slideX toward frameDelay as scrollPos goes from 750 to 0, and the
		// pending row shrinks by the same amount.
		int used = 0;
		drawBackground(pixels, 0);
		if (scrollPos < 0) {
			scrollPos = 0;
		}
		if (scrollPos > 750) {
			scrollPos = 750;
		}
		// scrollPos 750 gives 0 and 0 gives the full difference; with widths 80 and 40, scrollPos
		// 375 gives 20.
		int shrink = (frameDelay - slideX) * (750 - scrollPos) / 750;
		for (int row = 0; row < Board.getPlayerCount(); row++) {
			int startSeat;
			Player player;
			startSeat = (player = Board.getPlayer(row)).startSeat;
			boolean inJail = player.isInJail();
			int slot;
			// Finished players are drawn with slot 4 frames instead of their own.
			if (player.isFinished) {
				slot = 4;
			} else {
				slot = 0 + row;
			}
			// x is the gaps so far plus the widths of the bars already placed.
			int rowX = cameraX * (row + 1) + used;
			if (row == selected) {
				// A jailed selected player shows no icon on the main bar; the slot 7 overlay shows
				// it instead.
				drawRow(pixels, rowX, 0, slideX + shrink, slot, inJail ? -1 : startSeat, null, 0, true);
				if (inJail) {
					drawRowPlain(pixels, rowX, 0, slideX, 7, startSeat, null);
				}
				// the label is drawn once the row is fully grown.
				if (scrollPos == 0) {
					if (inJail) {
						drawRowFlagged(pixels, rowX, 0, frameDelay, 5, -1, activePlayerLabel[row], 1);
					} else {
						drawRowFlagged(pixels, rowX, 0, frameDelay, 5, startSeat, activePlayerLabel[row], 1);
					}
				}
				used += slideX + shrink;
			} else if (row == pending) {
				// The pending bar loses what the selected one gains, so the total width still
				// matches computeGap.
				drawRow(pixels, rowX, 0, frameDelay - shrink, slot, !inJail && initialized ? startSeat : -1, null, 0, true);
				if (inJail) {
					drawRowPlain(pixels, rowX, 0, slideX, 7, initialized ? startSeat : -1, null);
				}
				used += frameDelay - shrink;
			} else {
				drawRow(pixels, rowX, 0, slideX, slot, !inJail && initialized ? startSeat : -1, null, 0, true);
				if (inJail) {
					drawRowPlain(pixels, rowX, 0, slideX, 7, initialized ? startSeat : -1, null);
				}
				used += slideX;
			}
		}
	}

	public final void setLabels(int l, int r) {
		new StringBuffer().append("setting labels to ").append(l).append(", ").append(r).append(" in state ").append(state).toString();
		// l sets the right-hand label and r the left-hand one.
		gridOriginY = l;
		cellHeight = r;
		needsFullRedraw = true;
	}

	private void drawLabelBar(PixelCanvas pixels) {
		// Footer bar: tiled background with one label at the left and one at
		// the right edge.
		if (checkValue2 != checksum(lookupStrings[11]) - baseKey) return;
		// Centres one bodyStyle line vertically in the footer.
		int y = screenHeight - footerHeight
				+ (footerHeight - bodyStyle.lineHeight >> 1);
		int count = 1 + screenWidth / backgroundImage.getWidth();
		for (int i = 0; i < count; i++) {
			pixels.drawImageAt(backgroundImage, i * backgroundImage.getWidth(), screenHeight - footerHeight);
		}
		if (cellHeight != -1) {
			// In state 44 texts come from Resources in the current language, otherwise from Main.
			if (state == 44) {
				Resources.loadText(Resources.getLanguage(), cellHeight, headerLabels[0]);
			} else {
				Main.loadText(cellHeight, headerLabels[0]);
			}
			// headerLabels[0] is shared by both labels, so each text is loaded right before it is
			// drawn.
			bodyStyle.drawText(pixels, headerLabels[0], 1, y);
		}

		if (gridOriginY != -1) {
			if (state == 44) {
				Resources.loadText(Resources.getLanguage(), gridOriginY, headerLabels[0]);
			} else {
				Main.loadText(gridOriginY, headerLabels[0]);
			}
			// Right-aligned with a two-pixel margin.
			bodyStyle.drawText(pixels, headerLabels[0], screenWidth - bodyStyle.textWidth(headerLabels[0]) - 2, y);
		}
		needsFullRedraw = false;
	}

	public final boolean hasLabelCode273() {
		// True when either footer label currently shows text id 273; the two methods below do the
		// same for 275 and 276.
		if (cellHeight == 273 || gridOriginY == 273) {
			return true;
		}
		return false;
	}

	public final boolean hasLabelCode275() {
		if (cellHeight == 275 || gridOriginY == 275) {
			return true;
		}
		return false;
	}

	public final boolean hasLabelCode276() {
		if (cellHeight == 276 || gridOriginY == 276) {
			return true;
		}
		return false;
	}
}
