package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Header {
    private String key;
    private String label;
    private String extra;
    private int value;

    public Header(String key, String label, int value) {
        this.key = key;
        this.label = label;
        this.value = value;
        this.extra = "";
    }

    /**
     * Writes key, label, the value byte, then extra, in that order. On IOException the bytes
     * written so far are returned.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            ServerConnection.writeString(this.key, dataOutputStream);
            ServerConnection.writeString(this.label, dataOutputStream);
            // Only the low eight bits of value are written, so 300 becomes 44.
            dataOutputStream.writeByte((byte) this.value);
            ServerConnection.writeString(this.extra, dataOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }
}
