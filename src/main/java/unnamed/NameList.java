/*
 * Decodes a list of names from a byte array and tracks whether later updates altered any of them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class NameList {
    public int version;
    public String[] names;
    public boolean changed = false;

    /**
     * Layout: a byte-swapped int version, one unsigned byte count (so at most 255 names), then
     * that many strings read by ServerConnection.readString. Data that ends early raises
     * EOFException.
     */
    public NameList(byte[] data) throws IOException, EOFException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

        version = ServerConnection.readSwappedInt(dataInputStream);

        int size = dataInputStream.readUnsignedByte();
        names = new String[size];
        for (int i = 0; i < size; ++i) {
            names[i] = ServerConnection.readString(dataInputStream);
        }
    }

    /**
     * Overwrites names from index 0. A shorter array leaves the remaining entries as they were,
     * and a longer one throws before anything changes. changed only becomes true here and stays so
     * until resetChanged.
     */
    public final void updateNames(String[] newNames)
            throws IndexOutOfBoundsException {
        if (newNames.length > names.length) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0; i < newNames.length; ++i) {
            if (!names[i].equals(newNames[i])) {
                changed = true;
            }
            names[i] = newNames[i];
        }
    }

    public final void resetChanged() {
        changed = false;
    }
}
