/*
 * Keeps Components in a Vector and paints them as one vertical column inside the content area,
 * scrolled so the focused row stays in view. focusIndex and cursor track the focused component
 * together: moveFocus is the only method that points them at a component, and it skips SizedItem
 * spacers. paint sums the component heights, clamps scrollY, then draws the background, the
 * optional LayerStack, each visible component and a scroll bar. onKeyChanged first moves the
 * FormCursor inside its component and only steps to a neighbour when that fails. The mutators,
 * paint and key handling are synchronized, so a list change cannot interleave with a paint or a
 * key step.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** The scrolling form: lays out, paints and moves a cursor through a vertical list of Components. */
public final class ChatBox extends ListWidget {
    public Image[] iconSet = null;
    public boolean scrollable = true;
    public ItemListener listener = null;
    /**
     * Vertical step between body rows of a component; it starts at the font height.
     */
    public int rowStep;
    public int viewHeight;

    private Vector components = new Vector(1, 1);
    private FormCursor cursor = null;
    /**
     * Index of the focused component, or -1 while none is focused; it must stay in step with
     * cursor.
     */
    private int focusIndex = -1;
    /**
     * Pixels of content scrolled above the top of the view, recomputed on every paint.
     */
    private int scrollY = 0;
    private boolean wrap = false;
    private String background = null;
    private int shade = 0;
    private int[] shadeRow = null;
    private LayerStack stack = null;
    private TextRenderer renderer;
    /**
     * Set by addItem and cleared by layoutContent, so a line added while shown triggers one
     * redraw.
     */
    private boolean changed = false;

    public ChatBox(final String title) {
        super(title);
        rowStep = fontHeight;
        viewHeight = height;
    }

    public ChatBox(final String title, final Component[] items) {
        this(title);
        setItems(items);
    }

    /** Appends a component; a shown box keeps the cursor on its last component. */
    public final synchronized void addItem(final Component item) {
        components.addElement(item);
        changed = true;
        // After the add, size-2 is the old last index: with focus on index 2 of three items, a
        // fourth item gives size 4, 4-2 = 2 matches, and focus follows to index 3. If the new item
        // is a spacer, moveFocus finds nothing past it and the cursor stays where it was.
        if ((cursor == null) || (visible && (focusIndex == components.size() - 2))) {
            moveFocus(components.size() - 1, 1);
        }
    }

    public final synchronized void setItems(final Component[] items) {
        // Items are appended to whatever is already held, not put in its place.
        for (int i = 0; i < items.length; i++) {
            components.addElement(items[i]);
        }
        // Focus restarts at the first non-spacer, counting from the top of the whole list.
        moveFocus(0, 1);
    }

    public final synchronized void setItem(final int index, final Component item) {
        components.setElementAt(item, index);
        if (index == focusIndex) {
            // Replacing the focused component rebuilds the cursor on the new object; if that
            // object is a spacer, the scan moves on to the next usable component.
            moveFocus(index, 1);
        }
    }

    public final synchronized void removeItem(final int index) {
        components.removeElementAt(index);
        // A removal above the focus shifts the focused component up by one, so the index is
        // lowered to keep pointing at the same object.
        if (index < focusIndex) {
            focusIndex--;
        } else if (index == focusIndex) {
            // The cursor is dropped first so that moveFocus treats the box as unfocused, then
            // focus restarts from the top.
            cursor = null;
            focusIndex = -1;
            moveFocus(0, 1);
        }
    }

    public final synchronized void removeAll() {
        if (cursor != null) {
            // The focused flag is cleared before the list is emptied, so a component reused
            // elsewhere does not still draw as focused.
            cursor.component.focused = false;
        }
        components.removeAllElements();
        cursor = null;
        focusIndex = -1;
        scrollY = 0;
    }

    public final int size() {
        return components.size();
    }

    public final Component getComponent(final int index) {
        return (Component) components.elementAt(index);
    }

    /** The image is drawn while backgroundEnabled is set, washed over with argb when that is not 0. */
    public final void setBackground(final String path, final int argb) {
        background = path;
        shade = argb;
        // Dropping the cached row makes paint rebuild it in the new shade colour.
        shadeRow = null;
    }

    public final void setWrap(final boolean wrap) {
        this.wrap = wrap;
    }

    public final void setStack(final LayerStack stack) {
        this.stack = stack;
    }

