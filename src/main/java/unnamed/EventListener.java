/*
 * Callback receiving an Action together with the Widget it was raised on.
 */
package unnamed;

public interface EventListener {
    public void handleEvent(Action action, Widget itemObject);
}
