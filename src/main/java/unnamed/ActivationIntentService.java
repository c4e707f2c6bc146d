/*
 * Gives intent services a common gate: an intent reaches the subclass's processIntent only if the
 * calling UID passes the caller check and the application reports it is ready for background work.
 * Otherwise the intent is dropped, after requesting an activation check when the app was not
 * ready. While the service lives, a receiver registered in onCreate and removed in onDestroy
 * listens for two activation broadcasts, and it stops the service when the failure broadcast
 * arrives.
 */
package unnamed;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Base class for Intent Services that require SDK Activation.
 */
public abstract class ActivationIntentService extends IntentService {

    /**
     * This filter is static, so every subclass shares it, and onCreate adds the two actions to it
     * each time a service is created.
     */
    public static final IntentFilter intentFilter = new IntentFilter();

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SDK_ACTIVATION_ACTION".equalsIgnoreCase(intent.getAction())) {
                FileLogger.logInfo(LogTag.of(ActivationIntentService.this), "Received sdk activation succeeded callback");
            } else if ("INVALIDATION_ACTION".equalsIgnoreCase(intent.getAction())) {
                FileLogger.logInfo(LogTag.of(ActivationIntentService.this), "Received sdk activation failed callback");
                //stop this service
                stopSelf();
            }
        }
    };

    public ActivationIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        intentFilter.addAction("SDK_ACTIVATION_ACTION");
        intentFilter.addAction("INVALIDATION_ACTION");
        LocalBroadcast.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        FileLogger.logDebug(LogTag.of(this), "onDestroy");
        LocalBroadcast.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        AppContext application = (AppContext) getApplicationContext();
        if (!CallerVerifier.isCallingUidTrusted(this)) {
            FileLogger.logWarning(LogTag.of(this), "Caller is not valid, but onHandleIntent is requested, will return immediately");
            return;
        }
        if (application.isReadyForBackground()) {
            processIntent(intent);
        } else {
            // Nothing here retries the intent, so a caller has to send it again once activation
            // succeeds.
            SdkActivator.checkActivation();
            FileLogger.logWarning(LogTag.of(this), "App is not ready for background, but onHandleIntent is requested, will return immediately");
        }
    }

    /**
     * The app is ready to handle a intent, process the intent.
     */
    public abstract void processIntent(Intent intent);
}
