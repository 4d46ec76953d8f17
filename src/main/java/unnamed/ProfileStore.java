/*
 * Keeps a Vector of entries keyed by their sequence Integer, plus a current LoginReply whose
 * profile is persisted in GameCore.gotouryStore under storeName. Construction runs load, which
 * replaces a missing or unreadable record with a blank Profile("") and saves it. Lookups filter by
 * extras type and positive sequence, and the search and update methods synchronize on the store.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 *
 * Used to manage information about various profiles or players
 */
public final class ProfileStore {

    /**
     * Lookups cast every element to LoginReply, while replaceItem, putItem and removeItem only
     * need Message.
     */
    public Vector items = new Vector();
    public String storeName = "myprofile";
    /**
     * The active profile; it is not in items until addCurrent or putItem adds it.
     */
    public LoginReply current = null;
    private GameCore owner;

    public ProfileStore(final GameCore owner) {
        this.owner = owner;
        load();
    }

    public final void load() {
        // Does nothing when the session is logged in or a profile is already loaded, so calling it
        // again keeps the current profile.
        if (owner.session.isLoggedIn() || current != null) {
            return;
        }

        DataInputStream is = GameCore.gotouryStore.loadStream(storeName);

        if (is == null) {
            replaceItem(new LoginReply(null, new Profile("")));
            GameCore.gotouryStore.saveBytes(storeName, current.profile.toBytes());
        } else {
            // An unreadable record is deleted and replaced by a blank profile, which is saved at
            // once.
            try {
                replaceItem(new LoginReply(null, new Profile(is)));
            } catch (Exception ex) {
                GameCore.gotouryStore.removeByKey(storeName);
                replaceItem(new LoginReply(null, new Profile("")));
                GameCore.gotouryStore.saveBytes(storeName, current.profile.toBytes());
            }
        }
    }

    public final void save() {

        // Saving with no profile first creates and stores a blank one.
        if ((current == null) || (current.profile == null)) {
            replaceItem(new LoginReply(null, new Profile("")));
        }

        GameCore.gotouryStore.saveBytes(storeName, current.profile.toBytes());
    }

    /**
     * Always sets current. A stored entry with an equal sequence is replaced, but unlike putItem a
     * new entry is never appended.
     */
    public final synchronized void replaceItem(final LoginReply item) {
        final Integer sequenceNumber = item.sequence;
        current = item;

        for (int i = 0; i < items.size(); i++) {
            if (((Message) items.elementAt(i)).sequence.equals(sequenceNumber)) {
                items.setElementAt(item, i);
                break;
            }
        }
    }

    public final synchronized String[] getNamesByKind(int kind) {
        String[] names;

        final Vector v = new Vector();
        LoginReply item;

        for (int i = 0; i < items.size(); i++) {
            item = (LoginReply) items.elementAt(i);

            // kind 3 also accepts type 0, and entries with sequence 0 or below are excluded. For
            // example, kind 3 returns entries of types 3 and 0, while kind 1 returns only type 1.
            if ((item != null) && (item.extras.getType() == kind
                    || (kind == 3) && (item.extras.getType() == 0))
                    && item.sequence.intValue() > 0) {
                v.addElement(item.profile.name);
            }
        }

        names = new String[v.size()];

        v.copyInto(names);

        return names;
    }

    public final synchronized LoginReply[] getItemsByKind(final int kind) {
        final Vector v = new Vector();

        LoginReply item;

        for (int i = 0; i < items.size(); i++) {
            item = (LoginReply) items.elementAt(i);

            if ((item != null) && (item.extras.getType() == kind
                    || (kind == 3) && (item.extras.getType() == 0))
                    && item.sequence.intValue() > 0) {
                v.addElement(item);
            }
        }

        final LoginReply[] items = new LoginReply[v.size()];

        v.copyInto(items);

        return items;
    }

    /**
     * Counts entries whose sequence is above zero and returns the count as text.
     */
    public final synchronized String countPositive() {
        int c = 0;

        for (int i = 0; i < items.size(); i++) {
            if (((Message) items.elementAt(i)).sequence.intValue() > 0) {
                c += 1;
            }
        }

        return String.valueOf(c);
    }

    public final synchronized String getCurrentName() {
        String name = null;

        // With no current profile, falls back to the first object in the "login" record.
        name = current != null ? current.profile.name : (String) GameCore.gotouryStore.loadObjects("login")[0];

        return name;
    }

    /**
     * 
     * Sets the currently selected name.
     */
    public final synchronized void setCurrentName(String name) {
        // Requires current to be set, for example by load or save.
        current.profile.name = name;
    }

    /**
     * 
     * Finds the identifier of the item with the specified name.
     */
    public final synchronized Integer findIdByName(final String name) {
        Integer sequenceNumber = null;

        // A null name returns null; otherwise the first entry with that name wins.
        if (name != null) {
            LoginReply item = null;

            for (int i = 0; i < items.size(); i++) {
                item = (LoginReply) items.elementAt(i);

                if (item.profile.name.equals(name)) {
                    sequenceNumber = item.sequence;
                    break;
                }
            }
        }

        return sequenceNumber;
    }

    /**
     * 
     * Retrieves the login reply data given username
     * 
     * @param name username
     * @return item corresponding to the specified name or null if not found
     */
    public final synchronized LoginReply findItemByName(final String name) {
        LoginReply item = null;

        for (int i = 0; i < items.size(); i++) {
            item = (LoginReply) items.elementAt(i);

            if (item.profile.name.equals(name)) {
                break;
            }

            // Reset on each miss, so null is returned when no entry matches.
            item = null;
        }

        return item;
    }

    /**
     * 
     * Finds an item by its sequence identifier.
     *
     * @param id sequence identifier
     * @return item or null if not found
     */
    public final synchronized LoginReply findItemById(final Integer id) {
        LoginReply item = null;

        for (int i = 0; i < items.size(); i++) {
            item = (LoginReply) items.elementAt(i);

            // A null id never matches, so the result is null.
            if (item.sequence.equals(id)) {
                break;
            }

            item = null;
        }

        return item;
    }

    /**
     * Replaces the first entry with an equal sequence, or appends when none exists.
     */
    public final synchronized void putItem(final Message item) {
        final Integer sequenceNumber = item.sequence;

        boolean found = false;

        for (int i = 0; i < items.size(); i++) {
            if (((Message) items.elementAt(i)).sequence.equals(sequenceNumber)) {
                items.setElementAt(item, i);
                found = true;
                break;
            }
        }

        if (!found) {
            items.addElement(item);
        }
    }

    /**
     * 
     * Adds current profile data to the store.
     */
    public final synchronized void addCurrent() {
        // Appends even if an entry with the same sequence is present.
        items.addElement(current);
    }

    /**
     * 
     * Removes a given item with identifier from profile store.
     */
    public final synchronized void removeItem(final Message item) {
        Integer sequenceNumber = item.sequence;

        // Removes only the first entry with a matching sequence.
        for (int i = 0; i < items.size(); i++) {
            if (((Message) items.elementAt(i)).sequence.equals(sequenceNumber)) {
                items.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Leaves current untouched.
     */
    public final synchronized void clear() {
        items.removeAllElements();
    }
}
