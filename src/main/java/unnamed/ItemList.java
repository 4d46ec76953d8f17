/*
 * Parses a message of type 24: a byte-swapped int id, one string that is read and discarded, a
 * signed count byte, then that many GameAction records. The records are kept in order for lookup
 * by index or name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ItemList extends Message {
	private Vector items = new Vector();
	public int id;

	public final int getMessageType() {
		return 24;
	}

	public ItemList(DataInputStream stream) throws IOException {
		id = ServerConnection.readSwappedInt(stream);
		ServerConnection.readString(stream);
		// readByte is signed, so a count of 128 or more reads as negative and no records are
		// parsed.
		int i = stream.readByte();
		for (int j = 0; j < i; j++)  items.addElement(new GameAction(stream));
	}

	public final GameAction getItem(int index) throws ArrayIndexOutOfBoundsException {
		if ((index >= 0) && (index < items.size())) {
			return (GameAction) items.elementAt(index);
		}
		throw new ArrayIndexOutOfBoundsException();
	}

	/**
	 * Returns the first entry whose name equals the argument, skipping null entries; a null name
	 * or no match gives null.
	 */
	public final GameAction findItem(String name) {
		GameAction entry = null;
		if (name != null) {
			for (Enumeration enumeration = items.elements(); 
				(enumeration.hasMoreElements()) && ((
				(entry = (GameAction) enumeration.nextElement()) == 
				null) || 
				(!entry.name
				.equals(name))); entry = null);
		}
		return entry;
	}

	public final int size() {
		return items.size();
	}
}
