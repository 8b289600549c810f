/*
 * Runs the screen and turn state machine of a Canvas-based board game with a 40-tile track, dice,
 * rent, taxes, jail, trading and selling. changeState is the single entry point for moving between
 * states. It first drops the call entirely if a static guard fails. Otherwise it may divert the
 * requested transition into animation state 39: the real target goes to savedState, phaseTimer
 * picks the animation and savedTimer its duration, while animData carries per-animation numbers.
 * It then records previousState and runs the setup for the new state: dialogs, message-box lines,
 * soft-key labels and Board calls, sometimes recursing to redirect again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Game extends Canvas implements Runnable {
    public Rect[] rects;
    public Rect screenRect;
    public Rect headerRect;
    public Rect footerRect;
    public Rect contentRect;
    public Image backgroundImage;
    public Panel panel;
    public int keyStates;
    public int keyPresses;
    public boolean paused;
    public boolean redraw;
    private boolean running;
    private GameCanvas canvas;
    private Board board;
    private Hud hud;
    /**
     * Current state number; changeState is the only code shown that assigns it, though cases 29
     * and 30 overwrite it with 28 after setup.
     */
    public int state;
    /**
     * State active just before the last transition; case 44 reads it to pick its soft-key labels,
     * and it is 39 whenever an animation was skipped.
     */
    private int previousState;
    public boolean hasSavedState;
    private boolean languageMenu;
    private int gameType;
    public boolean waitingForKey;
    public boolean inputLocked;
    public Dialog messageBox;
    public Dialog dialog;
    public Dialog popupMenu;
    public ScreenFader fader;
    public Camera playerCursor;
    /**
     * Despite the name, this selects which animation state 39 plays (0, 1, 2, 3, 4, 9, 10, 11, 13
     * and 14 here), and case 2 sets it to 6 for the menu.
     */
    public int phaseTimer;
    /**
     * Duration of the current timed state; the skip branch stores -1024, which case 15 tests for
     * to show the full roll message.
     */
    public int savedTimer;
    public int frameTime;
    /**
     * Scratch numbers for the running animation: eight ints per die for the dice throw, or
     * from-position, to-position and a passed-start flag for a move.
     */
    public int[] animData;
    /**
     * State to enter once the inserted animation state 39 is done.
     */
    private int savedState;
    private int[] playerMoney;
    private Text[] playerMoneyText;
    public int[] layout;
    public int cursorX;
    public int cursorY;
    /**
     * Indices of the two players in a trade, left side first.
     */
    public int[] tradePlayers;
    public int tradeTimer;
    public int tradeStage;
    public int tradeSide;
    public boolean tradeLeftReady;
    public boolean tradeEditable;
    public boolean tradePending;
    public int selectedTile;
    public int tradeTarget;
    public int tradeInitiator;
    public boolean inspecting;
    public int sellStage;
    public int previousActivePlayer;
    public int sellSelection;
    public int bannerTimer;
    public int[][] menuLayout;
    public int itemCount;
    private Animation boardAnimation;
    private Image logoImage;
    private Image splashImage;
    private Image splashOverlay;
    private Animation scrollUpArrow;
    private Animation scrollDownArrow;
    public Animation diceAnimation;
    public Animation menuAnimation;
    public Animation creditsAnimation;
    public BitmapFont creditsFont;
    public BitmapFont textFont;
    public BitmapFont titleFont;
    public Text messageText;
    public Text amountText;
    public Text statusText;
    public Text[] formatArgs;
    public int textStyle;
    private Rect formBounds;
    public ScrollList creditsLayer;
    public int offsetX;
    public int softkeyHeight;
    public int offsetY;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    private int boardX;
    private int boardY;
    private int boardSize;
    private int boardMargin;
    /**
     * Index of the auto-mode player the view follows, or -1 when there is none.
     */
    private int focusedPlayer;
    private int creditsMode;
    private static String[] checkStrings;
    private static long checkOffset;
    private static long checkValue = 1788025160;

    /**
     * Leaves the current state and enters newState, possibly by way of an animation or an
     * intermediate state first; re-entrant, since some cases call it again to redirect.
     */
    public final void changeState(int newState) {
        // integrity check: do nothing if the checksum does not match
        if (checkValue != checksum(checkStrings[1]) - checkOffset) {
            // Returning here skips every step below, so the state, the pause and redraw flags and
            // the key counters all stay as they were.
            return;
        }
        paused = true;
        redraw = true;
        // Counts how many of options 5 and 6 are on, giving 0, 1 or 2; the settings screen shows
        // this same count, and further down 0 skips every animation, 1 skips only some phases and
        // 2 plays all of them.
        int bmSet = 0;
        if (GameCanvas.options[5]) {
            bmSet++;
        }
        if (GameCanvas.options[6]) {
            bmSet++;
        }
        // Runs with the requested state before any redirect, so the screen being left is cleaned
        // up once, whatever it is diverted to.
        leaveScreen(newState);
        resetKeyCounters();
        // With a saved state pending, no animation is inserted and the transition goes straight
        // through.
        if (!this.hasSavedState) {
            // an animation state (39) is inserted before some transitions
            boolean entering = true;
            // Leaving state 35 for 12 when the rent-related player index differs from the current
            // player: a 750-unit phase 0 pause, panning to that player's position if it is
            // auto-controlled.
            if (this.state == 35 && newState == 12 && Board.getEffectiveRent() != Board.getCurrentPlayerIndex()) {
                savedState = newState;
                savedTimer = 750;
                phaseTimer = 0;
                newState = 39;
                if (Board.getEffectivePlayer().autoMode) {
                    playerCursor.panTo(Board.getEffectivePlayer().position, 750);
                }
            } else if (this.state == 14) {
                savedState = newState;
                savedTimer = 4000;
                phaseTimer = 1;
                diceAnimation.setFrame(12);
                int base = 0;
                int direction = 1;
                for (int die = 0; die < 2; die++) {
                    animData[base + 0] = Board.getDie(die);
                    // Horizontal term is a quarter of the frame width, signed by direction; with a
                    // 32-pixel-wide frame, die 0 gets 8 and die 1 gets -8.
                    animData[base + 1] = (diceAnimation.getWidth() >> 2) * direction;
                    // Shift binds looser than addition, so this is height >> (die + 1): a 32-pixel
                    // frame gives -16 for die 0 and -8 for die 1.
                    animData[base + 2] = -(diceAnimation.getHeight() >> die + 1);
                    // Here too the shift count is 3 - die: with width 32, die 0 starts at centerX
                    // plus a random part of 16 minus 4, and die 1 minus 8.
                    animData[base + 3] = centerX + Dice.roll(diceAnimation.getWidth() >> 1) - (diceAnimation.getWidth() >> 3 - die);
                    // The subtraction is done before the shift, so this is (screenHeight - height
                    // * direction) / 2, which puts the two dice on different sides of the middle,
                    // then adds a random vertical jitter.
                    animData[base + 4] = (screenHeight - diceAnimation.getHeight() * direction >> 1) + Dice.roll(diceAnimation.getHeight() / 3) - diceAnimation.getHeight() / 6;
                    animData[base + 5] = Dice.roll(diceAnimation.getHeight() >> 1);
                    animData[base + 6] = animData[base + 3] + Dice.roll(diceAnimation.getWidth()) - (diceAnimation.getWidth() >> 1);
                    animData[base + 7] = animData[base + 4] + Dice.roll(diceAnimation.getHeight() / 3) - diceAnimation.getHeight() / 6;
                    base += 8;
                    direction = -direction;
                }
                resetPlayer();
                playerCursor.shake(63, -147, 500);
                newState = 39;
            } else if (this.state == 16 && !Board.getCurrentPlayer().isInJail()) {
                savedState = newState;
                newState = 39;
                phaseTimer = 3;
                animData[0] = Board.getCurrentPlayer().previousPosition;
                animData[1] = Board.getCurrentPlayer().position;
                // animData[2] starts at 1 and becomes 0 when start was passed; case 17 needs 0
                // before it plays the salary animation.
                animData[2] = 1;
                if (Board.getCurrentPlayer().hasPassedStart()) {
                    animData[2] = 0;
                }
                // Wraps the target past the last tile so the step count stays positive: moving
                // from 38 to 3 stores 43, giving 5 steps.
                if (animData[0] > animData[1]) {
                    animData[1] += 40;
                }
                int steps = animData[1] - animData[0];
                // Duration is two fixed per-player rates plus one rate per tile walked, all taken
                // from playerCursor.
                savedTimer = playerCursor.getRate(Board.getCurrentPlayerIndex(), 3) + playerCursor.getRate(Board.getCurrentPlayerIndex(), 1) + playerCursor.getRate(Board.getCurrentPlayerIndex(), 2) * steps;
            } else if (this.state == 39 && phaseTimer == 3) {
                savedState = newState;
                clearPlayer();
                newState = 39;
                phaseTimer = 4;
                savedTimer = 250;
            } else if (newState == 16 && (this.state != 39 || phaseTimer != 2)) {
                savedState = newState;
                newState = 39;
                phaseTimer = 2;
                savedTimer = 250;
                resetPlayer();
                animData[0] = Board.getCurrentPlayer().position;
            } else if (newState == 22 && this.state != 39) {
                savedState = newState;
                newState = 39;
                phaseTimer = 9;
                savedTimer = 1250;
                playerCursor.shake(63, Board.getRollType() == 0 ? -243 : -50, 500);
                openPopup(Board.getRollValue() + Board.getRollType() * 16);
            } else if (this.state == 39 && phaseTimer == 9) {
                savedState = newState;
                newState = 39;
                phaseTimer = 10;
                savedTimer = 1500;
            } else if (this.state == 22) {
                savedState = newState;
                newState = 39;
                phaseTimer = 11;
                savedTimer = 500;
                if (Board.getCurrentPlayer().isInJail()) {
                    playerCursor.panTo(Board.getCurrentPlayer().previousPosition, 500);
                } else {
                    playerCursor.panTo(Board.getCurrentPlayer().position, 500);
                }
            } else if (newState == 37 && Board.getCurrentPlayer().isInJail() && Board.getCurrentPlayer().jailStatus == 0 && (this.state != 39 || phaseTimer != 13)) {
                savedState = newState;
                resetPlayer();
                newState = 39;
                phaseTimer = 13;
                savedTimer = 6500;
                selectSlot(13);
            } else if (newState == 36 && this.state != 39 && !inspecting) {
                savedState = newState;
                newState = 39;
                phaseTimer = 14;
                resetPlayer();
                savedTimer = playerCursor.getRate(Board.getCurrentPlayerIndex(), 1) + playerCursor.getRate(Board.getCurrentPlayerIndex(), 5) + playerCursor.getRate(Board.getCurrentPlayerIndex(), 6);
            } else {
                entering = false;
            }
            // skip the animation depending on the options
            if (entering && bmSet == 1 && (phaseTimer == 5 || phaseTimer == 9 || phaseTimer == 3 || phaseTimer == 2 || phaseTimer == 4 || phaseTimer == 9)
                    || entering && bmSet == 0) {
                setLabels(275, -1);
                savedTimer = -1024;
                newState = savedState;
                this.state = 39;
                if (phaseTimer == 3) {
                    // Skipping the walk still has to bring the view to the landing tile.
                    playerCursor.panTo(Board.getCurrentPlayer().position, 250);
                }
            }
        }
        // Starting or loading a game always passes first through state 41, unless it is already in
        // 41, which keeps 9 or 10 in savedState; this applies even when a saved state is pending.
        if (this.state != 41 && (newState == 9 || newState == 10)) {
            savedState = newState;
            newState = 41;
            selectPlayer(-1);
        }
        if (newState == 2) {
            cleanGame();
        }
        // Recorded after every redirect, so it names the state really left.
        previousState = this.state;
        this.state = newState;
        switch (this.state) {
            // Prompt screen: message 103 with the default button, waiting for a key.
            case 0:
                addTextLine(103);
                initDialogStyle(messageBox, 64);
                messageBox.setDefault(1);
                this.waitingForKey = true;
                setLabels(this.state == 40 ? 274 : 273, 271);
                return;
            case 1:
                // Splash shown for 3000 units; image id is 768 + gameType, so gameType 1 loads
                // 769, while gameType 2 uses the menu images instead.
                savedTimer = 3000;
                if (gameType == 2) {
                    splashOverlay = Dice.loadImage(1024, false);
                    splashImage = Dice.loadImage(771, false);
                    selectPlayer(0);
                } else {
                    splashImage = Dice.loadImage(768 + gameType, false);
                }
                setLabels(-1, -1);
                return;
            case 2:
                // Main menu. The first entries depend on whether there is a human player, and the
                // entry with id 128 is added only when hud reports a saved game, so option
                // positions shift with both.
                splashOverlay = Dice.loadImage(1024, false);
                splashImage = Dice.loadImage(771, false);
                dialog.clear();
                dialog.add(78, -1, 2);
                if (Board.hasHumanPlayer()) {
                    dialog.addOption(31, 13);
                    dialog.addOption(32, 14);
                } else {
                    dialog.addOption(32, 39);
                }
                dialog.addOption(35, 70);
                dialog.addOption(33, 15);
                if (hud.savedGameState != 0) {
                    dialog.addOption(34, 128);
                }
                dialog.addOption(36, 16);
                dialog.addOption(37, 17);
                dialog.addOption(38, 18);
                dialog.setDefault(0);
                dialog.build();
                savedTimer = 500;
                // Phase 6 with 500 units drives the menu animation from frame 1.
                phaseTimer = 6;
                menuAnimation.setFrame(1);
                this.waitingForKey = false;
                selectPlayer(0);
                setLabels(274, 271);
                return;
            case 3:
                {
                    hud.clearItems();
                    // Settings list: item 3 shows the same 0 to 2 option count that decides
                    // animation skipping, and item 4 appears only when no saved state is pending.
                    hud.addItem(0, 143, 120, 2, GameCanvas.options[0] ? 1 : 0, false);
                    int enabled = 0;
                    if (GameCanvas.options[5]) {
                        enabled++;
                    }
                    if (GameCanvas.options[6]) {
                        enabled++;
                    }
                    hud.addItem(3, 146, 147, 3, enabled, false);
                    if (!this.hasSavedState) {
                        hud.addItem(4, -2, 151, 1, 0, false);
                    }
                    hud.addItem(5, -2, 150, 1, 0, false);
                    GameCanvas.setSoundEnabled(true);
                    GameCanvas.resetSound();
                    fader.start();
                    setLabels(273, -1);
                    return;
                }
            case 4:
            case 5:
                {
                    // Text page area below the title; state 4 reserves two title heights and state
                    // 5 one. With a 12-pixel title font, a 320-pixel screen and 20-pixel soft
                    // keys, state 4 gets a height of 320 - 20 - 10 - 24 = 266.
                    formBounds.setBounds(5, 5 + titleFont.height, screenWidth - 5 - 5, screenHeight - softkeyHeight - 5 - 5 - (this.state == 4 ? titleFont.height * 2 : titleFont.height));
                    Text aboutText;
                    if (this.state == 4) {
                        aboutText = GameCanvas.getText(46);
                    } else {
                        // State 5 appends the MIDlet-Version application property to text 60.
                        aboutText = GameCanvas.getText(60).concat(((MIDlet) GameCanvas.midlet).getAppProperty("MIDlet-Version"));
                    }
                    creditsLayer = null;
                    creditsLayer = new ScrollList(this);
                    creditsLayer.setup(textFont, aboutText, formBounds, scrollUpArrow, scrollDownArrow, 0);
                    // The scroll list may narrow the area, so formBounds takes the list's content
                    // bounds for later drawing.
                    formBounds.copyFrom(creditsLayer.contentBounds);
                    if (this.state == 4) {
                        hud.clearItems();
                        hud.addLabel(-2, 39, 7, 0, false);
                    }
                    fader.start();
                    setLabels(273, -1);
                    return;
                }
            case 7:
                this.bannerTimer = -1;
                hud.openPage(0);
                return;
            case 8:
                this.bannerTimer = -1;
                hud.openPage(1);
                itemCount = -1;
                // Page 1 resets rows 8 and 9 of the menu layout, and itemCount -1 clears the
                // selection count.
                menuLayout[8][0] = -2;
                menuLayout[8][1] = 8;
                menuLayout[8][3] = 0;
                menuLayout[9][0] = -1;
                setLabels(273, -1);
                return;
            case 9:
            case 10:
                {
                    if (this.state == 9) {
                        // State 9 starts a fresh game and state 10 loads one; all the setup after
                        // this is shared.
                        Board.newGame();
                    } else {
                        Board.loadGame();
                    }
                    focusedPlayer = -1;
                    int index;
                    // With no current player yet the search starts at index 0.
                    if ((index = Board.getCurrentPlayerIndex()) < 0) {
                        index = 0;
                    }
                    // Walks at most one full round from the current player for the first auto-mode
                    // player not bankrupt; with four players and current 2, it checks 2, 3, 0, 1,
                    // and focusedPlayer stays -1 when none match.
                    for (int tried = 0; tried < Board.getPlayerCount(); tried++) {
                        if (Board.getPlayer(index).autoMode && !Board.getPlayer(index).isBankrupt) {
                            focusedPlayer = index;
                            break;
                        }
                        index = (index + 1) % Board.getPlayerCount();
                    }
                    languageMenu = false;
                    this.hasSavedState = false;
                    tradePending = false;
                    splashOverlay = null;
                    splashImage = null;
                    // Caches each player's money and its formatted text, so later changes can be
                    // compared with these values.
                    for (int player = 0; player < Board.getPlayerCount(); player++) {
                        playerMoney[player] = Board.getPlayer(player).money;
                        playerMoneyText[player] = hud.formatMoney(playerMoney[player], false);
                    }
                    if (Board.getCurrentPlayerIndex() < 0) {
                        playerCursor.jumpTo(0);
                    } else {
                        playerCursor.jumpTo(Board.getCurrentPlayer().position);
                    }
                    // Snapping after the jump removes any pan left over from the previous screen.
                    playerCursor.snap();
                    messageBox.setColors(7153005, 5151933);
                    messageBox.borderColor = 16711935;
                    hud.setBoardView(boardX, boardY, boardSize, boardSize, boardMargin);
                    resetBoardView();
                    tradeInitiator = -1;
                    updateBoard();
                    selectPlayer(-1);
                    setLabels(275, 271);
                    return;
                }
            case 11:
                return;
            case 12:
                {
                    // Starts the turn, and the view follows the new player only when that player
                    // is auto-controlled.
                    Board.startTurn();
                    if (Board.getCurrentPlayer().autoMode) {
                        focusedPlayer = Board.getCurrentPlayerIndex();
                    }
                    inspecting = false;
                    return;
                }
            case 13:
                // Players that are not auto-controlled go to state 31; case 31 sends auto players
                // back here, so the two never redirect in a loop.
                if (!Board.getCurrentPlayer().autoMode) {
                    changeState(31);
                    return;
                }
                hud.resetView();
                this.waitingForKey = true;
                clearPlayer();
                setLabels(275, 271);
                return;
            case 14:
                {
                    // Rolls, then rebuilds the status text from the result.
                    Board.rollDice(true);
                    statusText = buildRollText(statusText);
                    return;
                }
            case 15:
                // The -1024 marker only comes from the skip branch, so the full written roll
                // summary appears only when the dice animation was skipped; otherwise the state
                // finishes at once.
                if (savedTimer <= -1024) {
                    messageText = buildRollText(messageText);
                    addTextLine(164);
                    addTextLine(266);
                    addTextLine(425);
                    addLine(messageText);
                    if (Board.rolledDoubles()) {
                        addTextLine(165);
                    }
                    addTextLine(425);
                    addTextLine(8);
                    this.waitingForKey = true;
                    return;
                }
                finishState(0);
                return;
            case 16:
                {
                    // Each entry advances one tile; with no steps left the move is completed
                    // instead.
                    boolean wasInJail = Board.getCurrentPlayer().isInJail();
                    if (!Board.hasStepsLeft()) {
                        statusText = GameCanvas.getText(425);
                        Board.finishMove();
                    } else {
                        Board.step();
                        // Becoming jailed during this step cuts the walk short and goes to the
                        // jail state.
                        if (Board.getCurrentPlayer().isInJail() && !wasInJail) {
                            statusText = GameCanvas.getText(425);
                            changeState(37);
                            return;
                        }
                    }
                    // Moves the cursor back to the tile just left, so the next walk animation
                    // starts from it.
                    playerCursor.jumpTo(Board.getCurrentPlayer().previousPosition);
                    return;
                }
            case 17:
                // Salary notice after passing or landing on start; text 280 is used when the move
                // ended on tile 0.
                if (Board.getCurrentPlayer().hasPassedStart()) {
                    messageText = GameCanvas.getText(282);
                    messageText = messageText.append(GameCanvas.getText(409));
                    openMessage(messageText, -1, 16);
                    messageBox.setHighlightColors(11468544, 4889149);
                    messageText = GameCanvas.format(getPlayerName(), Board.getCurrentPlayer().position == 0 ? GameCanvas.getText(280) : GameCanvas.getText(281));
                    addLine(messageText);
                    amountText = hud.formatMoney(Board.getSalary(), true);
                    messageText = GameCanvas.format(GameCanvas.getText(168), amountText);
                    addLine(messageText);
                    addTextLine(425);
                    addTextLine(8);
                    messageBox.build();
                    // The money and coin animation runs only when the move passed start, the
                    // player is auto-controlled and the matching bonus is positive; animData[1]
                    // equals 40 only when the walk wrapped to end exactly on tile 0, which picks
                    // the landing bonus.
                    if (animData[2] == 0 && Board.getCurrentPlayer().autoMode && (Board.getCurrentPlayer().position == 0 ? Board.getLandOnStartBonus() > 0 : Board.getPassStartBonus() > 0)) {
                        hud.animateMoney(-1, Board.getCurrentPlayerIndex(), 750, 750, animData[1] == 40 ? Board.getLandOnStartBonus() : Board.getPassStartBonus());
                        if (Board.getCurrentPlayer().autoMode) {
                            hud.spawnCoins(Dice.roll(5) + 2, Dice.roll(20) + 20, Dice.roll(5) + 5);
                            selectSlot(5);
                        }
                        this.waitingForKey = true;
                        return;
                    }
                    finishState(0);
                    return;
                }
                break;
            case 18:
                {
                    boolean skip = false;
                    // Tile types -1 to -8 show nothing, except -6 while it has a nonzero charge.
                    switch (Board.getTileType(Board.getCurrentPlayer().position)) {
                        case -8:
                        case -7:
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                            skip = true;
                            break;
                        case -6:
                            if (Board.getTileCharge() != 0) {
                                openMessageById(282 + Board.getCurrentPlayer().position, -1, 16);
                                messageBox.setHighlightColors(11468544, 4889149);
                                messageText = GameCanvas.format(getPlayerName(), GameCanvas.getText(279));
                                addLine(messageText);
                                addTextLine(282 + Board.getCurrentPlayer().position);
                                amountText = hud.formatMoney(Board.getTileCharge(), true);
                                messageText = GameCanvas.getText(168);
                                messageText = messageText.append(amountText);
                                addLine(messageText);
                                addTextLine(425);
                                addTextLine(8);
                                break;
                            }
                            skip = true;
                            break;
                        default:
                            // For an auto player on a positive-type tile it does not own: a tile
                            // owned by another player shows nothing, while an unowned one shows
                            // the offer with its tile card.
                            if (Board.getCurrentPlayer().autoMode && Board.getTileType(Board.getCurrentPlayer().position) > 0 && Board.getOwner(Board.getCurrentPlayer().position) != Board.getCurrentPlayerIndex()) {
                                if (Board.getOwner(Board.getCurrentPlayer().position) >= 0) {
                                    skip = true;
                                } else {
                                    openMessageById(169, -1, 16);
                                    messageBox.setHighlightColors(11468544, 4889149);
                                    hud.showTileCard(Board.getCurrentPlayer().position, false);
                                    setLabels(273, 272);
                                }
                                addTextLine(8);
                                break;
                            }
                            skip = true;
                            break;
                    }
                    // The box is built and fitted even when skipping, then cleared, so the skip
                    // path leaves it empty.
                    messageBox.build();
                    messageBox.fit();
                    if (!skip) {
                        this.waitingForKey = true;
                        selectSlot(10);
                        return;
                    }
                    messageBox.clear();
                    finishState(0);
                    return;
                }
            case 19:
                // Rent notice, using text 250 + pieceIndex for the paying player's piece and the
                // rent of the current tile.
                addTextLine(260);
                messageText = GameCanvas.format(GameCanvas.getText(250 + Board.getCurrentPlayer().pieceIndex), GameCanvas.getText(228));
                addLine(messageText);
                addTextLine(282 + Board.getCurrentPlayer().position);
                amountText = hud.formatMoney(Board.getRent(Board.getCurrentPlayer().position), true);
                messageText = GameCanvas.format(GameCanvas.getText(227), amountText);
                addLine(messageText);
                addTextLine(425);
                addTextLine(8);
                messageBox.build();
                // Auto-controlled players do not wait for a key here.
                if (Board.getCurrentPlayer().autoMode) {
                    finishState(0);
                    return;
                }
                this.waitingForKey = true;
                return;
            case 20:
                // A mortgaged tile shows fixed texts; otherwise it shows the price and the owner's
                // piece name.
                if (Board.isMortgaged(Board.getCurrentPlayer().position)) {
                    messageText = GameCanvas.getText(172);
                    amountText = GameCanvas.getText(173);
                } else {
                    amountText = hud.formatNumber(Board.getPrice(Board.getCurrentPlayer().position), 256);
                    formatArgs[0] = getPlayerName();
                    formatArgs[1] = amountText;
                    messageText = GameCanvas.getText(170).fill(formatArgs);
                    amountText = GameCanvas.getText(171);
                    amountText = amountText.append(GameCanvas.getText(250 + Board.getPlayer(Board.getOwner(Board.getCurrentPlayer().position)).pieceIndex));
                }
                openMessageById(389, -1, 16);
                addTextLine(260);
                if (Board.getCurrentPlayer().position == 12 || Board.getCurrentPlayer().position == 28) {
                    addTextLine(266);
                }
                addLine(messageText);
                addLine(amountText);
                addTextLine(262 + Board.getOwner(Board.getCurrentPlayer().position));
                addTextLine(8);
                messageBox.setHighlightColors(15694848, 10110013);
                this.waitingForKey = true;
                return;
            case 21:
                {
                    int titleId;
                    int amount;
                    int lineId;
                    // Tile 4 charges the player's own income tax and any other tile charges the
                    // luxury tax.
                    if (Board.getCurrentPlayer().position == 4) {
                        titleId = 418;
                        amount = Board.getCurrentPlayer().getIncomeTax();
                        lineId = 419;
                    } else {
                        titleId = 420;
                        amount = Board.getLuxuryTax();
                        lineId = 421;
                    }
                    openMessageById(titleId, -1, 16);
                    amountText = hud.formatMoney(amount, true);
                    formatArgs[0] = getPlayerName();
                    formatArgs[1] = amountText;
                    messageText = GameCanvas.getText(170).fill(formatArgs);
                    addLine(messageText);
                    addTextLine(lineId);
                    addTextLine(425);
                    addTextLine(8);
                    messageBox.setHighlightColors(15694848, 10110013);
                    this.waitingForKey = true;
                    return;
                }
            case 22:
                messageBox.clear();
                messageBox.build();
                setLabels(275, 272);
                // Resetting savedTimer to 0 restarts this state's timing; it also clears any -1024
                // skip marker.
                savedTimer = 0;
                return;
            case 23:
                tradePlayers[0] = Board.getCurrentPlayerIndex();
                // Partner is the next player in turn order, skipping bankrupt ones; if all others
                // are bankrupt the search stops on the current player itself.
                tradePlayers[1] = (Board.getCurrentPlayerIndex() + 1) % Board.getPlayerCount();
                // skip bankrupt players when picking the trade partner
                while (Board.getPlayer(tradePlayers[1]).isBankrupt && tradePlayers[1] != Board.getCurrentPlayerIndex()) {
                    tradePlayers[1] = (tradePlayers[1] + 1) % Board.getPlayerCount();
                }
                // A new trade starts on the left side, stage 0, editable.
                tradeTimer = 30;
                tradeStage = 0;
                tradeSide = 0;
                tradeLeftReady = true;
                tradeEditable = true;
                // A pending trade reopens read-only on the right side at stage 3 with the stored
                // players; other comes out as 0, so the view focuses the left player.
                if (tradePending) {
                    tradeSide = 1;
                    tradePlayers[0] = Board.getTradePlayer(0);
                    tradePlayers[1] = Board.getTradePlayer(1);
                    tradeStage = 3;
                    tradeEditable = false;
                    int other = tradeSide == 0 ? 1 : 0;
                    hud.focusPlayer(tradePlayers[other]);
                    messageBox.build();
                    if (tradePlayers[other] != focusedPlayer) {
                        this.waitingForKey = true;
                    } else {
                        finishState(0);
                    }
                } else {
                    Board.startTrade(tradePlayers[0], tradePlayers[1]);
                    // If the turn is at stage 2 the trade starts at stage 1 instead.
                    if (Board.getTurnStage() == 2) {
                        tradeStage = 1;
                    }
                    openMessageById(425, -1, 2);
                    addTextLine(182);
                    addTextLine(8);
                    messageBox.build();
                }
                hud.refresh();
                setLabels(273, 271);
                return;
            case 24:
                if (tradeInitiator != -1) {
                    tradeTarget = tradeInitiator;
                } else {
                    tradeTarget = Board.getCurrentPlayerIndex();
                }
                // Falls back to tile 1 when the remembered tile is off the 0 to 39 range or not
                // owned by the current player.
                if (selectedTile < 0 || selectedTile >= 40 || Board.getOwner(selectedTile) != Board.getCurrentPlayerIndex()) {
                    selectedTile = 1;
                    hud.setCursorMode(5);
                    playerCursor.jumpTo(selectedTile);
                }
                hud.showPanel();
                clearPlayer();
                setLabels(273, 271);
                return;
            case 25:
                Board.setTradeTarget(tradeTarget);
                setLabels(273, 272);
                return;
            case 28:
                {
                    // Nothing to sell when the player owns no tiles, so it goes back to the turn
                    // screen.
                    if (Board.getOwnedCount() == 0) {
                        changeState(13);
                        return;
                    }
                    tradeInitiator = Board.getCurrentPlayerIndex();
                    this.sellSelection = -1;
                    sellStage = 0;
                    addTextLine(193);
                    messageText = GameCanvas.format(GameCanvas.getText(250 + Board.getCurrentPlayer().pieceIndex), GameCanvas.getText(192));
                    addLine(messageText);
                    addTextLine(282 + Board.getCurrentPlayer().position);
                    addTextLine(425);
                    addTextLine(191);
                    addTextLine(8);
                    messageBox.build();
                    this.waitingForKey = true;
                    previousActivePlayer = -1;
                    // Scans backward from the current player, starting with the player itself, for
                    // the nearest auto-mode player; with four players and current 1 it checks 1,
                    // 0, 3, 2.
                    for (int offset = 0; offset < Board.getPlayerCount(); offset++) {
                        int index;
                        if ((index = Board.getCurrentPlayerIndex() - offset) < 0) {
                            index += Board.getPlayerCount();
                        }
                        if (Board.getPlayer(index).autoMode) {
                            previousActivePlayer = index;
                            break;
                        }
                    }
                    Board.setSelectedTile(Board.getCurrentPlayer().position);
                    return;
                }
            case 29:
                sellStage = 4;
                // Sets the sell stage and switches to 28 directly, without running 28's setup
                // again.
                this.state = 28;
                return;
            case 30:
                {
                    // Forced selling, used by the jail state: same start as case 28 but in
                    // inspection mode, with the first sellable tile preselected, and running under
                    // state number 28.
                    tradeInitiator = Board.getCurrentPlayerIndex();
                    this.sellSelection = -1;
                    sellStage = 0;
                    inspecting = true;
                    previousActivePlayer = -1;
                    for (int offset = 0; offset < Board.getPlayerCount(); offset++) {
                        int index;
                        if ((index = Board.getCurrentPlayerIndex() - offset) < 0) {
                            index += Board.getPlayerCount();
                        }
                        if (Board.getPlayer(index).autoMode) {
                            previousActivePlayer = index;
                            break;
                        }
                    }
                    Board.setSelectedTile(Board.findTileToSell(0));
                    this.state = 28;
                    return;
                }
            case 31:
                if (Board.getCurrentPlayer().autoMode) {
                    changeState(13);
                    return;
                }
                break;
            case 32:
            case 33:
                {
                    int textId;
                    if (this.state == 32) {
                        textId = 240;
                    } else {
                        textId = 241;
                    }
                    // The notice fills the board interior: board size minus both margins.
                    int size = boardSize - boardMargin * 2;
                    messageBox.setArea(0, 0, size, size);
                    addTextLine(260);
                    addTextLine(textId);
                    messageBox.build();
                    messageBox.fit();
                    hud.showPanel();
                    this.waitingForKey = true;
                    return;
                }
            case 34:
                // Shows the trade balance once per side with opposite signs: a positive balance
                // shows "-" under player 0 and "+" under player 1, a negative one the reverse, and
                // a zero balance shows no amount lines.
                amountText = hud.formatMoney(Board.getTradeBalance() > 0 ? Board.getTradeBalance() : -Board.getTradeBalance(), true);
                messageBox.setArea(0, 0, boardSize - boardMargin * 2, boardSize - boardMargin * 2);
                addTextLine(262 + Board.getTradePlayer(0));
                messageText = Text.fromString(Board.getTradeBalance() > 0 ? "-" : "+", textStyle);
                messageText = messageText.append(amountText);
                if (Board.getTradeBalance() != 0) {
                    addLine(messageText);
                }
                addTextLine(242);
                addTextLine(262 + Board.getTradePlayer(1));
                messageText = Text.fromString(Board.getTradeBalance() > 0 ? "+" : "-", textStyle);
                messageText = messageText.append(amountText);
                if (Board.getTradeBalance() != 0) {
                    addLine(messageText);
                }
                messageBox.build();
                messageBox.fit();
                hud.showPanel();
                this.waitingForKey = true;
                return;
            case 35:
                // Focuses the rent-related player when that player is not the current one, is
                // auto-controlled and is not already focused; otherwise nothing is set up.
                if (Board.getEffectiveRent() != Board.getCurrentPlayerIndex() && Board.getEffectivePlayer().autoMode && Board.getEffectiveRent() != focusedPlayer) {
                    hud.focusPlayer(Board.getEffectiveRent());
                    this.waitingForKey = true;
                    setLabels(275, 272);
                    return;
                }
                break;
            case 36:
                // Outside inspection mode this clears the player's turn and shows the end-of-turn
                // message.
                if (!inspecting) {
                    Board.getCurrentPlayer().clearTurn();
                    addTextLine(238);
                    addTextLine(260);
                    addTextLine(239);
                    addTextLine(425);
                    addTextLine(8);
                    messageBox.build();
                    this.waitingForKey = true;
                    selectSlot(2);
                    return;
                }
                break;
            case 37:
                // Any sellable tile sends the player to forced selling first.
                if (Board.findTileToSell(0) != -1) {
                    changeState(30);
                    return;
                }
                if (Board.getCurrentPlayer().autoMode) {
                    focusedPlayer = Board.getCurrentPlayerIndex();
                }
                clearPlayer();
                return;
            case 38:
                {
                    // Ends the game, clears the save and stores settings before showing the final
                    // message; slot 3 is chosen when the current player is auto-controlled, slot 4
                    // otherwise.
                    Board.endGame();
                    GameCanvas.clearSave();
                    GameCanvas.saveSettings();
                    addTextLine(61);
                    addTextLine(260);
                    addTextLine(62);
                    addTextLine(425);
                    addTextLine(8);
                    messageBox.build();
                    this.waitingForKey = true;
                    if (Board.getCurrentPlayer().autoMode) {
                        selectSlot(3);
                        return;
                    }
                    selectSlot(4);
                    break;
                }
            case 39:
                setLabels(275, -1);
                return;
            case 40:
                // States 40 and 41 only set creditsMode, 1 or 0.
                creditsMode = 1;
                return;
            case 41:
                creditsMode = 0;
                return;
            case 42:
                // Credits: reset the hud scroll and mode, then fill a scroll list with text 28
                // without scroll arrows.
                creditsAnimation = Dice.loadAnimation(772, -1, 773, false);
                hud.scrollX = 0;
                hud.scrollY = 0;
                hud.mode = hud.flipped ? 1 : 0;
                hud.applyLayout();
                formBounds.setBounds(5, 9 + textFont.height, screenWidth - 5 - 5, screenHeight - softkeyHeight);
                creditsLayer = null;
                creditsLayer = new ScrollList(this);
                creditsLayer.setup(creditsFont, GameCanvas.getText(28), formBounds, null, null, 0);
                return;
            case 44:
                {
                    selectPlayer(-1);
                    // Language picker; the labels depend on whether it was opened from state 3 or
                    // 45.
                    GameCanvas.loadLanguageList(1);
                    dialog.setHeader(Language.load(Language.getCurrent(), 1, null));
                    int languageCount = GameCanvas.getLanguageCount();
                    for (int language = 0; language < languageCount; language++) {
                        dialog.addText(GameCanvas.getLanguageName(language), language, 1);
                    }
                    dialog.setDefault(Language.getCurrent());
                    languageMenu = true;
                    if (previousState != 3 && previousState != 45) {
                        setLabels(3, 2);
                        return;
                    }
                    setLabels(4, 2);
                    return;
                }
            case 45:
                dialog.clear();
                // Two entries, and the default is set after build.
                dialog.addEntry(9);
                dialog.addEntry(10);
                initDialogStyle(dialog, 64);
                dialog.build();
                dialog.setDefault(2);
                languageMenu = true;
                setLabels(273, 271);
                return;
            case 70:
                {
                    // one line per statistic, labels start at text 155
                    int textId = 155;
                    // Statistic -3 gets label 155 and each next statistic the next label, so
                    // statistic s uses text 158 + s, ending with statistic 5 on text 163: nine
                    // entries in all.
                    int statistic = -3;
                    messageText = GameCanvas.getText(155);
                    messageText = messageText.appendChars("|-- ");
                    messageText = messageText.appendNumber(Board.getStatistic(-3));
                    textId++;
                    statistic++;
                    for (; statistic <= 5; statistic++) {
                        messageText = messageText.appendChars("|");
                        messageText = messageText.append(GameCanvas.getText(textId));
                        messageText = messageText.appendChars("|-- ");
                        messageText = messageText.appendNumber(Board.getStatistic(statistic));
                        textId++;
                    }
                    // Same layout as the single-title text page, one title height reserved.
                    formBounds.setBounds(5, 5 + titleFont.height, screenWidth - 5 - 5, screenHeight - softkeyHeight - 5 - 5 - titleFont.height);
                    creditsLayer = null;
                    creditsLayer = new ScrollList(this);
                    creditsLayer.setup(textFont, messageText, formBounds, scrollUpArrow, scrollDownArrow, 0);
                    formBounds.copyFrom(creditsLayer.contentBounds);
                    fader.start();
                    setLabels(273, -1);
                    return;
                }
            default:
                break;
        }
    }
}
