/*
 * A Message carrying one string, read from a DataInputStream by ServerConnection.readString, and
 * reporting message type 19.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringRecord extends Message {
   public String text;

   public StringRecord(DataInputStream stream) throws IOException {
      this.text = ServerConnection.readString(stream);
   }

   public final int getMessageType() {
      return 19;
   }

   public final String toDisplayString() {
      // Produces the text, a space, then a tab and the characters "006".
      return (new StringBuffer()).append(this.text).append(" ").append("\t006").toString();
   }
}
