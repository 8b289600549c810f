package unnamed;

/**
 * The list screens and their keys, the board layout, and the game's helper screens: options, help,
 * the new-game setup with its start-order roll, the rules list, the credits, the turn menu, the
 * hand-over notice, the tile card, the management of one's tiles, building, auctions and trades.
 * List screens are the table game.menuLayout, one row per line: caption id (-1 no row, <= 0
 * centred), text base, number of values, value, number flag; game.selectedRow is the chosen row.
 */
public class Menu {

    /** The message box, handed over when the dialogs are made. */
    public Dialog dialog;
    /** Set to 0 by the game when phaseTimer has run out: the credits then step on. */
    public int creditsHold;
    public int scrollX;
    public int scrollY;
    public int creditsDirection;
    public boolean flipped;
    /** Finished games; the credits show in the main menu once there is one. */
    public int finishedGameCount;
    private Game game;
    private int[] seatType = {1, 3, 0, 0};
    private int[] seatPiece = {0, 1, 2, 3};
    private Rect rect = new Rect();

    public Menu(Game game, GameCanvas assets, Board board) {
        this.game = game;
        finishedGameCount = GameCanvas.gamesPlayed;
    }

    /** Lays out the board square from the screen metrics, as the game's loading computes them. */
    public void layout() {
        int w = game.screenWidth - (game.bounceRange << 1);
        int h = game.screenHeight - game.barHeight - game.footerHeight - (game.bounceRange << 1);
        int size = Math.min(w - w % 13, h - h % 13);
        setBoardView((game.screenWidth - size) >> 1, game.barHeight + ((game.screenHeight - game.barHeight - game.footerHeight - size) >> 1),
                size, size, size * 22 / 160);
    }

    /**
     * The board square and its 40 tiles: corners margin wide, nine tiles a side between them;
     * 0 is the bottom right corner and the tiles go round clockwise.
     */
    public void setBoardView(int x, int y, int w, int h, int margin) {
        game.boardRect.set(x, y, w, h);
        int iw = w - 2 * margin;
        int ih = h - 2 * margin;
        for (int i = 0; i < 10; i++) {
            int a = iw * (9 - i) / 9;
            int b = iw * (10 - i) / 9;
            int c = ih * (9 - i) / 9;
            int d = ih * (10 - i) / 9;
            if (i == 0) {
                game.cells[0].set(x + w - margin, y + h - margin, margin, margin);
                game.cells[10].set(x, y + h - margin, margin, margin);
                game.cells[20].set(x, y, margin, margin);
                game.cells[30].set(x + w - margin, y, margin, margin);
                continue;
            }
            game.cells[i].set(x + margin + a, y + h - margin, b - a, margin);
            game.cells[10 + i].set(x, y + margin + c, margin, d - c);
            game.cells[30 - i].set(x + margin + a, y, b - a, margin);
            game.cells[30 + i].set(x + w - margin, y + margin + ih - d, margin, d - c);
        }
        game.cells[0].current = margin;
        game.cells[0].target = margin;
        // The board picture follows the layout; the first one is drawn when a game is prepared.
        if (game.camera != null && game.boardCanvas != null) {
            game.camera.drawBoardRing();
        }
    }

    public Text formatNumber(int value, int capacity) {
        return Text.withCapacity(capacity, game.textStyleId).appendNumber(value);
    }

    /** An amount: the bare number on the player bars, with the currency (text 410) in sentences. */
    public Text formatMoney(int value, boolean sentence) {
        Text number = formatNumber(value, 32);
        if (!sentence) {
            return number;
        }
        return GameCanvas.loadTextById(410).format(new Text[] {number});
    }

    private int barX(int seat) {
        return seat >= 0 && seat < 4 && game.barCenterX[seat] > 0 ? game.barCenterX[seat] : game.centerX;
    }

