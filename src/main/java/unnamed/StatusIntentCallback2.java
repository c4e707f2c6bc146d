/*
 * Completes a task from a status callback. onResult passes the status and the pending intent to
 * TaskUtil, which either sets the task's result or fails it with an API exception.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;

public final class StatusIntentCallback2 extends StatusCallbackStub {
    public final TaskCompletionSource callback;

    public StatusIntentCallback2(Fido2Client fido2Client, TaskCompletionSource deferred) {
        this.callback = deferred;
    }

    @Override
    public final void onResult(Status status, PendingIntent pendingIntent) {
        TaskUtil.setResultOrApiException(status, pendingIntent, this.callback);
    }
}
