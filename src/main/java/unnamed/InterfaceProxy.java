/*
 * Exposes the held binder as this interface's binder; it returns null until binder is set.
 */
package unnamed;

import android.os.IBinder;

public final class InterfaceProxy implements RemoteInterface {

  public IBinder binder;

  @Override
  public final IBinder asBinder() {
    return binder;
  }
}
