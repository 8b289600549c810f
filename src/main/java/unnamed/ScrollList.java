/*
 * Shows a Text wrapped into lines inside a rectangle, with optional up and down arrows, and
 * scrolls it. setup and setText reset to the first line and call relayout, which wraps the text
 * into the lines array and works out how many lines fit. relayout also shrinks area to fit them.
 * moveUp and moveDown shift the 1-based firstLine by one line or one page, and paintList draws the
 * visible lines plus an arrow wherever text is hidden above or below.
 */
package unnamed;

public class ScrollList
{
    private Style font;
    private Text text;
    /**
     * Filled by TextManager.wrapText; entry 0 holds the wrapped line count.
     */
    private short lines[] = new short[150];
    private Animation upArrow;
    private Animation downArrow;
    public Rect bounds;
    public Rect area;
    private int firstLine;
    private int visibleLines;
    private int arrowX;
    private short lineSeparator = 124;
    /**
     * True scrolls one line per move; false scrolls a full page.
     */
    private boolean scrollByLine;
    
    public ScrollList(Game game)
    {
        bounds = new Rect();
        area = new Rect();
    }

    public final void setup(Style newFont, Text newText, Rect rect, Animation up, Animation down, int flags)
    {
        text = newText;
        font = newFont;
        bounds.set(rect);
        area.set(bounds);
        firstLine = 1;
        if(up == null || down == null)
        {
            upArrow = null;
            downArrow = null;
        } else
        {
            upArrow = up;
            downArrow = down;
            arrowX = bounds.x + bounds.width - upArrow.getWidth();
        }
        relayout();
        // Either bit of 0x60 selects scrolling by line.
        if((flags & 0x60) == 0)
        {
            scrollByLine = false;
            return;
        } else
        {
            scrollByLine = true;
            return;
        }
    }
    
    public final void setText(Text newText)
    {
        text = newText;
        firstLine = 1;
        relayout();
    }
    
    // lines[0] holds the number of wrapped lines.
    public final void moveDown()
    {
        if(firstLine + visibleLines < lines[0] + 1)
        {
            if(scrollByLine)
            {
                firstLine++;
            } else
            {
                firstLine += visibleLines;
            }
            if(firstLine + visibleLines > lines[0] + 1)
            {
                firstLine = lines[0] - visibleLines + 1;
            }
        }
    }
    public final void moveUp()
    {
        if(firstLine > 1)
        {
            if(scrollByLine)
            {
                firstLine--;
            } else
            {
                firstLine -= visibleLines;
            }
            if(firstLine < 1)
            {
                firstLine = 1;
            }
        }
    }

    public final void layoutLines(int wrapWidth)
    {
        TextManager.wrapText(text, lines, wrapWidth, lineSeparator);
    }
    
    /**
     * Selects the font first because wrapping and line height both use the current font. Text is
     * inset 2 pixels on each side, plus the arrow width and 4 more when arrows are set. For
     * example, a height of 100 with 12-pixel lines fits 8 lines; if the text has only 3, area
     * shrinks to 3*12+4 = 40.
     */
    public final void relayout()
    {
        font.select();
        area.set(bounds);
        int wrapWidth = area.width - 4;
        if(upArrow != null)
        {
            wrapWidth -= upArrow.getWidth() + 4;
        }
        layoutLines(wrapWidth);
        visibleLines = (area.height - 4) / TextManager.getLineHeight();
        if(visibleLines > lines[0])
        {
            visibleLines = lines[0];
        }
        int fittedHeight = visibleLines * TextManager.getLineHeight() + 4;
        if(area.height > fittedHeight)
        {
            area.height = fittedHeight;
        }
    }
    
    
    /**
     * Text is drawn 2 pixels inside area, shifted by the canvas offset. The up arrow shows when
     * firstLine is past 1, and the down arrow when lines remain below the last visible one.
     */
    public final void paintList(PixelCanvas canvas)
    {
        font.select();
        int textX = area.x + 2 + canvas.offsetX;
        int textY = area.y + 2 + canvas.offsetY;
        TextManager.drawLines(text, lines, firstLine, visibleLines, textX, textY, 0);
        if(firstLine != 1 && upArrow != null)
        {
            upArrow.draw(canvas, arrowX, area.y);
        }
        if(firstLine + visibleLines <= lines[0] && downArrow != null)
        {
            downArrow.draw(canvas, arrowX, (area.y + area.height) - downArrow.getHeight() - 1);
        }
      
    }
    
}