    /** The amount flies from one player bar to another; -1 is the bank in the middle of the board. */
    public void animateTransfer(int from, int to, int ms, int hold, int amount) {
        if (amount == 0 || game.effectQueue == null) {
            return;
        }
        int y0 = from < 0 ? game.centerY : game.barHeight >> 1;
        int y1 = to < 0 ? game.centerY : game.barHeight >> 1;
        game.effectQueue.emitText(formatMoney(amount, false), barX(from), y0, barX(to), y1, 0xffff60, ms + hold);
    }

    /** count coins jump height pixels up from the current player's bar. */
    public void spawnEffect(int count, int height, int spread) {
        int seat = Board.getPlayerCount() > 0 ? Board.getCurrentPlayerIndex() : -1;
        int x = game.state == 1 || game.state == 38 ? game.centerX : barX(seat);
        game.effectQueue.emit(CommandQueue.COINS, x, game.state == 1 ? game.centerY : game.barHeight, 0, height + spread, 0xffd040,
                0xc08000, 1000, count, -1);
    }

    public void clearItems() {
        for (int i = 0; i < 16; i++) {
            game.menuLayout[i][0] = -1;
        }
        game.selectedRow = 0;
    }

    public void addItem(int row, int caption, int textBase, int count, int value, boolean number) {
        int[] r = game.menuLayout[row];
        r[0] = caption;
        r[1] = textBase;
        r[2] = count;
        r[3] = value;
        r[4] = number ? 1 : 0;
    }

    /** Adds a row at the first free place. */
    public void addRow(int caption, int textBase, int count, int value, boolean number) {
        int row = 0;
        while (row < 15 && game.menuLayout[row][0] != -1) {
            row++;
        }
        addItem(row, caption, textBase, count, value, number);
    }

    /**
     * Moves the chosen row with 2/3, changes its value with 4/5 (and their repeats 19/20), and runs
     * the action rows of the options screen with fire.
     */
    public void handleListKey(int key) {
        int[][] grid = game.menuLayout;
        if (key == 2 || key == 3) {
            int row = game.selectedRow;
            for (int n = 0; n < 16; n++) {
                row = (row + (key == 2 ? 15 : 1)) % 16;
                if (grid[row][0] != -1) {
                    break;
                }
            }
            game.selectedRow = row;
            return;
        }
        int[] r = grid[game.selectedRow];
        if (r[2] > 1 && (key == 4 || key == 19 || key == 5 || key == 20 || key == 14 || key == 1)) {
            r[3] = (r[3] + (key == 4 || key == 19 ? r[2] - 1 : 1)) % r[2];
            if (game.state == 7) {
                Board.auctionRule = grid[0][3];
                Board.potRuleOn = grid[1][3] != 0;
                Board.buildingLimitOn = grid[2][3] != 0;
            }
            game.playSoundEffect(0);
        } else if ((key == 14 || key == 1) && game.state == 3 && game.selectedRow == 4) {
            dialog.clear();
            dialog.addText(152);
            Game.initDialogStyle(dialog, 64);
            dialog.preselectAnswer(3);
            game.inputLocked = true;
        } else if ((key == 14 || key == 1) && game.state == 3 && game.selectedRow == 5) {
            game.changeState(game.hasSavedState ? 45 : 44);
        }
    }

    /** Page 0 is the new-game setup, page 1 the list of the game rules. */
    public void openPage(int page) {
        clearItems();
        if (page == 0) {
            addItem(0, -2, 95, 1, 0, false);
            for (int i = 0; i < 4; i++) {
                addItem(2 * i + 1, -2, 113, 5, seatType[i], false);
                addItem(2 * i + 2, -2, 0, 9, seatPiece[i], false);
            }
            addItem(9, -2, 96, 1, 0, false);
            game.selectedRow = 9;
        } else {
            addItem(0, 122, 123, 3, Board.auctionRule, false);
            addItem(1, 126, 120, 2, Board.potRuleOn ? 1 : 0, false);
            addItem(2, 127, 120, 2, Board.buildingLimitOn ? 1 : 0, false);
        }
        game.setupPage = page;
        game.setLabels(273, 271);
    }

