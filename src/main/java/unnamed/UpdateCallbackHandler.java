/*
 * Callback for an update service call. onCompleteUpdate and onRequestInfo both release the
 * manager's connection for the held TaskCompletionSource and log the callback's name, ignoring the
 * bundle.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

import android.os.Bundle;

public class UpdateCallbackHandler extends UpdateServiceCallback {
    public final Manager manager;
    public final UpdateClientLogger logger;
    public final TaskCompletionSource result;

    public UpdateCallbackHandler(Manager manager, UpdateClientLogger logger, TaskCompletionSource result) {
        this.manager = manager;
        this.logger = logger;
        this.result = result;
    }

    @Override
    public void onCompleteUpdate(Bundle bundle) {
        this.manager.connection.release(this.result);
        this.logger.info("onCompleteUpdate");
    }

    @Override
    public void onRequestInfo(Bundle bundle) {
        this.manager.connection.release(this.result);
        this.logger.info("onRequestInfo");
    }
}
