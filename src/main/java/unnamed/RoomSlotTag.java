/*
 * Declares no members; RoomSlot's public constructor takes one and ignores it.
 */
package unnamed;

public final class RoomSlotTag {
}