    /** The keys of the new-game setup (state 7). */
    public void handleSetupKey(int rcode, int key) {
        int[][] grid = game.menuLayout;
        if (game.setupPage == 1) {
            if (key == 13) {
                openPage(0);
                game.selectedRow = 0;
            } else {
                handleListKey(key);
            }
            return;
        }
        if (game.setupPage == 2) {
            if (key == 14 || key == 1) {
                game.phaseTimer = 0;
            }
            return;
        }
        if (game.setupPage == 3) {
            if (key == 14 || key == 1) {
                game.handleAction(0);
            }
            return;
        }
        int row = game.selectedRow;
        if (key == 2 || key == 3) {
            do {
                row = (row + (key == 2 ? 9 : 1)) % 10;
                // The piece row of an empty seat cannot be chosen.
            } while (row > 0 && row < 9 && (row & 1) == 0 && grid[row - 1][3] == 0);
            game.selectedRow = row;
        } else if (key == 4 || key == 5 || key == 19 || key == 20) {
            if (row >= 1 && row <= 8) {
                int[] r = grid[row];
                r[3] = (r[3] + (key == 4 || key == 19 ? r[2] - 1 : 1)) % r[2];
                seatType[(row - 1) >> 1] = grid[((row - 1) & ~1) + 1][3];
                seatPiece[(row - 1) >> 1] = grid[((row - 1) & ~1) + 2][3];
            }
        } else if (key == 14 || key == 1) {
            if (row == 0) {
                openPage(1);
            } else if (row == 9) {
                rollForStart();
            }
        } else if (key == 13) {
            game.changeState(2);
        }
    }

    /** Each seat throws two dice; the highest total moves first. */
    private void rollForStart() {
        int[][] grid = game.menuLayout;
        int players = 0;
        int best = -1;
        for (int i = 0; i < 4; i++) {
            if (seatType[i] != 0) {
                grid[10 + players][0] = Platform.roll(6) + 1;
                grid[10 + players][1] = Platform.roll(6) + 1;
                int total = grid[10 + players][0] + grid[10 + players][1];
                if (best < 0 || total > grid[10 + best][0] + grid[10 + best][1]) {
                    best = players;
                }
                players++;
            }
        }
        if (players < 2) {
            return;
        }
        grid[14][1] = best;
        Board.newGame();
        game.setupPage = 2;
        game.phaseTimer = 1000 * players;
        game.playSoundEffect(6);
    }

    /** The start-order roll is over: the first player is marked, a key starts the game. */
    public void setSetupPage(int phase) {
        game.setupPage = phase;
        game.phaseTimer = 0;
    }

    private Text playerName(int seat) {
        Player p = Board.getPlayer(seat);
        return GameCanvas.loadTextById(p.usesDefaultName ? 259 : 250 + p.pieceId);
    }

    /** The turn menu of a human player (state 13), in the message box. */
    public void showTurnMenu() {
        Player p = Board.getCurrentPlayer();
        dialog.clear();
        dialog.setTitle(game.getPlayerName());
        if (Board.isOfferPending()) {
            dialog.addItem(85, 19);
            dialog.addItem(86, 21);
        } else if (p.isInJail() && !p.turnReady) {
            if (!p.isJailExpired()) {
                dialog.addItem(93, 0);
            }
            dialog.addItem(87, 2);
            if (p.hasAnyJailCard()) {
                dialog.addItem(88, 3);
            }
        } else if (!p.turnReady) {
            dialog.addItem(84, 0);
        }
        if (Board.tilesOwnedBy(Board.getCurrentPlayerIndex()) > 0) {
            dialog.addItem(89, 5);
        }
        if (Board.getPlayersInPlay() > 1) {
            dialog.addItem(90, 4);
        }
        if (p.isInDebt()) {
            dialog.addItem(91, 27);
        }
        if (p.turnReady || p.isInDebt()) {
            dialog.addItem(92, 1);
        }
        dialog.setDefault(0);
        dialog.build();
    }

