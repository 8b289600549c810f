/*
 * Runs a menu-and-turn state machine for a board game on a MIDP Canvas, with the integer state
 * field deciding which screen owns input. Key presses enter handleKeyPressed, which first turns
 * soft-key codes into actions through mapKeyCode and then routes the key to the command list, the
 * cursorSprite dialog, a scroll list or the Menu object for the current state. Dialog answers come
 * back through handleAction, which either finishes a pending command dialog or advances the
 * per-state game flow with changeState and queued text codes. leaveScreen drops per-screen images
 * and restores Menu geometry before a switch. The flags inputLocked, commandPending and
 * hasSavedState, together with returnScreen, decide which handler sees the next key, so they must
 * be set before input resumes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable {
    /**
     * Player index passed to selectPlayer when a busy wait is ended by key 14 or 1 outside state
     * 3.
     */
    private int gridOriginX;
    /**
     * Code of the second soft label; key 18 is resolved through mapKeyCode with this value.
     */
    private int secondLabel;
    /**
     * Code of the first soft label; key 17 is resolved through mapKeyCode with it, and key 13 is
     * redirected by comparing it with 275 and 276.
     */
    private int cellHeight;
    public Rect[] cells;
    public Rect boardRect;
    public Rect panelRect;
    public Rect menuRect;
    public Rect hudRect;
    public Image bufferImage;
    public PixelCanvas graphics;
    public int animTimer;
    public boolean isPaused;
    public boolean fullRedraw;
    private boolean initialized;
    private GameCanvas assets;
    private Board gameState;
    private Menu cellRenderer;
    /**
     * Current screen or turn phase; nearly every branch of the key and action handlers tests this
     * value.
     */
    public int state;
    /**
     * Earlier state read by the language list (44) to choose between exit and return, and by
     * sub-phase 5 of state 23 as the state to go back to.
     */
    private int prevState;
    /**
     * State restored directly, without changeState, when a screen closes while hasSavedState is
     * set.
     */
    private int returnScreen;
    public boolean hasSavedState;
    /**
     * True while a command dialog is open; handleKeyPressed then gives it keys first, and
     * handleAction treats the next code as its answer.
     */
    private boolean commandPending;
    private int menuState;
    /**
     * While set and no saved state is shown, every key goes to cursorSprite; handleAction clears
     * it on entry and sets it again when it opens a new prompt.
     */
    public boolean inputLocked;
    public boolean paused;
    public Dialog cursorSprite;
    public Dialog commandList;
    public Dialog popupDialog;
    public CommandQueue audio;
    public Camera camera;
    public int delayFrames;
    public int phaseTimer;
    public int counter;
    public int[] itemCounts;
    public int animationFrame;
    public int heightHint;
    /**
     * Counts how many times key 4 is held down; press and release keep it at zero or above.
     */
    public int hintCount;
    /**
     * Same held-key count as hintCount, but for key 5.
     */
    public int colorIndex;
    public int[] levelScores;
    /**
     * Set to 50, 0 or 10 when state 23 starts a round, depending on the side that moves next and
     * on hasBoost.
     */
    public int lastKey;
    /**
     * Sub-phase of state 23: 3 begins a round, 6 waits for a choice, 4 and 5 step toward leaving,
     * 2 is the value set after a round starts or is cancelled.
     */
    public int energy;
    /**
     * Toggles between 0 and 1 in state 23 and picks whether levelScores[0] or levelScores[1] is
     * selected for an auto player.
     */
    public int activePlayer2;
    public boolean canContinue;
    public boolean hasBoost;
    public boolean gameOver;
    /**
     * Tile index used by state 24 for upgrade and build prices; -1 means no tile is selected.
     */
    public int health;
    public int bonusValue;
    public boolean exitRequested;
    public int currentTab;
    public int bannerTimer;
    public int[][] collisionGrid;
    public int elapsedTime;
    private Animation banner;
    private ScrollList cache;
    private Image exitButton;
    private Image cursorImage;
    private Animation cursorList;
    private Animation fontHeader;
    private Animation titleAnimation;
    public Animation countdownText;
    public Animation cursorSprite2;
    public Text currentLine;
    public Text pendingText;
    public Text[] itemTypes;
    public int displayValue;
    public int cursor2;
    public ScrollList creditsLayer;
    private int animStep;
    private int animDelay;
    private int cellSize;
    private int clipHeight;
    /**
     * Set by key 14 or 1 in state 39 and cleared on key release.
     */
    private boolean confirmArmed;
    private static String[] lookupStrings;
    private static long baseKey;
    private static int integrityCheck = -270746416;

    /**
     * Returns -1 when the label action is fully handled here, 13 or 14 when the key should be
     * processed as that key instead, and otherwise the passed key unchanged. The parameter hides
     * the static baseKey field, so result is the caller's value. Example: a label of 274 runs
     * handleAction(18) and returns -1, so handleKeyPressed stops there.
     */
    public final int mapKeyCode(int key, int baseKey) {
        int result = baseKey;

        // A label of -1 means the slot has no action, so the key is consumed.
        if (key == -1) return -1;

        if (key == 275) {
            setupMainMenu();

            return -1;
        }

        if (key == 276) {
            resume();

            return -1;
        }

        if (key == 273 || key == 277 || key == 4) {
            return 13;
        }

        if (key == 274 || key == 3) {
            handleAction(18);

            return -1;
        }

        if (key == 271 || key == 272 || key == 2) {
            return 14;
        }

        if (key == 278) {
            // Label 278 also clears elapsedTime before acting as key 14.
            elapsedTime = 0;

            return 14;
        }

        return result;
    }

    /**
     * Always returns true, so every key is reported as handled; the only question is which object
     * receives it.
     */
    public final boolean handleKeyPressed(int rcode, int key) {
        // While GameCanvas.busy is set, every key is swallowed; only 14 or 1 clears the flag, and
        // outside state 3 it also selects player gridOriginX.
        if (GameCanvas.busy) {
            if (key == 14 || key == 1) {
                GameCanvas.busy = false;

                if (state != 3) {
                    selectPlayer(gridOriginX);
                }
            }

            return true;
        }

        if (key == 4) {
            hintCount++;

            // Only the first press in a held run sets the 1000 value, so repeated press events
            // while held do not restart it.
            if (hintCount == 1) {
                animationFrame = 1000;
            }
        } else if (key == 5) {
            colorIndex++;

            if (colorIndex == 1) {
                heightHint = 1000;
            }
        }

        // If a label carries code 275, key 13 is sent to the soft key that shows it: 17 when
        // cellHeight holds it, otherwise 18.
        if (key == 13 && hasLabelCode275()) {
            if (cellHeight == 275) {
                key = 17;
            } else {
                key = 18;
            }
        }

        // This check only sees key 13 when the 275 check above did not already rewrite it.
        if (key == 13 && hasLabelCode276()) {
            if (cellHeight == 276) {
                key = 17;
            } else {
                key = 18;
            }
        }

        // Soft keys turn into label actions here; a -1 from mapKeyCode means the action already
        // ran.
        if (key == 17) {
            key = mapKeyCode(cellHeight, key);

            if (key == -1) return true;
        } else if (key == 18) {
            key = mapKeyCode(secondLabel, key);
            
            if (key == -1) return true;
        }

        // An open command dialog takes keys ahead of every screen handler, but only while a saved
        // state is shown or in states 44 and 45.
        if (commandPending && (hasSavedState || state == 44 || state == 45)) {
            commandList.handleKey(rcode, key);

            return true;
        }

        if (state == 1) {
            if (key == 13) {
                assets.exitApp();
            } else if ((key == 14 || key == 1) && phaseTimer <= 0 && menuState == 2) {
                changeState(2);
            }

            return true;
        }

        // A modal cursorSprite prompt owns input unless a saved state is on screen.
        if (inputLocked && !hasSavedState) {
            cursorSprite.handleKey(rcode, key);

            return true;
        }

        if (state == 2) {
            // Keys 4 and 5 become 2 and 3 so they move the command list, while raw 2 and 3 are
            // ignored on this screen.
            if (key == 4) {
                key = 2;
            } else if (key == 5) {
                key = 3;
            } else if (key == 2 || key == 3) {
                return true;
            } else if (key == 13) {
                handleAction(18);
                return true;
            }

            commandList.handleKey(rcode, key);

            return true;
        }

        if (state == 42) {
            cellRenderer.handleKey(key);

            return true;
        }

        // Scrolling text screens: 2 and 3 scroll, 13 closes, and in state 4 other keys change the
        // selected entry.
        if (state == 70 || state == 4 || state == 5) {
            if (key == 2) {
                creditsLayer.moveUp();
            } else if (key == 3) {
                creditsLayer.moveDown();
            } else if (key == 13) {
                // Returning to a saved game sets state directly to returnScreen after leaveScreen
                // and setupMainMenu, instead of calling changeState.
                if (hasSavedState) {
                    leaveScreen(returnScreen);
                    setupMainMenu();
                    state = returnScreen;
                } else {
                    changeState(2);
                }
            } else if (state == 4) {
                // The text is rebuilt only when the selection in collisionGrid[0][3] actually
                // changed. Example: selection 2 loads text 48, whose third argument is text 53
                // filled with texts 56, 55 and 59.
                int level = collisionGrid[0][3];
                cellRenderer.setSelection(key);

                if (collisionGrid[0][3] != level) {
                    currentLine = GameCanvas.loadTextById(46 + collisionGrid[0][3]);

                    if (collisionGrid[0][3] == 2) {
                        this.itemTypes[0] = GameCanvas.loadTextById(56);
                        this.itemTypes[1] = GameCanvas.loadTextById(55);
                        this.itemTypes[2] = GameCanvas.loadTextById(59);

                        pendingText = GameCanvas.loadTextById(53).format(this.itemTypes);
                        this.itemTypes[2] = pendingText;
                        currentLine = currentLine.format(this.itemTypes);
                    } else if (collisionGrid[0][3] == 6) {
                        // All three names point to the same array, so the three slots all receive
                        // text 54.
                        Text[] items = this.itemTypes;
                        Text[] items1 = this.itemTypes;
                        Text[] items2 = this.itemTypes;
                        Text text = GameCanvas.loadTextById(54);
                        items2[2] = text;
                        items1[1] = text;
                        items[0] = text;
                        currentLine = currentLine.format(this.itemTypes);
                    }

                    creditsLayer.setText(currentLine);
                }
            }

            return true;
        }

        if (state == 23) {
            cellRenderer.handleLeft(key);

            return true;
        }

        if (state == 24) {
            cellRenderer.handleRight(key);

            return true;
        }

        if (state == 25) {
            cellRenderer.handleFire(key);

            return true;
        }

        if (state == 28) {
            if (cursorSprite.active) {
                cursorSprite.handleKey(rcode, key);
            }

            return true;
        }

        if (state == 7) {
            cellRenderer.handleKeyPair(rcode, key);

            return true;
        }

        if (state == 39) {
            if (key == 14 || key == 1) {
                confirmArmed = true;
            }
        } else if (state == 3) {
            if (key != 13) {
                cellRenderer.setSelection(key);
                return true;
            }

            // Options are copied from the grid when 13 is pressed. Example: collisionGrid[3][3] of
            // 2 sets flags 5 and 6, while 1 sets only flag 5.
            GameCanvas.optionFlags[0] = collisionGrid[0][3] != 0;
            GameCanvas.optionFlags[3] = false;
            GameCanvas.optionFlags[5] = collisionGrid[3][3] != 0;
            GameCanvas.optionFlags[6] = collisionGrid[3][3] == 2;

            refresh();

            if (hasSavedState) {
                leaveScreen(returnScreen);
                setupMainMenu();
                state = returnScreen;
            } else {
                changeState(2);
            }
        } else if (state == 22) {
            if (key == 2) {
                cache.moveUp();
            } else if (key == 3) {
                cache.moveDown();
            } else if (key == 14 || key == 1) {
                // Key 14 or 1 on this list is passed on as action 0.
                handleAction(0);
            }
        } else if (state == 8) {
            if (key == 14 || key == 13 || key == 1) {
                if (hasSavedState) {
                    leaveScreen(returnScreen);
                    setupMainMenu();
                    state = returnScreen;
                } else {
                    changeState(2);
                }
            }
        }

        return true;
    }

    public final boolean handleKeyReleased(int key) {
        if (key == 4) {
            hintCount--;
        } else if (key == 5) {
            colorIndex--;
        }

        // Clamping keeps a release without a matching press from making the counts negative.
        if (hintCount < 0) {
            hintCount = 0;
        }

        if (colorIndex < 0) {
            colorIndex = 0;
        }

        if (confirmArmed && key == 14 || key == 1) {
            confirmArmed = false;
        }

        return true;
    }

    /**
     * Attribute 81 is always 65; only attribute 80 changes with the caller's style.
     */
    public static void initDialogStyle(Dialog dialog, int style) {
        dialog.setAttribute(80, style);
        dialog.setAttribute(81, 65);
    }

    /**
     * Takes a dialog or menu result code. When commandPending is set, the code answers that
     * command dialog; otherwise it is read according to the current state.
     */
    public final void handleAction(int actionCode) {
        // Integrity check against the lookup table
        if (integrityCheck != hashString(lookupStrings[0]) - baseKey) {
            // When the comparison fails, the method ends before commandPending or inputLocked is
            // touched, so no action code changes any state.
            return;
        }

        if (commandPending) {
            // Cleared before the answer is read so that branches such as action 23 can open a new
            // command dialog and set the flag again.
            commandPending = false;

            if (45 == state) {
                // In the save prompt, only 64 saves and goes on to the language list; any other
                // answer returns to options.
                if (actionCode == 64) {
                    GameCanvas.saveGame();
                    changeState(44);
                } else {
                    changeState(3);
                }
            } else if (44 == state) {
                // An index outside the language list counts as a cancel: from outside states 3 and
                // 45 the app exits; otherwise fonts are reset for the current language and options
                // reopen.
                if (actionCode < 0 || actionCode >= GameCanvas.getLanguageCount()) {
                    if (prevState != 3 && prevState != 45) {
                        assets.exitApp();
                    } else {
                        GameCanvas.setAllFontsIndex(
                            Resources.fontIndexFor(GameCanvas.language));
                        changeState(3);
                    }
                } else {
                    // displayValue is reloaded from text 5 after the change, so later Text objects
                    // use the new language's value.
                    boolean changed = GameCanvas.setLanguage2(actionCode);
                    displayValue = GameCanvas.loadTextById(5).intValue();
                    refreshDisplay();

                    // A first run continues to state 0; from options, the game resumes only if a
                    // saved game exists and the language actually changed.
                    if (prevState != 3 && prevState != 45) {
                        changeState(0);
                    } else if (hasSavedState && changed) {
                        resume();
                        changeState(2);
                    } else {
                        changeState(3);
                    }
                }
            } else if (actionCode == 15) {
                changeState(3);
            } else if (actionCode == 16) {
                changeState(4);
            } else if (actionCode == 17) {
                changeState(5);
            } else if (actionCode == 24) {
                changeState(8);
            } else if (actionCode == 38) {
                GameCanvas.saveGame();
                resume();
                changeState(2);
            } else if (actionCode == 23) {
                // Action 23 builds a confirm dialog and sets commandPending again, so its answer
                // comes back through this branch.
                commandList.reset();
                commandList.addItem(78, -1, 2);
                commandList.addLabel(104);
                commandList.addLabel(425);
                initDialogStyle(commandList, 38);
                commandList.finish();
                commandList.setMode(3);
                commandPending = true;
                setLabels(273, 271);
            } else if (actionCode == 65 || actionCode == -2) {
                setupMainMenu();
            } else {
                // Any menu code not matched above resumes.
                resume();
            }
        } else {
            inputLocked = false;

            switch (state) {
                case 0: {
                    // 64 and 65 turn optionFlags[0] on or off; any other code exits the app.
                    if (actionCode == 64) {
                        GameCanvas.optionFlags[0] = true;
                    } else if (actionCode == 65) {
                        GameCanvas.optionFlags[0] = false;
                    } else {
                        assets.exitApp();
                    }

                    refresh();
                    changeState(1);

                    break;
                }

                case 2: {
                    // Every main-menu action resets delayFrames and phaseTimer, even when it only
                    // reopens state 2.
                    delayFrames = 6;
                    phaseTimer = 500;

                    // Action 14 opens a cursorSprite prompt and breaks early, so the state changes
                    // below are skipped.
                    if (actionCode == 14) {
                        dispatchCode(32);
                        dispatchCode(105);
                        initDialogStyle(cursorSprite, 39);
                        cursorSprite.setMode(2);
                        inputLocked = true;
                        setLabels(273, 271);
                        break;
                    }

                    if (actionCode == 39) {
                        changeState(7);
                    } else if (actionCode == 13) {
                        changeState(10);
                    } else if (actionCode == 70) {
                        changeState(70);
                    } else if (actionCode == 15) {
                        changeState(3);
                    } else if (actionCode == 128) {
                        changeState(42);
                    } else if (actionCode == 16) {
                        changeState(4);
                    } else if (actionCode == 17) {
                        changeState(5);
                    } else if (actionCode == 18) {
                        cursorSprite.reset();
                        dispatchCode(38);
                        dispatchCode(108);
                        initDialogStyle(cursorSprite, 26);
                        cursorSprite.finish();
                        cursorSprite.setMode(2);
                        inputLocked = true;
                        setLabels(273, 271);
                    } else if (actionCode == 26) {
                        // Settings are saved before exitApp.
                        GameCanvas.saveSettings();
                        assets.exitApp();
                    } else {
                        changeState(2);
                    }

                    break;
                }
                
                case 3: {
                    // Only 64 resets the board, but the Menu selection is set to 2 and then 3 in
                    // both cases.
                    if (actionCode == 64) {
                        Board.resetBoard();
                        GameCanvas.saveSettings();
                    }

                    cellRenderer.setSelection(2);
                    cellRenderer.setSelection(3);
                    break;
                }

                case 7: {
                    // The banner screen moves on to 9 only when bannerTimer is exactly 2.
                    if (bannerTimer == 2) {
                        changeState(9);
                    }

                    break;
                }
                
                // Turn menu: each action code either changes state or opens a cursorSprite prompt
                // and locks input until it is answered.
                case 13: {
                    if (actionCode == 20) {
                        Board.currentPlayer().handleOffer(true);
                        changeState(19);
                    } else if (actionCode == 28) {
                        // A jailed player must raise 500, others 0; any result except -1 continues
                        // to 33, and -1 shows message 234 or 233.
                        if (Board.currentPlayer().tryRaiseCash(Board.currentPlayer().isInJail() ? 500 : 0, false) != -1) {
                            changeState(33);
                            break;
                        }

                        dispatchCode(64);
                        dispatchCode(Board.currentPlayer().isInJail() ? 234 : 233);
                        dispatchCode(425);
                        dispatchCode(8);
                        inputLocked = true;
                    } else if (actionCode == 19) {
                        // If the current tile is affordable, a confirm prompt shows its price;
                        // otherwise the shortfall is shown. Example: price 2000 with cash 1500
                        // shows 500.
                        if (Board.currentPlayer().canAffordTile(Board.currentPlayer().position)) {
                            dispatchCode(260);
                            dispatchCode(236);
                            dispatchCode(282 + Board.currentPlayer().position);
                            pendingText = cellRenderer.formatValue(Board.tilePrice(Board.currentPlayer().position), true);
                            currentLine = GameCanvas.concatText(GameCanvas.loadTextById(227), pendingText);
                            currentLine = currentLine.concat(GameCanvas.loadTextById(408));
                            dispatchItem(currentLine);
                            initDialogStyle(cursorSprite, 20);
                            cursorSprite.setMode(4);
                        } else {
                            dispatchCode(229);
                            dispatchCode(230);
                            pendingText = cellRenderer.formatValue(Board.tilePrice(Board.currentPlayer().position) - Board.currentPlayer().cash, true);
                            currentLine = GameCanvas.concatText(GameCanvas.loadTextById(231), pendingText);
                            currentLine = GameCanvas.concatText(currentLine, GameCanvas.loadTextById(232));
                            dispatchItem(currentLine);
                            dispatchCode(425);
                            dispatchCode(8);
                        }

                        inputLocked = true;
                    } else if (actionCode == 2) {
                        // This action has a fixed cost of 500; with less cash, only a message is
                        // queued.
                        if (Board.currentPlayer().cash >= 500) {

                            dispatchCode(260);
                            pendingText = cellRenderer.formatValue(500, true);
                            currentLine = GameCanvas.concatText(GameCanvas.loadTextById(110), pendingText);
                            currentLine = currentLine.concat(GameCanvas.loadTextById(408));
                            dispatchItem(currentLine);
                            initDialogStyle(cursorSprite, 35);
                            cursorSprite.setMode(2);
                        } else {
                            dispatchCode(229);
                            dispatchCode(112);
                            dispatchCode(425);
                            dispatchCode(8);
                        }

                        inputLocked = true;
                    } else if (actionCode == 3) {
                        dispatchCode(260);
                        dispatchCode(111);
                        initDialogStyle(cursorSprite, 36);
                        cursorSprite.setMode(2);
                        inputLocked = true;
                    } else if (actionCode == 21) {
                        dispatchCode(260);
                        currentLine = GameCanvas.concatText(GameCanvas.loadTextById(237), GameCanvas.loadTextById(282 + Board.currentPlayer().position));

                        currentLine = currentLine.concat(GameCanvas.loadTextById(408));
                        dispatchItem(currentLine);
                        initDialogStyle(cursorSprite, 71);
                        cursorSprite.setMode(2);
                        inputLocked = true;
                    } else if (actionCode == 71) {
                        Board.currentPlayer().handleOffer(false);
                        changeState(28);
                    } else if (actionCode == 8) {
                        changeState(18);
                    } else if (actionCode == 0 || actionCode == 37) {
                        // Action 0 for a jailed player whose jail term has not run out asks first;
                        // every other case goes straight to state 14.
                        if (Board.currentPlayer().isInJail() && actionCode == 0 && !Board.currentPlayer().isJailExpired()) {
                            dispatchCode(260);
                            dispatchCode(109);
                            dispatchCode(425);
                            initDialogStyle(cursorSprite, 37);
                            cursorSprite.setMode(3);
                            inputLocked = true;
                        } else {
                            changeState(14);
                        }
                    } else if (actionCode == 1) {

                        // && binds tighter than ||, so this prompt appears for a player in debt or
                        // for a jailed player whose term has run out.
                        if (Board.currentPlayer().isInDebt() || Board.currentPlayer().isInJail() && Board.currentPlayer().isJailExpired()) {
                            dispatchCode(260);
                            currentLine = GameCanvas.loadTextById(63).concat(GameCanvas.loadTextById(408));
                            dispatchItem(currentLine);
                            dispatchCode(106);
                            initDialogStyle(cursorSprite, 25);
                            cursorSprite.setMode(3);
                            inputLocked = true;
                        } else {
                            changeState(37);
                        }
                    } else if (actionCode == 27) {
                        dispatchCode(260);
                        currentLine = GameCanvas.loadTextById(64).concat(GameCanvas.loadTextById(408));
                        dispatchItem(currentLine);
                        dispatchCode(107);
                        initDialogStyle(cursorSprite, 28);
                        cursorSprite.setMode(3);
                        inputLocked = true;
                    } else if (actionCode == 25) {
                        // Bail is paid only if the player is jailed, but state 37 follows either
                        // way.
                        if (Board.currentPlayer().isInJail()) {
                            Board.currentPlayer().payBail(true);
                        }

                        changeState(37);
                    } else if (actionCode == 35 || actionCode == 36) {
                        if (actionCode == 35) {
                            Board.currentPlayer().payBail(false);
                        } else {
                            Board.currentPlayer().resolvePending();
                        }

                        // turnReady decides between continuing the turn (15) and reopening the
                        // turn menu (13).
                        if (Board.currentPlayer().turnReady) {
                            changeState(15);
                        } else {
                            changeState(13);
                        }
                    } else if (actionCode == 4) {
                        // gameOver is cleared before state 23, so the round logic there starts
                        // from a clear value.
                        gameOver = false;
                        changeState(23);
                    } else if (actionCode == 5) {
                        changeState(24);
                    } else {
                        changeState(13);
                    }

                    break;
                }

                case 15: {
                    // A jailed player gets a jail card and moves on only when Board.canPayOff
                    // holds; otherwise a reroll is flagged and the turn menu returns.
                    if (Board.currentPlayer().isInJail()) {
                        if (Board.canPayOff()) {
                            Board.currentPlayer().grantJailCard();
                            changeState(16);
                        } else {
                            Board.currentPlayer().flagReroll();
                            changeState(13);
                        }

                        break;
                    }

                    changeState(16);
                    break;
                }

                case 17: {
                    // Any position other than 0 goes to state 18.
                    if (Board.currentPlayer().position != 0) {
                        changeState(18);

                        break;
                    }
                }
                // position 0 goes on to the phase check

                case 18: {
                    // Maps the board phase to the next screen; phase 1 skips its screen for auto
                    // players, and unlisted phases return to 13.
                    switch (Board.phase()) {
                        case 1: {
                            if (Board.currentPlayer().autoMode) {
                                changeState(13);
                            } else {
                                changeState(31);
                            }

                            break;
                        }

                        case 2: {
                            changeState(20);
                            break;
                        }

                        case 3:
                        case 4: {
                            changeState(22);
                            break;
                        }

                        case 6: {
                            changeState(37);
                            break;
                        }

                        case 7:
                        case 8: {
                            changeState(21);
                            break;
                        }

                        default: {
                            changeState(13);
                        }
                    }
                    break;
                }

                case 19:
                case 20:
                case 21: {
                    changeState(13);
                    break;
                }

                case 22: {
                    int action;

                    // Codes 1 to 5 and 11 clear the selection and reach the turn menu below; 9 and
                    // 10 clear and leave at once; 6 to 8 go to 16 without clearing; other codes go
                    // straight to 13.
                    switch (action = Board.actionCode()) {
                        case 1: case 2: case 3:
                        case 4: case 5:
                        case 11: {
                            Board.clearSelection();
                            break;
                        }

                        case 9: {
                            Board.clearSelection();
                            changeState(18);

                            return;
                        }

                        case 10: {
                            Board.clearSelection();
                            changeState(37);
                            
                            return;
                        }

                        case 6: case 7: case 8: {
                            changeState(16);
                            
                            return;
                        }
                    }

                    changeState(13);
                    break;
                }

                case 23: {
                    // Sub-phase 3 starts a round: the round is reset and hasBoost and canContinue
                    // are worked out again before the sides switch.
                    if (energy == 3) {
                        Board.resetRound();
                        hasBoost = false;
                        canContinue = false;

                        // Both flags are set only when the player at levelScores[1] is not
                        // automatic, slot 1 is not locked and gameOver is false.
                        if (!Board.playerAt(levelScores[1]).autoMode && !Board.isLocked(1) && !gameOver) {
                            canContinue = true;
                            hasBoost = true;
                        }

                        energy = 2;

                        // Switching to side 1 sets lastKey to 50; switching to side 0 sets 0 with
                        // a boost and 10 without.
                        if (activePlayer2 == 0) {
                            activePlayer2 = 1;
                            lastKey = 50;
                        } else {
                            activePlayer2 = 0;

                            if (hasBoost) {
                                lastKey = 0;
                            } else {
                                lastKey = 10;
                            }
                        }
                    } else if (energy == 6) {
                        // In sub-phase 6, codes 65 and -2 cancel back to sub-phase 2.
                        if (actionCode != 65 && actionCode != -2) {
                            if (actionCode == 30) {
                                // An automatic player skips the choice: the round restarts at
                                // sub-phase 3 and the Menu selects the opposing side's entry.
                                if (Board.playerAt(levelScores[1]).autoMode) {
                                    energy = 3;

                                    if (activePlayer2 == 0) {
                                        cellRenderer.selectItem(levelScores[1]);
                                    } else {
                                        cellRenderer.selectItem(levelScores[0]);
                                    }

                                    inputLocked = true;
                                    break;
                                }

                                int ret;

                                // The decision code 8 starts a purchase, 10 resets the round and
                                // switches sides, and any other value ends the round when gameOver
                                // is set or otherwise switches sides.
                                if ((ret = Board.playerAt(levelScores[1]).decidePurchase()) == 8) {
                                    Board.setTileFlag(0, true);
                                    Board.setTileFlag(1, true);
                                    Board.startPurchase();
                                    dispatchCode(178);
                                    cellRenderer.clearSelection();
                                    energy = 4;
                                } else if (ret == 10) {
                                    Board.resetRound();
                                    energy = 3;
                                    activePlayer2 = activePlayer2 == 0 ? 1 : 0;
                                    dispatchCode(181);
                                } else {
                                    if (gameOver) {
                                        Board.nextRound();
                                        energy = 4;
                                    } else {
                                        energy = 3;
                                        activePlayer2 = activePlayer2 == 0 ? 1 : 0;
                                    }

                                    dispatchCode(179);
                                }

                                dispatchCode(8);
                                inputLocked = true;

                                break;
                            }

                            // Code 31 starts the purchase directly, with the same flags and
                            // messages as decision 8.
                            if (actionCode == 31) {
                                Board.setTileFlag(0, true);
                                Board.setTileFlag(1, true);
                                Board.startPurchase();
                                dispatchCode(178);
                                dispatchCode(8);
                                inputLocked = true;
                                cellRenderer.clearSelection();
                                energy = 4;

                                break;
                            }

                            if (actionCode == 32 || actionCode == 33) {
                                Board.nextRound();
                                dispatchCode(180);
                                dispatchCode(8);
                                inputLocked = true;
                                energy = 4;

                                break;
                            }
                        } else {
                            energy = 2;

                            break;
                        }
                    } else if (energy == 4) {
                        // Sub-phases 4 and 5 each need one more action; the second returns to
                        // prevState.
                        energy = 5;
                    } else if (energy == 5) {
                        changeState(prevState);
                    }

                    break;
                }

                // Tile management: health holds the tile index, and paused marks that an info or
                // confirm prompt is showing.
                case 24: {
                    if (actionCode == 6) {
                        changeState(25);
                    } else if (actionCode == 8) {
                        // Code 8 closes the cursorSprite dialog, turns the Menu page to the tile,
                        // selects slot 10 and shows a message.
                        dispatchCode(74);
                        cellRenderer.setPage(health, false);
                        dispatchCode(8);
                        cursorSprite.finish();
                        cursorSprite.close();
                        inputLocked = true;
                        setLabels(273, 272);
                        selectSlot(10);
                        paused = true;
                    } else if (actionCode == 7) {
                        // Code 7 asks to upgrade when the tile can be upgraded, shows a notice
                        // when the owner's rent is above 0, and otherwise asks to build.
                        if (Board.isUpgradable(health)) {
                            dispatchCode(214);
                            pendingText = cellRenderer.formatValue(Board.upgradeCost(health), true);
                            currentLine = GameCanvas.concatText(GameCanvas.loadTextById(220), GameCanvas.loadTextById(282 + health));
                            currentLine = GameCanvas.concatText(currentLine, GameCanvas.loadTextById(227));
                            currentLine = GameCanvas.concatText(currentLine, pendingText);
                            currentLine = currentLine.concat(GameCanvas.loadTextById(408));
                            dispatchItem(currentLine);
                            dispatchCode(425);
                            initDialogStyle(cursorSprite, 29);
                            cursorSprite.setMode(3);
                        } else if (Board.rentOf(Board.ownerOf(health)) > 0) {
                            dispatchCode(217);
                            dispatchCode(282 + health);
                            dispatchCode(218);
                            dispatchCode(219);
                            dispatchCode(8);
                        } else {
                            dispatchCode(212);
                            pendingText = cellRenderer.formatValue(Board.buyCost(health), true);
                            currentLine = GameCanvas.concatText(GameCanvas.loadTextById(221), GameCanvas.loadTextById(282 + health));
                            currentLine = GameCanvas.concatText(currentLine, GameCanvas.loadTextById(227));
                            currentLine = GameCanvas.concatText(currentLine, pendingText);
                            currentLine = currentLine.concat(GameCanvas.loadTextById(408));
                            dispatchItem(currentLine);
                            dispatchCode(425);
                            initDialogStyle(cursorSprite, 29);
                            cursorSprite.setMode(3);
                        }

                        paused = true;
                        inputLocked = true;
                    } else if (actionCode == 29) {
                        int code;
                        int code2;
                        int cost;

                        // The purchase uses the same upgrade-or-build test as code 7, so the
                        // charged cost matches the one the prompt showed.
                        if (Board.isUpgradable(health)) {
                            Board.playerAt(bonusValue).upgradeTile(health);
                            code = 214;
                            code2 = 215;
                            cost = Board.upgradeCost(health);
                        } else {
                            Board.playerAt(bonusValue).buildHouse(health);
                            code = 212;
                            code2 = 213;
                            cost = Board.buyCost(health);
                        }

                        dispatchCode(code);
                        dispatchCode(282 + health);
                        dispatchCode(code2);
                        currentLine = cellRenderer.formatNumber(cost, 256);
                        dispatchItem(currentLine);
                        dispatchCode(8);
                        paused = true;
                        inputLocked = true;
                        cellRenderer.refreshMenu();
                    } else if (actionCode == 65 || actionCode == -1 || paused && actionCode == -2) {
                        paused = false;
                        handleKeyPressed(0, 14);
                        setLabels(273, 271);
                    }

                    break;
                }

                case 25: {
                    // Only 64 clears the stage; slot 1 is selected when anything is still pending,
                    // and control returns to state 24 with a simulated key 14.
                    if (actionCode == 64) {
                        Board.clearStage();

                        if (Board.pendingCount() > 0) {
                            selectSlot(1);
                        }

                        cellRenderer.refreshMenu();
                        changeState(24);
                        handleKeyPressed(0, 14);
                    }

                    break;
                }

                case 28: {
                    exitRequested = true;
                    break;
                }

                case 38: {
                    changeState(2);
                    break;
                }
            }
        }
    }

    public final void leaveScreen(int nextState) {
        switch (state) {
            case 2: {
                // Leaving the main menu resets cursorSprite and flushes the audio queue before the
                // shared image release below.
                cursorSprite.setFlag(1);
                cursorSprite.setValue(0);
                audio.flush();
            }
            // the main menu also releases the screen images below
            case 1:
            case 4:
            case 5:
            case 7:
            case 8: {
                cursorImage = null;
                exitButton = null;
                creditsLayer = null;
                break;
            }
            case 3: {
                // Options are saved whenever the options screen is left, whatever the next state
                // is.
                GameCanvas.saveSettings();
                break;
            }
            case 42: {
                creditsLayer = null;
                cursorSprite2.reset();
                break;
            }
            case 70: {
                creditsLayer = null;
                break;
            }
        }

        // Menu and camera adjustments run only when no saved game is being shown.
        if (!hasSavedState) {
            switch (state) {
                case 22: {
                    return;
                }
                
                case 23: {
                    // The Menu rectangle is restored from animStep, animDelay, clipHeight and
                    // cellSize, which is used for both width and height.
                    cellRenderer.setRect(animStep, animDelay, cellSize, cellSize, clipHeight);
                    setLabels(275, 271);
                    return;
                }

                case 24: {
                    // The tile stays selected only when moving to the confirm state 25; any other
                    // exit clears it to -1.
                    if (nextState != 25) {
                        health = -1;
                    }

                    // refresh the menu as seen from state 39, then restore
                    state = 39;
                    cellRenderer.refreshMenu();
                    state = 24;
                    // The state is restored before the soft labels are set, so setLabels runs
                    // while state is 24 again.
                    setLabels(275, 271);

                    return;
                }

                case 25: {
                    // phaseTimer is restarted at 1000 when leaving the confirm state.
                    phaseTimer = 1000;
                    return;
                }

                case 39: {
                    // The camera recentres on the current player only when delayFrames is 3 or 1.
                    if (delayFrames == 3 || delayFrames == 1) {
                        camera.focusOn(Board.currentPlayer().position);
                    }

                    break;
                }
            }
        }
    }
    
    /**
     * Zeroes the held-key counts and their 1000 timers, so the next press of key 4 or 5 counts as
     * a first press.
     */
    public final void resetKeyCounters() {
        animationFrame = 0;
        hintCount = 0;
        colorIndex = 0;
        heightHint = 0;
    }

    private Text buildStatusText(Text text) {
        // Builds a sum line from the first two board prices and the net worth, with the text
        // created using displayValue. Example: prices 120 and 80 and net worth 950 read as 120 +
        // 80 = 950.
        Text result = Text.create("", displayValue);
        int p1 = 0;
        int p2 = 1;

        result = result.appendNumber(Board.priceAt(p1));
        result = result.append(" + ");
        result = result.appendNumber(Board.priceAt(p2));
        result = result.append(" = ");
        result = result.appendNumber(Board.netWorth());

        return result;
    }
}
