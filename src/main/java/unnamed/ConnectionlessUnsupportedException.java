/*
 * Implements every GoogleApiClient override shown here by throwing UnsupportedOperationException
 * with one message fixed at construction. Code that tries to connect, query connection state,
 * manage listeners or dump through this client therefore fails at the call instead of getting a
 * result. No method here returns normally, and the object keeps no state besides that message.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * A connectionless client: each client method it does not support throws UnsupportedOperationException.
 */
public class ConnectionlessUnsupportedException extends GoogleApiClient
{
    /**
     * Message passed to every UnsupportedOperationException thrown here; if it is null, the
     * exceptions simply carry no message.
     */
    public final String connectionlessUnsupportedMessage;
    
    /**
     * Stores the message as is with no checks, so construction always succeeds and the failure
     * only shows up at the first client call.
     */
    public ConnectionlessUnsupportedException(final String connectionlessUnsupportedMessage) {
        this.connectionlessUnsupportedMessage = connectionlessUnsupportedMessage;
    }

    /**
     * Both blockingConnect overloads throw before any connection attempt, so neither ever returns
     * a ConnectionResult; the timeout overload ignores its arguments.
     */
    @Override
    public ConnectionResult blockingConnect() {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public ConnectionResult getConnectionResult(Api<?> api) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    /**
     * Throws instead of returning a PendingResult, so callers never get a result object to wait
     * on.
     */
    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    /**
     * connect, disconnect and reconnect all throw, so the client can never move between connection
     * states.
     */
    @Override
    public void connect() {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public void disconnect() {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public void reconnect() {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    /**
     * Registering and removing listeners throws as well; no callback is ever stored, so none can
     * be invoked later.
     */
    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public void stopAutoManage(FragmentActivity activity) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    /**
     * The state queries throw rather than answer false, so callers cannot probe this client to
     * decide whether it is connected.
     */
    @Override
    public boolean hasConnectedApi(Api<?> api) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public boolean isConnected() {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public boolean isConnecting() {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        throw new UnsupportedOperationException(connectionlessUnsupportedMessage);
    }
}
