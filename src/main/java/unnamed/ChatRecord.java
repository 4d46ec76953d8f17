/*
 * Outgoing packet of type 5 carrying a key string, an int and a boolean, serialized into a byte
 * body.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ChatRecord extends Packet {
    private String key;
    private Integer value;
    private boolean flag;

    /**
     * Null key or value is rejected up front so getBody never meets a null.
     */
    public ChatRecord(String key, Integer value, boolean flag)
            throws NullPointerException {
        if (key == null || value == null)
            throw new NullPointerException();
        this.key = key;
        this.value = value;
        this.flag = flag;
    }

    /**
     * Body layout: the key as written by ServerConnection.writeString, then the int after swapInt,
     * then one boolean byte. If writing fails, the trace is printed and whatever bytes were
     * already written are returned.
     */
    public final byte[] getBody() {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

        try {
            ServerConnection.writeString(key, dataOutputStream);
            dataOutputStream.writeInt(ServerConnection.swapInt(value.intValue()));
            dataOutputStream.writeBoolean(flag);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return byteOutputStream.toByteArray();
    }

    public final int getType() {
        return 5;
    }
}
