/*
 * Base activity that listens on a local broadcast for activation and invalidation actions and
 * finishes itself on invalidation. On creation it checks the caller and the app's readiness. A
 * valid caller with a ready app goes through the callSuperOnCreate hook and marks the activity
 * active. A valid caller with an app that is not ready triggers an activation check and a redirect
 * to the welcome activity, carrying the original intent. An invalid caller just finishes. The
 * active flag chooses the destroy path in onDestroy. onStart also runs a force-upgrade check each
 * time.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zalrenex.maas360.androidbase.appsdk.PIMWelcomeActivity;

public abstract class SdkActivity extends BaseActivity {
    /**
     * Shared by all instances; each onCreate adds both actions to it before registering the
     * receiver.
     */
    public static final IntentFilter filter = new IntentFilter();
    public AppContext app = null;
    /**
     * True only after the ready-app path of onCreate completes; onDestroy reads it.
     */
    public volatile boolean active = false;
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Action names are compared case-insensitively; the activation action is only logged.
            if ("SDK_ACTIVATION_ACTION".equalsIgnoreCase(intent.getAction())) {
                FileLogger.logInfo(LogTag.of(SdkActivity.this), "Received sdk activation succeeded callback");
            } else if ("INVALIDATION_ACTION".equalsIgnoreCase(intent.getAction())) {
                FileLogger.logWarning(LogTag.of(SdkActivity.this),
                        "Received SDK invalidation, finishing activity");
                SdkActivity.this.finish();
            }
        }
    };

    public void callSuperOnCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void callSuperOnDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        filter.addAction("SDK_ACTIVATION_ACTION");
        filter.addAction("INVALIDATION_ACTION");
        // Registration happens before any branch, so every path, including those that finish at
        // once, has a receiver for onDestroy to unregister.
        LocalBroadcast.getInstance(this).registerReceiver(this.receiver, filter);
        if (CallerVerifier.isValidCaller(this)) {
            this.app = (AppContext) getApplication();
            if (this.app.isReady()) {
                // Only this path passes the saved state on, and it goes through the overridable
                // hook; the other paths call super.onCreate(null) directly.
                callSuperOnCreate(savedInstanceState);
                this.active = true;
                return;
            }
            this.active = false;
            SdkActivator.checkActivation();
            // Android requires super.onCreate even for an activity about to finish; passing null
            // discards the saved state.
            super.onCreate(null);
            FileLogger.logWarning(LogTag.of(this), "App is not ready to show ui");
            Intent intent = new Intent(this, PIMWelcomeActivity.class);
            if (getIntent() != null) {
                // The original intent is attached so the welcome activity can receive it.
                intent.putExtra(PIMWelcomeActivity.targetIntentExtra, getIntent());
            }
            finish();
            startActivity(intent);
            return;
        }
        this.active = false;
        super.onCreate(null);
        FileLogger.logWarning(LogTag.of(this), "Caller is not valid, will finish this activity");
        finish();
    }

    /**
     * The receiver is always unregistered; the subclass hook runs only when creation completed
     * normally.
     */
    @Override
    public final void onDestroy() {
        logLifecycle("onDestroy");
        if (this.active) {
            FileLogger.logInfo(LogTag.of(this), "Activity is active, proceeding for doOnDestroy");
            LocalBroadcast.getInstance(this).unregisterReceiver(this.receiver);
            callSuperOnDestroy();
            return;
        }
        FileLogger.logInfo(LogTag.of(this), "Activity is not active, proceeding for super onDestroy");
        LocalBroadcast.getInstance(this).unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        logLifecycle("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        logLifecycle("onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        logLifecycle("onStart");
        super.onStart();
        // Runs after super.onStart on every start, not only the first.
        ForceUpgradeChecker.enforceForceUpgrade("com.zalrenex.maas360.android.pim");
    }

    @Override
    public void onStop() {
        logLifecycle("onStop");
        super.onStop();
    }

    public final void logLifecycle(String event) {
        FileLogger.logDebug(LogTag.of(this), event);
    }
}
