package unnamed;

/**
 * A soft-key or item command: its label and the key kind that fires it
 * (4 left, 8 centre, 2 or 7 right, 1 item select).
 */
public final class Action {
    public String name;
    public int kind;

    public Action(final String name, final int kind, final int priority) {
        this.name = name;
        this.kind = kind;
    }
}
