package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ClientFactory extends ApiDescriptor.ClientBuilder {
    @Override
    public final ApiDescriptor.Client buildClient(Context context, Looper looper, ClientConfig config, Object options, ConnectionListener connectionListener, ConnectionFailureListener failureListener) {
        // options must be a ClientOptions or the cast throws; here config moves after options.
        return new Message2(context, looper, ((ClientOptions)options), config, connectionListener, failureListener);
    }
}
