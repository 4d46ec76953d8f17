/*
 * Draws a scrollable list of labels along the bottom of the view and tracks focus and selection
 * from key input. Each row can have an icon, and the list can have a four-image panel background
 * and a scroll bar. The constructor sizes rows from the font and calls layout(). paint() places
 * the frame, draws rows starting at scrollOffset, and adds the bar when the content is taller than
 * the list. Key handling moves focusIndex through moveUp and moveDown, which keep scrollOffset in
 * step via scrollDown and scrollToSelected; in single-choice modes the focused row is then
 * selected. Modes 1, 3 and 5 keep one selection, and mode 2 allows many.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceList extends ListWidget {

    /**
     * Shared action passed to the event listener when a row is confirmed in mode 3.
     */
    public static final Action selectEvent = new Action("", 1, 0);

    private String[] labels = null;
    private Image[] icons = null;
    private int[] rowColors = null;
    private Image[] background = null;

    /**
     * Optional; it is told after every up or down move so it can read the new focus or selection.
     */
    public MyScreen listener2 = null;

    /**
     * Selection mode: 2 lets rows be set independently, 1, 3 and 5 keep a single selected row, and
     * 3 also fires selectEvent on confirm.
     */
    private int mode = 0;
    private boolean[] selected = null;
    public int itemCount;
    /**
     * Pixel distance the list content is scrolled; drawItems skips rows that lie above it.
     */
    private int scrollOffset = 0;
    /**
     * Running pixel position that paint resets to 0 and drawItems advances by one row per label,
     * compared against scrollOffset.
     */
    private int scrollPos = 0;
    private int rowHeight;
    private int listWidth;
    private int listHeight;
    private int originX;
    private int originY;
    private int textOffset;
    private int focusIndex;
    /**
     * Half the width of the first background image, used as an inset on each side when a
     * background is set; otherwise it stays 0.
     */
    private int iconPad = 0;

    private TextRenderer canvas;
    public TextFont font2 = TextFont.getInstance();


    private int borderA;
    private int borderB;
    private int borderC;

    /**
     * Bit 0x2 right-aligns the framed list in drawFrame; no other bit is read here.
     */
    public int flags = 0;

    /**
     * type must be 1 to 3, and images, when given, must match items one to one; a null or empty
     * item list raises NullPointerException. All selection flags start false and focus starts on
     * row 0.
     */
    public ChoiceList(String title, int type, String[] items, Image[] images) throws NullPointerException, IllegalArgumentException {
        super(title);
        if ((type < 1) || (type > 3)) {
            throw new IllegalArgumentException();
        }
        if ((images != null) && (images.length != items.length)) {
            throw new IllegalArgumentException();
        }
        if ((items == null) || (items.length == 0)) {
            throw new NullPointerException();
        }
        // Row height comes from font2 and must be known before layout() computes the list height.
        rowHeight = computeRowHeight();
        mode = type;
        labels = items;
        icons = images;
        itemCount = items.length;
        selected = new boolean[itemCount];
        focusIndex = 0;
        setViewSize(ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);
        layout();
        // Every row starts with colour 0; the five-argument constructor may then replace this
        // array.
        initColors();
    }

    /**
     * colors may be longer than items but not shorter, since rows index it by item number.
     */
    public ChoiceList(String title, int type, String[] items, Image[] images, int[] colors) throws IllegalArgumentException {
        this(title, type, items, images);
        if ((colors != null) && (items.length > colors.length)) {
            throw new IllegalArgumentException();
        }
        if (colors != null) {
            rowColors = colors;
        }
    }

    /**
     * images must hold at least four panel pieces. layout() is rerun because the icon inset and
     * the width depend on background[0].
     */
    public final void setBackground(Image[] images, int borderA, int borderB, int borderC) throws NullPointerException, IllegalArgumentException {
        if (images == null) {
            throw new NullPointerException();
        }
        if (images.length < 4) {
            throw new IllegalArgumentException();
        }
        background = images;
        this.borderA = borderA;
        this.borderB = borderB;
        this.borderC = borderC;
        layout();
    }

    public final boolean isSelected(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= selected.length)) {
            throw new IndexOutOfBoundsException("isSelected");
        }
        return selected[index];
    }

    /**
     * An out-of-range index throws before any state changes. In single-choice modes a true value
     * clears every other row and moves focus there, while false is ignored, so a row cannot be
     * deselected. In mode 2 the flag is stored directly. The view is scrolled to the focus
     * afterwards.
     */
    public final void setSelected(int index, boolean value) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= selected.length)) {
            throw new IndexOutOfBoundsException();
        } else if (((mode == 1) || (mode == 5)) || (mode == 3)) {
            if (value) {
                for (int i = 0; i < selected.length; i++) {
                    selected[i] = false;
                }
                selected[index] = true;
                focusIndex = index;
            }
        } else if (mode == 2) {
            selected[index] = value;
        }
        scrollToSelected();
    }

    public final String getLabel(int index) throws IndexOutOfBoundsException {
        String str = null;
        if ((index < 0) || (index >= labels.length)) {
            throw new IndexOutOfBoundsException("getLabel");
        } else {
            str = labels[index];
        }
        return str;
    }

    /**
     * Returns -1 in mode 2. Otherwise it returns the first selected row; if none is selected, row
     * 0 is selected as a side effect and 0 is returned.
     */
    public final int getSelectedIndex() {
        int i = -1;
        if ((mode == 2) || (selected == null) || (selected.length <= 0)) {
            return i;
        }
        for (int k = 0; k < selected.length; k++) {
            if (!selected[k]) {
                continue;
            }
            i = k;
            break;
        }
        if (i == -1) {
            selected[0] = true;
            i = 0;
        }
        return i;
    }

    public final void paint(ScreenCanvas screen) {
        int i = 0;
        canvas = screen.renderer;
        if (ScreenCanvas.scrollImages != null) {
            i = ScreenCanvas.scrollImages[0].getWidth();
        }
        // The renderer's font may differ from font2, so the vertical text offset is recomputed on
        // each paint and clamped to at least 1. For example, rowHeight 14 and font height 12 give
        // 1.
        textOffset = (rowHeight - canvas.fontData.getHeight()) / 2;
        if (textOffset == 0) {
            textOffset = 1;
        }
        drawFrame(canvas);
        int j = 0;
        scrollPos = j;
        drawItems(canvas);
        // The bar shows only when the total row height exceeds the list height less half a row.
        // For example, 10 rows of 18 px give 180 against 144 - 9 = 135.
        int k = rowHeight * labels.length;
        int m = listHeight - rowHeight / 2;
        if ((ScreenCanvas.scrollImages != null) && (k > m)) {
            int i1 = 0;
            int i2 = 0;
            // With a background the bar sits 4 px inside the panel's right edge and is 8 px
            // shorter than the list; without one it is placed past the list's right edge by the
            // bar image width.
            if (background != null) {
                i1 = originX + listWidth - 4;
                i2 = listHeight - 8;
            } else {
                i1 = originX + listWidth + i - 1;
                i2 = listHeight - 2;
            }
            int i3 = originY + 4;
            int i4 = i2;
            int i5 = scrollOffset;
            int i6 = k + rowHeight;
            int i7 = 4;
            // Anchor 4 (not 1) makes drawScrollBar draw the bar one image width to the left of x;
            // total adds one spare row to the content height.
            drawScrollBar(canvas, i1, i3, i4, i5, i6, i7);
        }
    }

    /**
     * Bits 0x3 and 0xc are ignored. Bits 0x30 and 0xc0 move focus up or down, and outside mode 2
     * the new row becomes the selection. Bits 0xc000 toggle the focused row and, in mode 3, report
     * selectEvent to listener. Up is checked first when both move bits are set.
     */
    public final void onKeyChanged(int keys, EventListener listener) {
        if (itemCount <= 0) {
            return;
        }
        if ((keys & 0x3) > 0) {
            return;
        }
        if ((keys & 0xc) > 0) {
            return;
        }
        if ((keys & 0x30) > 0) {
            moveUp();
            if (mode != 2) {
                toggleCurrent();
            }
            if (listener2 != null) {
                listener2.handleSelection(this);
            }
        } else if ((keys & 0xc0) > 0) {
            moveDown();
            if (mode != 2) {
                toggleCurrent();
            }
            if (listener2 != null) {
                listener2.handleSelection(this);
            }
        } else if ((keys & 0xc000) > 0) {
            toggleCurrent();
            if (mode == 3) {
                listener.handleEvent(selectEvent, this);
            }
        }
    }

    public final int measureContent(TextRenderer renderer) {
        return 0;
    }

    public final void layoutContent() {
    }

    /**
     * Width covers the widest icon plus label, padding on both sides, the scroll-bar image width
     * and the panel inset, capped at the view width. Height is one row per item plus a spare row,
     * capped at half the view and rounded down to whole rows. For example, view 320, rowHeight 18
     * and 10 items give 198, which is over 160, so the height becomes 160 - 160 % 18 = 144.
     */
    private void layout() {
        int i = 0;
        if (ScreenCanvas.scrollImages != null) {
            i = ScreenCanvas.scrollImages[0].getWidth();
        }
        if (background != null) {
            iconPad = (background[0].getWidth() / 2);
        }
        listWidth = (measureWidth() + padding * 2 + i + iconPad * 2);
        if (listWidth > getViewWidth()) {
            listWidth = getViewWidth();
        }
        listHeight = (itemCount * rowHeight + rowHeight);
        if (listHeight > getViewHeight() / 2) {
            int j = getViewHeight() / 2 % rowHeight;
            listHeight = (getViewHeight() / 2 - j);
        }
    }

    /**
     * Adds half the font's line spacing, at least 1 px, to the font height; height 12 with spacing
     * 4 gives 14.
     */
    private int computeRowHeight() {
        int i = font2.lineSpacing / 2;
        if (i == 0) {
            i = 1;
        }
        return font2.getHeight() + i;
    }

    /**
     * The list is bottom-aligned in the view, and the originX and originY set here are reused by
     * drawItems and paint for the same frame.
     */
    private void drawFrame(TextRenderer renderer) {
        if (background != null) {
            if ((flags & 0x2) == 2) {
                originX = (renderer.offsetX + getViewWidth() - listWidth);
            } else {
                originX = renderer.offsetX;
            }
            originY = (getViewHeight() - listHeight);
            renderer.drawPanel(background, originX, originY, listWidth, listHeight, borderA, borderB, borderC);
        } else {
            originX = renderer.offsetX;
            originY = (getViewHeight() - listHeight);
            renderer.drawBox(originX, originY, listWidth, listHeight, 3);
        }
    }

    private void drawItems(TextRenderer renderer) {
        if (labels != null) {
            if (background != null) {
                // The first row starts half a row below the panel top; icons are centred in a
                // column as wide as the widest icon plus padding.
                int i = originY + rowHeight / 2;
                int j = 0;
                if ((icons != null) && (icons.length > 0)) {
                    for (int m = 0; m < icons.length; m++) {
                        if ((icons[m] == null) || (icons[m].getWidth() <= j)) {
                            continue;
                        }
                        j = icons[m].getWidth();
                    }
                }
                if (j > 0) {
                    j += padding;
                }
                for (int k = 0; k < labels.length; k++) {
                    // A row is drawn only once scrollPos has reached scrollOffset and while it
                    // still fits inside the panel; skipped rows still advance scrollPos.
                    if ((i + rowHeight <= originY + listHeight) && (scrollPos >= scrollOffset)) {
                        if (k == focusIndex) {
                            renderer.drawBorderBox(originX + padding / 2 + iconPad, i, listWidth - padding - iconPad * 2, rowHeight);
                            // The focused row gets a border box and a fixed fill colour; other
                            // rows use their rowColors entry.
                            renderer.setFillColor(16777215);
                        } else {
                            renderer.setFillColor(rowColors[k]);
                        }
                        if ((icons != null) && (icons[k] != null)) {
                            int n = originX + padding + j / 2 + iconPad;
                            // Clips to the panel so icons stay within its edges.
                            renderer.graphics.setClip(originX, originY, listWidth, listHeight);
                            renderer.graphics.drawImage(icons[k], n, i + rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        int i1 = originX + padding + j + iconPad;
                        renderer.drawString(labels[k], i1, i + textOffset, 1);
                        i += rowHeight;
                    }
                    scrollPos += rowHeight;
                }
            } else {
                // Without a background every row is drawn from the top of the box with no
                // scrolling, and the focused row is filled edge to edge.
                int i2 = originX + padding / 2;
                int i3 = originY;
                for (int k = 0; k < labels.length; k++) {
                    if (k == focusIndex) {
                        renderer.fillBackground(originX + 1, i3, listWidth - 2, rowHeight);
                        renderer.setFillColor(16777215);
                    } else {
                        renderer.setFillColor(rowColors[k]);
                    }
                    renderer.drawString(labels[k], i2, i3 + textOffset, 1);
                    i3 += rowHeight;
                }
            }
        }
    }

    /**
     * Returns the widest label plus the widest icon width and padding, since all rows share one
     * icon column; null icons add nothing.
     */
    private int measureWidth() {
        int i = 0;
        int j = 0;

        if (icons != null) {
            int k = 0;
            for (int m = 0; m < icons.length; m++) {
                if (icons[m] != null) {
                    k = icons[m].getWidth();
                }
                if (k <= j) {
                    continue;
                }
                j = k;
            }
            if (j > 0) {
                j += padding;
            }
        }
        for (int i1 = 0; i1 < labels.length; i1++) {
            int i2 = font2.getStringWidth(labels[i1]) + j;
            if (i2 <= i) {
                continue;
            }
            i = i2;
        }
        return i;
    }

    /**
     * If scrollDown changes scrollOffset, the key press only scrolls and focus stays. Otherwise
     * focus moves up one row, or wraps to the last row and scrolls to it.
     */
    private void moveUp() {
        if (!scrollDown()) {
            return;
        }
        if (focusIndex - 1 > -1) {
            focusIndex -= 1;
            scrollDown();
        } else {
            focusIndex = (itemCount - 1);
            scrollToSelected();
        }
    }

    /**
     * Works like moveUp in the other direction. When scrollToSelected adjusts the offset, the
     * press only scrolls. Otherwise focus advances, wrapping to row 0, and for row 0
     * scrollToSelected resets the offset to 0.
     */
    private void moveDown() {
        if (!scrollToSelected()) {
            return;
        }
        if (focusIndex + 1 < itemCount) {
            focusIndex += 1;
        } else {
            focusIndex = 0;
        }
        scrollToSelected();
    }

    /**
     * In single-choice modes the focused row is set true, so a selected row stays selected; in
     * mode 2 it is flipped.
     */
    private void toggleCurrent() {
        if ((focusIndex < itemCount) && (focusIndex > -1)) {
            int i = focusIndex;
            setSelected(i, !isSelected(focusIndex));
        }
    }

    /**
     * Draws top cap scrollImages[0] and bottom cap [1], then fills the track between them from
     * [1]'s top pixel row. It then draws a thumb from [2] and [3], with a body filled from [3]'s
     * top row. The clip is reset to the whole view first because drawItems may have clipped to the
     * panel.
     */
    static void drawScrollBar(TextRenderer renderer, int x, int y, int height, int offset, int total, int anchor) {
        int i = x - ScreenCanvas.scrollImages[0].getWidth();
        if (anchor == 1) {
            i = x;
        }
        renderer.graphics.setClip(0, 0, ScreenCanvas.viewWidth, ScreenCanvas.viewHeight);
        renderer.graphics.drawImage(ScreenCanvas.scrollImages[0], i, y, Graphics.TOP | Graphics.LEFT);

        int j = y + height - ScreenCanvas.scrollImages[1].getHeight();
        renderer.graphics.drawImage(ScreenCanvas.scrollImages[1], i, j, Graphics.TOP | Graphics.LEFT);

        int k = height - (ScreenCanvas.scrollImages[0].getHeight() + ScreenCanvas.scrollImages[1].getHeight());

        fillRowPixels(renderer, ScreenCanvas.scrollImages[1], i, y + ScreenCanvas.scrollImages[0].getHeight(), k);

        int m = 0;
        int n = 0;
        if ((total > 0) && (total > height)) {
            // The thumb length is height squared over total, less the bottom cap. Its position
            // scales offset by height/total in millionths so the ratio is not truncated to 0. For
            // example, height 140, total 300 and offset 36 give 36 * 466666 / 1000000 = 16 px.
            m = height * height / total - ScreenCanvas.scrollImages[1].getHeight();
            n = offset * (height * 1000000 / total) / 1000000;
        } else {
            m = height - (ScreenCanvas.scrollImages[0].getHeight() + ScreenCanvas.scrollImages[1].getHeight());
            n = 0;
        }
        int i1 = y + ScreenCanvas.scrollImages[0].getHeight() + n;
        // Shortens the thumb so its end does not pass the end of the track.
        if (y + ScreenCanvas.scrollImages[0].getHeight() + k < i1 + m) {
            m -= i1 + m - (y + ScreenCanvas.scrollImages[0].getHeight() + k);
        }
        renderer.graphics.drawImage(ScreenCanvas.scrollImages[2], i, i1, Graphics.TOP | Graphics.LEFT);
        renderer.graphics.drawImage(ScreenCanvas.scrollImages[3], i, i1 + m - ScreenCanvas.scrollImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
        fillRowPixels(renderer, ScreenCanvas.scrollImages[3], i, i1 + ScreenCanvas.scrollImages[2].getHeight(), m - (ScreenCanvas.scrollImages[2].getHeight() + ScreenCanvas.scrollImages[3].getHeight()));
    }

    // Stretches the image's top pixel row vertically, filling runs of equal colour as rectangles.
    private static void fillRowPixels(TextRenderer renderer, Image image, int x, int y, int height) {
        int i = image.getWidth();
        int[] pixels = new int[i];
        image.getRGB(pixels, 0, i, 0, 0, i, 1);
        int j = 1;
        int k = 0;
        // Each run of equal pixels becomes one rectangle. A row A,A,B gives a 2 px rectangle at x,
        // then a 1 px rectangle at x+2; the last pixel always flushes the open run.
        for (int m = 0; m < i; m++) {
            if (m + 1 < i) {
                if (pixels[m] == pixels[(m + 1)]) {
                    j++;
                } else {
                    renderer.graphics.setColor(pixels[m]);
                    renderer.graphics.fillRect(x + k, y, j, height);
                    k += j;
                    j = 1;
                }
            } else {
                renderer.graphics.setColor(pixels[m]);
                renderer.graphics.fillRect(x + k, y, j, height);
            }
        }
    }

    /**
     * Returns true when the focused row needs no scrolling, and false when scrollOffset was
     * changed or there are no labels. moveDown treats false as a pure scroll. The visible height
     * is the list height less half a row.
     */
    private boolean scrollToSelected() {
        boolean flag = true;
        if ((labels == null) || (labels.length <= 0)) {
            return !flag;
        }
        int i = listHeight - rowHeight / 2;
        int j = labels.length * rowHeight;
        int k = focusIndex * rowHeight;
        if (k == 0) {
            scrollOffset = 0;
            return flag;
        }
        if ((k >= scrollOffset) && (k + j <= scrollOffset + i)) {
            return flag;
        }
        if (k + rowHeight < scrollOffset + i) {
            return flag;
        }
        if (k + rowHeight > scrollOffset + i) {
            // Scrolls so the focused row's bottom fits, rounded down to a row boundary plus one
            // row. For example, rowHeight 18, visible height 135 and focus 8 give k 144; 162 - 135
            // = 27, rounded down to 18, plus 18 gives 36.
            scrollOffset = (k + rowHeight - i);
            scrollOffset -= scrollOffset % rowHeight;
            scrollOffset += rowHeight;
        } else if (j <= i) {
            scrollOffset = (k + j - i);
        } else if ((scrollOffset >= k) && (k + j > scrollOffset + i)) {
            scrollOffset += rowHeight;
        } else if (scrollOffset >= k) {
            return flag;
        } else {
            scrollOffset = k;
        }
        return !flag;
    }

    /**
     * Checks the row after the focus. If it lies below scrollOffset, nothing changes and true is
     * returned. Otherwise the offset moves to that row or back by one row, and false reports the
     * change.
     */
    private boolean scrollDown() {
        boolean flag = true;
        if ((labels == null) || (labels.length <= 0)) {
            return !flag;
        }
        int i = listHeight - rowHeight / 2;
        int j = labels.length * rowHeight + rowHeight;
        int k = (focusIndex + 1) * rowHeight;
        if ((k >= scrollOffset) && (k + j <= scrollOffset + i)) {
            return flag;
        }
        if (k > scrollOffset) {
            return flag;
        }
        if (j <= i) {
            scrollOffset = k;
        } else if ((scrollOffset >= k) && (k + j > scrollOffset + i)) {
            scrollOffset -= rowHeight;
        } else if (scrollOffset >= k) {
            return flag;
        } else {
            scrollOffset = k;
        }
        return !flag;
    }

    /**
     * Gives every row colour 0 until a caller-supplied array replaces it.
     */
    private void initColors() {
        rowColors = new int[labels.length];
        for (int i = 0; i < rowColors.length; i++) {
            rowColors[i] = 0;
        }
    }
}
