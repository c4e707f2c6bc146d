package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;

public final class StatusIntentCallback extends StatusCallbackStub {

    public final TaskCompletionSource pendingResultResponse;

    /**
     * The fido2 argument is not kept; only the deferred is stored.
     */
    public StatusIntentCallback(final Fido2Client fido2, final TaskCompletionSource deferred) {
        this.pendingResultResponse = deferred;
    }

    @Override
    public final void onStatusResult(Status status, PendingIntent pendingIntent) {
        // Completes the stored deferred with both values as received.
        TaskResults.complete(status, pendingIntent, pendingResultResponse);
    }
}
