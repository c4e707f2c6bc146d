package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's broadcast receivers: a broadcast is handled only once the app is ready for
 * background work; before that it starts the activation check and is dropped.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppContext app = (AppContext) context.getApplicationContext();
        if (!app.isReadyForBackground()) {
            SdkActivator.checkActivation();
            FileLogger.logWarning(LogTag.of(this), "App is not ready for background, dropping broadcast " + intent.getAction());
            return;
        }
        handleReceive(context, intent);
    }

    /**
     * Handles a broadcast once the app is ready.
     */
    public abstract void handleReceive(Context context, Intent intent);
}
