/*
 * Splits text into lines that fit a pixel width in the given font, one line per nextLine call,
 * moving offset forward. Lines break at spaces or control characters, a newline always ends a
 * line, and a single word too wide for the line is cut. A wrapper makes only one forward pass, so
 * callers create a new one to wrap the text again.
 */
package Quest2;

import javax.microedition.lcdui.Font;

class TextWrapper {
    Font font;
    String text;
    int offset;
    int width;

    public TextWrapper(Font font, String text, int lineWidth) {
        this.font = font;
        this.text = text;
        width = lineWidth;
    }

    /**
     * Returns the index where this line ends and the next begins, or -1 once offset reaches the
     * end. Example: with width 160 and words 100 and 80 pixels wide, the first pass keeps the
     * first word, and the second pass measures both words, finds them over 160 and stops.
     */
    public int nextLine() {
        int x = offset;
        int length = text.length();
        if (offset >= length)
            return -1;
        int offset2 = offset;
        int textWidth;

        while (true) {
            // advance to the end of the current word
            while (x < length && text.charAt(x) > 0x20)
                x++;
            textWidth = font.stringWidth(text.substring(offset2, x));
            if (offset == offset2 && textWidth > width) {
                // a single word wider than the line is cut to fit
                while (font.stringWidth(text.substring(offset2, --x)) > width)
                    ;
                offset = x;
                break;
            }
            if (textWidth <= width) {
                offset = x;
            }
            if (textWidth > width || x >= length || text.charAt(x) == 0x0A)
                break;
            x++;
        }

        if (offset >= length) {
            return offset;
        }
        else {
            return ++offset;
        }
    }

    public String sliceText(String str, int beginIndex, int endIndex) {
        char src[] = new char[endIndex - beginIndex];
        str.getChars(beginIndex, endIndex, src, 0);
        return new String(src);
    }

}
