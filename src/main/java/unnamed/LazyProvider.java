/*
 * Gives every caller the same WebRequestHandler, creating it on first use with double-checked
 * locking. The request argument is ignored.
 */
package unnamed;

import com.microsoft.identity.common.adal.internal.net.HttpWebRequest;
import com.microsoft.identity.common.adal.internal.net.IWebRequestHandler;
import com.microsoft.identity.common.adal.internal.net.WebRequestHandler;

public class LazyProvider implements RequestHandlerProvider {
    public volatile IWebRequestHandler instance;
    @Override
    public IWebRequestHandler getInstance(HttpWebRequest request) {
        // Lazily creates the shared instance.
        if (instance == null) {
            synchronized (LazyProvider.this) {
                // The second check under the lock means two threads that both saw null still
                // create only one handler. volatile makes the finished object visible to readers
                // that skip the lock.
                if (instance == null) {
                    instance = new WebRequestHandler();
                }
            }
        }
        return instance;
    }
}
