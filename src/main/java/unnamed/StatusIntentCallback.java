/*
 * Completes a task when the status callback fires: onResult passes the status, the pending intent
 * and the stored TaskCompletionSource to TaskUtil.setResultOrApiException, which settles that
 * source.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;

public final class StatusIntentCallback extends StatusCallbackStub {

    public final TaskCompletionSource pendingResultResponse;

    public StatusIntentCallback(final Fido2Client fido2, final TaskCompletionSource deferred) {
        this.pendingResultResponse = deferred;
    }

    @Override
    public final void onResult(Status status, PendingIntent pendingIntent) {
        TaskUtil.setResultOrApiException(status, pendingIntent, pendingResultResponse);
    }
}
