package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusCallbackAdapter extends StatusResultCallback {
    public final Deferred2 listener;

    public StatusCallbackAdapter(ServiceClient serviceClient, Deferred2 deferred2) {
        this.listener = deferred2;
    }

    @Override
    public final void onResult(Status status, PendingIntentParcel pendingIntentParcel) {
        TaskResultUtil.setResult(status, pendingIntentParcel, this.listener);
    }
}
