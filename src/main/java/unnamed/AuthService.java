/*
 * Wraps a binder in the remote-service proxy base and passes it a fixed interface descriptor
 * string.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class AuthService extends RemoteServiceProxy implements IInterface {

  public AuthService(IBinder binder) {
    super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
  }

}
