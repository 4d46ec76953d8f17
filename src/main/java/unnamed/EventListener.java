package unnamed;

public interface EventListener {
    public void handleEvent(Action action, BaseScreen2 itemObject);
}
