/*
 * Keeps a per-thread host name taken from the last URL passed to setRemoteHost; getHost returns
 * null on a thread that never set one, or after clearHost.
 */
package unnamed;

import java.net.URL;

public final class RemoteHostTracker
{
    public static final String TAG;
    public static final ThreadLocal<String> currentHost;
    
    public static String getHost() {
        return RemoteHostTracker.currentHost.get();
    }
    
    public static void clearHost() {
        RemoteHostTracker.currentHost.remove();
    }
    
    public static void setRemoteHost(final URL url) {
        // A null URL leaves the thread's earlier host in place.
        if (url != null) {
            FileLogger.logDebug(RemoteHostTracker.TAG, "CP : Remote Host is ", url.getHost());
            RemoteHostTracker.currentHost.set(url.getHost());
        }
    }
    
    static {
        TAG = RemoteHostTracker.class.getSimpleName();
        currentHost = new ThreadLocal<String>();
    }
}
