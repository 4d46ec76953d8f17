/*
 * Packet of type 2 whose body is one string written by ServerConnection.writeString into a byte
 * array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StringBlob extends Packet {
    private String text;

    public StringBlob(String text) {
        this.text = text;
    }

    public final byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        // An IOException is only printed, and the bytes written before it are returned.
        try {
            ServerConnection.writeString(text, dos);
        } catch (IOException ent) {
            ent.printStackTrace();
        }
        byte[] ba = bos.toByteArray();
        return ba;
    }

    public final int getType() {
        return 2;
    }
}
