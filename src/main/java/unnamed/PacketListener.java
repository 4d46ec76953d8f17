/*
 * Callback invoked with an Element, once per delivery.
 */
package unnamed;

public interface PacketListener {
    public void onPacket(Element element);
}
