package unnamed;

public interface EventListener {
    public void onEvent(Action action, BaseScreen2 itemObject);
}
