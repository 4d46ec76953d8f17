/*
 * Callback that receives a fired Action along with the Component it came from.
 */
package unnamed;

public interface ActionListener {
    public void onItemEvent(Action action, Component source);
}
