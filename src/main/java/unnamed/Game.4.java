/*
 * A Canvas screen that loads its assets in numbered stages, lays out a square play area and paints
 * a level-select panel stack and an item list from the shared 16x5 collisionGrid table.
 * loadResource must run its stages in ascending order, because later stages read fonts, images and
 * animations that earlier stages create; prepareStage then builds the offscreen buffer and
 * per-level animations, and releaseResources drops them. Per-frame helpers move the displayed
 * player values toward their targets, trigger camera effects from phaseTimer, and turn the current
 * player's result into a changeState code. The painting methods all reuse the one activePlayer
 * rectangle, and setupMainMenu and resume hand the saved screen back and forth through
 * hasSavedState.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable{

	private int gridOriginX = -1;
	private int gridOriginY;
	/**
	 * Receives gridOriginY when setupMainMenu first opens the menu; resume passes it back as the
	 * first setLabels argument.
	 */
	private int cellWidth;
	private int cellHeight;
	/**
	 * Receives cellHeight the same way and is passed back as the second setLabels argument.
	 */
	private int gridColumns;
	
	
	/**
	 * All 40 entries are allocated in the constructor, so none is null afterwards.
	 */
	public Rect[]		cells = new Rect[40];
	
	public Rect 		 barSprite = new Rect();
	/**
	 * Scratch rectangle shared by paintLevelSelect and paintCard. paintLevelSelect moves its y
	 * down panel by panel, so its contents only mean something within a single paint call.
	 */
	public Rect 		 activePlayer = new Rect();
	public Rect 		 anchorA = new Rect();
	public Rect 		 anchorB = new Rect();
	public Image   		 backImage;
	public PixelCanvas 	 graphics;
	public int 			 animTimer = 0;
	public int 			 animPeriod = 0;
	public boolean 		isPaused = true;
	public boolean  	fullRedraw = true;
	private int 		baseSpeed;
	private int 		frameCounter;
	private boolean	initialized;
	private GameCanvas 	assets;
	private Board		gameState;
	private Menu		cellRenderer;
	public int 			state;
	/**
	 * The state that resume restores. It is captured only on the first menu open.
	 */
	private int 		returnScreen;
	public boolean  	hasSavedState;
	private boolean 	commandPending;
	private int 		elapsed;
	private int 		lastTime;
	public boolean 	inputLocked;
	
	public boolean paused;
	
	public Dialog 		cursorSprite;
	
	public Dialog 		commandList;
	
	public Dialog debugLayer;
	
	
	public CommandQueue   		audio;
	public Camera 		camera;
	
	public int delayFrames;
	public int phaseTimer;
	public int animTick;

	public int counters[] = new int[16];
	/**
	 * The value shown for each player, which animateBars moves toward that player's position. It
	 * has four slots, so Board.playerCount() must not exceed 4.
	 */
	private int[] displayPos = new int[4];
	/**
	 * Formatted text for displayPos, rebuilt only when a shown value changes.
	 */
	private Text activeSprites[] = new Text[4];
	public int itemCounts[] = new int[4];
	public int heightHint; public int hintCount;
	public int[] levelScores = new int[2];
	
	
	
	public boolean gameOver;

	public int health, bonusValue, ammo;
	
	public boolean inspecting = false;
	
	/**
	 * Selects the paint mode of paintLevelSelect: 0 is editable with a header and footer, 1 is the
	 * item list, and 2 and 3 show results, with 3 also marking entry collisionGrid[14][1].
	 */
	public int bannerTimer;
	
	/**
	 * In paintItemList a row whose column 0 is -1 is skipped. In paintLevelSelect rows 1-8 form
	 * four pairs, rows 10-13 hold two values for each present entry, and row 14 column 1 picks the
	 * marked entry.
	 */
	public int collisionGrid[][]= new int[16][5];
	/**
	 * Used as the selected row. In paintLevelSelect 0 is the header, 1-8 are the two rows of each
	 * entry and 9 is the footer; in paintItemList it is a table row from 0 to 15.
	 */
	public int elapsedTime;
	private Animation banner;
	private Animation bodyFont;
	private ScrollList cache;
	private Image backgroundImage;
	private Image backgroundImage2;
	public Animation fontTitle;
	private Animation exitButton; private Animation cursorList;
	private Animation fontHeader; private Animation fontFooter;
	public Animation countdownText; public Animation font;
	public Animation backButton; public Animation buttonAnim;
	public Style headerFont, headerBox; public Style bodyStyle; public Style messageLabel;
	public Text currentLine; public Text cachedText;
	public Text itemTypes[]= new Text[3];
	
	public int displayValue;

	private Rect currentLevel = new Rect();
	public int gap;
	public int footerHeight;
	public int bounceRange;
	public int screenWidth;
	public int screenHeight;
	public int centerX;
	public int centerY;
	private int animStep;
	private int animDelay;
	private int cellSize;
	private int clipHeight;

		public static Text[] headerLabels;
		private static String[] lookupStrings;
			
		/**
		 * Subtracted from hashString results before they are compared with checkValue and
		 * checksum.
		 */
		private static long baseKey;
		//VALUES FOR THE INTEGRITY CHECKS BELOW
		private static long checkValue = 1788025160; private static int checksum = 19526;
		

	
	private void paintLevelSelect( final PixelCanvas g) {

		// animTick is folded into a triangle wave that peaks at 375. For example animTick 500
		// gives 750-500 = 250. The pulsing colour f therefore assumes animTick stays within
		// 0..750.
		final int f = colorInterpolate(3777004, 16777215, this.animTick < 375 ? this.animTick : 750 - this.animTick, 375);
		
		// Always 2; it is the gap between the selection arrows and the element they bracket.
		final int h = Math.max(2, 1);
		//ITEM LIST MODE
		if (this.bannerTimer == 1) 
		{
			// Mode 1 draws a centred title at the top and hands the rest to paintItemList,
			// skipping all the panels below.
			this.bodyStyle.draw(g, GameCanvas.loadTextById(43), this.screenWidth - this.bodyStyle.stringWidth(GameCanvas.loadTextById(43)) >> 1, 0);
			paintItemList(g);
			return;
		}
		
		// Panels are two thirds of the screen height wide and centred horizontally.
		final int normalWidth = this.screenHeight * 2/3;
		int normalY = 0;
		int normalHeight = 0;
		final int small = this.bodyStyle.lineHeight + 4;
		final int big = this.headerBox.lineHeight + this.gap + 6;
		// Spreads the height left over among seven gaps around two small and four big panels. For
		// example screenHeight 320, footer 20, small 16 and big 30 give (320-20-32-120)/7 = 21.
		final int ySpacing = (int) ((this.screenHeight - this.footerHeight - (small * 2) - (big * 4)) / 7);
		
		//HEADER ROW
		this.activePlayer.set((this.screenWidth - normalWidth) >> 1, ySpacing, normalWidth, small);
		if(this.bannerTimer == 0)
		{
			// Filling once a pixel lower in the shadow colour gives a drop shadow. y must be
			// restored afterwards, because every later panel is positioned from it.
			this.activePlayer.y ++;
			this.drawBevelOne(g, this.activePlayer, 4, 608117);
			this.activePlayer.y --;
			this.drawBevel(g, this.activePlayer, 4, this.elapsedTime == 0 ? f : 3777004, this.elapsedTime == 0 ? 2 : 1);
			this.bodyStyle.draw(g, GameCanvas.loadTextById(95), this.screenWidth - this.bodyStyle.stringWidth(GameCanvas.loadTextById(95)) >> 1, this.activePlayer.y + 2);
		}
		
		else if(this.bannerTimer == 2){
			this.bodyStyle.draw(g, GameCanvas.loadTextById(97), this.screenWidth - this.bodyStyle.stringWidth(GameCanvas.loadTextById(97)) >> 1, this.activePlayer.y + 2);
		}
		
		else if(this.bannerTimer == 3){
			this.currentLine = GameCanvas.loadTextById(98);
			
			// The icon frame is 19 plus the character of the player that collisionGrid[14][1]
			// selects.
			this.font.setFrame(19 + Board.getPlayer(this.collisionGrid[14][1]).character);	
			// Icon, a 2-pixel gap and the text are measured together so that the pair is centred
			// as one.
			final int levelw = (int) ( 2 + this.font.getWidth() + this.bodyStyle.stringWidth(this.currentLine));
			
			this.font.draw(g, this.screenWidth - levelw >> 1, this.activePlayer.y + (this.activePlayer.height - this.font.getHeight() >> 1));
			this.bodyStyle.draw(g, this.currentLine, 2 + this.font.getWidth() + (this.screenWidth - levelw >> 1), this.activePlayer.y + 2);
		}		
		
		// Counts only the entries that are present, so rows 10+levelIndex are used one after
		// another even when earlier entries are empty.
		int levelIndex = 0;
		for(int i = 0; i < 4; i ++)
		{
			// Entry i uses table rows 2i+1 and 2i+2; for example i=2 uses rows 5 and 6.
			final int items = (i << 1) + 1;
			final int itemx = items + 1;
			if(this.bannerTimer == 0 || this.collisionGrid[items][3] != 0)
			{
				
				// The label id is 113 plus column 3, so an empty entry in mode 0 shows id 113.
				GameCanvas.loadText(113 + this.collisionGrid[items][3], headerLabels[0]);
				
				final int normalText = this.headerBox.stringWidth(headerLabels[0]);
				// Moves below the previous panel plus one spacing, then switches to the big panel
				// height.
				this.activePlayer.y += this.activePlayer.height + ySpacing;
				this.activePlayer.height  = big;
						
				this.activePlayer.y ++;
				this.drawBevelOne(g, this.activePlayer, 4, 608117);
				this.activePlayer.y --;
						
				// Highlighted when elapsedTime selects either row of this entry, or in mode 3 when
				// i (not levelIndex) equals collisionGrid[14][1].
				if(this.elapsedTime != items && this.elapsedTime != itemx && (this.bannerTimer != 3 || i != this.collisionGrid[14][1]))
				{
					this.drawBevelOne(g, this.activePlayer, 4, 3777004);
				}
				else
				{
					this.drawBevel(g, this.activePlayer, 4, f, 2);
				}
				this.drawText(g, headerLabels[0], (this.screenWidth - normalText) >> 1, this.activePlayer.y + 2);
						
				final int itemLvl = 52;
				// A present entry passes levelIndex and its second row's value; an empty one
				// passes 4 and -1.
				this.drawRowFlagged(g, (this.screenWidth - itemLvl) >> 1, this.activePlayer.y + this.headerBox.lineHeight + 4, itemLvl, (this.collisionGrid[items][3] != 0) ? 0 + levelIndex : 4, (this.collisionGrid[items][3] != 0) ? this.collisionGrid[itemx][3] : -1, null, 2);
						
				this.font.setFrame(51);
				
				if(this.collisionGrid[items][3] != 0)
				{
					//MARK ROWS THAT REPEAT AN EARLIER ROW'S VALUE
					for(int j = 0; j < i; j ++)
					{
						final int items2 = (j << 1) + 1;
						final int itemx2 = items2 + 1;
						
						// Frame 51 is drawn over this entry for every earlier present entry with
						// the same value, so several matches redraw it at the same spot.
						if(this.collisionGrid[items2][3] != 0 && this.collisionGrid[itemx][3] == this.collisionGrid[itemx2][3])
						{
							this.font.draw(g, this.screenWidth - this.font.getWidth() >> 1, this.activePlayer.y + this.headerBox.lineHeight + 4);
						}
					}
				}
						
				if(this.bannerTimer == 0){
					boolean marked = false;
							
					if(this.elapsedTime == items){
						marked = true;
						// normalHeight keeps the width of the selected element (the label, or the
						// 52-pixel row) so the arrows sit just outside it; normalY is its vertical
						// centre.
						normalY = this.activePlayer.y + 2 + (this.headerBox.lineHeight >> 1);
						normalHeight = normalText;
					}
					else if(this.elapsedTime == itemx){
						marked = true;
						normalY = this.activePlayer.y + this.headerBox.lineHeight + 4 + (this.gap >> 1);
						normalHeight = itemLvl;
					}
							
					if(marked){
						//SELECTION ARROWS ON BOTH SIDES
						this.font.setFrame(3);
						normalY -= this.font.getHeight() >> 1;
						// The left arrow ends h pixels before the element; the right arrow is the
						// same frame drawn with transform 4.
						this.font.draw(g, (this.screenWidth - normalHeight >> 1) - this.font.getWidth() - h, normalY);
						this.font.drawTransformed(4, g, (this.screenWidth + normalHeight >> 1) + h, normalY);
					}
				}
				else if(this.phaseTimer < 1000 * (Board.playerCount() - levelIndex)){
					// normalHeight is reused here as one eighth of the width left outside the
					// central 52-pixel row.
					normalHeight = this.screenWidth - 52 >> 3;
					// Frame 6 stands for value 1, so the stored values are expected to be 1 or
					// more.
					this.countdownText.setFrame(6 + this.collisionGrid[10 + levelIndex][0] - 1);
					
					int cnx2, cnx1;
					// Narrow glyphs sit side by side, ending at the left edge of the central row.
					// Wider glyphs are centred at 1/8 and 3/8 of the remaining width; for a
					// 240-wide screen that is x 23 and 69, applied when the glyph is at least 46
					// wide.
					if(this.countdownText.getWidth() < normalHeight << 1){
						cnx2 = (this.screenWidth - 52 >> 1) - this.countdownText.getWidth();
						cnx1 = cnx2 - this.countdownText.getWidth();
					}
					else
					{
						cnx1 = normalHeight - (this.countdownText.getWidth() >> 1);
						cnx2 = normalHeight * 3 - (this.countdownText.getWidth() >> 1);
					}
							
					if(this.phaseTimer <= 1000 * (Board.playerCount() - levelIndex - 1)){
						this.countdownText.setFrame(6 + this.collisionGrid[10 + levelIndex][0] - 1);
						this.countdownText.draw(g, cnx1, this.activePlayer.y + (this.activePlayer.height - this.countdownText.getHeight() >> 1));
						this.countdownText.setFrame(6 + this.collisionGrid[10 + levelIndex][1] - 1);
						this.countdownText.draw(g, cnx2, this.activePlayer.y + (this.activePlayer.height - this.countdownText.getHeight() >> 1));
						if(levelIndex == this.collisionGrid[14][1] && this.bannerTimer == 3){
							this.font.setFrame(50);
							// Frame 50 is centred between the two glyphs: (cnx1 + cnx2 +
							// glyphWidth - markerWidth) / 2.
							this.font.draw(g, cnx1 + cnx2 - this.font.getWidth() + this.countdownText.getWidth() >> 1, this.activePlayer.y + (this.activePlayer.height - this.font.getHeight() >> 1));
						}
					}
					else
					{
						//ROLLING ANIMATION
						this.countdownText.setFrame(12);
						this.countdownText.setTime(this.phaseTimer % 1000);
						this.countdownText.draw(g, cnx1, this.activePlayer.y + (this.activePlayer.height - this.countdownText.getHeight() >> 1));
						// The second glyph runs half a cycle (500) behind the first, so the two do
						// not roll in step.
						this.countdownText.setTime((this.phaseTimer + 500) % 1000);
						this.countdownText.draw(g, cnx2, this.activePlayer.y + (this.activePlayer.height - this.countdownText.getHeight() >> 1));
					}
				}

				if(this.collisionGrid[items][3] != 0){
					levelIndex++;
				}
			}
		}
		
		
		// The footer panel goes below the last panel that was actually drawn.
		this.activePlayer.y += this.activePlayer.height + ySpacing;
		this.activePlayer.height = small;
				
		if(this.bannerTimer == 0)
		{
			this.activePlayer.y ++;
			this.drawBevelOne(g, this.activePlayer, 4, 608117);
			this.activePlayer.y --;
					
			this.drawBevel(g, this.activePlayer, 4, this.elapsedTime == 9 ? f : 3777004, this.elapsedTime == 9 ? 2 : 1);
			this.bodyStyle.draw(g, GameCanvas.loadTextById(96), this.screenWidth - this.bodyStyle.stringWidth(GameCanvas.loadTextById(96)) >> 1, this.activePlayer.y + 2);
			return;
		}
		if(this.bannerTimer == 3)
		{
			this.bodyStyle.draw(g, GameCanvas.loadTextById(8), this.screenWidth - this.bodyStyle.stringWidth(GameCanvas.loadTextById(8)) >> 1, this.activePlayer.y + 2);
		}
		
	}
	
	
	private void paintItemList( final PixelCanvas g)
	{
		// A first pass counts the present rows so the list can be centred vertically.
		int hb = 0;
		
		final int h = Math.max(2, 1);
		
		for(int i = 0; i < 16; i++)
		{
			if(this.collisionGrid[i][0] != -1)
			{
				hb ++;
			}
		}
		
		final int give = 2;
		// Rows are lineHeight + 2 apart, without a trailing gap. Four rows at lineHeight 14 give
		// 4*16-2 = 62.
		final int hb_ = hb * (this.headerFont.lineHeight + give) - give;
		// Subtraction binds tighter than the shift, so this is (screenHeight - footerHeight - hb_)
		// / 2.
		int y = this.screenHeight - this.footerHeight - hb_ >> 1;
		
		for(int i = 0; i < 16; i++)
		{
			final int[] itemFull = this.collisionGrid[i];
			
			if(itemFull[0] != -1)
			{
				if(itemFull[4] != 0)
				{
					// When column 4 is nonzero the row shows text 425 followed by the number
					// column1 + column3; otherwise that sum is used as a text id.
					GameCanvas.loadText(425, headerLabels[0]);
					headerLabels[0] = headerLabels[0].appendNumber(itemFull[3] + itemFull[1]);
				}
				else
				{
					GameCanvas.loadText(itemFull[1] + itemFull[3], headerLabels[0]);					
				}

				int x;
				// A positive column 0 is a caption id drawn at the left edge, and the value is
				// right-aligned leaving room for arrow frame 4. Zero, or a negative other than -1,
				// centres the value instead.
				if(itemFull[0] > 0)
				{
					GameCanvas.loadText(itemFull[0], headerLabels[1]);
					drawText(g, headerLabels[1], h, y);
					
					this.font.setFrame(4);
					x = this.screenWidth - h - this.font.getWidth();
					
					x -= h;
					x -= this.headerFont.stringWidth(headerLabels[0]);
				}
				else{
					x = (this.screenWidth - this.headerFont.stringWidth(headerLabels[0])) >> 1;
				}
				

				
				if(this.elapsedTime == i)
				{
					// Column 2 above 1 puts frame 3 on the left and frame 4 on the right;
					// otherwise the two are swapped.
					this.font.setFrame(itemFull[2] > 1 ? 3 : 4);
					this.font.draw(g, x - this.font.getWidth() - h, y + (this.headerBox.lineHeight - this.font.getHeight() >> 1));
					
					this.font.setFrame(itemFull[2] > 1 ? 4 : 3);
					this.font.draw(g, x + this.headerBox.stringWidth(headerLabels[0]) + h, y + (this.headerBox.lineHeight - this.font.getHeight() >> 1));
				}			
				
				this.drawText(g, headerLabels[0], x, y);
				
				y += this.headerFont.lineHeight + give;
			}
		}
		
		
	}
	
	private void paintCard( final PixelCanvas g, int x, final int y, final int major, int minor){
		
		// The card is a fixed 172x96 and clipped to its own bounds, so nothing it draws leaks
		// outside.
		this.activePlayer.set(x, y, 172, 96);
		g.pushClip();
		g.intersectClip(this.activePlayer);
		this.activePlayer.set(x, y, 172, 96);
		g.fillAndOutlineRect(this.activePlayer, 0, 16777215);
		
		this.bodyFont.setFrame(0);
		if(minor == -1)
		{
			// -1 means show the end of the animation.
			minor = this.bodyFont.getDuration();
		}
		if(!this.bodyFont.isLooping())
		{
			// For a non-looping animation the time repeats every duration + 3000.
			minor %= this.bodyFont.getDuration() + 3000;
		}
		this.bodyFont.setTime(minor);
		this.bodyFont.draw(g, x + 172 - this.bodyFont.getWidth() + 7, y + 7);		
		
		// Title text 323 is used for major below 16 and 324 otherwise.
		this.messageLabel.draw(g, GameCanvas.loadTextById(major < 16 ? 323 : 324), x + 6, y + 2);			
		
		if(cache != null)
		{
			// The list is placed so its bottom sits 2 pixels above the card's bottom edge, 6
			// pixels in from the left.
			g.setTranslation(x + 6, y + 96 - 2 - this.cache.viewBounds.height);
			this.cache.paintList(g);
		}
		
		// The translation is reset to 0,0 before popClip, so callers always get an untranslated
		// canvas back.
		g.setTranslation(0,0);
		
		g.popClip();

	}
	
	private void openPopup(final int major)
	{
		int cnx;
		if(major < 16){
			// Each major owns a pair of text ids. Major 3 uses 331 and 332; major 18 uses 357+4 =
			// 361 and 362. Every major of 16 or more wraps onto the pairs from 357 upward.
			cnx = 325 + major * 2;
		}else{
			cnx = 357 + major % 16 * 2;
		}
		
		this.bodyFont.setFrame(0);
		// The viewport width is 166 minus 6 when flag bit 4 is set, and minus the animation width
		// otherwise.
		int cn = 166 - ((this.bodyFont.getFlags() & 4) != 0 ? 6 : this.bodyFont.getWidth());
		
		this.currentLevel.set(0, 0, cn, 90 - this.bodyStyle.lineHeight);
		
		this.cache = null;
		// A fresh list is built for every popup; paintCard draws whatever list is current.
		this.cache = new ScrollList(this);
		
		//JOIN BOTH TEXTS WHEN BOTH EXIST
		if(GameCanvas.loadTextById(cnx).length > 0 && GameCanvas.loadTextById(cnx + 1).length > 0){
			// Both texts are joined with "||" when both are non-empty; otherwise the first
			// non-empty one is used, or the second when both are empty.
			this.currentLine = GameCanvas.loadTextById(cnx);
			this.currentLine = this.currentLine.appendString("||");
			this.currentLine = this.currentLine.appendText(GameCanvas.loadTextById(cnx + 1));
		}
		else{
			if(GameCanvas.loadTextById(cnx).length > 0){
				this.currentLine = GameCanvas.loadTextById(cnx);
			}
			else{
				this.currentLine = GameCanvas.loadTextById(cnx + 1);
			}
		}
		
		this.cache.setup(this.headerFont, this.currentLine, this.currentLevel, this.exitButton, this.cursorList, 96);
		
	}

	private void setupMainMenu()
	{
		// Rebuilds the command dialog from scratch each time: title 83, then six items, each given
		// two id arguments, with the first item selected.
		commandList.clear();
		commandList.resetItems();
		commandList.setTitle(83);
		commandList.addItem(79, 22);
		commandList.addItem(33, 15);
		commandList.addItem(36, 16);
		commandList.addItem(37, 17);
		commandList.addItem(77, 24);
		commandList.addItem(78, 23);
		commandList.setSelected(0);
		commandList.pack();
		commandList.setColors(7153005, 5151933);
		
		commandList.transparentColor = 16711935;

		//REMEMBER WHAT TO RETURN TO ONLY ON THE FIRST OPEN
		if(!this.hasSavedState)
		{
			// Guarded by hasSavedState so that opening the menu again while it is already open
			// does not overwrite the saved screen with the menu's own values.
			this.returnScreen = this.state;
			this.cellWidth = this.gridOriginY;
			this.gridColumns = this.cellHeight;
		}
		
		this.setLabels(276, 271);
		this.commandPending = true;
		
		this.hasSavedState = true;
		
	}
	
	private void resume()
	{
		// Clearing hasSavedState lets the next setupMainMenu capture fresh values. fullRedraw and
		// isPaused force the restored screen to repaint.
		this.commandPending = false;
		this.hasSavedState = false;
		
		this.state = this.returnScreen;
		this.setLabels(this.cellWidth, this.gridColumns);
		
		this.fullRedraw = true;
		this.isPaused = true;

	}
	
	public Game( final GameCanvas assets, final Board gameState){
		new Rect();
		this.assets = assets;
		this.gameState = gameState;
		
		// The Menu gets its dialog only in loadResource stage 10, so it must not use it before
		// then.
		cellRenderer = new Menu(this, assets, gameState);
		
		for(int i = 0; i < cells.length; i ++)
		{
			cells[i] = new Rect();
		}
		
		frameCounter = 75;
		baseSpeed = 30;
		
		this.initialized = true;
	}
	
	private void createTitleText() 
	{
		cachedText = Text.valueOf(256, displayValue);
	}

	public final void verify()
	{
		// startGame runs only when checksum equals hashString(lookupStrings[14]) minus baseKey;
		// otherwise the call returns silently.
		if(checksum != hashString(lookupStrings[14]) - baseKey)
		{
			return;
		}
		startGame();
	}
	
	public final void startGame()
	{
		// Resets the frame timing so the first elapsed value is measured from this moment, then
		// enters state 40.
		lastTime = Dice.now();
		elapsed = 0;
		changeState(40);
	}
	
	private Dialog createPanel() 	
	{
		Dialog panel = null;
		
		panel = new Dialog(assets, this, gameState);
		// initialize is called before the mode and alignment are set. All three panels share this
		// setup and transparent colour.
		panel.initialize();
		panel.setMode(1);
		panel.setAlignment(0);
			
		panel.transparentColor = 16711935;			
				
		return panel;
	}

	
	public final int loadResource(final int stage){
		// Each call runs exactly one stage and returns its number, and memory is collected first.
		// Later stages depend on earlier ones: stage 12 reads font from stage 7 and
		// backgroundImage from stage 4.
		System.gc();
		
		switch(stage)
		{
		case 1:
			Board.initialize(assets, this);
			break;
			
		case 2:
			GameCanvas.initFonts();
			break;
		case 3:
			GameCanvas.initLanguage();
			Resources.open(1);
			
			// Stage 3 also fills headerLabels[0..4], so that static array needs at least five
			// slots by the time this stage runs.
			this.displayValue = GameCanvas.loadTextById(5).toInt();
			
			computeLayout();
			createTitleText();
			
			for(int i = 0; i < 5; i ++){
				headerLabels[i] = GameCanvas.loadText(5, headerLabels[i]);	
			}
			
			for(int i = 0; i < 3; i ++){
				itemTypes[i] = GameCanvas.loadText(5, itemTypes[i]);	
			}
			
			// Fonts are switched to the language-specific index only when a language has been
			// chosen (0 or more).
			if(GameCanvas.language >= 0){
				GameCanvas.setAllFontsIndex(Resources.fontIndex(GameCanvas.language));
			}
			
			headerFont = GameCanvas.getFont(0);
			headerBox = GameCanvas.getFont(1);
			
			
			bodyStyle = GameCanvas.getFont(2);
			messageLabel = GameCanvas.getFont(0);
			
			break;
		case 4:
			backgroundImage = Dice.loadImage(1025, true);
			break;
			
		case 5:
			
			exitButton = Dice.loadAnimation(3076, -1, 3075, false);
			cursorList = Dice.loadAnimation(3078, -1, 3077, false);
			fontHeader = Dice.loadAnimation(3080, -1, 3079, false);
			fontFooter = Dice.loadAnimation(3082, -1, 3081, false);
			buttonAnim = Dice.loadAnimation(3072, -1, 3073, true);
			break;
			
		case 6:
			
			countdownText = Dice.loadAnimation(1539, -1, 1540, false);
			break;
			
		case 7:
			font = Dice.loadAnimation(2304, -1, 2305, false);
			backButton = Dice.loadAnimation(2306, -1, 2307, false);
			break;
		case 8:
			backgroundImage2 = Dice.loadImage(1536, false);
			break;
							
		case 9:			
	      for(int i = 0; i < 20; i ++){
		      // Registers sound slots 0-19 with resource ids 6400-6419.
		      GameCanvas.playSound(i, 6400 + i);
	      }
			break;
			
		case 10:
			cellRenderer.dialog = (cursorSprite = createPanel());
			
			commandList = createPanel();
			debugLayer = createPanel();
			break;
			
		case 11:
			audio = new CommandQueue(assets);
			audio.initialize();
			break;
		case 12:
			this.screenWidth = getPlayerCount();
			this.screenHeight = getTurnLimit();
			this.centerX = getPlayerCount() >> 1;
			this.centerY = getTurnLimit() >> 1;
            
            this.font.setFrame(0);
            this.gap = this.font.getHeight();
            this.footerHeight = this.backgroundImage.getHeight();
            this.font.setFrame(28);
			this.bounceRange = this.font.getHeight();
            
            //LARGEST SQUARE THAT FITS, ROUNDED DOWN TO A MULTIPLE OF 13
            final int screenwd = this.screenWidth    - ((this.bounceRange) << 1);
            final int screenhg = this.screenHeight - (this.gap) - this.footerHeight - ((this.bounceRange) << 1);
            final int screen_clip = Math.min(screenwd - (screenwd % 13), screenhg - (screenhg % 13));
            
            this.cellSize = screen_clip;
            // 208 gives 208*22/160 = 28 after integer division.
            this.clipHeight = ((screen_clip * 22)/160);
            
            // These centre the square. With the numbers above, the left offset is (240-208)/2 = 16
            // and the top is 12 + (320-12-30-208)/2 = 47.
            this.animStep = (this.screenWidth - screen_clip) >> 1;
            this.animDelay = (this.gap) + ((this.screenHeight - (this.gap) - this.footerHeight - screen_clip) >> 1);
			cellRenderer.layout();
			camera = new Camera(assets, this, gameState);
			
			break;
		default:
			break;
		}
		return stage;
		
	}

	public final int prepareStage(final int stage)
	{
		switch(stage)
		{
		case 0:
			if(backImage == null)
			{
				// Uses the screen width and cellSize from loadResource stage 12, so that stage
				// must have run first. graphics is cleared so it is rebuilt for the new image.
				backImage = Image.createImage(this.screenWidth, this.cellSize);
				graphics = null;
			}
			if(graphics == null && backImage != null)
			{
			    graphics = new PixelCanvas(backImage.getGraphics(), backImage.getWidth(), backImage.getHeight());
			}
			break;
		case 1:
			this.camera.load();
			break;
			
		case 2:
			banner = Dice.loadAnimation(2560, -1, 2561, false);
			bodyFont = Dice.loadAnimation(2562, -1, 2563, false);
			break;
			
			
		case 3:
			fontTitle = Dice.loadAnimation(1537, -1, 1538, false);
			break;
			
		default:
			break;
		}
		
		return stage;
	}
	
	
	public final void releaseResources()
	{
		bodyFont = null;
		// Dropping backImage makes prepareStage stage 0 recreate both the image and graphics.
		backImage = null;
		if(camera != null)
		{
			camera.unload();
		}
		
		banner = null;
		bodyFont = null;
		fontTitle	= null;
		
		System.gc();
		System.gc();
	}
	
	
	private void animateBars()
	{
		// Nothing moves unless checkValue equals hashString(lookupStrings[1]) minus baseKey.
		if(Game.checkValue != hashString(lookupStrings[1]) - baseKey)
		{
			return;
		}
		
		for(int i = 0; i < Board.playerCount(); i ++)
		{
			int step = 1 *  elapsed;
			
			int finalPos = Board.getPlayer(i).position;
			final int oldPos = displayPos[i];
			// && binds tighter than ||, so in state 16 with steps remaining the offset applies to
			// every player, not only the current one. The shown value then stops short of the
			// position by startOffset on step 0 and by moveOffset afterwards.
			if(i == Board.currentPlayerIndex() && this.state == 39 && this.delayFrames == 3 && this.counters[2] == 0 && this.counters[1] >= 40
					|| this.state == 16 && Board.currentPlayer().step < Board.currentPlayer().stepCount)
			{
				if(Board.currentPlayer().step == 0){
					finalPos -= Board.startOffset();
				}
				else{
					finalPos -= Board.moveOffset();
				}
			}
			
			if(oldPos == finalPos)
			{
				continue;
			}
			
			//LARGE GAPS MOVE PROPORTIONALLY FASTER
			if(Math.abs(Board.getPlayer(i).position - this.displayPos[i]) / (1) > 1000)
			{
				step = Math.abs(Board.getPlayer(i).position - this.displayPos[i]) * this.elapsed / 1000;
			}
	
			if(displayPos[i] < finalPos)
			{
				displayPos[i] += step;
				
				// Clamped so a large step never overshoots the target.
				if(displayPos[i] > finalPos)
				{
					displayPos[i] = finalPos;
				}
			}
			else if(displayPos[i] > finalPos)
			{
				displayPos[i] -= step;
	
				if(displayPos[i] < finalPos)
				{
					displayPos[i] = finalPos;
				}
			}
	
			if(oldPos != displayPos[i])
			{
				activeSprites[i] = cellRenderer.formatValue(displayPos[i], false);
			}
		}
	}

	private void checkStageEvents()
	{
		if(this.state == 39 && this.delayFrames == 13)
		{
			// Before 4500 the effect is held reset every frame. Once phaseTimer crosses 5500
			// during this frame, it plays from phaseTimer - 4500; for example 5480 starts it at
			// 980.
			if(this.phaseTimer < 4500){
				this.camera.resetEffect(10);
				if(this.phaseTimer <= 3000 && this.phaseTimer + this.elapsed >= 3000){
					
				}
				
			}
			else if(this.phaseTimer <= 5500 && this.phaseTimer + this.elapsed > 5500)
			{
				this.camera.playEffect(10, this.phaseTimer - 3000 - 1000 - 500);
			}

		}
		if(this.state == 39 && this.delayFrames == 14)
		{
			// The transition stays reset until the kind-6 duration has passed, then plays timed
			// from that point until the kind-5 duration has also elapsed. Its target is
			// currentPlayerIndex + playerCount + 1, so player 1 of 3 gives 5.
			if(this.phaseTimer < this.camera.getDuration(Board.currentPlayerIndex(), 6))
			{
				this.camera.resetTransition(Board.currentPlayer().step, Board.currentPlayerIndex() + Board.playerCount() + 1);
				return;
			}
			if(this.phaseTimer <= this.camera.getDuration(Board.currentPlayerIndex(), 6) + this.camera.getDuration(Board.currentPlayerIndex(), 5))
			{
				this.camera.playTransition(Board.currentPlayer().step, Board.currentPlayerIndex() + Board.playerCount() + 1, this.phaseTimer - this.camera.getDuration(Board.currentPlayerIndex(), 6));
			}
		
		}

	}
	

	private void handleState() 
	{
		if(!this.inputLocked)
		{
			int result;
			// Results map to fixed state codes, and any unlisted result goes to state 37. Results
			// 1 and 2 also clear the dialog, queue four message entries and set inputLocked, so
			// this branch runs only once until something clears the lock.
			switch(result = Board.currentPlayer().getResult())
			{
			
			case 0:
				changeState(14);
				return;
			case 1:
			case 2:
				if(Board.currentPlayer().success)
				{
					changeState(15);
				}
				else
				{
					changeState(31);
				}
				cursorSprite.clear();
				dispatchCode(260);
				currentLine = GameCanvas.concatText(GameCanvas.loadTextById(250 + Board.currentPlayer().character), GameCanvas.loadTextById(result == 1 ? 422 : 423));
				dispatchItem(currentLine);
				dispatchCode(425);
				
				dispatchCode(8);
				
				inputLocked = true;
				return;
				
			case 3:
				this.gameOver = true;
				changeState(23);
				return;
			case 4:
				changeState(34);
				return;
			case 5:
				changeState(32);
				return;
			case 6:
				changeState(33);
				return;
			case 11:
				changeState(19);
				return;
			case 12:
				changeState(28);
				return;
			default: 
				changeState(37);
				break;
			}
		}

	}
	
}
