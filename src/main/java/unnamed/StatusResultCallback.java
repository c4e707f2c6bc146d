package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Receives a call's status with the pending intent that carries it on.
 */
public abstract class StatusResultCallback {

    public abstract void onResult(Status status, PendingIntentParcel pendingIntentParcel);
}
