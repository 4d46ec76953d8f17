package unnamed;

import java.util.Vector;

/**
 * Base for UI items: text is wrapped to maxWidth, the height is added to the text height, and
 * actions are chosen from listeners by kind.
 */
public abstract class Component {
    public String text;                     // The text.
    public int kind;                        // The component type.
    public String hint;
    public Vector listeners;                // The item listeners.
    public ActionListener parent;           // Receives the item events.
    public int maxWidth;                    // The component dimensions.
    public int height;                      // The component dimensions.
    public int padding;
    private int textHeight;                 // The text dimensions.
    public Vector lines;                    // The wrapped text lines.
    public TextFont font;                   // Text attributes.
    public int index;
    public int flags;
    public Integer tag;                     // An identifier for the item.
    public boolean focused;

    public Component()
    {
        kind = 0;
        hint = null;
        listeners = new Vector(1, 1);
        this.parent = null;
        // The wrapping width starts at the full view width.
        maxWidth = ScreenCanvas.viewWidth;
        height = 0;
        padding = 0;
        textHeight = 0;
        lines = new Vector(1, 1);
        font = TextFont.getInstance();
        index = 0;
        flags = 0;
        tag = null;
        focused = false;
    }

    /**
     * Fires the listener that matches the pressed keys.
     */
    public final void fireKeys(final int keys)
    {
        if (parent != null) {

            // Key masks are tested in this order, and only the first matching group is handled.
            // Within a group, listener kinds are tried in order, and at most one action fires.
            if ((keys & 0xc000) > 0) {
                Action action = findListener(1);
                if (action != null) {
                    parent.onItemEvent(action, this);
                    return;
                } // if       

                action = findListener(4);
                if (action != null) {
                    parent.onItemEvent(action, this);
                    return;
                } // if       

                action = findListener(8);
                if (action != null) {
                    parent.onItemEvent(action, this);
                    return;
                } // if   

            } // if
            else if ((keys & 0x3800) > 0) {
                // This group tries kind 7, then kind 2.
                Action action = findListener(7);
                if (action != null) {
                    parent.onItemEvent(action, this);
                    return;
                } // if

                action = findListener(2);
                if (action != null) {
                    parent.onItemEvent(action, this);
                    return;
                } // if    

            } // else if     
            else if ((keys & 0x700) > 0) {
                // Kind 4 is tried here as well as in the first group.
                Action action = findListener(4);
                if (action != null) {
                    parent.onItemEvent(action, this);
                    return;
                } // if    

            } // if  
            else if ((keys & 0xf) > 0) {
                Action action = defaultListener();
                if (action != null) {
                    parent.onItemEvent(action, this);
                } // if    
            }
        } // if
    } // fireKeys

    /**
     * Add a listener.
     */
    public final void addListener(final Action a)
    {
        listeners.addElement(a);
    }

    /**
     * Remove a listener.
     */
    public final void removeListener(final Action a)
    {
        // Removes only the first equal entry.
        listeners.removeElement(a);
    } // removeListener    

    /**
     * Set the text.
     */
    public final void setText(final String t)
    {
        text = t;

        // A null text keeps the previous lines and text height.
        if (text != null) {
            lines = wrapLines(t);
            // For example, three lines at font height 12 with line spacing 2 give 38.
            textHeight = (lines.size() * font.getHeight()) + font.lineSpacing;
        }
    } // setText           

    /**
     * Get the height.
     */
    public final int getTotalHeight()
    {
        return height + textHeight;
    } // getTotalHeight

    /**
     * Set the size.
     */
    public final void setSize(final int width, final int height)
    {
        // A negative value leaves that dimension unchanged, so setSize(-1, h) sets only the
        // height.
        if (width > -1) {
            this.maxWidth = width;
        }

        if (height > -1) {
            this.height = height;
        } // if 
    } // setSize

    public void setIndex(final int idx)
    {
        this.index = idx;
    } // setIndex

    /**
     * Set the value.
     */
    public final void setValue(final int value)
    {
        tag = new Integer(value);
    } // setValue    

