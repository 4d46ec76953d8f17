/*
 * Holds a named profile with its Doll properties and an optional NameList extension. It serialises
 * the name and properties to bytes and reports whether either part has changed. The stream
 * constructor reads the name first and then the properties, the same order toBytes writes them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Profile {
    public String name;
    public Doll properties;
    public NameList extension = null;

    public Profile(String cmd) {
        this(cmd, new Doll());
    }

    private Profile(String cmd, Doll props) {
        this.name = cmd;
        this.properties = props;
    }

    public Profile(DataInputStream dis) throws IOException {
        this.name = ServerConnection.readString(dis);
        this.properties = new Doll(dis);
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            ServerConnection.writeString(this.name, dataOutputStream);
            // The extension is not part of the bytes; on an IOException the trace is printed and
            // whatever was written so far is returned.
            dataOutputStream.write(this.properties.toBytes());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    public final boolean isModified() {
        // A null properties or extension counts as unchanged.
        return (((this.properties != null) && (this.properties.changed)) || (this.extension != null && this.extension.changed));
    }
}
