/*
 * Reads a stream message: a byte-swapped int stored as the sequence, a label string, then three
 * bytes that are read and ignored.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class NamedEntry extends Message {

    public String label = null;

    public NamedEntry(DataInputStream stream, int kind) throws IOException {
        super(kind);
        sequence = new Integer(ServerConnection.readSwappedInt(stream));
        label = ServerConnection.readString(stream);
        stream.readByte();
        stream.readByte();
        stream.readByte();
    }
}
