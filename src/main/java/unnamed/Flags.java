package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** LoginReply's trailer: u8 relation to me (1 friend, 2 ignored, 3 none). */
public final class Flags {
    private int type = 3;

    public Flags() {
    }

    public Flags(DataInputStream inputStream) throws IOException {
        type = inputStream.readUnsignedByte();
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    /** Whether the arrival is announced: not for an ignored user. */
    public final boolean isPending() {
        return type != 2;
    }
}
