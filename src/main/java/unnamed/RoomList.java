/*
 * Turns server descriptor strings into ServerEntry objects and serves names, keys, flags, images
 * and totals for the valid ones. Invalid entries are not listed. The last invalid one with offline
 * entries supplies getOptions, and the last with online entries supplies getChoices. Selection is
 * a static index shared by every RoomList, set by selectItem and read by the getSelected methods.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RoomList {
    /**
     * Static, so a new list keeps the previous index, which may then point at a different entry or
     * past the end.
     */
    private static int selectedIndex = 0;
    private Vector items = null;
    private ServerEntry optionsItem = null;
    private ServerEntry choicesItem = null;

    private GameCore engine;

    public RoomList(GameCore engine, String[] data) throws Exception {
        this.engine = engine;

        items = new Vector(data.length);
        for (int i = 0; i < data.length; i++) {
            ServerEntry item = new ServerEntry(engine, data[i]);
            if (item.valid) {
                items.addElement(item);
            } else if (item.hasOfflineEntries()) {
                optionsItem = item;
            } else if (item.hasOnlineEntries()) {
                choicesItem = item;
            }
        }
    }

    public final String[] getNames() {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((ServerEntry) items.elementAt(i)).toDisplayString();
        }
        return names;
    }

    public final String nameAt(int index) {
        String name = null;
        // An index at or past the end gives null instead of throwing.
        if (index < items.size()) {
            name = ((ServerEntry) items.elementAt(index)).description;
        }
        return name;
    }

    public final String[] getOptions() {
        if (optionsItem != null)
            return optionsItem.offlineEntries;
        return null;
    }

    public final String[] getChoices() {
        if (choicesItem != null)
            return choicesItem.onlineEntries;
        return null;
    }

    public final Image[] getImages() {
        Image[] images = new Image[items.size()];

        for (int i = 0; i < images.length; i++) {
            // Entries with flags 0 get the coin image; the other slots stay null, so the array
            // keeps one slot per listed entry.
            if (((ServerEntry) items.elementAt(i)).flags == 0) {
                images[i] = GameCore.coinImage;
            }
        }
        return images;
    }

    public final String keyAt(int index) {
        String key = null;
        if (index < items.size()) {
            key = ((ServerEntry) items.elementAt(index)).serverKey;
        }
        return key;
    }

    public final int intAt(int index) {
        int optionsInt = 0;
        if (index < items.size()) {
            optionsInt = ((ServerEntry) items.elementAt(index)).flags;
        }
        return optionsInt;
    }

    public final int getValue(String key) {
        int value = 0;
        for (int i = 0; i < items.size(); i++) {
            if (((ServerEntry) items.elementAt(i)).serverKey.equals(key)) {
                // The first matching entry wins; an unknown key returns 0, the same as an entry
                // whose flags are 0.
                value = ((ServerEntry) items.elementAt(i)).flags;
                break;
            }
        }
        return value;
    }

    public final void updateValue(String key) {
        for (int i = 0; i < items.size(); i++) {
            if (((ServerEntry) items.elementAt(i)).serverKey.equals(key)) {
                // Flags are copied from the chatConfig asset with the same key, for the first
                // matching entry only.
                ImageAsset asset = engine.chatConfig.getAsset(key);
                ((ServerEntry) items.elementAt(i)).flags = asset.flags;
                return;
            }
        }
    }

    public final void selectItem(String key) {
        if (key != null) {
            for (int i = 0; i < items.size(); i++) {
                if (((ServerEntry) items.elementAt(i)).serverKey.equals(key)) {
                    selectedIndex = i;
                    return;
                }
            }
        } else {
            // A null key sets the index to -1, after which the getSelected methods throw
            // ArrayIndexOutOfBoundsException; an unknown key leaves the old index in place.
            selectedIndex = -1;
        }
    }

    public final boolean containsKey(String key) {
        boolean found = false;
        for (int i = 0; i < items.size(); i++) {
            if (((ServerEntry) items.elementAt(i)).serverKey.equals(key)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public final String getSelectedName()
            throws ArrayIndexOutOfBoundsException {
        return ((ServerEntry) items.elementAt(selectedIndex)).name;
    }

    public final String getSelectedKey()
            throws ArrayIndexOutOfBoundsException {
        return ((ServerEntry) items.elementAt(selectedIndex)).serverKey;
    }

    public final String getSelectedExtra()
            throws ArrayIndexOutOfBoundsException {
        return ((ServerEntry) items.elementAt(selectedIndex)).address;
    }

    public final String getSelectedValue()
            throws ArrayIndexOutOfBoundsException {
        // maxPlayers is returned as decimal text.
        return String.valueOf(((ServerEntry) items.elementAt(selectedIndex)).maxPlayers);
    }

    public final String getTotals() {
        int online = 0;
        int maxOnline = 0;
        Enumeration iterator = items.elements();
        while (iterator.hasMoreElements()) {
            ServerEntry entry = (ServerEntry) iterator.nextElement();
            online += entry.playersOnline;
            maxOnline += entry.maxPlayers;
        }
        // Sums over all listed entries: for example, 3 of 10 and 5 of 20 online give "(8/30)", and
        // an empty list gives "(0/0)".
        return "(" + String.valueOf(online) + "/" + String.valueOf(maxOnline) + ")";
    }
}
