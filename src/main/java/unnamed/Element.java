package unnamed;

import java.io.IOException;
import java.util.Vector;

public class Element {
    public int depth = 24;
    public PacketListener listener = null;
    public int index = 0;
    public boolean done = false;
    private Vector items = new Vector(3);
    public Object target = null;
    public int timeout = 90;

    public Element(int d) {
        depth = d;
    }

    public Element(int d, PacketListener pl) {
        depth = d;
        listener = pl;
    }

    public void process(ServerSession s) throws IOException, SecurityException, LoginFailedException, ClassCastException {
    }

    public final void markDirty() {
        done = true;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside zero to size minus one.
     */
    public final Object getItem(int index) {
        return items.elementAt(index);
    }

    public final void addItem(Object item_obj) {
        items.addElement(item_obj);
    }

    /**
     * Unlike assignTarget, this also notifies the listener, if one is set, after both fields are
     * updated.
     */
    public final void attach(Object target, int index) {
        this.target = target;
        this.index = index;
        if (listener != null) listener.onPacket(this);
    }

    public final void assignTarget(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    /**
     * Restores the initial value of 90.
     */
    public final void resetCounter() {
        timeout = 90;
    }
}
