package unnamed;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;

public final class StatusIntentCallback2 extends StatusCallbackStub {
    public final Deferred2 callback;

    public StatusIntentCallback2(Fido2Client fido2Client, Deferred2 deferred) {
        this.callback = deferred;
    }

    @Override
    public final void onResult(Status status, PendingIntent pendingIntent) {
        StatusResults.complete(status, pendingIntent, this.callback);
    }
}
