/*
 * Shows text wrapped to a width of 160 in pages of 8 lines. setText stores the text with a
 * trailing space, resets the page to 0 and counts the wrapped lines. paint wraps the text again,
 * clamps page into range and draws only the lines of the current page, so setText must run before
 * the first paint.
 */
package Quest2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//
// A panel element for displaying multi-line text
//
class TextPanel
{
    private int textX = 8;
    private int textY = 8 + 14;
    private final int linesPerPage = 8;
    private String text;
    private UiRenderer screen;
    int page = 0;
    private final int margin = 4;
    private int lineCount = 0;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public TextPanel(UiRenderer screen)
    {
        this.screen = screen;
    }

    public void setText(String text)
    {
        // lineCount is counted over this same padded string, so paint's wrapping matches the
        // count.
        this.text = (new StringBuffer()).append(text).append(" ").toString();
        page = 0;
        // Count lines
        TextWrapper wrapper = new TextWrapper(font, this.text, 160);
        lineCount = 0;
        for(int end = wrapper.nextLine(); end != -1; end = wrapper.nextLine())
        {
            lineCount++;
        }
    }

    void paint(Graphics graphics)
    {
        screen.drawMenu(graphics, 0);
        int line = 0;
        TextWrapper wrapper = new TextWrapper(font, text, 160);
        int start = 0;
        int end = wrapper.nextLine();
        graphics.setColor(0, 0, 0);
        // A page past the end is clamped to the last page: 20 lines give (20 - 1) / 8 = 2.
        if((page * linesPerPage) >= lineCount)
        {
            page = (lineCount - 1) / linesPerPage;
        }
        // With no lines, (0 - 1) / 8 is 0 under Java's truncating division, so this check only
        // matters when page was set negative from outside.
        if(page < 0)
        {
            page = 0;
        }
        for(int i = 0; end != -1; i++)
        {
            if(i >= (page * linesPerPage) && i < (page * linesPerPage) + linesPerPage)
            {
                // Row y is textY + (font height + margin) * line, counted within the current page.
                graphics.drawString(wrapper.sliceText(text, start, end - 1), textX, textY + ((font.getHeight() + margin) * line), 20);
                line++;
            }
            else if(i >= (page + 1) * linesPerPage)
            {
                // Setting end to -1 ends the loop once the page is drawn, so later lines are never
                // wrapped.
                end = -1;
            }
            start = end;
            end = wrapper.nextLine();
        }
    }

}
