/*
 * Tracks open PlainConnection objects in one process-wide concurrent set so that closeAll can
 * close every connection still open.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the open connections of the {@link NioService}, so they can all be closed at shutdown.
 */
public final class SessionManager
{
    private static final SessionManager INSTANCE = new SessionManager();

    public final Set<PlainConnection> connections = ConcurrentHashMap.newKeySet();

    private SessionManager()
    {
    }

    public static SessionManager getInstance()
    {
        return INSTANCE;
    }

    public void add( PlainConnection connection )
    {
        connections.add( connection );
    }

    public void remove( PlainConnection connection )
    {
        connections.remove( connection );
    }

    public void closeAll()
    {
        // The loop walks a copy, so the set may change while connections close. A connection added
        // after the copy is taken is not closed.
        List<PlainConnection> open = new ArrayList<PlainConnection>( connections );

        for ( PlainConnection connection : open )
        {
            connection.close();
        }
    }
}
