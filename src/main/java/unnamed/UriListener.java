/*
 * Callback interface through which a single Uri is delivered to a listener.
 */
package unnamed;

import android.net.Uri;

public interface UriListener {
    void onUriReceived(Uri uri);
}
