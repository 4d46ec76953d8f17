/*
 * Holds a choice group's labels, optional icons and row colours along with one selection flag per
 * row, using the class comment's modes (1 exclusive, 2 multiple, 3 implicit). Outside mode 2 the
 * setters keep at most one row selected. Reading the selected index marks row 0 when no row is set
 * yet.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** An in-form choice group (1 exclusive, 2 multiple, 3 implicit) with ChoiceList's selection model. */
public final class ChoiceItem extends Component {
    public Sprite icon = null;
    public String[] labels;
    public Image[] icons;
    public int[] rowColors = null;
    public int mode;
    private boolean[] selected;

    public ChoiceItem(final String title, final int type, final String[] labels, final Image[] icons) {
        super();
        setText(title);
        this.mode = type;
        this.labels = labels;
        this.icons = icons;
        this.selected = new boolean[labels.length];
        // Reserves one text row per label; for example, 4 labels with a 12-pixel font and 2 pixels
        // of line spacing give 56 pixels.
        this.height = labels.length * (font.getHeight() + font.lineSpacing);
        if (type == 3) {
            addListener(ChoiceList.selectEvent);
        }
    }

    public ChoiceItem(final String title, final int type, final String[] labels, final Image[] icons, final int[] colors) {
        this(title, type, labels, icons);
        rowColors = colors;
    }

    /** The number of options. */
    public final int size() {
        return labels.length;
    }

    public final String getLabel(final int index) {
        return labels[index];
    }

    public final int getSelectedIndex() {
        int i = -1;
        // Mode 2 has no single selection and an empty group has none, so both cases report -1.
        if ((mode == 2) || (selected.length <= 0)) {
            return i;
        }
        for (int k = 0; k < selected.length; k++) {
            if (selected[k]) {
                i = k;
                break;
            }
        }
        // With nothing selected yet, row 0 is marked selected as a side effect, so a later
        // isSelected(0) reads true.
        if (i == -1) {
            selected[0] = true;
            i = 0;
        }
        return i;
    }

    public final boolean isSelected(final int index) {
        return selected[index];
    }

    public final void setSelected(final int index, final boolean value) {
        if (mode == 2) {
            selected[index] = value;
        } else if (value) {
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
            selected[index] = true;
        }
    }

    public final void setSelected(final boolean[] values) {
        // Copies exactly selected.length flags: a shorter values array makes arraycopy throw
        // IndexOutOfBoundsException, and the tail of a longer one is ignored.
        System.arraycopy(values, 0, selected, 0, selected.length);
    }

    public final void setIcon(final Image image, final int frameWidth, final int frameHeight) {
        icon = new Sprite(image, frameWidth, frameHeight);
    }
}
