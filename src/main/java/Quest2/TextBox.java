/*
 * Draws text word-wrapped to 160 pixels, centred on x = 88 and vertically in 190 pixels over the
 * drawMenu background. setText counts the wrapped lines so paintText can centre the block, so
 * setText must come before the first paint.
 */
package Quest2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TextBox {
    private UiRenderer owner;

    private String text;
    private int lineCount = 0;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);

    private final int padding = 5;

    public TextBox(UiRenderer screen) {
        owner = screen;
    }

    public void setText(String t) {
        text = t;
        TextWrapper w = new TextWrapper(font, text, 160);
        lineCount = 0;
        while (w.nextLine() != -1)
            lineCount++;
    }

    public void paintText(Graphics g) {
        owner.drawMenu(g, 0);
        int offsetY;
        offsetY = (190 - (lineCount * font.getHeight() + padding * (
                lineCount - 1))) / 2;
        TextWrapper w = new TextWrapper(font, text, 160);
        int endIndex;
        int beginIndex = 0;
        endIndex = w.nextLine();
        int i = 0;
        g.setColor(0x000000);
        while (endIndex != -1) {
            g.drawString(w.sliceText(text, beginIndex, endIndex), 88,
                    offsetY + (font.getHeight() + padding) * i,
                    Graphics.TOP | Graphics.HCENTER);
            beginIndex = endIndex;
            endIndex = w.nextLine();
            i++;
        }
    }
}
