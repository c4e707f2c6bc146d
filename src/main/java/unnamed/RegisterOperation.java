package unnamed;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Asks the FIDO2 service for the intent that registers a credential with the given options.
 */
public final class RegisterOperation implements PairConsumer {
    public final Fido2Client serviceContext;
    public final AuthRequestOptions options;

    public RegisterOperation(Fido2Client context, AuthRequestOptions options) {
        this.serviceContext = context;
        this.options = options;
    }

    @Override
    public final void accept(Object service, Object callback) throws RemoteException {
        ((Fido2AppServiceClient) service).getService().requestRegister(new StatusIntentCallback(serviceContext, (TaskCompletionSource) callback), options);
    }
}
