/*
 * Decodes a type-16 status packet holding one int read by ServerConnection.readSwappedInt,
 * followed by a one-byte boolean.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StatusReply extends Message {

    public int value;

    public boolean enabled;

    public StatusReply(DataInputStream inputStream) throws IOException {
        value = ServerConnection.readSwappedInt(inputStream);
        enabled = inputStream.readBoolean();
    }

    public final int getMessageType() {
        return 16;
    }
}
