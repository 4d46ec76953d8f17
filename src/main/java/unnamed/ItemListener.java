/*
 * Callback invoked with the Component an item event concerns.
 */
package unnamed;

public interface ItemListener {
    public void onItem(Component eventItem);
}
