/*
 * Decodes the server's login reply, message type 4. It reads the sequence number, the user's
 * Profile, a coin count, three colours, entry and exit messages, and an optional trailing Flags
 * block. The byte-array and stream constructors both go through readFields. The two-argument
 * constructor builds a reply locally without reading anything.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class LoginReply extends Message {
    public int nickColor;
    public String exitMessage;
    public int friendColor;
    public Flags extras;
    public int coins;
    public String entryMessage;
    public Profile profile;
    public int fontColor;

    /**
     * Nothing is read here, so the numeric fields stay 0, the strings null and extras null.
     */
    public LoginReply(Integer userId, Profile profile) {
        extras = null;
        this.profile = null;
        sequence = userId;
        this.profile = profile;
    }

    public LoginReply(DataInputStream inputStream) throws IOException {
        extras = null;
        profile = null;
        readFields(inputStream);
    }

    public LoginReply(byte[] data) throws IOException {
        extras = null;
        profile = null;
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream inputStream = new DataInputStream(byteStream);
        readFields(inputStream);
    }

    public final int getMessageType() {
        return 4;
    }

    /**
     * Fields must be read in exactly this order to stay aligned with the reply's byte layout.
     */
    private void readFields(DataInputStream inputStream) throws IOException {
        sequence = new Integer(ServerConnection.readSwappedInt(inputStream));
        profile = new Profile(inputStream);
        coins = ServerConnection.readSwappedInt(inputStream);
        nickColor = ServerConnection.readSwappedInt(inputStream);
        fontColor = ServerConnection.readSwappedInt(inputStream);
        entryMessage = ServerConnection.readString(inputStream);
        exitMessage = ServerConnection.readString(inputStream);
        friendColor = ServerConnection.readSwappedInt(inputStream);
        // Four ints are read and discarded to reach the optional Flags block.
        ServerConnection.readSwappedInt(inputStream);
        ServerConnection.readSwappedInt(inputStream);
        ServerConnection.readSwappedInt(inputStream);
        ServerConnection.readSwappedInt(inputStream);
        // With bytes left, extras is read from them; otherwise an empty Flags is used, so extras
        // is never null after reading.
        if (inputStream.available() > 0) {
            extras = new Flags(inputStream);
        } else {
            extras = new Flags();
        }
    }
}
