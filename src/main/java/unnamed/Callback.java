package unnamed;

public interface Callback {
  public abstract void onStart();

  public abstract void onFinish();
}
