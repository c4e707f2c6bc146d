package unnamed;

import android.app.PendingIntent;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;

/**
 * A callback with a PendingIntent.
 * Encapsulates a status and PendingIntent.
 */
public interface StatusPendingIntentCallback extends IInterface {
    /**
     * Delivers the result of the operation
     */
    void onResult(Status status, PendingIntent pendingIntent);
}
