/*
 * Maps local port numbers to the ChannelListener that ServerEndpoint gives each accepted
 * connection, in one process-wide instance.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listeners of the connections accepted on each local port.
 */
public final class ServerRegistry
{
    private static final ServerRegistry INSTANCE = new ServerRegistry();

    public final Map<Integer, ChannelListener> listeners = new ConcurrentHashMap<Integer, ChannelListener>();

    private ServerRegistry()
    {
    }

    public static ServerRegistry getInstance()
    {
        return INSTANCE;
    }

    public void register( int port, ChannelListener listener )
    {
        // A second register for the same port replaces the earlier listener.
        listeners.put( port, listener );
    }

    public ChannelListener getListener( int port )
    {
        // Returns null for a port with no listener, and ServerEndpoint then closes the connection.
        return listeners.get( port );
    }

    /**
     * Forgets every listener.
     */
    public void shutdown()
    {
        listeners.clear();
    }
}
