package unnamed;

public abstract class EventScreen extends BaseScreen {
    public final void onWidgetEvent(Action cmd, BaseScreen2 evtItem) {
        handleEvent2(cmd, evtItem);
    }

    public abstract void handleEvent2(Action cmd, BaseScreen2 evtItem);
}
