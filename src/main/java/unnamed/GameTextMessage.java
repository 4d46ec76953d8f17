/*
 * Message carrying one string read at construction; toDisplayString places that text between two
 * copies of the same marker string, separated by spaces.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class GameTextMessage extends Message {
    public String text = null;

    public GameTextMessage(DataInputStream inputStream, int type)
            throws IOException {
        super(type);
        text = ServerConnection.readString(inputStream);
    }

    public String toDisplayString() {
        return "\t002 " + text + " " + "\t002";
    }
}
