/*
 * Shows every NamedColor as a row of an implicit list painted in its own RGB value and preselects
 * the one equal to the item's current index. On select or Ok it writes the chosen RGB and name
 * back into the TextItem, pops itself and then notifies owner.
 */
package unnamed;

/** A list of the NamedColor colours; the chosen one becomes the colour of the item. */
public final class ColorPickerScreen extends EventScreen {
    public ItemListener owner;
    private TextItem item;
    private ChoiceList list;

    public ColorPickerScreen(final String key, final TextItem item) {
        this.item = item;
        final NamedColor[] colors = NamedColor.getColors();
        final String[] names = new String[colors.length];
        final int[] rgbs = new int[colors.length];
        int selected = 0;
        for (int i = 0; i < colors.length; i++) {
            names[i] = colors[i].colorName;
            rgbs[i] = colors[i].colorRgb;
            // The item's index holds an RGB value. If several colours share it the last match
            // wins, and if none matches row 0 stays selected.
            if (rgbs[i] == item.index) {
                selected = i;
            }
        }
        list = new ChoiceList(key, 3, names, null, rgbs);
        list.setBackground(GameCore.whiteCorners, 2969966, 13099496, 16777215);
        list.addCommand(CommandSet.cmdOk);
        list.addCommand(CommandSet.cmdCancel);
        list.setListener(this);
        list.setSelected(selected, true);
        setFocus(list);
        screenStack.push(this);
        repaintFocus();
    }

    public final void handleScreenEvent(final Action cmd, final Widget source) {
        if ((cmd == ChoiceList.selectEvent) || (cmd == CommandSet.cmdOk)) {
            // The selected row maps back to a colour by position, so getColors must return the
            // same order it returned in the constructor.
            final NamedColor color = NamedColor.getColors()[list.getSelectedIndex()];
            item.setIndex(color.colorRgb);
            item.setText2(color.colorName);
            // The screen is popped before owner hears of the change, while Cancel pops without
            // touching the item.
            popScreen();
            if (owner != null) {
                owner.onItem(item);
            }
        } else if (cmd == CommandSet.cmdCancel) {
            popScreen();
        }
    }

    public final void onCommand(final Action cmd) {
    }

    public final void onActivate() {
    }

    public final void processResponse(final Element res) throws Exception {
    }
}
