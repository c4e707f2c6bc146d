package unnamed;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * A client that reports the status of its calls to the listener it was given.
 */
public class StatusClient {
    public final ResultCallback<Status> resultListener;

    public StatusClient(ResultCallback<Status> resultListener) {
        this.resultListener = resultListener;
    }

    public static ResultCallback<Status> getResultListener(StatusClient client) {
        return client.resultListener;
    }
}
