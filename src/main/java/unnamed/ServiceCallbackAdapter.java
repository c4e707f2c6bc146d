/*
 * Adapts a sign request to the two-argument PairConsumer form.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ServiceCallbackAdapter
 implements PairConsumer
{
    public final Fido2Client serviceContext;
    public final SignRequest resultCallback;

    public ServiceCallbackAdapter(Fido2Client context, SignRequest signRequestParams) {
		serviceContext = context;
        resultCallback = signRequestParams;
    }

    @Override
    public final void accept(Object service, Object callback) throws RemoteException {
        ((Fido2AppServiceClient) service).getService().requestSign(new StatusIntentCallback2(serviceContext, (TaskCompletionSource) callback), resultCallback);
    }
}
