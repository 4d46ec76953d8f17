/*
 * Holds one room slot's pixel position; both constructors ignore their arguments.
 */
package unnamed;

public final class RoomSlot {
	public short posX;
	public short posY;
    private RoomSlot(final RoomScene scene) {
	    super();
    }

    public RoomSlot(final RoomScene scene, final RoomSlotTag tag) {
	    this(scene);
    }
}
