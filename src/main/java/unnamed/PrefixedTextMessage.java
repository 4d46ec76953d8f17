/*
 * Game text message whose display form places the text between two \t001 markers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PrefixedTextMessage extends GameTextMessage {
    public PrefixedTextMessage(DataInputStream inputStream, int type)
            throws IOException {
        super(inputStream, type);
    }

    /**
     * For text "hi" the result is "\t001 hi \t001".
     */
    public final String toDisplayString() {
        return "\t001 " + text + " " + "\t001";
    }
}
