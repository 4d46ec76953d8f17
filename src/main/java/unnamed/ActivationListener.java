/*
 * Declares the two callbacks, onStart and onFinish, that an activatable object receives.
 */
package unnamed;

public interface ActivationListener {
  public abstract void onStart();

  public abstract void onFinish();
}
