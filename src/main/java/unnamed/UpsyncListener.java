package unnamed;

import android.content.Context;

/**
 * Sends the changes made on the device to the server.
 */
public interface UpsyncListener {

    void upsyncChanges(Context context);
}
