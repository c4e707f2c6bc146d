/*
 * Bridges a status-result callback to a Task. onResult hands the status and the parcel to
 * TaskUtil, which completes the TaskCompletionSource with the result when the status is successful
 * and with an ApiException otherwise.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;

public final class StatusCallbackAdapter extends StatusResultCallback {
    public final TaskCompletionSource listener;

    /**
     * The serviceClient argument is not kept.
     */
    public StatusCallbackAdapter(ServiceClient serviceClient, TaskCompletionSource listener) {
        this.listener = listener;
    }

    @Override
    public final void onResult(Status status, PendingIntentParcel pendingIntentParcel) {
        TaskUtil.setResultOrApiException(status, pendingIntentParcel, this.listener);
    }
}
