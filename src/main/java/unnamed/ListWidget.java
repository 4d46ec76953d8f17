/*
 * Abstract widget that keeps a list of sprite entries and reserves and paints a header above its
 * scrolling content. layout shrinks the content bounds by one header row when there is a title and
 * by two when multiSelect is on, and paintItems draws those same rows and returns their height, so
 * both must agree on the row count. The second row shows getTime text followed by each item's
 * sprite and name. paintLayer is a separate static helper for drawing a LayerStack.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public abstract class ListWidget extends Widget {
    //list used to store items
    private Vector items = new Vector();
    //adds a second header row that lists the items
    private boolean multiSelect = false;

    /**
     * Constructs a new, empty choice using the specified title.
     */
    public ListWidget(String title) {
        // setTitle runs before layout so the title row is counted when the bounds are first set.
        this.setTitle(title);
        layout();
    }

    /**
     * Layout the elements of this box.
     */
    private void layout() {
        setViewSize(ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);

        int x = ScreenCanvas.pixelScaleX;
        int y = ScreenCanvas.pixelScaleY;
        int width = super.getViewWidth();
        int scrollRange = super.getScrollRange();

        // The scroll bar width comes from the first scroll image or falls back to 3% of the view
        // width, e.g. 7 pixels for a 240-pixel view since 720/100 rounds down, and is taken off
        // the content width.
        int scrollWidth = 0;
        if (ScreenCanvas.scrollImages != null) {
            scrollWidth = ScreenCanvas.scrollImages[0].getWidth();
        } else {
            scrollWidth =  width * 3 / 100;
        }
        width = width - scrollWidth;

        // With fontHeight 12, a title and multiSelect, two rows move y down by 24 and cut
        // scrollRange by 24, and setBounds takes a further half row, 6, off both.
        if ((title != null) || multiSelect) {
            // add space for the header rows

            int nrows = 1;

            if (multiSelect) {
                nrows = 2;
            }
            y = y + (nrows * fontHeight);
            scrollRange -= (nrows * fontHeight);
        }
        setBounds(x, y + (fontHeight / 2), width, scrollRange - (fontHeight / 2));
    }

    public final synchronized void addItem(SpriteEntry spriteItem) throws NullPointerException {
        if (spriteItem == null) {
            throw new NullPointerException();
        }
        items.addElement(spriteItem);
    }

    public final synchronized void clearItems() {
        items.removeAllElements();
    }

    public final synchronized SpriteEntry getItem(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= items.size())) {
            throw new IndexOutOfBoundsException();
        }

        SpriteEntry item = (SpriteEntry) items.elementAt(index);
        return item;
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Re-runs layout because the header row count depends on this flag.
     */
    public final void setMultiSelect(boolean state) {
        multiSelect = state;
        layout();
    }

    /**
     * Returns the header height in pixels, 0 when there is neither title nor multiSelect.
     */
    public final int paintItems(TextRenderer renderer) {
        int titleRowCount = 0; // header height
        if ((title != null) || multiSelect) {
            int y = ScreenCanvas.pixelScaleY;
            int x = ScreenCanvas.pixelScaleX;
            int xV = getCenteredX(renderer);

            int switchRows = 1;

            if (multiSelect) {
                switchRows = 2;
            }
            titleRowCount = switchRows *  this.fontHeight;

            renderer.drawBox(x, y, getViewWidth(), titleRowCount, 3);

            if (title != null) {
                int textx = x;
                renderer.setFillColor(renderer.getPaletteColor(1));

                // The start moves left by the icon width plus digitWidth, the icon goes there and
                // the title after it, keeping the title centered: view 200, title 60, icon 16,
                // digitWidth 6 puts the icon at x+48 and the title at x+70.
                if (icon != null) {
                    int cost = icon.getWidth() + digitWidth;
                    textx = x + ((getViewWidth() - font.getStringWidth(title)) / 2) - cost;
                    renderer.graphics.drawImage(icon, textx, y + xV, Graphics.TOP | Graphics.LEFT);
                    textx += cost;
                } else {
                    textx = x + ((getViewWidth() - font.getStringWidth(title)) / 2);
                }
                renderer.drawString(title, textx, y + xV, 1);
            }

            // the second row starts one font height below the header top
            int ypos = y + fontHeight + xV;
            x = ScreenCanvas.pixelScaleX + 2;

            if (multiSelect) {
                renderer.setFillColor(0);
                String note = getTime();

                renderer.drawString(note, x, ypos, 1);
                x += font.getStringWidth(note) + (2 * digitWidth);

                for (int i = 0; i < items.size(); i++) {
                    SpriteEntry item = (SpriteEntry) items.elementAt(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.sprite != null) {
                        // Each sprite is clipped to its own size one pixel above the text line;
                        // two digit widths separate entries.
                        renderer.graphics.setClip(x, ypos - 1, item.sprite.getWidth(), item.sprite.getHeight());
                        item.sprite.setPosition(x, ypos - 1);
                        item.sprite.paint(renderer.graphics);
                        x += item.sprite.getWidth() + 1;
                    }
                    renderer.drawString(item.name, x, ypos, 1);
                    x += font.getStringWidth(item.name) + (2 * digitWidth);
                }
            }

        }
        return titleRowCount;
    }

    /**
     * Utility method for (2D) layers
     */
    public static void paintLayer(TextRenderer renderer, LayerStack l, int refX, int refY, int clipX, int clipY, int x, int y) {
        if (!l.visible) {
            return;
        }
        int layerCount = l.layers.getSize();

        for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
            Layer layer = l.layers.getLayerAt(layerIndex);
            Sprite sprite = (Sprite) layer;
            sprite.setRefPixelPosition(refX, refY);
        }
        l.layers.setViewWindow(clipX, clipY, ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);
        renderer.graphics.setClip(ScreenCanvas.pixelScaleX, ScreenCanvas.pixelScaleY,
                      ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);

        l.layers.paint(renderer.graphics, x, y);
    }
}
