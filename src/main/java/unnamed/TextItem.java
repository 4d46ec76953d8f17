/*
 * Component that adds a second block of wrapped text, lines2, and an optional Sprite icon.
 * Whenever that text is set, height becomes the number of wrapped lines times a line height taken
 * from the font. Wrapping uses a width equal to the canvas view width less the scroll image and
 * one pixel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextItem extends Component {
    /**
     * Shared by all instances, so defaultListener locks it while building a result.
     */
    private static final StringBuffer buffer = new StringBuffer();

    public Vector lines2 = new Vector(1, 1);
    public Vector extras = null;
    public Sprite icon = null;

    private TextFont fontInfo = font;
    /**
     * Field initializers run after Component's constructor and before any constructor body here,
     * so lineHeight is ready when wrapped lines are measured. Example: font height 12 with
     * lineSpacing 2 gives 14, and three wrapped lines give height 42.
     */
    private int lineHeight = fontInfo.getHeight() + fontInfo.lineSpacing;

    public TextItem(String text, String attr) {
        // maxWidth is set before setText and wrapLines so wrapping uses the current view width.
        updateWidth();
        super.setText(text);
        if (attr != null) {
            lines2 = super.wrapLines(attr);
            height = lines2.size() * lineHeight;
        }
    }

    public TextItem(String text, String attr, Image imageProvider, int frameCount, int frameIndex) {
        this(text, attr);
        if (imageProvider != null) {
            icon = new Sprite(imageProvider, frameCount, frameIndex);
        }
    }

    /**
     * seed must be 0, 1 or 2, otherwise IllegalArgumentException; past that check it builds the
     * same state as the two-argument constructor.
     */
    public TextItem(String text, String attr, int seed)
            throws IllegalArgumentException {
        if (seed < 0 || seed > 2) {
            throw new IllegalArgumentException();
        }
        updateWidth();
        super.setText(text);
        if (attr != null) {
            lines2 = super.wrapLines(attr);
            height = lines2.size() * lineHeight;
        }
    }

    /**
     * Joins the wrapped lines with single spaces and trims the trailing one; returns null when
     * there are no lines.
     */
    public final String defaultListener() {
        synchronized (buffer) {
            buffer.delete(0, buffer.length());

            if (lines2.size() > 0) {
                for (int i = 0; i < lines2.size(); ++i) {
                    buffer.append((String) lines2.elementAt(i));
                    buffer.append(" ");
                }

                return buffer.toString().trim();
            } else {
                return null;
            }
        }
    }

    /**
     * Null clears the lines and sets height to 0.
     */
    public final void setText2(String text) {
        if (text != null) {
            lines2 = super.wrapLines(text);
            height = lines2.size() * lineHeight;
        } else {
            lines2.removeAllElements();
            height = 0;
        }
    }

    public final void setIcon(Image image, int frameCount, int frameIndex) {
        icon = new Sprite(image, frameCount, frameIndex);
    }

    /**
     * Example: viewWidth 176 and a scroll image 5 wide give maxWidth 176 - 6 = 170; without scroll
     * images only 1 pixel is reserved.
     */
    private void updateWidth() {
        int scrollWidth = 1;
        if (ScreenCanvas.scrollImages != null)
            scrollWidth += ScreenCanvas.scrollImages[0].getWidth();
        maxWidth = ScreenCanvas.viewWidth - scrollWidth;
    }
}
