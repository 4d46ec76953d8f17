/*
 * Reads a record header from a stream or a byte array: a byte-swapped int type, a string label, a
 * byte-swapped int size, and then a fourth swapped int.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class RecordHeader {

    public int type;
    public String label;
    public int size;

    public RecordHeader(final DataInputStream stream) throws IOException {
        readFrom(stream);
    }

    /**
     * Constructs a record header instance from a plain byte array.
     */
    public RecordHeader(final byte[] array) throws IOException {
        ByteArrayInputStream bi = new ByteArrayInputStream(array);
        DataInputStream is = new DataInputStream(bi);

        readFrom(is);
    }

    private void readFrom(final DataInputStream stream) throws IOException {
        type = ServerConnection.readSwappedInt(stream);

        label = ServerConnection.readString(stream);

        size = ServerConnection.readSwappedInt(stream);

        // Read only to move the stream past the header; its value is discarded.
        ServerConnection.readSwappedInt(stream);
    }
}
