/*
 * Keeps an Intent until a permission result arrives, then starts it when the permission is granted
 * or only logs its action when it is denied.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the intent that waited for the permission once it is granted.
 */
public class IntentCallback implements PermissionResultListener {

    public static final String TAG = IntentCallback.class.getSimpleName();

    public final Intent intent;

    public IntentCallback(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onPermissionGranted(Context context, TransferPacket packet) {
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity. The flag is added to the stored intent itself, so it stays set afterwards.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onPermissionDenied(Context context, TransferPacket packet, boolean showBlockScreen) {
        FileLogger.logInfo(TAG, "Permission denied, not starting " + intent.getAction());
    }
}
