/*
 * Message that carries one integer, read with readSwappedInt into sequence; its type code is 127.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class IntegerMessage extends Message {

    public IntegerMessage(DataInputStream dis) throws IOException
    {
        super();
        sequence = new Integer(ServerConnection.readSwappedInt(dis));
    }

    public final int getMessageType()
    {
        return 127;
    }
}
