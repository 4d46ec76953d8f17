/*
 * Stores the attributes of one start tag as key/value strings in a flat array with eight slots per
 * record. lookup finds a value by scanning the first count records in order.
 */
package unnamed;

public final class XmlAttributes {

    // Each record occupies 8 slots: slot 1 holds the key, slot 3 the value.
    public String[] entries = new String[64];
    private char count;

    /**
     * Allocates a new array only when newCount records do not fit, e.g. 10 records need 80 slots
     * and replace the initial 64. A new array holds none of the earlier entries.
     */
    public final void setCount(char newCount) {
        if (newCount > (char) (entries.length >> 3)) {
            entries = new String[newCount << 3];
        }
        count = newCount;
    }

    private String getKey(int index) {
        return (index >= 0) && (index < count) ? entries[(index << 3) + 1] : null;
    }

    /**
     * Returns the first matching record's index, or -1, so with duplicate keys the earliest wins.
     */
    private int indexOfKey(String key) {
        int i = -1;
        char c = count;
        for (char ch = '\000'; ch < c; ch = (char) (ch + '\001')) {
            if (!getKey(ch).equals(key)) {
                continue;
            }
            i = ch;
            break;
        }
        return i;
    }

    public final String lookup(String key) {
        String str = null;
        int i;
        if ((i = indexOfKey(key)) >= 0) {
            str = entries[(i << 3) + 3];
        }
        return str;
    }
}
