package unnamed;

import android.os.Parcel;

import com.google.android.gms.auth.api.identity.CredentialSavingClient;
import com.google.android.gms.auth.api.identity.SavePasswordResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The binder the credential saving service answers a save-password request on: the task completes
 * with the result, or fails with the status.
 */
public final class Adapter extends Binder2 {
    public final TaskCompletionSource<SavePasswordResult> callback;

    /**
     * The client is not kept; only the task source is.
     */
    public Adapter(CredentialSavingClient client, TaskCompletionSource<SavePasswordResult> callback) {
        super("com.google.android.gms.auth.api.identity.internal.ISavePasswordCallback");
        this.callback = callback;
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        Status status = (Status) ParcelHelper.readTypedObject(data, Status.CREATOR);
        SavePasswordResult result = (SavePasswordResult) ParcelHelper.readTypedObject(data, SavePasswordResult.CREATOR);
        ParcelHelper.enforceNoDataAvail(data);
        TaskUtil.setResultOrApiException(status, result, callback);
        return true;
    }
}
