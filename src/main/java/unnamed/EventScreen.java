/*
 * Base screen that forwards every widget event unchanged to the subclass through
 * handleScreenEvent.
 */
package unnamed;

public abstract class EventScreen extends BaseScreen {
    public final void onWidgetEvent(Action cmd, Widget evtItem) {
        handleScreenEvent(cmd, evtItem);
    }

    public abstract void handleScreenEvent(Action cmd, Widget evtItem);
}
