package unnamed;

/**
 * The board on screen. drawBoardRing draws the ring of 40 tiles into the game's offscreen board
 * image, which drawBoard shows as the board's border; paint fills the inside of the board with a close
 * view of the tiles around the camera's tile, which pans, shakes and shows the jail and
 * bankruptcy effects. getTiming gives the per-seat timings of the animations.
 */
public class Camera {

    private Game game;
    /** Camera position in hundredths of a tile, and the pan from it. */
    private int position;
    private int panFrom;
    private int panTo;
    private int panTime;
    private int panLength;
    private int shakeStrength;
    private int shakeDelay;
    private int shakeLeft;
    private int shakeClock;
    private int jailTime = -1;
    private int transitionTime = -1;
    private int transitionTile;
    private int transitionSeat;
    private Rect rect = new Rect();
    private Rect inside = new Rect();
    private Rect area = new Rect();
    private short[] lines = new short[8];

    public Camera(GameCanvas assets, Game game, Board board) {
        this.game = game;
    }

    /** Draws the ring of tiles into the offscreen board image, in board coordinates. */
    public void drawBoardRing() {
        PixelCanvas g = game.boardCanvas;
        Rect board = game.boardRect;
        g.fillRect(null, 0x2e6b4a);
        Style style = GameCanvas.getFont(2);
        for (int tile = 0; tile < 40; tile++) {
            rect.set(game.cells[tile]);
            rect.x -= board.x;
            rect.y -= board.y;
            int group = Board.groupOf(tile);
            g.fillAndOutlineRect(rect, 0, group > 0 ? 0xf0f0e0 : 0xd8e8d0);
            if (group >= 1 && group <= 8) {
                // The colour band lies on the side of the tile that faces the middle.
                int band = Math.max(2, Math.min(rect.width, rect.height) / 3);
                if (tile < 10) {
                    inside.set(rect.x, rect.y, rect.width, band);
                } else if (tile < 20) {
                    inside.set(rect.x + rect.width - band, rect.y, band, rect.height);
                } else if (tile < 30) {
                    inside.set(rect.x, rect.y + rect.height - band, rect.width, band);
                } else {
                    inside.set(rect.x, rect.y, band, rect.height);
                }
                g.fillAndOutlineRect(inside, 0, Board.groupColors[group]);
            }
            Text name = GameCanvas.loadTextById(282 + tile);
            if (style.stringWidth(name) < rect.width - 2 && style.lineHeight < rect.height) {
                style.drawText(g, name, rect.x + ((rect.width - style.stringWidth(name)) >> 1),
                        rect.y + ((rect.height - style.lineHeight) >> 1));
            }
        }
    }

    public void resetEffects() {
        jailTime = -1;
        transitionTime = -1;
    }

    public void scroll(int elapsed) {
        if (panTime < panLength) {
            panTime = Math.min(panTime + elapsed, panLength);
            position = panFrom + (panTo - panFrom) * panTime / panLength;
        }
        shakeClock += elapsed;
        if (shakeDelay > 0) {
            shakeDelay -= elapsed;
        } else if (shakeLeft > 0) {
            shakeLeft -= elapsed;
        }
    }

    /** Puts the camera on a tile at once. */
    public void jumpTo(int tile) {
        position = tile * 100;
        panTo = position;
        panLength = 0;
        panTime = 0;
    }

    /** Ends the pan and the shake at once. */
    public void snap() {
        position = panTo;
        panTime = panLength;
        shakeLeft = 0;
    }

    /** Moves the camera forward to a tile over ms. */
    public void panTo(int tile, int ms) {
        panFrom = position;
        panTo = tile * 100;
        // The board is a ring: the camera goes forward, through start when it has to.
        while (panTo < panFrom) {
            panTo += 4000;
        }
        panTime = 0;
        panLength = Math.max(ms, 1);
    }

    /** Shakes the view by strength/16 pixels for ms, starting after -delay ms. */
    public void shake(int strength, int delay, int ms) {
        shakeStrength = strength;
        shakeDelay = -delay;
        shakeLeft = ms;
    }

    /** Effect 10 is the jail door closing; reset keeps it open. */
    public void resetEffect(int effect) {
        jailTime = -1;
    }

    public void playEffect(int effect, int time) {
        jailTime = time;
    }

    /** The transition of a bankrupt seat: its token fades from its tile. */
    public void resetTransition(int tile, int target) {
        transitionTime = -1;
        transitionTile = tile;
        transitionSeat = target - Board.getPlayerCount() - 1;
    }

