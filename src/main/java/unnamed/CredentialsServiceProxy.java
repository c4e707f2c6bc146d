package unnamed;

import android.os.IBinder;

/**
 * Calls the credentials service over its binder.
 */
public final class CredentialsServiceProxy extends RemoteServiceProxy {

    public CredentialsServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
    }
}