    /** Asks to hand the phone to a seat. */
    public void showHandOver(int seat) {
        dialog.clear();
        dialog.setTitle(261);
        dialog.addText(playerName(seat));
        dialog.addText(425);
        dialog.addText(8);
        dialog.build();
    }

    /** The tile card: price, rents, building price, mortgage and owner, as lines of the box. */
    public void showTileCard(int tile, boolean unused) {
        Text[] arg = new Text[1];
        int group = Board.groupOf(tile);
        arg[0] = formatMoney(Board.price(tile), true);
        dialog.addText(GameCanvas.loadTextById(390).format(arg));
        if (group >= 1 && group <= 8) {
            for (int level = 0; level <= 5; level++) {
                dialog.addText(GameCanvas.concatText(GameCanvas.loadTextById(244 + level),
                        formatMoney(Board.rentFor(tile, level), true)));
            }
            arg[0] = formatMoney(Board.housePrice(tile), true);
            dialog.addText(GameCanvas.loadTextById(391).format(arg));
        } else if (group == 11) {
            dialog.addText(GameCanvas.concatText(GameCanvas.loadTextById(395), formatNumber(Board.rentFor(tile, 1), 8)));
        } else if (group > 0) {
            dialog.addText(394);
            for (int n = 1; n <= Board.groupSize(group); n++) {
                dialog.addText(formatNumber(n, 8).appendString(": ").appendText(formatMoney(Board.rentFor(tile, n), true)));
            }
        }
        arg[0] = formatMoney(Board.mortgageValue(tile), true);
        dialog.addText(GameCanvas.loadTextById(392).format(arg));
        if (Board.ownerOf(tile) >= 0) {
            arg[0] = playerName(Board.ownerOf(tile));
            dialog.addText(GameCanvas.loadTextById(393).format(arg));
        }
    }

    /** Brings the screen of the current state up to date. */
    public void refreshMenu() {
        if (game.state == 23) {
            layoutTrade();
        }
        if (game.state == 24 && game.selectedTile >= 0 && game.selectedTile < 40) {
            // The name of the chosen tile scrolls along the top of the board.
            scrollCaption(282 + game.selectedTile, game.boardRect.y + game.cells[0].height + 1);
        }
    }

    /** A text scrolls along row y, its copies a few spaces apart. */
    private void scrollCaption(int id, int y) {
        game.scrollText = Text.withCapacity(64, game.textStyleId);
        game.appendCaptionTexts(id, 0);
        game.scrollText.appendString("     ");
        game.startCaptionScroll(y);
    }

    /** Puts the tile cursor of state 24 on the player's first tile from the current one on (5 = forward). */
    public void snapTileCursor(int key) {
        if (Board.ownerOf(game.selectedTile) != game.selectedPlayer) {
            moveTileCursor(key);
        }
    }

    private void moveTileCursor(int key) {
        int tile = game.selectedTile;
        for (int n = 0; n < 40; n++) {
            tile = (tile + (key == 4 ? 39 : 1)) % 40;
            if (Board.ownerOf(tile) == game.selectedPlayer) {
                game.selectedTile = tile;
                return;
            }
        }
    }

    /** The keys of state 24: choose one of your tiles, then what to do with it. */
    public void handleTileKey(int key) {
        if (key == 2 || key == 4 || key == 19 || key == 3 || key == 5 || key == 20) {
            moveTileCursor(key == 2 || key == 4 || key == 19 ? 4 : 5);
            game.camera.jumpTo(game.selectedTile);
            refreshMenu();
        } else if (key == 14 || key == 1) {
            dialog.clear();
            dialog.setTitle(282 + game.selectedTile);
            dialog.addItem(94, 6);
            dialog.addItem(99, 7);
            dialog.addItem(100, 8);
            dialog.setDefault(0);
            dialog.build();
            game.inputLocked = true;
        } else if (key == 13) {
            game.changeState(game.tradeInitiator != -1 ? 28 : 13);
        }
    }

