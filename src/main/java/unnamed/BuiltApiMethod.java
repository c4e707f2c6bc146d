package unnamed;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The method a builder makes: invoking it runs the builder's executor on the client.
 */
final class BuiltApiMethod<A extends Api.ClientBase, ResultT> extends ApiMethod<A, ResultT> {
    public final ApiMethod.Builder<A, ResultT> builder;

    BuiltApiMethod(ApiMethod.Builder<A, ResultT> builder, ApiFeature[] features, boolean hasFeatures, int methodId) {
        super(features, hasFeatures, methodId);
        this.builder = builder;
    }

    @Override
    public void invoke(A client, TaskCompletionSource<ResultT> callback) {
        try {
            ApiMethod.Builder.getExecutor(builder).accept(client, callback);
        } catch (RemoteException e) {
            // A call the service could not take fails the method's task.
            callback.setException(e);
        }
    }
}
