/*
 * Base type for decoded server packets, carrying a numeric type and a sequence number. parse reads
 * a one-byte type and a four-byte int that it discards, then hands the rest of the stream to the
 * subclass chosen by that type. Unknown types come back as a plain Message holding the type, and
 * an empty array or a read error yields null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decoded response packet exchanged with the game server.
 */
public class Message {

    /**
     * Set only by the int constructor; subclasses such as LoginReply override getMessageType with
     * a constant and leave this field 0.
     */
    public int messageType = 0;

    public Integer sequence;

    public Message() {
    }

    public Message(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * Parses the raw response bytes into one of the specialized message types.
     */
    public static Message parse(byte[] rawMessage) {
        // An empty array returns null without reading anything.
        if (rawMessage.length > 0) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(
                    rawMessage);
            DataInputStream inputStream = new DataInputStream(byteStream);
            int type = 0;

            try {
                byte messageType = inputStream.readByte();
                // This four-byte field is skipped; each subclass constructor reads from the stream
                // positioned just after it.
                inputStream.readInt();
                if (messageType == 1 || messageType == 13) {
                    return new NamedEntry(inputStream, messageType);
                }

                if (messageType == 4) {
                    return new LoginReply(inputStream);
                }

                if (messageType == 127) {
                    return new IntegerMessage(inputStream);
                }

                if (messageType == 14) {
                    return new BroadcastMessage(inputStream, messageType);
                }

                if (messageType == 16) {
                    return new StatusReply(inputStream);
                }

                if (messageType == 20 || messageType == 22) {
                    return new GameTextMessage(inputStream,messageType);
                }

                if (messageType == 21 || messageType == 23) {
                    return new PrefixedTextMessage(inputStream,
                            messageType);
                }

                if (messageType == 26) {
                    return new StreamRecord(
                            inputStream, messageType);
                }

                if (messageType == 17 || messageType == 18) {
                    return new MafiaChatMessage(inputStream,messageType);
                }

                if (messageType == 25) {
                    return new StatMessage(inputStream, messageType);
                }

                if (messageType == 19) {
                    return new StringRecord(inputStream);
                }

                if (messageType == 24) {
                    return new ItemList(inputStream);
                }

                // Any type not matched above, for example 2, still returns a Message whose
                // getMessageType reports 2.
                return new Message(messageType);
            } catch (IOException e) {
                // A truncated packet ends here: the exception is printed and null is returned.
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }
}
