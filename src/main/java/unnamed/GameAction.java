/*
 * Reads one action from a stream in a fixed order: name, text and tag as strings via
 * ServerConnection.readString, then the enabled flag as a boolean.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GameAction {
	public String name;
	public String text;
	public boolean enabled;
	public String tag;
	
	public GameAction(DataInputStream ds) throws IOException {
		this.name = ServerConnection.readString(ds);
		this.text = ServerConnection.readString(ds);
		this.tag = ServerConnection.readString(ds);
		this.enabled = ds.readBoolean();
	}
}
