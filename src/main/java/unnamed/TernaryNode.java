/*
 * Node with a character, a key, a label, left and right links, and a char array whose first
 * element is used as a length or offset by the comparisons and slices below.
 */
package unnamed;

public final class TernaryNode {

    public char ch;
    public char chars[];
    public String key;
    public String label;
    public TernaryNode left;
    public TernaryNode right;

    public final String getSuffix()
    {
        return new String(chars, 1, chars.length - 1);
    } // getSuffix

    public final String getRest()
    {
        if (chars[0] != 0) {
            // Skips the first chars[0] + 1 elements; for chars 2, a, b, c this returns "c".
            return new String(chars, chars[0] + 1, chars.length - chars[0] - 1);
        } // if 
        else {
            return new String(chars, 1, chars.length - 1);
        } // else
    } // getRest

    public final boolean startsWith(final char match[])
    {
        // Matches when the first elements agree and elements 1 up to chars[0] - 1 agree as well.
        if (chars[0] == match[0]) {

            for (char i = 1; i < chars[0]; i++) {
                if (chars[i] != match[i]) {
                    return false;
                } // if
            } // for    

            return true;
        } // if    
        return false;
    } // startsWith

    public final boolean equalsChars(final char match[])
    {
        final char len = (char) chars.length;

        if (len == match.length) {

            for (char i = 0; i < len; i++) {
                if (chars[i] != match[i]) {
                    return false;
                } // if  
            } // for
        } // if    
        else {
            return false;
        }

        return true;
    } // equalsChars  
}
