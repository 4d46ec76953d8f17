/*
 * Game chat line read as two strings, author then text; describe() joins author, a marker chosen
 * by message type, and text, separated by spaces.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MafiaChatMessage extends Message {
    public String author;
    private String text;

    public MafiaChatMessage(DataInputStream dis, final int type) throws IOException
    {
        super(type);
        this.author = ServerConnection.readString(dis);
        this.text = ServerConnection.readString(dis);
    }

    public final String describe()
    {
        String msg = null;

        if (messageType != 17) {
            msg = "\t005";
        } // if        
        else {
            // Type 17 picks between two markers with GameCore.randomInt(0, 1): 0 gives the first,
            // any other value the second; all other types use a third fixed marker.
            final int c = GameCore.randomInt(0, 1);

            if (c == 0) {
                msg = "\t003";
            } // if
            else {
                msg = "\t004";
            } // else   
        } // else  

        return new StringBuffer().append(this.author).append(" ").append(msg).append(" ").append(this.text).toString();
    }
}
