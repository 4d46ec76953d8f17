/*
 * Builds a Message from a stream, reading one byte into iconFlags and then channelId through
 * ServerConnection.readSwappedInt, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StreamRecord extends Message {
	public byte iconFlags;
	public int channelId;

 	public StreamRecord(DataInputStream dataInputStream, int code) throws IOException {
	    super(code);
	    this.iconFlags = dataInputStream.readByte();
	    this.channelId = ServerConnection.readSwappedInt(dataInputStream);
  	}
}
