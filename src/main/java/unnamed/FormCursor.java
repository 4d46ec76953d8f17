/*
 * Keeps a scroll position for one Component shown in a ChatBox, turning an index into a pixel
 * offset and a visible height (component.padding) from the owner's rowStep and viewHeight. For a
 * ChoiceItem the index is the item under the cursor; for any other component it counts rows
 * scrolled from the top. Each move runs layout() before checking its bounds and again after
 * changing index, so the bound checks and the caller both see offset and padding derived from the
 * current index.
 */
package unnamed;

/**
 *
 * Maintains a viewport for a component visible from within the ChatBox
 */
public final class FormCursor {

    /**
     * Component tracked by this cursor
     */
    public Component component;
    
    /**
     * Current component index
     */
    private int index;
    
    /**
     * Current component offset
     */
    private int offset;
    
    /**
     * Link to the parent container
     */
    private final ChatBox owner;

    /**
     * Component cursor class constructor.
     *
     * @param owner parent container
     * @param component current component
     */
    public FormCursor(final ChatBox owner, Component component) {
        this.owner = owner;
        // -1 means not yet placed: layout() changes nothing while index is -1, so offset stays 0
        // until the first move.
        this.index = -1;
        this.offset = 0;
        this.component = component;
    }

    /**
     * Scans the parent container moving the cursor forward.
     */
    public final boolean moveNext() {
        boolean doesMove = false;

        layout();
        
        if (component instanceof ChoiceItem) {
            if (index + 1 < ((ChoiceItem) component).size()) {
                index += 1;
                doesMove = true;
                
                layout();
            }
        } else {
            // Moves only while content remains below the visible part; e.g. totalHeight 100,
            // viewHeight 40, rowStep 10: at index 5 offset 50 plus padding 40 is 90, so it moves
            // to 6, where 60 plus 40 reaches 100 and it stops.
            if (offset + component.padding < component.getTotalHeight()) {
                index += 1;
                doesMove = true;
                
                layout();
            }
        }
        
        return doesMove;
    }

    /**
     * Scans the parent container moving the cursor backward.
     */
    public final boolean movePrevious() {
        boolean doesMove = false;

        layout();
        
        if (component instanceof ChoiceItem) {
            if (index - 1 > -1) {
                index -= 1;
                doesMove = true;
                
                layout();
            }
        } else {
            // After layout() offset equals index times rowStep, so a step back is allowed only
            // from index 1 or more.
            if (offset - owner.rowStep >= 0) {
                index -= 1;
                doesMove = true;
                
                layout();
            }
        }

        return doesMove;
    }

    /**
     * Sets the cursor to a specified point, performing some adjustments.
     *
     * @param index index to position to
     */
    public final void moveTo(final int index) {
        layout();
        
        // Any positive index jumps to the end rather than to that position; zero or a negative
        // value is stored as given, e.g. -1 returns to the unplaced state.
        if (index > 0) {
            if (component instanceof ChoiceItem) {
                if (((ChoiceItem) component).size() > 0) {
                    this.index = ((ChoiceItem) component).size() - 1;
                }
                else {
                    this.index = 0;
                }
            }
            else {
                this.offset = index * owner.rowStep;
                
                // Last row index that still fills the view; with totalHeight 100, viewHeight 40
                // and rowStep 10 it is (100 - 40) / 10 = 6.
                if (component.getTotalHeight() > owner.viewHeight) {
                    this.index = (component.getTotalHeight() - owner.viewHeight)
                            / owner.rowStep;
                }
                else {
                    this.index = 0;
                }
            }
        }
        else {
            this.index = index;
        }
        
        layout();
    }

    private void layout() {
        if (index > -1) {
            if (component instanceof ChoiceItem) {
                this.offset = index * owner.rowStep;
                
                if (component.text != null) {
                    // Item 0 of a titled choice gets two rows of padding at offset 0, covering the
                    // title row; later items are shifted down one row for it.
                    if (index == 0) {
                        component.padding = owner.rowStep * 2;
                        this.offset = 0;
                        return;
                    }
                    else {
                        this.offset += owner.rowStep;
                        component.padding = owner.rowStep;
                        return;
                    }
                }

                component.padding = owner.rowStep;
            } else {
                this.offset = index * owner.rowStep;

                // Padding is the visible height, capped at viewHeight; e.g. at offset 70 of 100
                // with viewHeight 40 only 30 remains.
                if (component.getTotalHeight() - offset > owner.viewHeight) {
                    component.padding = owner.viewHeight;
                } else {
                    component.padding = component.getTotalHeight() - offset;
                }
            }
        }
    }

    public static int indexOf(final FormCursor cursor) {
        return cursor.index;
    }

    public static Component componentOf(final FormCursor cursor) {
        return cursor.component;
    }

    public static int offsetOf(final FormCursor cursor) {
        return cursor.offset;
    }
}