    /**
     * Chops the specified string into logical lines.
     */
    public final Vector wrapLines(final String t)
    {
        // Break by line breaks first.
        Vector ret = new Vector(1, 1);

        final Vector max = new Vector(1, 1);

        // Check for any line break.
        int i = 0;
        int b = -1;
        // Splits at each '\n'. For example, "a\n\nb" gives "a", "", "b", and a trailing newline
        // adds no empty chunk.
        while (i < t.length()) {
            // Get the break offset.
            b = t.indexOf('\n', i);

            // Check for a not found.
            if (b > -1) {
                max.addElement(t.substring(i, b));
            } // if      
            else {
                max.addElement(t.substring(i, t.length()));
                break;
            } // else

            i = b + 1;
        } // while        

        // Process each chunk.
        if (max.size() > 0) {
            for (i = 0; i < max.size(); i++) {
                final Vector sub = wrapWords((String) max.elementAt(i));
                // Add each line to this collection.                
                for (int m = 0; m < sub.size(); m++) {
                    ret.addElement((String) sub.elementAt(m));
                } // for
            } // for       
        } // if      
        else {
            // Only reached for an empty string, which gives one empty line.
            ret = wrapWords(t);
        } // else    
        return ret;
    } // wrapLines         

    /**
     * Get the listener to fire by default.
     */
    private static Action defaultListener()
    {
        Action ret = null;

        return ret;
    } // defaultListener  

    /**
     * Get the listener associated with a certain "key"
     */
    final Action findListener(final int m)
    {
        Action ret = null;

        // Returns the first listener whose kind matches, or null.
        for (int i = 0; i < listeners.size(); i++) {

            ret = (Action) listeners.elementAt(i);
            if (ret.kind == m) {
                break;
            } // if
            ret = null;
        }

        return ret;
    } // findListener

    /**
     * Chops the specified string into lines by words.
     */
    private Vector wrapWords(final String t)
    {
        // Break by words.
        final Vector ret = new Vector(1, 1);
        int i = 0;
        int lineStart = 0;
        int lineWidth = 0;
        int b;
        int wEnd;
        final int len = t.length();
        boolean choose = true;

        while (choose == true) {
            // Each word after the first starts at its leading space, so word widths include that
            // space.
            b = t.indexOf(" ", i + 1);

            // Check for a not found.
            if (b > i) {
                wEnd = b;
            } // if      
            else {
                wEnd = len;
                choose = false;
            } // else

            final String nextWord = t.substring(i, wEnd);
            final int wordWidth = font.getStringWidth(nextWord);

            // Mark the insertion starting a new line.
            if ((lineWidth + wordWidth) >= maxWidth) {

                // A line ends before the space in front of the word; the first word has none.
                if (i > lineStart) {
                    ret.addElement(t.substring(lineStart, i));
                    lineStart = i + 1;
                } // if
                // The new line starts after the space, so its width excludes that space.
                lineWidth = font.getStringWidth(t.substring(lineStart, wEnd));

                // Split a word that is wider than a line.
                if (lineWidth > maxWidth) {
                    int saveStart = i;
                    int offset = saveStart;
                    int wwidth = 0;
                    while (true) {
                        int c = 0;
                        while (c < maxWidth) {
                            offset++;
                            c = font.getStringWidth(t.substring(lineStart, offset));
                        } // while     

                        offset--;
                        wwidth = font.getStringWidth(t.substring(lineStart, offset));
                        ret.addElement(t.substring(lineStart, offset));
                        // Repeats until the rest of the word fits.
                        lineWidth -= wwidth;
                        i = offset;
                        lineStart = i;

                        if (lineWidth <= maxWidth) {
                            break;
                        } // if   
                    } // while            
                    lineWidth = 0;
                    // Skips i = wEnd, so the rest of the cut word is measured again from offset.
                    // If it was the last word, the loop ends and the rest is added below.
                    continue;
                } // if 
            } // if
            // No need for line break.
            else {
                lineWidth += wordWidth;
            } // else    
            i = wEnd;
        } // while         

        // The last line is always added, even when empty.
        ret.addElement(t.substring(lineStart, len));

        return ret;
    } // wrapWords
}
