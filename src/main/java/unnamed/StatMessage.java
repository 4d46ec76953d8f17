/*
 * Message carrying a text with count and total values, and formatting them for display.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatMessage extends Message {
    public String text;
    public int count;
    public int total;
    private int maxCount;

    /**
     * Reads, in order, the text, count, total, one int that is discarded, and maxCount; every int
     * uses ServerConnection's swapped byte order.
     */
    public StatMessage(DataInputStream inputStream, int type)
            throws IOException {
        super(type);
        text = ServerConnection.readString(inputStream);
        count = ServerConnection.readSwappedInt(inputStream);
        total = ServerConnection.readSwappedInt(inputStream);
        ServerConnection.readSwappedInt(inputStream);
        maxCount = ServerConnection.readSwappedInt(inputStream);
    }

    public final boolean isEmpty() {
        if (count == 0 && total == 0)
            return true;
        else
            return false;
    }

    /**
     * The total is appended only when maxCount is positive. For text "Wins", count 3, total 10 and
     * maxCount 1 the result is "Wins \t007 \t008 3 \t009 10"; with maxCount 0 it stops after "3".
     */
    public final String describe() {
        StringBuffer formatted = new StringBuffer();
        formatted.append(text);
        formatted.append(" ");
        formatted.append("\t007");
        formatted.append(" ");
        formatted.append("\t008");
        formatted.append(" ");
        formatted.append(String.valueOf(count));
        if (maxCount > 0) {
            formatted.append(" ");
            formatted.append("\t009");
            formatted.append(" ");
            formatted.append(String.valueOf(total));
        }
        return formatted.toString();
    }
}
