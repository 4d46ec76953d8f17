/*
 * Draws bitmap-font text, sprite symbols and framed boxes onto the Graphics in the public graphics
 * field, which the caller must set before any draw call. Strings are measured with the font's
 * character widths, shifted for the anchor, then drawn one character at a time: drawChar maps each
 * character to a glyph slot in the offset table and drawGlyph copies that glyph's pixels into
 * rowBuffer, recolors them with fillColor and blits them. Boxes take their colors from the
 * 13-entry palette. Most drawing calls set their own clip and leave it set afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    public static int SHORT_LIMIT = 0x8000;
    /**
     * Colors for the box helpers; index 12 fills fillBackground and drawBorderBox, and drawBox
     * reads three entries starting at colorIndex.
     */
    public int[] palette = new int[13];
    public TextFont fontData;
    private int fillColor = 0;
    /**
     * Optional per-character colors, indexed by position in the string; setFillColor clears them.
     */
    public int[] charColors = null;
    private Image symbolImage;
    /**
     * Four shorts per symbol: source x, source y, width and height within symbolImage.
     */
    private short[] symbolRects;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Scratch pixels for one glyph; its width times the glyph height must fit in these 200 entries
     * or getRGB throws.
     */
    private int[] rowBuffer = new int[200];
    public Graphics graphics;


    public TextRenderer() {
        fontData = TextFont.getInstance();
    }

    private void drawChar(int x, int y, char c) {
        int index;
        int row;
        // These two characters draw nothing here.
        if (c == '~' || c == '&') {
            return;
        }
        // ё and Ё share the glyphs of е and Е.
        if (c == '\u0451') {
            c = '\u0435';
        } else if (c == '\u0401') {
            c = '\u0415';
        }
        // Each range of 32 characters is stored as two font rows of 16 glyphs, the second row
        // lying charOffsets[10] (the glyph height) below the first. The odd-numbered charOffsets
        // entries give where a range's boundaries start in the table; a row of 16 glyphs needs 17
        // boundaries, so the second row's index is shifted by one more: ' ' maps to slot 0, '/' to
        // 15 and '0' to 17.
        if (c > '\u001f' && c < '@') {
            if (c > '/') {
                row = fontData.charOffsets[0] + fontData.charOffsets[10];
                index = c - 31 + fontData.charOffsets[1];
            } else {
                row = fontData.charOffsets[0];
                index = c - 32 + fontData.charOffsets[1];
            }
            if (c != ' ') {
                drawGlyph(x, y, index, row);
            }
            return;
        }
        // Cyrillic capitals А..Я and small letters а..я use rows charOffsets[2] and [4] with
        // boundary starts [3] and [5], split at П/Р and п/р in the same way.
        if (c > '\u040f' && c < '\u0450') {
            if (c > '\u043f') {
                row = fontData.charOffsets[4] + fontData.charOffsets[10];
                index = c - 1071 + fontData.charOffsets[5];
            } else if (c > '\u042f') {
                row = fontData.charOffsets[4];
                index = c - 1072 + fontData.charOffsets[5];
            } else if (c > '\u041f') {
                row = fontData.charOffsets[2] + fontData.charOffsets[10];
                index = c - 1039 + fontData.charOffsets[3];
            } else {
                row = fontData.charOffsets[2];
                index = c - 1040 + fontData.charOffsets[3];
            }
            drawGlyph(x, y, index, row);
            return;
        }
        // Characters 0x40..0x7F use rows charOffsets[6] and [8] with starts [7] and [9]; anything
        // outside the three ranges draws nothing.
        if (c > '?' && c < '\u0080') {
            if (c > 'o') {
                row = fontData.charOffsets[8] + fontData.charOffsets[10];
                index = c - 95 + fontData.charOffsets[9];
            } else if (c > '_') {
                row = fontData.charOffsets[8];
                index = c - 96 + fontData.charOffsets[9];
            } else if (c > 'O') {
                row = fontData.charOffsets[6] + fontData.charOffsets[10];
                index = c - 63 + fontData.charOffsets[7];
            } else {
                row = fontData.charOffsets[6];
                index = c - 64 + fontData.charOffsets[7];
            }
            drawGlyph(x, y, index, row);
        }
    }

    /**
     * Setting one color drops any per-character colors.
     */
    public final void setFillColor(int color) {
        fillColor = color;
        charColors = null;
    }

    public final void drawString(String string, int x, int y, int anchor)
            throws NullPointerException, StringIndexOutOfBoundsException {
        if (string == null) {
            throw new NullPointerException();
        }
        int width = 0;
        for (int i = 0; i < string.length(); ++i) {
            width += fontData.getCharWidth(string.charAt(i));
        }
        // Anchor 2 centers on x and anchor 4 right-aligns, so a 30-pixel string with anchor 2
        // starts 15 pixels left of x; other anchors draw from x.
        if (anchor == 2) {
            x -= width / 2;
        } else if (anchor == 4) {
            x -= width;
        }
        for (int i = 0; i < string.length(); ++i) {
            char c = string.charAt(i);
            int savedColor = fillColor;
            // fillColor is swapped for the character's own color and restored right after, so the
            // renderer's color is unchanged when the call returns normally.
            if (charColors != null && i < charColors.length) {
                fillColor = charColors[i];
            }
            drawChar(x, y, c);
            fillColor = savedColor;
            x += fontData.getCharWidth(c);
        }
    }

    public final void drawSubstring(String string, int start, int length, int x, int y, int anchor)
            throws NullPointerException, StringIndexOutOfBoundsException {
        if (string == null) {
            throw new NullPointerException();
        }
        // Only start and the end position are checked; a negative length leaves both loops empty
        // and draws nothing.
        if (start + length > string.length() || start < 0) {
            throw new StringIndexOutOfBoundsException();
        }
        int width = 0;
        for (int i = start; i < start + length; ++i) {
            width += fontData.getCharWidth(string.charAt(i));
        }
        if (anchor == 2) {
            x -= width / 2;
        } else if (anchor == 4) {
            x -= width;
        }
        for (int i = start; i < start + length; ++i) {
            char c = string.charAt(i);
            int savedColor = fillColor;
            // charColors is indexed by position in the whole string, not counted from start.
            if (charColors != null && i < charColors.length) {
                fillColor = charColors[i];
            }
            drawChar(x, y, c);
            fillColor = savedColor;
            x += fontData.getCharWidth(c);
        }
    }

    /**
     * index is the position of the symbol's first entry in symbolRects, and the three entries
     * after it are read too. Anchor bit 2 centers horizontally and bit 8 vertically, rounding the
     * shift up, so a width of 7 moves x left by 4. The clip limits drawing to the symbol's
     * rectangle while the whole image is placed so its source corner lands at x, y. Returns the
     * symbol height, and throws when no symbols are set.
     */
    public final int drawSymbol(int x, int y, int index, int anchor)
            throws NullPointerException {
        int height = 0;
        if (symbolImage != null && symbolRects != null) {
            if ((anchor & 2) > 0) {
                x -= symbolRects[index + 2] / 2 + symbolRects[index + 2] % 2;
            }
            if ((anchor & 8) > 0) {
                y -= symbolRects[index + 3] / 2 + symbolRects[index + 3] % 2;
            }
            int imageX = x - symbolRects[index + 0];
            int imageY = y - symbolRects[index + 1];
            graphics.setClip(x, y, symbolRects[index + 2], symbolRects[index + 3]);
            graphics.drawImage(symbolImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
            height = symbolRects[index + 3];
        } else {
            throw new NullPointerException("drawImgSym");
        }
        return height;
    }

    public final void setSymbols(Image image, short[] rects) {
        symbolImage = image;
        symbolRects = rects;
    }

    public final int getPaletteColor(int index) {
        return palette[index];
    }

    /**
     * x2 and y2 serve as width and height. The fill uses palette[colorIndex + 1], the top and left
     * edges palette[colorIndex], and the bottom and right edges palette[colorIndex + 2]; with x1
     * 10 and x2 20 the right edge is column 29.
     */
    public final void drawBox(int x1, int y1, int x2, int y2, int colorIndex) {
        graphics.setClip(x1, y1, x2 + 1, y2 + 1);
        graphics.setColor(palette[colorIndex + 1]);
        graphics.fillRect(x1, y1, x2, y2);
        int right = x1 + x2 - 1;
        int bottom = y1 + y2 - 1;
        graphics.setColor(palette[colorIndex]);
        graphics.drawLine(x1, y1, right - 1, y1);
        graphics.drawLine(x1, y1, x1, bottom - 1);
        graphics.setColor(palette[colorIndex + 2]);
        graphics.drawLine(x1, bottom, right, bottom);
        graphics.drawLine(right, y1, right, bottom);
    }

    /**
     * imageArray holds four corners: 0 top left, 1 top right, 2 bottom left and 3 bottom right.
     * The background is filled inset, the corners are drawn, then each side gets a two-pixel strip
     * in borderColor, and three sides get a two-pixel innerColor strip inside it. Fewer than four
     * images throw NullPointerException.
     */
    public final void drawPanel(Image[] imageArray, int x, int y, int width, int height, int borderColor, int innerColor, int backgroundColor)
            throws NullPointerException {
        if (imageArray == null || imageArray.length < 4) {
            throw new NullPointerException();
        }
        graphics.setClip(x, y, width + 1, height + 1);
        int right = x + width;
        int bottom = y + height;
        int edgeWidth = width - (imageArray[0].getWidth() +
                imageArray[2].getWidth());
        int edgeHeight = height - (imageArray[0].getHeight() +
                imageArray[2].getHeight());
        graphics.setColor(backgroundColor);
        graphics.fillRect(x + 4, y + 2, width - 8, height - 6);
        graphics.drawImage(imageArray[0], x, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(imageArray[2], x, bottom - imageArray[2].getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(borderColor);
        graphics.fillRect(x + imageArray[0].getWidth(), y, edgeWidth, 2);
        graphics.fillRect(x, y + imageArray[0].getHeight(), 2, edgeHeight);
        graphics.setColor(innerColor);
        graphics.fillRect(x + 2, y + imageArray[0].getHeight(), 2, edgeHeight);
        graphics.drawImage(imageArray[1], right - imageArray[1].getWidth(), y, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(imageArray[3], right - imageArray[3].getWidth(), bottom - imageArray[3].getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(borderColor);
        graphics.fillRect(x + imageArray[1].getWidth(), y + height - 2, edgeWidth, 2);
        graphics.fillRect(x + width - 2, y + imageArray[0].getHeight(), 2, edgeHeight);
        graphics.setColor(innerColor);
        graphics.fillRect(x + imageArray[1].getWidth(), y + height - 4, edgeWidth, 2);
        graphics.fillRect(x + width - 4, y + imageArray[0].getHeight(), 2, edgeHeight);
    }

    public final void fillBackground(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1, y1, x2 + 1, y2 + 1);
        graphics.setColor(getPaletteColor(12));
        graphics.fillRect(x1, y1, x2, y2);
    }

    /**
     * The fill skips the top and bottom rows, and the lines drawn there stop one pixel short of
     * each end, so the corner pixels stay undrawn.
     */
    public final void drawBorderBox(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1, y1, x2 + 1, y2 + 1);
        graphics.setColor(getPaletteColor(12));
        graphics.fillRect(x1, y1 + 1, x2, y2 - 2);
        int right = x1 + x2 - 2;
        int bottom = y1 + y2 - 1;
        graphics.setColor(getPaletteColor(12));
        graphics.drawLine(x1 + 1, y1, right, y1);
        graphics.setColor(getPaletteColor(12));
        graphics.drawLine(x1 + 1, bottom, right, bottom);
    }

    private void drawGlyph(int x, int y, int charIndex, int rowOffset) {
        // A glyph's width is the gap between its boundary and the next one, and its height is
        // charOffsets[10].
        int cx = fontData.charOffsets[charIndex + 1] - fontData.charOffsets[charIndex];
        graphics.setClip(x, y, cx, fontData.charOffsets[10]);
        fontData.fontImage.getRGB(rowBuffer, 0, cx, fontData.charOffsets[charIndex], rowOffset, cx, fontData.charOffsets[10]);
        int count = cx * fontData.charOffsets[10];
        // Black font pixels take fillColor and keep their own alpha, while all other pixels become
        // fully transparent, so only the glyph shape is drawn in the current color.
        for (int i = 0; i < count; i++) {
            int clrVal = rowBuffer[i] & 0x00FFFFFF;
            if (clrVal == 0x0) {
                rowBuffer[i] &= 0xFF000000;
                rowBuffer[i] |= fillColor;
            } else {
                rowBuffer[i] = 0;
            }
        }
        graphics.drawRGB(rowBuffer, 0, cx, x, y, cx, fontData.charOffsets[10], true);
    }
}