    public final synchronized void paint(final ScreenCanvas canvas) {
        renderer = canvas.renderer;
        final Graphics g = renderer.graphics;
        viewHeight = height;
        // Clip, fill and background use the whole screen, while components are later clipped to
        // the content area by clip().
        g.setClip(0, 0, ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);
        if (backgroundEnabled && (background != null) && canvas.loadImage(background)) {
            g.drawImage(canvas.pageImage, ScreenCanvas.viewWidth / 2, ScreenCanvas.viewHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (shade != 0) {
                // One row of shade pixels is built lazily and reused for every screen row.
                if (shadeRow == null) {
                    shadeRow = new int[ScreenCanvas.viewWidth];
                    for (int i = 0; i < shadeRow.length; i++) {
                        shadeRow[i] = shade;
                    }
                }
                for (int row = 0; row < ScreenCanvas.viewHeight; row++) {
                    // The last argument turns on alpha processing, so the alpha byte of shade
                    // blends the wash over the image instead of replacing it.
                    g.drawRGB(shadeRow, 0, shadeRow.length, 0, row, shadeRow.length, 1, true);
                }
            }
        }

        // keep the cursor in view
        int total = 0;
        for (int i = 0; i < components.size(); i++) {
            total += getComponent(i).getTotalHeight();
        }
        // When everything fits, or scrolling is off, the content is pinned to the top.
        if (!scrollable || (total <= height)) {
            scrollY = 0;
        } else {
            if (cursor != null) {
                // top becomes the cursor's offset inside its component plus the heights of every
                // earlier component, which is the cursor's y within the whole content.
                int top = FormCursor.offsetOf(cursor);
                for (int i = 0; i < focusIndex; i++) {
                    top += getComponent(i).getTotalHeight();
                }
                if (top < scrollY) {
                    scrollY = top;
                } else if (top + cursor.component.padding > scrollY + height) {
                    scrollY = top + cursor.component.padding - height;
                }
            }
            // Clamping keeps the last component at the bottom edge; total exceeds height on this
            // branch, so the limit is positive.
            if (scrollY > total - height) {
                scrollY = total - height;
            }
        }

        if (stack != null) {
            // The stack is centred horizontally on the width of its topmost layer and scrolls
            // together with the components.
            final int w = stack.layers.getLayerAt(stack.layers.getSize() - 1).getWidth();
            paintLayer(renderer, stack, 0, 0, 0, 0, x + (width - w) / 2, y - scrollY);
        }
        int top = y - scrollY;
        for (int i = 0; i < components.size(); i++) {
            final Component c = getComponent(i);
            // Only components that overlap the content area, even partly, are painted; offscreen
            // ones still advance top.
            if ((top < y + height) && (top + c.getTotalHeight() > y)) {
                paintComponent(c, top);
            }
            top += c.getTotalHeight();
        }
        paintItems(renderer);
        if (scrollable && (total > height)) {
            // The bar sits just right of the view width and is drawn only when content overflows.
            ChoiceList.drawScrollBar(renderer, ScreenCanvas.pixelScaleX + getViewWidth(), y, height, scrollY, total, 4);
        }
    }

    public final int measureContent(final TextRenderer renderer) {
        // Reports no extra content height; paint measures the components itself.
        return 0;
    }

    /** A line added while shown (a chat poll) is drawn on the next tick. */
    public final void layoutContent() {
        // A change made while hidden keeps the flag set, so the redraw comes on the first tick
        // after the box is shown.
        if (changed && visible) {
            changed = false;
            GameCore.gameView.requestRedraw();
        }
    }

    /** Up/down move the cursor, FIRE and the soft keys go to the component under it. */
    public final synchronized void onKeyChanged(final int keyCode, final EventListener listener) {
        // A key press on an empty box does nothing beyond this refresh of viewHeight.
        viewHeight = height;
        if (cursor == null) {
            return;
        }
        // Bits 0x30 move up and 0xc0 move down; the cursor first tries to move within its
        // component, and only when it is at the edge does focus jump to the neighbouring
        // component.
        if ((keyCode & 0x30) > 0) {
            if (!cursor.movePrevious()) {
                moveFocus(focusIndex - 1, -1);
            }
        } else if ((keyCode & 0xc0) > 0) {
            if (!cursor.moveNext()) {
                moveFocus(focusIndex + 1, 1);
            }
        } else if ((keyCode & 0xff00) > 0) {
            final Component c = cursor.component;
            // Only keys in 0xc000 toggle the option under the cursor, and only for a ChoiceItem;
            // the other bits of 0xff00 go straight to fireKeys.
            if (((keyCode & 0xc000) > 0) && (c instanceof ChoiceItem)) {
                final ChoiceItem choice = (ChoiceItem) c;
                final int option = FormCursor.indexOf(cursor);
                choice.setSelected(option, !choice.isSelected(option));
                // In mode 2 each toggle is reported to the item listener as well, before the
                // component handles the key itself.
                if ((choice.mode == 2) && (this.listener != null)) {
                    this.listener.onItem(choice);
                }
            }
            c.fireKeys(keyCode);
        }
    }

    /** The right key goes to a component with an action for it (SmsPayPage's PIN and country rows), not to the form. */
    public final boolean takesRightKey() {
        // Kinds 7 and 2 are the right-key kinds, so either listener on the focused component
        // claims the key.
        return (cursor != null) && ((cursor.component.findListener(7) != null) || (cursor.component.findListener(2) != null));
    }

    /** Puts the cursor on the first component from index on, in the direction of step, that is not a spacer. */
    private boolean moveFocus(int index, final int step) {
        final int count = components.size();
        // k caps the scan at count steps, so a wrapping box made only of spacers still terminates.
        for (int k = 0; k < count; k++, index += step) {
            if (wrap) {
                // Wrapping maps an index one step past either end to the other end: with 5 items,
                // -1 becomes 4 and 5 becomes 0.
                index = (index + count) % count;
            }
            // Without wrap, running off either end returns false and leaves the old cursor and
            // focus untouched.
            if ((index < 0) || (index >= count)) {
                return false;
            }
            final Component c = getComponent(index);
            if (!(c instanceof SizedItem)) {
                if (cursor != null) {
                    cursor.component.focused = false;
                }
                c.focused = true;
                focusIndex = index;
                cursor = new FormCursor(this, c);
                // The cursor starts at position 1 when arriving by moving up and at 0 otherwise.
                cursor.moveTo(step < 0 ? 1 : 0);
                return true;
            }
        }
        return false;
    }

    private void paintComponent(final Component c, final int top) {
        final Graphics g = renderer.graphics;
        final int centre = x + width / 2;
        // body is where the component's rows start, below its header lines: its total height minus
        // its own height.
        int body = top + c.getTotalHeight() - c.height;
        int lx = x + 1;
        // A tag fills the component's whole area with that colour behind everything else.
        if (c.tag != null) {
            clip(g);
            g.setColor(c.tag.intValue());
            g.fillRect(x, top, width, c.getTotalHeight());
        }
        // The cursor box is drawn at the cursor's offset and padding tall; an ImageButton shows
        // focus through its alternate image instead.
        if (c.focused && (cursor != null) && !(c instanceof ImageButton)) {
            clip(g);
            g.setColor(renderer.getPaletteColor(12));
            g.drawRect(x, top + FormCursor.offsetOf(cursor), width - 1, c.padding - 1);
        }
        final Sprite icon = (c instanceof TextItem) ? ((TextItem) c).icon : (c instanceof ChoiceItem) ? ((ChoiceItem) c).icon : null;
        if (icon != null) {
            clip(g);
            icon.setPosition(lx, top);
            icon.paint(g);
            // The icon shifts only the first header line, since lx returns to the left margin
            // after each line.
            lx += icon.getWidth() + 1;
        }
        // Header lines use c.flags as their colour and body rows use c.index.
        renderer.setFillColor(c.flags);
        for (int i = 0; i < c.lines.size(); i++) {
            drawLine(c, (String) c.lines.elementAt(i), lx, top + i * font.getHeight());
            lx = x + 1;
        }

        if (c instanceof TextItem) {
            final Vector lines2 = ((TextItem) c).lines2;
            renderer.setFillColor(c.index);
            for (int i = 0; i < lines2.size(); i++, body += rowStep) {
                drawLine(c, (String) lines2.elementAt(i), lx, body);
                lx = x + 1;
            }
        } else if (c instanceof ChoiceItem) {
            final ChoiceItem choice = (ChoiceItem) c;
            // The check mark is half the font height and centred in the row: with a font height of
            // 16 the box is 8 pixels, drawn 4 pixels below the row top.
            final int box = font.getHeight() / 2;
            for (int i = 0; i < choice.labels.length; i++, body += rowStep) {
                // rowColors, when given, colour both the mark and the label of each row.
                final int color = (choice.rowColors != null) ? choice.rowColors[i] : c.index;
                lx = x + 1;
                clip(g);
                g.setColor(color);
                // Mode 2 draws square boxes and mode 1 draws circles, filled when the option is
                // selected; any other mode draws no mark and the label starts at the margin.
                if (choice.mode == 2) {
                    if (choice.isSelected(i)) {
                        g.fillRect(lx, body + box / 2, box, box);
                    } else {
                        g.drawRect(lx, body + box / 2, box - 1, box - 1);
                    }
                    lx += box + digitWidth;
                } else if (choice.mode == 1) {
                    if (choice.isSelected(i)) {
                        g.fillArc(lx, body + box / 2, box, box, 0, 360);
                    } else {
                        g.drawArc(lx, body + box / 2, box - 1, box - 1, 0, 360);
                    }
                    lx += box + digitWidth;
                }
                if ((choice.icons != null) && (choice.icons[i] != null)) {
                    g.drawImage(choice.icons[i], lx, body + rowStep / 2, Graphics.LEFT | Graphics.VCENTER);
                    lx += choice.icons[i].getWidth() + 1;
                }
                renderer.setFillColor(color);
                drawLine(c, choice.labels[i], lx, body);
            }
        } else if (c instanceof ImageButton) {
            final ImageButton item = (ImageButton) c;
            final Image image = (item.focused && (item.altImage != null)) ? item.altImage : item.image;
            clip(g);
            // Kind bits 3 centre the image; otherwise it sits at the left margin.
            if ((c.kind & 3) == 3) {
                g.drawImage(image, centre, body + c.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(image, lx, body + c.height / 2, Graphics.LEFT | Graphics.VCENTER);
            }
        } else if (c instanceof TileMap) {
            final TileMap map = (TileMap) c;
            clip(g);
            map.layer.setPosition(((c.kind & 3) == 3) ? centre - map.layer.getWidth() / 2 : x, body);
            map.layer.paint(g);
            // The labels are centred as a block within the map's height: a height of 60 with 3
            // labels and a rowStep of 16 starts them 6 pixels down.
            body += (c.height - map.labels.length * rowStep) / 2;
            for (int i = 0; i < map.labels.length; i++, body += rowStep) {
                final Image image = (map.icons != null) ? map.icons[i] : null;
                final int w = (image != null) ? image.getWidth() + digitWidth : 0;
                // Each label is centred together with its icon and the gap after it.
                lx = centre - (w + font.getStringWidth(map.labels[i])) / 2;
                if (image != null) {
                    clip(g);
                    g.drawImage(image, lx, body + rowStep / 2, Graphics.LEFT | Graphics.VCENTER);
                }
                // cellValues supply a colour per label, and c.index is used when there are none.
                renderer.setFillColor((map.cellValues != null) ? map.cellValues[i] : c.index);
                drawLine(map, map.labels[i], lx + w, body);
            }
        }
    }

    /** Draws one text line that lies wholly in the content area, the smiley codes as iconSet images. */
    private void drawLine(final Component c, final String s, int lx, final int ly) {
        // A line that does not fit wholly within the content area is skipped, so partly visible
        // rows show no clipped text.
        if ((ly < y) || (ly + font.getHeight() > y + height)) {
            return;
        }
        // Centred kinds are recentred on the line width; TileMap labels are skipped because they
        // arrive already centred with their icons.
        if (((c.kind & 3) == 3) && !(c instanceof TileMap)) {
            lx = x + (width - font.getStringWidth(s)) / 2;
        }
        int start = 0;
        // Without an iconSet, smiley codes are drawn as plain text in one call.
        while (iconSet != null) {
            int found = -1;
            int code = 0;
            for (int i = 0; i < TextFont.smileys.length; i++) {
                final int at = s.indexOf(TextFont.smileys[i], start);
                // The earliest occurrence from start wins; when two codes begin at the same spot,
                // the lower index wins because the test is strictly less than.
                if ((at > -1) && ((found == -1) || (at < found))) {
                    found = at;
                    code = i;
                }
            }
            if (found == -1) {
                break;
            }
            // The text before the code is drawn, then the icon, and the next search starts just
            // past the code.
            renderer.drawSubstring(s, start, found - start, lx, ly, 1);
            lx += font.getSubstringWidth(s, start, found - start);
            clip(renderer.graphics);
            renderer.graphics.drawImage(iconSet[code], lx, ly, Graphics.LEFT | Graphics.TOP);
            lx += iconSet[code].getWidth();
            start = found + TextFont.smileys[code].length();
        }
        renderer.drawSubstring(s, start, s.length() - start, lx, ly, 1);
    }

    private void clip(final Graphics g) {
        // Each direct Graphics draw first resets the clip to the content area, because paint
        // leaves it set to the whole screen.
        g.setClip(x, y, width, height);
    }
}
