/*
 * Base for a remote API call tied to a callback id. Subclasses run the call on a connection,
 * report a Status, notify a listener registry and handle failures.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public abstract class RemoteCallHandler {
    public final int callbackId;

    public RemoteCallHandler(int callbackId) {
        this.callbackId = callbackId;
    }

    public abstract void execute(ApiClientConnection<?> connection) throws DeadObjectException;

    public abstract void notifyListener(ListenerRegistry registry, boolean z);

    public abstract void onStatus(Status status);

    /**
     * Wraps the exception in a REMOTE_EXCEPTION status with the message "SimpleName: message". For
     * example, an exception with no message gives "DeadObjectException: null".
     */
    public static Status statusFromRemoteException(RemoteException remoteException) {
        return new Status(CommonStatusCodes.REMOTE_EXCEPTION, remoteException.getClass().getSimpleName() + ": " + remoteException.getLocalizedMessage());
    }

    public abstract void onFailure(Exception exception);
}