    /** The keys of the building screen (state 25): choose a tile of the group, build up or sell down. */
    public void handleBuildKey(int key) {
        int tile = game.selectedTile;
        int group = Board.groupOf(tile);
        if (key == 4 || key == 5 || key == 19 || key == 20) {
            // The next tile of the group in that direction.
            int size = Board.groupSize(group);
            int[] tiles = new int[size];
            int t = 0;
            int at = 0;
            for (int i = 0; i < size; i++) {
                tiles[i] = t = Board.nextInGroup(group, t);
                if (t == tile) {
                    at = i;
                }
            }
            game.selectedTile = tiles[(at + (key == 4 || key == 19 ? size - 1 : 1)) % size];
        } else if (key == 2) {
            game.playSoundEffect(Board.addHouse(tile, true) != 0 ? 1 : 9);
        } else if (key == 3) {
            game.playSoundEffect(Board.sellHouse(tile, true) != 0 ? 1 : 9);
        } else if (key == 14 || key == 1) {
            if (!Board.hasChanges()) {
                game.changeState(24);
                return;
            }
            dialog.clear();
            dialog.addText(GameCanvas.concatText(GameCanvas.loadTextById(223), formatMoney(Board.pendingCost(), true)));
            Game.initDialogStyle(dialog, 64);
            dialog.preselectAnswer(2);
            game.inputLocked = true;
        } else if (key == 13) {
            Board.cancelChanges();
            game.changeState(24);
        }
    }

    private int asked = -1;
    private int[] bids = new int[2];

    /**
     * Runs each frame of state 28 and drives the auction: each seat still in bids in turn,
     * computers by their own choice, people through the message box; when the bidding is over
     * the tile goes to the highest bidder, the next tile waiting for an auction follows, and at
     * the end the turn goes on.
     */
    public void runAuction() {
        if (game.exitRequested) {
            game.exitRequested = false;
            if (asked >= 0) {
                int code = dialog.answered;
                Board.setBid(asked, code >= 0 && code < 2 ? bids[code] : -1);
                asked = -1;
            }
        }
        if (game.inputLocked || dialog.active) {
            return;
        }
        int tile = Board.getAuctionTile();
        if (Board.getAuctionPrice() != -1) {
            int next = Board.findTileToSell(0);
            if (next != -1) {
                Board.startAuction(next);
            } else {
                game.changeState(game.inspecting ? 37 : 13);
            }
            return;
        }
        int n = Board.getPlayerCount();
        int open = 0;
        int waiting = 0;
        for (int seat = 0; seat < n; seat++) {
            if (!Board.getPlayer(seat).isFinished && Board.bidOf(seat) != -1) {
                open++;
                if (Board.bidOf(seat) == 0) {
                    waiting++;
                }
            }
        }
        int leader = Board.getLeadingPlayer();
        if (open == 0 || Board.bidMode() == 1 && waiting == 0 || Board.bidMode() == 2 && open == 1 && leader >= 0) {
            Board.finishAuction();
            dialog.clear();
            dialog.setTitle(282 + tile);
            leader = Board.getLeadingPlayer();
            if (leader >= 0 && Board.ownerOf(tile) == leader) {
                dialog.addText(GameCanvas.concatText(playerName(leader), GameCanvas.loadTextById(203)));
                dialog.addText(formatMoney(Board.getAuctionPrice(), true));
            } else {
                dialog.addText(204);
            }
            dialog.addText(8);
            dialog.build();
            game.playSoundEffect(leader >= 0 ? 7 : 8);
            return;
        }
        int seat = asked < 0 ? leader : asked;
        do {
            seat = (seat + 1) % n;
        } while (Board.getPlayer(seat).isFinished || Board.bidOf(seat) == -1 || seat == leader && Board.bidMode() == 2
                || Board.bidMode() == 1 && Board.bidOf(seat) > 0);
        Player p = Board.getPlayer(seat);
        if (!p.isHuman) {
            p.chooseBid();
            return;
        }
        askBid(seat, tile);
    }

