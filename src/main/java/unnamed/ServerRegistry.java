package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listeners of the connections accepted on each local port.
 */
public final class ServerRegistry
{
    private static final ServerRegistry INSTANCE = new ServerRegistry();

    public final Map<Integer, ConnectionListener> listeners = new ConcurrentHashMap<Integer, ConnectionListener>();

    private ServerRegistry()
    {
    }

    public static ServerRegistry getInstance()
    {
        return INSTANCE;
    }

    public void register( int port, ConnectionListener listener )
    {
        listeners.put( port, listener );
    }

    public ConnectionListener getListener( int port )
    {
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
