package unnamed;

/**
 * Delivers a fixed Status2(4) to the client's result listener when run.
 */
public final class DeliverStatusTask implements Runnable {
    public final StatusClient client;

    public DeliverStatusTask(StatusClient statusClient) {
        this.client = statusClient;
    }

    @Override
    public final void run() {
        StatusClient.getResultListener(this.client).onResult(new Status2(4));
    }
}
