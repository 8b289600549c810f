/*
 * A timed state machine and painter for a Canvas-based board game screen. tick(time) turns
 * wall-clock time into an elapsed delta and advances the numeric `state` with its sub-phase fields
 * `phaseTimer` and `delayFrames`. paint2 reads the same fields to choose and animate what is
 * drawn, so each timed animation is driven by tick and only rendered by paint2. States 40 and 41
 * are stepwise loading phases that bypass the game logic and show a progress bar. The flags
 * `inputLocked`, `hasSavedState` and `commandPending` gate which updates run and which dialogs are
 * layered on top.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable {
    /**
     * When not -1 and the state is not 3, tick passes this value to selectPlayer on every frame.
     */
    private int gridOriginX;
    /**
     * Only cells[0] is touched here: tick animates its width and height together, and paint2 uses
     * that size as the board clip and as the threshold for drawing the board.
     */
    public Rect[] cells;
    public Rect barSprite;
    /**
     * Used by paint2 as a scratch rectangle, first for each background tile's bounds and then for
     * the board clip area.
     */
    public Rect activePlayer;
    public Rect anchorA;
    public Rect anchorB;
    public Image backImage;
    public PixelCanvas screenCanvas;
    /**
     * Accumulates elapsed time during the loading states; one load step runs each time it reaches
     * animPeriod.
     */
    public int animTimer;
    public int animPeriod;
    public boolean isPaused;
    public boolean fullRedraw;
    private boolean suspended;
    private GameCanvas gameCanvas;
    private Menu cellRenderer;
    /**
     * Selects both the branch of tick's switch and the painter in paint2; 40 and 41 are the
     * loading states handled separately in both methods.
     */
    public int state;
    public boolean hasSavedState;
    private boolean commandPending;
    /**
     * Milliseconds since the previous non-busy tick; paint2 also reads it to detect threshold
     * crossings, so it must reflect the same delta tick just applied.
     */
    private int elapsed;
    private int lastTime;
    /**
     * Intro sub-step for state 1, counted from 0 up to 2; the title animation and ambient effects
     * only run at step 2.
     */
    private int introStep;
    public boolean inputLocked;
    public boolean active;
    public Dialog cursorSprite;
    public Dialog commandList;
    public Dialog debugLayer;
    public CommandQueue audio;
    public Camera camera;
    /**
     * In state 39 it selects the sub-animation (dice, walk, card, result). In state 2 it selects
     * the text slide direction (7 or 8) and is reset to 6 by tick.
     */
    public int delayFrames;
    /**
     * General per-state countdown in milliseconds for most states; state 22 counts it up instead.
     */
    public int phaseTimer;
    /**
     * Kept in the range 0 to 750 by tick.
     */
    public int blinkTimer;
    /**
     * In state 39 with delayFrames 3, entries 0 and 1 are the start and end positions of the walk
     * and entry 2 is a once-only flag. The dice animation reads eight entries per die, at offsets
     * 0 and 8.
     */
    public int[] counters;
    /**
     * Read as a state number: state 39 and state 41 change to this value when they finish.
     */
    private int keyRepeatTimer;
    private int growFrom;
    private int growTo;
    private int growDuration;
    /**
     * Countdown in milliseconds for the cells[0] size animation from growFrom to growTo over
     * growDuration; zero means no animation is running.
     */
    private int cameraY;
    public int autoRepeatTimerA;
    public int autoRepeatTimerB;
    /**
     * While positive, tick sends a synthetic key event with code 19 every 50 ms; autoRepeatB does
     * the same with code 20.
     */
    public int autoRepeatA;
    public int autoRepeatB;
    public int[] levelScores;
    public int energy;
    public int activePlayer2;
    public boolean toggled;
    public int health;
    public int bonusValue;
    public int stageValue;
    public int winner;
    public int[][] levels;
    private Resource resultSprite;
    private Image backgroundImage2;
    private Image backdropImage;
    private Image bgImage;
    public Resource diceSprite;
    public Resource uiSprite;
    public Resource buttonAnim;
    public Style titleFont;
    public Style headerFont;
    public Text currentLine;
    public Text lastText;
    public Text scrollText;
    /** Width after which the scrolling text wraps around. */
    private int scrollWidth;
    /**
     * Horizontal offset of the scrolling text; tick moves it left and wraps it by scrollWidth.
     */
    public int scrollX;
    /** Sub-pixel accumulator for the scrolling text (64 units per pixel). */
    public int scrollFraction;
    public LevelPanel levelPanel;
    public int footerHeight;
    public int bounceRange;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    private int lastSceneTimer;
    /** Runs the move animation at triple speed. */
    private boolean confirmArmed;
    /**
     * Index of the next load step; paint2 also uses it to report loading progress.
     */
    private int loadStep;

    /**
     * Advances the game by the time since the last call. When GameCanvas.busy is set it returns
     * before updating lastTime, so the whole busy period is added to the next delta.
     */
    public final void tick(int time) {
        if (GameCanvas.busy) {
            return;
        }
        elapsed = time - lastTime;
        lastTime = time;
        // This runs on every tick, so the selection is reapplied each frame for as long as
        // gridOriginX stays set.
        if (state != 3 && gridOriginX != -1) {
            selectPlayer(gridOriginX);
        }
        if (state != 40 && state != 41) {
            // The timer is reset to a flat 50 rather than carried over, so at most one repeat
            // fires per tick. Example: the timer is at 30 and elapsed is 120, giving -90; one key
            // event fires and the timer restarts at 50.
            if (autoRepeatA > 0) {
                autoRepeatTimerA -= elapsed;
                if (autoRepeatTimerA <= 0) {
                    autoRepeatTimerA = 50;
                    handleKeyPressed(0, 19);
                }
            }
            if (autoRepeatB > 0) {
                autoRepeatTimerB -= elapsed;
                if (autoRepeatTimerB <= 0) {
                    autoRepeatTimerB = 50;
                    handleKeyPressed(0, 20);
                }
            }
            // Wraps modulo 750 once past 750 (740 + 30 = 770 becomes 20). A value of exactly 750
            // is kept, and a negative value is clamped to 0.
            blinkTimer += elapsed;
            if (blinkTimer > 750) {
                blinkTimer %= 750;
            } else {
                blinkTimer = Math.max(0, blinkTimer);
            }
            // While a command is pending or a saved state exists, everything below is frozen
            // (effects, camera, scrolling, resizing and state logic); only auto-repeat and
            // blinking keep running.
            if (!commandPending && !hasSavedState) {
                audio.advance(elapsed);
                if (camera != null) {
                    camera.scroll(elapsed);
                }

                // Each 64 ms of accumulated time moves the text 1 pixel left, and the remainder is
                // kept. Example: a fraction of 10 plus elapsed 100 gives 110, so scrollX drops by
                // 1 and the fraction becomes 46. Once the text has moved a whole scrollWidth off
                // the left edge, it jumps back by scrollWidth.
                if (scrollText != null && scrollWidth > 0) {
                    scrollFraction += elapsed;
                    scrollX -= scrollFraction >> 6;
                    scrollFraction &= 63;
                    if (scrollX + scrollWidth < 0) {
                        scrollX += scrollWidth;
                    }
                }
                if (cameraY > 0) {
                    // In state 23 the countdown is cancelled without a final resize, so cells[0]
                    // keeps whatever size it last had.
                    if (state == 0x17) {
                        cameraY = 0;
                    } else {
                        cameraY -= elapsed;
                        cameraY = Math.max(cameraY, 0);

                        // Progress is the time already spent, growDuration minus the remaining
                        // countdown, so the size starts at growFrom and ends at growTo when
                        // cameraY reaches 0.
                        int size = interpolate(growFrom, growTo, growDuration - cameraY, growDuration, 0);
                        Rect first = cells[0];
                        cells[0].height = size;
                        first.width = size;
                    }
                }
                doSwipe();
                diceSprite.setPosition(time);
                checkStageEvents();
                switch (state) {
                    case 1:
                    case 0x26:
                        // Ambient effects run in state 1 once the intro reaches step 2, and always
                        // in state 38. Each tick has a chance of an emit when Dice.roll(75)
                        // returns 0, and a chance of a spawned effect when Dice.roll(150) returns
                        // 0.
                        if (introStep == 2 || state == 0x26) {
                            if (Dice.roll(75) == 0) {
                                audio.emit(1, centerX, 0, (screenWidth >> 2) + Dice.roll(screenWidth >> 1), Dice.roll(centerY) + centerY, 0xffffff, 0xffffff, 1000, 8, 7);
                            }
                            if (Dice.roll(150) == 0) {
                                cellRenderer.spawnEffect(5, 20, 10);
                            }
                        }
                        // On expiry, steps 0 and 1 advance introStep and re-enter state 1 through
                        // changeState. At step 2 the timer stays pinned at 0, which paint2 takes
                        // as the signal to show the prompt and labels.
                        if (state == 1) {
                            phaseTimer -= elapsed;
                            if (phaseTimer < 0) {
                                phaseTimer = 0;
                                if (introStep < 2) {
                                    introStep++;
                                    changeState(1);
                                    return;
                                }
                            }
                            break;
                        }
                        if (Dice.roll(75) == 0) {
                            audio.emit(1, centerX, centerY, (screenWidth >> 2) + Dice.roll(screenWidth >> 1), Dice.roll(centerY) + 50, 0xffffff, 0xffffff, 300, 6, -1);
                            return;
                        }
                        break;
                    // phaseTimer loops in 500 ms cycles; each time it runs out, delayFrames is
                    // reset to 6 and a new cycle starts. paint2 uses the cycle to bounce the
                    // arrows beside the current text.
                    case 2:
                        if (Dice.roll(75) == 0) {
                            audio.emit(1, centerX, centerY, (screenWidth >> 2) + Dice.roll(screenWidth >> 1), Dice.roll(centerY) + 50, 0xffffff, 0xffffff, 300, 6, -1);
                        }
                        if (phaseTimer > 0) {
                            phaseTimer -= elapsed;
                            if (phaseTimer <= 0) {
                                phaseTimer = 0;
                            }
                        }
                        if (phaseTimer == 0) {
                            delayFrames = 6;
                            phaseTimer = 500;
                        }
                        // The button animation is advanced by elapsed until it reports done;
                        // paint2 draws it only while it is still running.
                        if (!buttonAnim.isDone()) {
                            buttonAnim.setPosition(buttonAnim.position + elapsed);
                            return;
                        }
                        break;
                    case 7:
                        if (winner == 2) {
                            phaseTimer -= elapsed;
                            if (phaseTimer < 0) {
                                cellRenderer.setPhase(3);
                                return;
                            }
                        }
                        break;
                    // States 9, 10 and 14 are pass-through states that forward at once on the next
                    // tick (9 to 12, 10 to 11, 14 to 15).
                    case 9:
                        changeState(0xc);
                        return;
                    case 10:
                        changeState(0xb);
                        return;
                    // Game over leads to 38. Otherwise a player whose autoMode is set goes to 13,
                    // and anyone else goes to the state-31 handler.
                    case 11:
                    case 0xc:
                        if (Board.isGameOver()) {
                            changeState(0x26);
                            return;
                        }
                        if (Board.currentPlayer().autoMode) {
                            changeState(0xd);
                            return;
                        }
                        changeState(0x1f);
                        return;
                    case 14:
                        changeState(0xf);
                        return;
                    case 16:
                        // Waits until input is unlocked, then branches on whether the current
                        // player has passed the start: 17 if so, 18 if not.
                        if (!inputLocked) {
                            if (Board.currentPlayer().hasPassedStart()) {
                                changeState(0x11);
                                return;
                            }
                            changeState(0x12);
                            return;
                        }
                        break;
                    case 22:
                        // Counts up rather than down; paint2 passes this running time straight to
                        // paintCard for state 22.
                        phaseTimer += elapsed;
                        return;
                    case 0x17:
                        // Energy 4 moves to 5 on the next unlocked tick. At 5, a score that
                        // differs from lastSceneTimer selects that item and locks input; once they
                        // match, handleAction(0) runs instead.
                        if (energy == 5 && !inputLocked) {
                            if (levelScores[activePlayer2] != lastSceneTimer) {
                                cellRenderer.selectItem(lastSceneTimer);
                                inputLocked = true;
                                return;
                            }
                            handleAction(0);
                            return;
                        }
                        if (energy == 4 && !inputLocked) {
                            energy = 5;
                            return;
                        }
                        break;
                    case 0x18:
                        // A countdown that stops at 0; a timer that already sits at or below 0 is
                        // snapped to exactly 0.
                        if (phaseTimer > 0) {
                            phaseTimer -= elapsed;
                            if (phaseTimer < 0) {
                                phaseTimer = 0;
                                return;
                            }
                            break;
                        }
                        phaseTimer = 0;
                        return;
                    case 0x1c:
                        cellRenderer.close();
                        return;
                    case 0x1f:
                        handleState();
                        return;
                    // States 32 to 34 wait for input to unlock and then return to state 31; state
                    // 35 does the same but returns to 12.
                    case 0x20:
                    case 0x21:
                    case 0x22:
                        if (!inputLocked) {
                            changeState(0x1f);
                            return;
                        }
                        break;
                    case 0x23:
                        if (!inputLocked) {
                            changeState(0xc);
                            return;
                        }
                        break;
                    case 0x24:
                        if (!inputLocked) {
                            // Unlocked state 36 goes to 30 when findFreeSlot(0) finds a slot, and
                            // to 35 when it returns -1.
                            if (Board.findFreeSlot(0) != -1) {
                                changeState(0x1e);
                                return;
                            }
                            changeState(0x23);
                            return;
                        }
                        break;
                    case 0x25:
                        if (!inputLocked) {
                            if (Board.isGameOver()) {
                                changeState(0x26);
                                return;
                            }
                            // A player who is in debt goes to 36, which then looks for a free
                            // slot; otherwise the turn continues through 35.
                            if (Board.currentPlayer().isInDebt()) {
                                changeState(0x24);
                                return;
                            }
                            changeState(0x23);
                            return;
                        }
                        break;
                    case 0x27:
                        if (confirmArmed) {
                            elapsed *= 3;
                        }
                        // Each trigger fires on the tick where phaseTimer sits within elapsed
                        // below its threshold, before this tick's decrement. Example: the timer is
                        // at 2490 and elapsed is 30; 2490 < 2500 and 2520 >= 2500, so
                        // selectSlot(6) fires once.
                        if (delayFrames == 1 && phaseTimer < 2500 && phaseTimer + elapsed >= 2500) {
                            selectSlot(6);
                        }
                        // Fires only when Board.isBonusReady() reports true and delayFrames is 1,
                        // at the 1650 ms mark.
                        if (Board.isBonusReady() && delayFrames == 1 && phaseTimer < 1650 && phaseTimer + elapsed >= 1650) {
                            selectSlot(12);
                        }
                        // Uses a strict > test on the upper side, so this window is (750 -
                        // elapsed, 750] rather than [750 - elapsed, 750).
                        if (delayFrames == 9 && phaseTimer <= 750 && phaseTimer + elapsed > 750) {
                            selectSlot(11);
                        }
                        // The countdown holds while input is locked, so the sequence pauses but
                        // its triggers are still checked.
                        if (!inputLocked) {
                            phaseTimer -= elapsed;
                        }
                        if (phaseTimer <= 0) {
                            changeState(keyRepeatTimer);
                        }
                        break;
                    case 42:
                        if (phaseTimer > 0) {
                            phaseTimer -= elapsed;
                            if (phaseTimer <= 0) {
                                phaseTimer = 0;
                                cellRenderer.cursor = 0;
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            return;
        }
        // Loading path for states 40 and 41. Each time animTimer reaches animPeriod, one step runs
        // and the overshoot is dropped, so at most one step runs per tick.
        animTimer += elapsed;
        if (animTimer >= animPeriod) {
            int next = keyRepeatTimer;
            animTimer = 0;
            // State 40 runs loadResource for 13 steps and then goes to 44 if GameCanvas.language
            // is negative, or to 0 otherwise. State 41 runs prepareStage for 4 steps and then goes
            // to the state held in keyRepeatTimer.
            if (state == 40) {
                loadResource(loadStep);
                if (GameCanvas.language < 0) {
                    next = 44;
                } else {
                    next = 0;
                }
            } else {
                prepareStage(loadStep);
            }
            loadStep++;
            // loadStep has already been incremented, so state 40 finishes right after step 12 and
            // state 41 right after step 3.
            if (loadStep >= (state == 40 ? 13 : 4)) {
                changeState(next);
            }
        }
    }

    /**
     * Tiles frame 0 of uiSprite in one row at height y, starting at x 0 and continuing while x is
     * less than screenWidth plus one tile. Example: width 240 with 32-pixel tiles draws 9 tiles
     * covering 288 pixels, the last one partly off screen.
     */
    private void drawTiles(PixelCanvas canvas, int y) {
        uiSprite.setIndex(0);
        int tileW = uiSprite.width();
        int px = 0;
        for (int x = 0; x < screenWidth + tileW; x += tileW) {
            uiSprite.draw(canvas, px, y);
            px += tileW;
        }
    }

    /**
     * Draws one frame. The state picks the base scene, and fixed layers then follow in order:
     * overlay, dice, card or result, text, effects, cursor dialog, command list and debug layer.
     * Loading states draw only the progress bar.
     */
    public final void paint2(PixelCanvas g) {
        GraphicsContext.bind(g.graphics);
        if (state != 40 && state != 41) {
            // A modality of 1 skips the base scene entirely and leaves the frame to the dialogs on
            // top. isPaused comes from the previous frame's audio.render, so active effects force
            // the scene to be drawn.
            int modality = 0;
            if (!isPaused && (inputLocked && !hasSavedState || commandPending && hasSavedState)) {
                modality = 1;
            } else if (state != 0 && state != 44 && state != 45) {
                if (state == 1) {
                    g.fillRect(null, 0xdaf0e0);
                    // The backdrop is centred horizontally. It is bottom-aligned if it is at least
                    // as tall as the screen; otherwise it is centred in the area above the footer.
                    if (backdropImage != null) {
                        g.drawImageAt(backdropImage, (screenWidth - backdropImage.getWidth()) >> 1, backdropImage.getHeight() >= screenHeight ? screenHeight - backdropImage.getHeight() : (screenHeight - footerHeight - backdropImage.getHeight()) >> 1);
                    }
                    // The title block starts off screen at (-screenWidth, -screenHeight) and
                    // slides in during the last 750 ms of phaseTimer, with progress 750 -
                    // phaseTimer out of 750.
                    if (introStep == 2) {
                        int width = -screenWidth;
                        int height = -screenHeight;
                        if (phaseTimer <= 750) {
                            width = interpolate(-screenWidth, 0, 750 - phaseTimer, 750, 0);
                            height = interpolate(centerY, 0, 750 - phaseTimer, 750, 4);
                        }
                        g.drawImageAt(bgImage, width + ((screenWidth - bgImage.getWidth()) >> 1), height);
                        titleFont.drawText(g, GameCanvas.loadTextById(0x06), width + ((screenWidth - titleFont.measure(GameCanvas.loadTextById(0x06))) >> 1), height + bgImage.getHeight() - 13 - (titleFont.lineHeight >> 1));

                        // The prompt and soft-key labels appear only after tick has pinned
                        // phaseTimer at 0 at the final intro step.
                        if (phaseTimer <= 0) {
                            headerFont.drawText(g, GameCanvas.loadTextById(8), (screenWidth - headerFont.measure(GameCanvas.loadTextById(8))) >> 1, screenHeight - footerHeight - (headerFont.lineHeight << 1));
                            setLabels(-1, 0x110);
                        }
                    }
                } else if (state == 23) {
                    paintBoard(g);
                } else if (state == 28) {
                    paintPlayerList(g);
                } else if (state == 25) {
                    paintHeader(g);
                } else if (state == 7) {
                    paintBackground(g);
                    paintLevelSelect(g);
                } else if (state == 3) {
                    paintBackground(g);
                    headerFont.drawText(g, GameCanvas.loadTextById(0x21), (screenWidth - headerFont.measure(GameCanvas.loadTextById(0x21))) >> 1, 0);
                    paintItemList(g);
                } else if (state == 42) {
                    cellRenderer.paint(g);
                } else if (state == 70 || state == 4 || state == 5) {
                    paintBackground(g);
                    levelPanel.paint(g);
                    if (state == 4) {
                        headerFont.drawText(g, GameCanvas.loadTextById(0x24), (screenWidth - headerFont.measure(GameCanvas.loadTextById(0x24))) >> 1, 0);
                        // The label text id is levels[0][1] + levels[0][3], and it sits 1.5 line
                        // heights above the footer. Arrow frames 7 and 8 sit on either side: the
                        // left one ends and the right one starts half a sprite width away from the
                        // text, and each is centred vertically on the line.
                        headerFont.drawText(g, GameCanvas.loadTextById(levels[0][1] + levels[0][3]), (screenWidth - headerFont.measure(GameCanvas.loadTextById(levels[0][1] + levels[0][3]))) >> 1, screenHeight - footerHeight - (headerFont.lineHeight * 3 >> 1));
                        uiSprite.setIndex(7);
                        uiSprite.draw(g, (screenWidth - headerFont.measure(GameCanvas.loadTextById(levels[0][1] + levels[0][3])) - uiSprite.width() * 3) >> 1, screenHeight - footerHeight - (headerFont.lineHeight * 3 >> 1) + ((headerFont.lineHeight - uiSprite.height()) >> 1));
                        uiSprite.setIndex(8);
                        uiSprite.draw(g, (screenWidth + headerFont.measure(GameCanvas.loadTextById(levels[0][1] + levels[0][3])) + uiSprite.width()) >> 1, screenHeight - footerHeight - (headerFont.lineHeight * 3 >> 1) + ((headerFont.lineHeight - uiSprite.height()) >> 1));
                    } else if (state == 5) {
                        headerFont.drawText(g, GameCanvas.loadTextById(0x25), (screenWidth - headerFont.measure(GameCanvas.loadTextById(0x25))) >> 1, 0);
                    } else {
                        headerFont.drawText(g, GameCanvas.loadTextById(0x23), (screenWidth - headerFont.measure(GameCanvas.loadTextById(0x23))) >> 1, 0);
                    }
                } else if (state == 8) {
                    paintBackground(g);
                    headerFont.drawText(g, GameCanvas.loadTextById(0x2b), (screenWidth - headerFont.measure(GameCanvas.loadTextById(0x2b))) >> 1, 0);
                    paintItemList(g);
                } else if (state == 2) {
                    if (backdropImage != null) {
                        g.drawImageAt(backdropImage, (screenWidth - backdropImage.getWidth()) >> 1, screenHeight - backdropImage.getHeight());
                    } else {
                        g.fillRect(null, 0x747ace);
                    }
                    g.drawImageAt(bgImage, (screenWidth - bgImage.getWidth()) >> 1, 0);
                    titleFont.drawText(g, GameCanvas.loadTextById(0x06), (screenWidth - titleFont.measure(GameCanvas.loadTextById(0x06))) >> 1, bgImage.getHeight() - 13 - (titleFont.lineHeight >> 1));
                    // Taken from commandList each frame, this is the incoming text, while
                    // currentLine is the outgoing one in the slide below.
                    Text scratch = commandList.currentText();
                    if (!buttonAnim.isDone()) {
                        buttonAnim.draw(g, (screenWidth - buttonAnim.width()) >> 1, screenHeight - footerHeight - buttonAnim.height());
                        // The button animation is drawn twice, stacked one line height apart, at
                        // the same frame.
                        buttonAnim.draw(g, (screenWidth - buttonAnim.width()) >> 1, screenHeight - footerHeight - buttonAnim.height() * 2 - headerFont.lineHeight);
                    }

                    // Over the first 250 ms, delayFrames 7 slides the new text in from the left
                    // while currentLine leaves to the right, and 8 does the reverse. Both lines
                    // also shift vertically by up to two line heights through dt.
                    if (phaseTimer > 0 && (delayFrames == 7 || delayFrames == 8)) {
                        int dt = interpolate(0, headerFont.lineHeight * 2, 250 - phaseTimer, 250, 0);
                        if (delayFrames == 7) {
                            headerFont.drawText(g, scratch, interpolate(-headerFont.measure(scratch), (screenWidth - headerFont.measure(scratch)) >> 1, 250 - phaseTimer, 250, 0), screenHeight - footerHeight - headerFont.lineHeight - buttonAnim.height() - headerFont.lineHeight * 2 + dt);
                            headerFont.drawText(g, currentLine, interpolate((screenWidth - headerFont.measure(currentLine)) >> 1, screenWidth, 250 - phaseTimer, 250, 0), screenHeight - footerHeight - headerFont.lineHeight - buttonAnim.height() - dt);
                        } else if (delayFrames == 8) {
                            headerFont.drawText(g, scratch, interpolate(screenWidth, (screenWidth - headerFont.measure(scratch)) >> 1, 250 - phaseTimer, 250, 0), screenHeight - footerHeight - headerFont.lineHeight - buttonAnim.height() - headerFont.lineHeight * 2 + dt);
                            headerFont.drawText(g, currentLine, interpolate((screenWidth - headerFont.measure(currentLine)) >> 1, -headerFont.measure(currentLine), 250 - phaseTimer, 250, 0), screenHeight - footerHeight - headerFont.lineHeight - buttonAnim.height() - dt);
                        }
                    } else if (scratch != null) {
                        headerFont.drawText(g, scratch, (screenWidth - headerFont.measure(scratch)) >> 1, screenHeight - footerHeight - headerFont.lineHeight - buttonAnim.height());
                        int ax;
                        // The offset runs from 0 up to one sprite width over the 500 ms cycle and
                        // is folded back above half a width, so the arrows move out and back.
                        // Example with 16-pixel arrows: an ax of 12 becomes 4.
                        if ((ax = interpolate(0, uiSprite.width(), phaseTimer, 500, 0)) > uiSprite.width() >> 1) {
                            ax = uiSprite.width() - ax;
                        }
                        uiSprite.setIndex(7);
                        uiSprite.draw(g, ((screenWidth - headerFont.measure(scratch)) >> 1) - uiSprite.width() - ax - (uiSprite.width() >> 1), screenHeight - footerHeight - headerFont.lineHeight - buttonAnim.height() + ((headerFont.lineHeight - uiSprite.height()) >> 1));
                        uiSprite.setIndex(8);
                        uiSprite.draw(g, ((screenWidth + headerFont.measure(scratch)) >> 1) + ax + (uiSprite.width() >> 1), screenHeight - footerHeight - headerFont.lineHeight - buttonAnim.height() + ((headerFont.lineHeight - uiSprite.height()) >> 1));
                    }
                } else {
                    // Both loops use <=, so one extra column and row cover any remainder. Tiles
                    // that overlap barSprite are skipped, because the board is drawn there.
                    int tilesX = screenWidth / backgroundImage2.getWidth();
                    int tilesY = screenHeight / backgroundImage2.getHeight();
                    for (int i = 0; i <= tilesX; i++) {
                        for (int j = 0; j <= tilesY; j++) {
                            activePlayer.set(i * backgroundImage2.getWidth(), j * backgroundImage2.getHeight(), backgroundImage2.getWidth(), backgroundImage2.getHeight());
                            if (!barSprite.overlaps(activePlayer)) {
                                g.drawImageAt(backgroundImage2, i * backgroundImage2.getWidth(), j * backgroundImage2.getHeight());
                            }
                        }
                    }
                    drawSteps(g, barSprite, bounceRange, 0, 0x808080);
                    // The board area is clipped to cells[0]'s animated size at barSprite's
                    // position, so content is revealed as tick grows the cell.
                    activePlayer.setAt(barSprite, cells[0].width, cells[0].height);
                    g.pushClip();
                    g.intersectClip(activePlayer);
                    // The board contents are skipped only while the locked cursor dialog is at
                    // least as large as the clip area in both directions, since it would hide them
                    // completely.
                    if (!inputLocked || cursorSprite.width() < activePlayer.width || cursorSprite.height() < activePlayer.height) {
                        int pos = Board.currentPlayer().position;
                        int num = -1;
                        // Walk animation: each board step takes `period` ms, with the walk between
                        // phaseStart and phaseEnd. As phaseTimer falls, the position rises from
                        // counters[0] to counters[1], and num is the percent of the current step
                        // left. Example: period 200, start 300, counters 5 and 8 give an end of
                        // 900. At t=650, pos = 8 - 1 - 1 = 6 and num = 50 * 100 / 200 = 25.
                        if (state == 0x27 && delayFrames == 3) {
                            int period = camera.slotValue(Board.getLevel(), 2);
                            int phaseEnd = camera.slotValue(Board.getLevel(), 3) + period * (counters[1] - counters[0]);
                            int phaseStart = camera.slotValue(Board.getLevel(), 3);
                            if (phaseTimer > phaseStart && phaseTimer < phaseEnd) {
                                pos = counters[1] - (phaseTimer - phaseStart) / period;
                                pos--;
                                num = (period - (phaseTimer - phaseStart) % period) * 100 / period;
                            } else {
                                if (phaseTimer > phaseStart) {
                                    pos = counters[0];
                                } else {
                                    pos = counters[1];
                                }
                                num = 0;
                            }
                            if (pos == counters[1]) {
                                num = 0;
                            }
                            // Positions wrap around a 40-slot board, and only a single 40 is
                            // subtracted.
                            if (pos >= 40) {
                                pos -= 40;
                            }
                        }
                        // A num of -1 means no walk is in progress, so the camera draws its normal
                        // view; state 24 always uses the normal view too.
                        if (state == 24 || num == -1) {
                            camera.paint(g);
                        } else {
                            camera.paintAt(g, pos, num);
                        }

                        // The tile row and message list sit just below the clipped board, and only
                        // while health is a valid slot from 0 to 39.
                        if (state == 24 && health >= 0 && health < 40) {
                            drawTiles(g, barSprite.y + cells[0].height);
                            drawMessageList(g);
                        }
                    }
                    g.popClip();
                    // A width below 2 means the grow animation has barely started, so the board
                    // frame is not drawn yet.
                    if (cells[0].width >= 2 && (!inputLocked || cursorSprite.width() < barSprite.width || cursorSprite.height() < barSprite.height)) {
                        drawBoard(g);
                    }
                    if (state == 0x27 && delayFrames == 0) {
                        drawRows(g, phaseTimer, Board.getMoves(), Board.getLevel());
                    } else {
                        drawRows(g, -1, state == 24 ? bonusValue : Board.getLevel(), -1);
                    }
                }
            } else {
                g.fillRect(null, 0x747ace);
            }
            // Cleared each frame and set again below if either audio.render call reports that
            // something is still active.
            isPaused = false;
            if (fullRedraw || modality == 0) {
                paintOverlay(g);
            }
            // Two dice, at counter offsets 0 and 8, animated by phaseTimer counting down. From
            // 3500 to 2500 they roll from offsets +1,+2 to +3,+4. From 2500 to 1650 they hop and
            // slide to +6,+7. From 1650 to 500 they rest there, showing frame 6 + counters[i] - 1.
            if (state == 0x27 && delayFrames == 1) {
                // This fires once as the timer crosses 500. Because tick writes the tripled delta
                // back into elapsed, the window matches the decrement actually applied.
                if (phaseTimer <= 500 && phaseTimer + elapsed > 500) {
                    camera.markSlot(Board.currentPlayer().position, phaseTimer);
                } else if (phaseTimer >= 500) {
                    if (phaseTimer < 1650) {
                        diceSprite.setIndex(-1);
                        for (int i = 0; i <= 8; i += 8) {
                            diceSprite.setIndex(6 + counters[i + 0] - 1);
                            diceSprite.draw(g, counters[i + 6] - (diceSprite.width() >> 1), counters[i + 7] - (diceSprite.height() >> 1));
                        }
                    } else if (phaseTimer < 2000) {
                        for (int i = 0; i <= 8; i += 8) {
                            // ad1 is the time above 1650, running from 0 to 850 across both
                            // phases. Progress 850 - ad1 therefore moves the die from +3,+4 at
                            // 2500 to +6,+7 at 1650.
                            int ad1 = phaseTimer - 1150 - 500;
                            int tx = interpolate(counters[i + 3], counters[i + 6], 850 - ad1, 850, 0);
                            int ty = interpolate(counters[i + 4], counters[i + 7], 850 - ad1, 850, 0);
                            diceSprite.setIndex(6 + counters[i + 0] - 1);
                            diceSprite.draw(g, tx - (diceSprite.height() >> 1), ty - (diceSprite.height() >> 1));
                        }
                    } else if (phaseTimer < 2500) {
                        for (int i = 0; i <= 8; i += 8) {
                            int ad1 = phaseTimer - 1150 - 500;
                            diceSprite.setIndex(13);
                            diceSprite.setPosition(850 - ad1);
                            int tx = interpolate(counters[i + 3], counters[i + 6], 850 - ad1, 850, 0);
                            int ty = interpolate(counters[i + 4], counters[i + 7], 850 - ad1, 850, 0);
                            int z;
                            // The hop peaks at ad1 600 (phaseTimer 2250). It rises over the first
                            // 250 ms with 850 - ad1 and falls back over the next 250 ms with ad1 -
                            // 350.
                            if (ad1 - 350 > 250) {
                                z = ty - interpolate(0, counters[i + 5], 850 - ad1, 250, 2);
                            } else {
                                z = ty - interpolate(0, counters[i + 5], ad1 - 350, 250, 1);
                            }
                            diceSprite.draw(g, tx - (diceSprite.width() >> 1), z - (diceSprite.width() >> 1));
                            diceSprite.setIndex(12);
                            diceSprite.setPosition(850 - ad1);
                            diceSprite.draw(g, tx - (diceSprite.height() >> 1), z - (diceSprite.height() >> 1));
                        }
                    } else if (phaseTimer < 3500) {
                        for (int i = 0; i <= 8; i += 8) {
                            // ad1 is the time above 2500, from 0 to 1000; progress 1000 - ad1
                            // carries the die from +1,+2 to +3,+4.
                            int ad1 = phaseTimer - 500 - 350 - 1150 - 500;
                            diceSprite.setIndex(13);
                            diceSprite.setPosition(500 - ad1);
                            int tx = interpolate(counters[i + 1], counters[i + 3], 1000 - ad1, 1000, 2);
                            int ty = interpolate(counters[i + 2], counters[i + 4], 1000 - ad1, 1000, 1);
                            diceSprite.draw(g, tx - (diceSprite.height() >> 1), (screenHeight - diceSprite.height()) >> 1);
                            diceSprite.setIndex(12);
                            diceSprite.setPosition(500 - ad1);
                            diceSprite.draw(g, tx - (diceSprite.width() >> 1), ty - (diceSprite.width() >> 1));
                        }
                    }
                }
            }
            // Three card animations: delayFrames 10 drops the card in during the last 750 ms, 11
            // slides it in from the left over 500 ms, and state 22 shows it at rest with the
            // counting-up timer. The card index is Board.getCardIndex() plus 16 per difficulty
            // level.
            if (state == 0x27 && delayFrames == 10 && phaseTimer <= 750) {
                paintCard(g, (screenWidth - 172) >> 1, interpolate(-96, screenHeight - 96 - footerHeight * 2, 750 - phaseTimer, 750, 4), Board.getCardIndex() + Board.getDifficulty() * 16, 0);
            } else if (state == 0x27 && delayFrames == 9 && phaseTimer <= 750) {
                // The result frame is 0 at difficulty 0 and 2 otherwise. It rises from the screen
                // centre to just above the top edge over the last 750 ms.
                resultSprite.setIndex(Board.getDifficulty() == 0 ? 0 : 2);
                resultSprite.setPosition(750 - phaseTimer);
                resultSprite.draw(g, (screenWidth - resultSprite.width()) >> 1, interpolate((screenHeight - resultSprite.height()) >> 1, -resultSprite.height(), 750 - phaseTimer, 750, 1));
            } else if (state == 0x27 && delayFrames == 11) {
                paintCard(g, interpolate(-172, (screenWidth - 172) >> 1, phaseTimer, 500, 4), screenHeight - 96 - footerHeight * 2, Board.getCardIndex() + Board.getDifficulty() * 16, -1);
            } else if (state == 0x16) {
                paintCard(g, (screenWidth - 172) >> 1, screenHeight - 96 - footerHeight * 2, Board.getCardIndex() + Board.getDifficulty() * 16, phaseTimer);
            }

            // This repeats the walk position maths without num, and fires a one-time event through
            // the flag in counters[2]. Because the walk stays between counters[0] and counters[1],
            // the position falls below counters[0] only after a value of 40 or more wraps around.
            if (state == 0x27 && delayFrames == 3) {
                int period = camera.slotValue(Board.getLevel(), 2);
                int phaseStart;
                int phaseEnd = (phaseStart = camera.slotValue(Board.getLevel(), 3)) + period * (counters[1] - counters[0]);
                int pos;
                if (phaseTimer > phaseStart && phaseTimer < phaseEnd) {
                    pos = counters[1] - (phaseTimer - phaseStart) / period;
                    pos--;
                } else if (phaseTimer > phaseStart) {
                    pos = counters[0];
                } else {
                    pos = counters[1];
                }
                if (pos >= 40) {
                    pos -= 40;
                }

                if (counters[2] == 0 && pos < counters[0]) {
                    counters[2] = 1;
                    // The colour is Board.getWinColor() when the walk ends exactly at 40, and
                    // Board.getLoseColor() otherwise.
                    cellRenderer.showText(-1, Board.getLevel(), 750, 750, counters[1] == 40 ? Board.getWinColor() : Board.getLoseColor());
                    if (Board.currentPlayer().autoMode) {
                        cellRenderer.spawnEffect(Dice.roll(5) + 2, Dice.roll(20) + 20, Dice.roll(5) + 5);
                        selectSlot(5);
                    }
                }
            }

            // lastText is drawn over the top edge of the bar in state 16, and during delayFrames 2
            // to 4 of state 39.
            if (lastText != null && (state == 0x10 || state == 0x27 && (delayFrames == 2 || delayFrames == 3 || delayFrames == 4))) {
                headerFont.drawText(g, lastText, (screenWidth - headerFont.measure(lastText)) >> 1, barSprite.y);
            }

            // In state 2 the effects are rendered beneath the cursor dialog. In all other states
            // they go on top of it and are skipped while a saved state exists.
            if (state == 2 && audio.render(g)) {
                isPaused = true;
            }
            if (inputLocked && !hasSavedState) {
                cursorSprite.paint(g);
            }
            if (state != 2 && !hasSavedState && audio.render(g)) {
                isPaused = true;
            }
            // The command list is layered last among the game dialogs: whenever a saved state
            // exists, or in states 44 and 45 while a command is pending.
            if (commandPending && (hasSavedState || state == 0x2c || state == 0x2d)) {
                commandList.paint(g);
            }
            if (GameCanvas.busy) {
                debugLayer.paint(g);
            }
            return;
        }
        // Loading progress: state 40 reports loadStep + 9 out of 22, so its 13 steps fill 9 to 22.
        // State 41 reports loadStep out of 4.
        GameCanvas.drawLoading(g, state == 40 ? loadStep + 9 : loadStep, state == 40 ? 22 : 4);
    }
}
