/*
 * Keeps three boolean options, persisted as an Object array under one storage key. The constructor
 * loads them, falling back to all true, and only save writes changes back.
 */
package unnamed;

public final class ChatOptions {
    private Object[] values;
    private String optionsKey = "Optoins";

    public ChatOptions() {
        Object[] loaded;
        // A stored array of any length other than 3, or no stored array at all, is replaced by
        // defaults of true in every slot.
        if ((loaded = GameCore.gotouryStore.loadObjects(optionsKey)) != null && loaded.length == 3) {
            values = loaded;
        } else {
            values = new Object[3];

            values[0] = new Boolean(true);
            values[1] = new Boolean(true);
            values[2] = new Boolean(true);
        }
    }

    /**
     * Valid indexes are 0 to 2, and the slot must already hold a Boolean; loaded data might not,
     * and either failure raises IllegalArgumentException.
     */
    public final void setOption(int index, boolean value) throws IllegalArgumentException {
        if (index < 0 || index >= 3) {
            throw new IllegalArgumentException();
        }
        if (!(values[index] instanceof Boolean))
            throw new IllegalArgumentException();

        values[index] = new Boolean(value);
    }

    /**
     * Applies the same index and type checks as setOption.
     */
    public final boolean getOption(int index) throws IllegalArgumentException {
        if (index < 0 || index >= 3) {
            throw new IllegalArgumentException();
        }
        if (!(values[index] instanceof Boolean)) {
            throw new IllegalArgumentException();
        }
        return ((Boolean) values[index]).booleanValue();
    }

    public final void save() {
        GameCore.gotouryStore.saveObjects(optionsKey, values);
    }

}