    public void playTransition(int tile, int target, int time) {
        resetTransition(tile, target);
        transitionTime = time;
    }

    /**
     * Timing k of a seat in ms: 1 the lead-in, 2 one step of a walk, 3 the wait before a walk,
     * 5 and 6 the two parts of a bankruptcy. Computer seats are quicker.
     */
    public int getTiming(int seat, int k) {
        boolean computer = seat >= 0 && seat < Board.getPlayerCount() && !Board.getPlayer(seat).isHuman;
        switch (k) {
            case 1: return computer ? 150 : 300;
            case 2: return computer ? 120 : 200;
            case 3: return computer ? 150 : 300;
            case 5: return 800;
            case 6: return 400;
            default: return 0;
        }
    }

    public void paint(PixelCanvas g) {
        paintAt(g, -1, 0);
    }

    /** The close view, with the current player's token walking pct percent short of tile + 1. */
    public void paintAt(PixelCanvas g, int walkTile, int pct) {
        Rect board = game.boardRect;
        int ring = game.cells[0].current;
        area.set(board.x + ring, board.y + ring, board.width - 2 * ring, board.height - 2 * ring);
        g.setAbsoluteClip(area);
        g.fillRect(area, 0x2e6b4a);
        int view = position;
        if (walkTile >= 0) {
            view = walkTile * 100 + 100 - pct;
        }
        int dx = 0;
        if (shakeDelay <= 0 && shakeLeft > 0) {
            dx = ((shakeClock / 40 & 1) == 0 ? 1 : -1) * (shakeStrength >> 4);
        }
        int cardW = area.width * 2 / 5;
        int cardH = area.height * 3 / 5;
        int cx = area.x + (area.width >> 1) + dx;
        int top = area.y + ((area.height - cardH) >> 1);
        Style style = GameCanvas.getFont(2);
        for (int k = view / 100 - 2; k <= view / 100 + 3; k++) {
            int tile = (k % 40 + 40) % 40;
            rect.set(cx + (k * 100 - view) * (cardW + 4) / 100 - (cardW >> 1), top, cardW, cardH);
            paintCard(g, tile, style);
            int slot = 0;
            for (int seat = 0; seat < Board.getPlayerCount(); seat++) {
                Player p = Board.getPlayer(seat);
                boolean walking = walkTile >= 0 && seat == Board.getCurrentPlayerIndex();
                if (p.isFinished || walking || p.position != tile
                        || transitionTime >= 0 && seat == transitionSeat && tile == transitionTile && transitionTime > getTiming(seat, 5) / 2) {
                    continue;
                }
                game.tokenIcons.drawFrame(40 + seat, g, rect.x + 3 + slot * 12, rect.y + rect.height - 14);
                slot++;
            }
        }
        if (walkTile >= 0) {
            game.tokenIcons.drawFrame(40 + Board.getCurrentPlayerIndex(), g, cx - 5, top + cardH - 14);
        }
        if (jailTime >= 0) {
            // The bars of the jail come down over the view.
            int drop = Math.min(area.height, area.height * jailTime / 1000);
            for (int x = area.x + 4; x < area.x + area.width; x += 8) {
                g.fillRectAt(x, area.y, 3, drop, 0x202020);
            }
        }
    }

    private void paintCard(PixelCanvas g, int tile, Style style) {
        g.fillAndOutlineRect(rect, 0, 0xf0f0e0);
        int group = Board.groupOf(tile);
        if (group >= 1 && group <= 8) {
            inside.set(rect.x + 1, rect.y + 1, rect.width - 2, rect.height / 5);
            g.fillRect(inside, Board.groupColors[group]);
        }
        int owner = Board.ownerOf(tile);
        if (owner >= 0) {
            inside.set(rect.x + 1, rect.y + rect.height - 3, rect.width - 2, 2);
            g.fillRect(inside, Board.playerColors[owner]);
        }
        Text name = GameCanvas.loadTextById(282 + tile);
        style.select();
        TextManager.wrapText(name, lines, rect.width - 4, (short) '|');
        int y = rect.y + rect.height / 5 + 2;
        for (int i = 1; i <= lines[0] && i <= 3; i++) {
            int end = lines[i + 1];
            while (end > lines[i] && name.chars[end - 1] == ' ') {
                end--;
            }
            int w = style.charsWidth(name, lines[i], end);
            style.drawChars(g.graphics, name, lines[i], end, rect.x + ((rect.width - w) >> 1) + g.offsetX, y + g.offsetY);
            y += style.lineHeight;
        }
        g.syncColor();
    }
}