    /**
     * A person bids, in the panel of the auction screen: raises of 10 and 100 in open auctions,
     * half or all of the price in sealed ones.
     */
    private void askBid(int seat, int tile) {
        dialog.clear();
        dialog.addText(playerName(seat));
        int cash = Board.getPlayer(seat).cash;
        for (int i = 0; i < 2; i++) {
            bids[i] = Board.bidMode() == 2 ? Board.currentBid() + (i == 0 ? 10 : 100) : Board.price(tile) * (i + 1) / 2;
            if (bids[i] <= cash) {
                dialog.addItem(GameCanvas.concatText(GameCanvas.loadTextById(208), formatMoney(bids[i], true)), i, 1);
            }
        }
        dialog.addItem(202, 2);
        dialog.setDefault(0);
        dialog.build();
        asked = seat;
    }

    /** The trade screen's tiles: four columns of ten in each half of the screen; 0 and 10 are its buttons. */
    private void layoutTrade() {
        int top = (game.barHeight + 2) * 2 + game.textFont.lineHeight;
        int cw = (game.centerX - 4) >> 2;
        int ch = (game.screenHeight - game.footerHeight - top - 4) / 10;
        for (int i = 0; i < 40; i++) {
            game.cells[i].set(2 + i / 10 * cw, top + 2 + i % 10 * ch, cw - 1, ch - 1);
        }
        // The first row holds the two buttons, each half a column wide; 20 and 30 are not shown.
        game.cells[0].width = game.cells[10].width = (cw << 1) - 1;
        game.cells[10].x = 2 + (cw << 1);
        game.cells[20].width = game.cells[30].width = 0;
        PixelCanvas g = game.boardCanvas;
        g.fillRect(null, 0x404060);
        for (int side = 0; side < 2; side++) {
            for (int i = 1; i < 40; i++) {
                rect.set(game.cells[i]);
                rect.x += side * game.centerX;
                rect.y -= game.cells[1].y;
                if (Board.groupOf(i) > 0) {
                    drawTile(g, rect, i, Board.ownerOf(i) == game.tradePlayers[side], false);
                }
            }
        }
    }

    /** The name of what the trade cursor is on scrolls under the names. */
    private void tradeCaption() {
        int at = game.tradeCursor % 40;
        if (game.tradeCursor >= 0 && Board.groupOf(at) > 0) {
            scrollCaption(282 + at, game.barHeight + 2);
        }
    }

    /**
     * Whether the trade cursor may stop on this place: a tile or jail card of that side, or its
     * buttons as paintTrade draws them.
     */
    private boolean tradeStop(int place) {
        int side = place / 40;
        int at = place % 40;
        Player p = Board.getPlayer(game.tradePlayers[side]);
        if (at == 0 || at == 10) {
            return side == game.tradeSide && (at == 0 || !(game.offerSent && game.tradeEditable));
        }
        if (!game.tradeEditable) {
            return false;
        }
        if (at == 7 || at == 22) {
            return p.holdsJailCard(at == 7 ? 0 : 1);
        }
        return Board.groupOf(at) > 0 && Board.ownerOf(at) == game.tradePlayers[side];
    }

