/*
 * Callback for receiving an intent or a URI, plus a completion signal.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

public interface IntentListener {
    void onIntentReceived(Intent intent);

    void onUriReceived(Uri uri);

    void onComplete();
}
