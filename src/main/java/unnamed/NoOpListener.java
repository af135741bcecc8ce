/*
 * Gives four Listener callbacks empty bodies, so subclasses override only the ones they need.
 */
package unnamed;

public abstract class NoOpListener implements Listener {

  @Override
  public void onStart() {}

  @Override
  public void onSubscribe(ListenerTarget target) {}

  @Override
  public void onFinish() {}

  @Override
  public void onError(ListenerTarget target) {}
}
