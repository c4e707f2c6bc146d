package unnamed;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.Arrays;
import org.apache.http.HttpHost;

/**
 * A ConnectException that was caused by an
 * IOException on a specific route.
 */
public
class RouteConnectException extends ConnectException {

    /**
     * Serial form version; change it only when the serialized fields change.
     */
    private static final long serialVersionUID = -3194482710275220224L;

    /**
     * Null when the failed route was not known; the message then says "remote host".
     */
    public final HttpHost route;

    /**
     * Creates a new route connect exception.
     *
     * @param cause     the original exception, or <code>null</code>
     * @param route     the route of the failed connection,
     *                  or <code>null</code>
     * @param remote    IP addresses of the remote hosts that
     *                  were actually tried, or <code>null</code>
     */
    public RouteConnectException(IOException cause,
            HttpHost route,
            InetAddress... remote) {
        // Example: no route, no addresses and a null cause give "Connect to remote host refused";
        // a cause message "timed out" gives "Connect to remote host failed: timed out".
        super
            ("Connect to " +
                ((route != null) ? route.toHostString() : "remote host") +
                    ((remote != null) && (remote.length > 0) ?
                     " " + Arrays.asList(remote) :
                     ""
                     ) +
                    ((cause != null) && (cause.getMessage() != null) ?
                     " failed: " + cause.getMessage() :
                     " refused"
                     )
                    );
        this.route = route;
        // Set after super because ConnectException takes only a message.
        initCause(cause);
    }

}
