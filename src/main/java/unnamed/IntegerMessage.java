package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class IntegerMessage extends Message {

    public IntegerMessage(DataInputStream dis) throws IOException
    {
        super();
        value = new Integer(ServerConnection.readSwappedInt(dis));
    }

    public final int getType()
    {
        return 127;
    }
}
