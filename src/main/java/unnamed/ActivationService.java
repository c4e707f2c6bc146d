/*
 * Base for a handler thread that runs each request only after checking the caller and the app's
 * readiness, and that listens on a local broadcast for SDK activation results. The constructor
 * registers the receiver; an invalidation broadcast, or stopIfDone when quitWhenDone is set,
 * unregisters it and ends the thread. handleAction does the actual work.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

public abstract class ActivationService extends BaseHandlerThread {
    /**
     * Static, so every instance shares one filter, and each constructor adds the same two actions
     * to it again.
     */
    public static final IntentFilter receiverFilter = new IntentFilter();

    public BroadcastReceiver activationReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if ("SDK_ACTIVATION_ACTION".equalsIgnoreCase(intent.getAction())) {
                FileLogger.logInfo(LogTag.of(ActivationService.this), "Received sdk activation succeeded callback");
            } else if ("INVALIDATION_ACTION".equalsIgnoreCase(intent.getAction())) {
                FileLogger.logInfo(LogTag.of(ActivationService.this), "Received sdk activation failed callback");
                // Unregistering before quitting means no later activation broadcasts reach this
                // instance.
                LocalBroadcast.getInstance(AppContext.get()).unregisterReceiver(activationReceiver);
                ActivationService.this.quit();
            }
        }
    };

    public ActivationService(String name) {
        super(name);

        receiverFilter.addAction("SDK_ACTIVATION_ACTION");
        receiverFilter.addAction("INVALIDATION_ACTION");
        LocalBroadcast.getInstance(AppContext.get()).registerReceiver(activationReceiver, receiverFilter);
    }

    @Override
    public void handleRequest(Message msg, String kind) {
        AppContext ctx = AppContext.get();
        // Untrusted callers get no work done, but stopIfDone still runs so the thread can wind
        // down.
        if (!CallerVerifier.isCallingUidTrusted(ctx)) {
            FileLogger.logWarning(LogTag.of(this), "Caller is not valid, but onHandleIntent is requested, will return immediately");
            stopIfDone();
            return;
        }
        if (!ctx.isReady()) {
            // When the app is not ready, activation is started and this request is dropped;
            // nothing here retries it.
            SdkActivator.checkActivation();
            FileLogger.logWarning(LogTag.of(this), "App is not ready for background, but onMessageReceived is requested, will return immediately");
            stopIfDone();
            return;
        }

        // Reached only after both checks pass, and every path through this method ends in
        // stopIfDone.
        handleAction(msg, kind);

        stopIfDone();
    }

    @Override
    public void stopIfDone() {
        // Every exit of handleRequest leads here, so the receiver is unregistered once the quit
        // flag is set.
        if (quitWhenDone) {
            LocalBroadcast.getInstance(AppContext.get()).unregisterReceiver(activationReceiver);
            quitSafely();
        }
    }
}
