package unnamed;

public abstract class EventScreen extends BaseScreen {
    public final void onWidgetEvent(Action cmd, Widget evtItem) {
        handleEvent2(cmd, evtItem);
    }

    public abstract void handleEvent2(Action cmd, Widget evtItem);
}