    /**
     * The keys of the trade screen (state 23). In sub-phase 0 left/right choose the partner; then
     * up/down move over the tiles, jail cards and buttons, fire marks or presses, left/right set
     * the cash (positive: the left side pays).
     */
    public void handleTradeKey(int key) {
        if (key == 13) {
            game.tradeStage = 6;
            game.handleAction(32);
            return;
        }
        if (game.tradeStage == 0) {
            if (key == 4 || key == 5) {
                int partner = game.tradePlayers[1];
                do {
                    partner = (partner + (key == 4 ? Board.getPlayerCount() - 1 : 1)) % Board.getPlayerCount();
                } while (partner == game.tradePlayers[0] || Board.getPlayer(partner).isFinished);
                game.tradePlayers[1] = partner;
                Board.openTrade(game.tradePlayers[0], partner);
                layoutTrade();
            } else if (key == 14 || key == 1) {
                game.tradeStage = 1;
                game.tradeCursor = 0;
                dialog.clear();
            }
            return;
        }
        if (key == 2 || key == 3) {
            int place = game.tradeCursor;
            for (int n = 0; n < 80; n++) {
                place = (place + (key == 2 ? 79 : 1)) % 80;
                if (tradeStop(place)) {
                    break;
                }
            }
            game.tradeCursor = place;
            tradeCaption();
        } else if ((key == 4 || key == 5 || key == 19 || key == 20) && game.tradeEditable) {
            int cash = Board.tradeCash() + (key == 4 || key == 19 ? -100 : 100);
            int payer = game.tradePlayers[cash > 0 ? 0 : 1];
            if (Math.abs(cash) <= Math.max(Board.getPlayer(payer).cash, 0)) {
                Board.setTradeCash(cash);
            }
        } else if (key == 14 || key == 1) {
            int side = game.tradeCursor / 40;
            int at = game.tradeCursor % 40;
            if (at == 0 || at == 10) {
                game.tradeStage = 6;
                if (at == 10) {
                    game.handleAction(game.offerSent ? 32 : 33);
                } else if (!game.offerSent) {
                    game.handleAction(31);
                } else {
                    dialog.clear();
                    dialog.addText(183);
                    Game.initDialogStyle(dialog, 30);
                    dialog.preselectAnswer(2);
                    game.inputLocked = true;
                }
            } else if (at == 7 || at == 22) {
                Board.offerJailCard(at == 7 ? 0 : 1, !Board.isJailCardOffered(at == 7 ? 0 : 1));
            } else if (tradeStop(game.tradeCursor)) {
                Board.setInTrade(at, !Board.isInTrade(at));
            }
        }
    }

    public void clearTradeCursor() {
        game.tradeCursor = -1;
    }

    /** A tile of the trade screen: its colour, bright when marked, outlined under the cursor. */
    public void drawTile(PixelCanvas g, Rect r, int tile, boolean marked, boolean underCursor) {
        int group = Board.groupOf(tile);
        int color = group >= 1 && group <= 8 ? Board.groupColors[group] : 0xc0c0c0;
        g.fillAndOutlineRect(r, underCursor ? 0xffe000 : 0, marked ? color : Game.averageColor(color, 0x404040));
    }

    /** The credits show their picture, and the list holds for a while before each step. */
    public void holdCreditsStep() {
        game.creditsAnimation.setFrame(0);
        creditsHold = 1;
        game.phaseTimer = 3000;
        game.setLabels(273, -1);
    }

    /** The credits (state 42): they scroll by themselves; 2/3 scroll too, back and fire leave. */
    public void handleCreditsKey(int key) {
        if (key == 2) {
            game.pageList.moveUp();
        } else if (key == 3) {
            game.pageList.moveDown();
        } else if (key == 13 || key == 14 || key == 1) {
            game.changeState(2);
        }
    }

    /**
     * The picture crosses the screen in the direction of creditsDirection and turns back at either
     * edge.
     */
    public void paintCredits(PixelCanvas g) {
        g.fillRect(null, 0x1d3a5c);
        Animation picture = game.creditsAnimation;
        picture.setPosition(game.animTick);
        scrollX += creditsDirection == 0 ? 1 : -1;
        if (scrollX > game.screenWidth || scrollX < -picture.getWidth()) {
            flipped = !flipped;
            creditsDirection = flipped ? 1 : 0;
        }
        picture.draw(g, scrollX, scrollY);
        if (creditsHold == 0) {
            game.pageList.moveDown();
            holdCreditsStep();
        }
        game.pageList.paintList(g);
    }
}
