/*
 * Decodes one broadcast entry from a data stream by reading the superclass fields first and then
 * this class's own fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BroadcastMessage
        extends NamedEntry {
    public String name;
    public byte flags;
    public int value;

    public BroadcastMessage(DataInputStream dis, int el) throws IOException {
        super(dis, el);
        // The stream order is name, then a byte-swapped int, then one flag byte, which differs
        // from the field declaration order.
        this.name = ServerConnection.readString(dis);
        this.value = ServerConnection.readSwappedInt(dis);
        this.flags = (byte) dis.readByte();
    }
}
