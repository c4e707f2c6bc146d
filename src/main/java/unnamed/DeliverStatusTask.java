package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Delivers a fixed Status(4) to the client's result listener when run.
 */
public final class DeliverStatusTask implements Runnable {
    public final StatusClient client;

    public DeliverStatusTask(StatusClient statusClient) {
        this.client = statusClient;
    }

    @Override
    public final void run() {
        StatusClient.getResultListener(this.client).onResult(new Status(4));
    }
}
