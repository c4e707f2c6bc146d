/*
 * Broadcasts an update-caller-info-cache intent through the local broadcast channel of the given
 * context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class CallerInfoCacheNotifier {
    public static void sendUpdate(Context context) {
        LocalBroadcast.getInstance(context).sendBroadcast(new Intent("com.zalrenex.maas360.android.pim.UPDATE_CALLER_INFO_CACHE"));
    }
}
