/*
 * Base for outgoing messages: serialize writes the subclass's type as one byte, then a four-byte
 * zero int, then the subclass's body bytes, and returns them as one array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Packet
{
    public final byte[] serialize()
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try
        {
            // writeByte keeps only the low eight bits of the type.
            dataOutputStream.writeByte(getType());
            dataOutputStream.writeInt(0);
            byte[] body = getBody();
            dataOutputStream.write(body);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    public abstract byte[] getBody();

    public abstract int getType();
}
