package unnamed;

import android.os.Bundle;

/**
 * What the store's update service calls back with the outcome of an update request.
 */
public abstract class UpdateServiceCallback {

    public abstract void onCompleteUpdate(Bundle bundle);

    public abstract void onRequestInfo(Bundle bundle);
}
