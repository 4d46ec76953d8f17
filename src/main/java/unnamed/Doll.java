/*
 * Holds a doll's name and one part string per avatar slot, and converts them to and from the byte
 * form used with ServerConnection. The stream constructor reads six strings in the order toBytes
 * writes them, so a doll survives the round trip. toPartBytes writes an indexed form of the parts
 * instead. setParts raises the changed flag, and only clearChanged lowers it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A doll's name and its part keys.
 */
public final class Doll {
    /**
     * The name of the doll.
     */
    public String name;
    /**
     * The parts of the doll.
     */
    public String[] parts;
    public boolean changed = false;

    public Doll()
    {
        this("", "", "", "", "", "");
    }

    private Doll(final String n, final String b, final String shirt, final String eye,
            final String hair, final String pants)
    {
        // A null or empty name falls back to "Doll".
        if (n != null && n.length() != 0) {
            name = n;
        } else {
            name = "Doll";
        }
        parts = new String[Avatar.slotKeys.length];
        // Arguments are not stored in order: shirt goes to index 4, and eye, hair and pants go to
        // indexes 1 to 3.
        parts[0] = b;
        parts[4] = shirt;
        parts[1] = eye;
        parts[2] = hair;
        parts[3] = pants;
    }

    public Doll(DataInputStream dis) throws IOException
    {
        // Java evaluates arguments left to right, so the six strings are taken in stream order.
        this(ServerConnection.readString(dis), ServerConnection.readString(dis), ServerConnection.readString(dis),
                ServerConnection.readString(dis), ServerConnection.readString(dis), ServerConnection.readString(dis));
    }

    public final byte[] toBytes()
    {
        ByteArrayOutputStream ms = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(ms);
        try {
            ServerConnection.writeString(name, ds);
            ServerConnection.writeString(parts[0], ds);
            ServerConnection.writeString(parts[4], ds);
            ServerConnection.writeString(parts[1], ds);
            ServerConnection.writeString(parts[2], ds);
            ServerConnection.writeString(parts[3], ds);
        } catch (IOException ioe) {

            ioe.printStackTrace();
        }
        return ms.toByteArray();
    }

    public final byte[] toPartBytes()
    {
        ByteArrayOutputStream ms = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(ms);
        try {
            // Writes a count byte of 5, then each slot's index byte followed by its string.
            ds.writeByte(5);
            for (int i = 0; i < 5; i++) {
                ds.writeByte(i);
                ServerConnection.writeString(parts[i], ds);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return ms.toByteArray();
    }

    public final void setParts(final String p[]) throws IndexOutOfBoundsException
    {
        if (p.length > parts.length) {
            throw new IndexOutOfBoundsException();
        } else {
            for (int i = 0; i < p.length; i++) {
                // A shorter array replaces only the leading parts, and the rest keep their values;
                // changed is set when any replaced part differs.
                if (!parts[i].equals(p[i])) {
                    changed = true;
                }
                parts[i] = p[i];
            }
        }
    }

    public final void clearChanged()
    {
        changed = false;
    }

    public final String getGender()
    {
        String ret = null;
        // Looks for an "S" piece followed by "B" or "G" and returns the type from the last such
        // pair, or null; a name ending in "S/G" gives "G".
        String[] pp = StringUtil.splitString(name, "/");
        for (int i = 0; i < pp.length; i++) {
            if (pp[i] != null) {
                if (pp[i].equals("S")) {
                    if (i + 1 < pp.length) {
                        i++;
                        if (pp[i].equals("B")) {
                            ret = pp[i];
                        } // if
                        else if (pp[i].equals("G")) {
                            ret = pp[i];
                        } // elseif
                    } // if
                } // if
            } //  if 
        } // for
        return ret;
    }
}
