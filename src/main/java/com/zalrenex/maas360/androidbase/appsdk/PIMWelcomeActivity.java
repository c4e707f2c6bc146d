/*
 * Holds the user on a waiting screen until the SDK is ready, then finishes and starts the intent
 * stored in its target extra. State comes from two sources. checkAppState reads the AppContext
 * singleton on create and on each new intent, and three receivers, registered only while resumed,
 * react to local broadcasts. Each waiting state maps to a child of the view flipper, while an
 * invalid SDK version or a known invalidation cause hands off to BlockingActivity with an
 * ActivationStatus ordinal.
 */
package com.zalrenex.maas360.androidbase.appsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalrenex.maas360.android.firstparty.activities.BlockingActivity;
import com.zalrenex.maas360.android.pim.R;

import unnamed.ActivationStatus;
import unnamed.AppContext;
import unnamed.FileLogger;
import unnamed.LocalBroadcast;
import unnamed.SdkActivator;
import unnamed.LogTag;
import unnamed.ViewIds;

/**
 * A PIM welcome activity shown while waiting for the SDK to initialize; launches the target intent once the app is
 * ready for UI.
 */
public class PIMWelcomeActivity extends Activity {
    public static final String logTag = PIMWelcomeActivity.class.getSimpleName();

    /**
     * Key of the Parcelable intent extra that launchTarget starts; if it is absent the activity
     * just finishes.
     */
    public static final String targetIntentExtra = PIMWelcomeActivity.class.getName() + ".TARGET_INTENT";
    public static final IntentFilter startupFilter = new IntentFilter("APP_READY_FOR_UI");
    public static final IntentFilter invalidationFilter =
            new IntentFilter("INVALIDATION_ACTION");

    static {
        // These four actions match the branches of startupReceiver; an action left out here would
        // never reach it.
        startupFilter.addAction("APP_INITIALIZATION_FAILED");
        startupFilter.addAction("APP_INITIALIZATION_IN_PROGRESS");
        startupFilter.addAction("APP_UPGRADE_IN_PROGRESS");
        invalidationFilter.addAction("DEVICE_NOT_COMPLIANT");
    }

    public static final IntentFilter sdkVersionFilter = new IntentFilter("INVALIDATE_SDK_VERSION");

    public ViewFlipper flipper;
    public Button retryButton;

    /**
     * Startup broadcasts drive the screen: ready launches the target, while upgrade,
     * initialization and failure each switch to their own flipper child.
     */
    public BroadcastReceiver startupReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("APP_READY_FOR_UI".equals(intent.getAction())) {
                FileLogger.logInfo(LogTag.of(PIMWelcomeActivity.this), "Received app ready for ui broadcast");
                onAppReady(PIMWelcomeActivity.this);
            }
            else if ("APP_UPGRADE_IN_PROGRESS".equals(intent.getAction())) {
                FileLogger.logInfo(LogTag.of(PIMWelcomeActivity.this), "Received app upgrade in progress");
                PIMWelcomeActivity.this.showUpgrading();
            }
            else if ("APP_INITIALIZATION_IN_PROGRESS".equals(intent.getAction())) {
                FileLogger.logInfo(LogTag.of(PIMWelcomeActivity.this), "Received app initialization in progress");
                PIMWelcomeActivity.this.showInitializing();
            }
            else if ("APP_INITIALIZATION_FAILED".equals(intent.getAction())) {
                FileLogger.logError(LogTag.of(PIMWelcomeActivity.this), "Received app initialization failed broadcast");
                PIMWelcomeActivity.this.showInitFailed();
            }
        }
    };

    public BroadcastReceiver sdkVersionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("INVALIDATE_SDK_VERSION".equals(intent.getAction())) {
                FileLogger.logError(LogTag.of(PIMWelcomeActivity.this), "Received app initialization failed broadcast due to invalid SDK version");
                PIMWelcomeActivity.this.showBlockingActivity(ActivationStatus.INVALID_SDK_VERSION);
            }
        }
    };

    /**
     * A null or unrecognized cause falls back to showActivationFailed, which finishes the
     * activity, and each known cause opens BlockingActivity with a matching status.
     * DEVICE_NOT_COMPLIANT is matched ignoring case and hands over to SdkActivator without
     * finishing.
     */
    public BroadcastReceiver invalidationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("INVALIDATION_ACTION".equals(intent.getAction())) {
                String reason = intent.getStringExtra("INVALIDATION_CAUSE");
                FileLogger.logError(LogTag.of(PIMWelcomeActivity.this), "Received app invalidation broadcast, reason: " + reason);
                if (reason == null) {
                    PIMWelcomeActivity.this.showActivationFailed();
                }
                else if (reason.equals("MAAS_NOT_INSTALLED")) {
                    PIMWelcomeActivity.this.showBlockingActivity(ActivationStatus.MAAS_NOT_INSTALLED);
                }
                else if (reason.equals("MAAS_NOT_ENROLLED")) {
                    PIMWelcomeActivity.this.showBlockingActivity(ActivationStatus.MAAS_NOT_ENROLLED);
                }
                else if (reason.equals("MAAS_BLOCKED")) {
                    PIMWelcomeActivity.this.showBlockingActivity(ActivationStatus.MAAS_CONTAINER_BLOCKED);
                }
                else if (reason.equals("MAAS_SIGNED_OUT")) {
                    PIMWelcomeActivity.this.showBlockingActivity(ActivationStatus.SHARED_USER_NOT_SIGNED_IN);
                }
                else {
                    PIMWelcomeActivity.this.showActivationFailed();
                }
            }
            else if ("DEVICE_NOT_COMPLIANT".equalsIgnoreCase(intent.getAction())) {
                SdkActivator.openMaaSAppWithContainerKey(PIMWelcomeActivity.this);
            }
        }

    };

    public static void onAppReady(PIMWelcomeActivity activity) {
        activity.launchTarget();
    }

    /**
     * Failure is checked before readiness, so a failed initialization wins even if the app also
     * reports ready. If no flag is set, the displayed child stays as it is.
     */
    public final void checkAppState() {
        AppContext appContext = AppContext.getInstance();
        // An invalid SDK version shows the blocking activity and returns, so no state below
        // launches the target.
        if (appContext.isSdkVersionInvalid()) {
            showBlockingActivity(ActivationStatus.INVALID_SDK_VERSION);
            return;
        }
        if (appContext.isInitFailed()) {
            showInitFailed();
        }
        else if (appContext.isAppReady()) {
            launchTarget();
        }
        else if (appContext.isUpgrading()) {
            showUpgrading();
        }
        else if (appContext.isInitializing()) {
            showInitializing();
        }
    }

    /**
     * Finishes before starting the target, so this screen does not stay behind it. It also
     * finishes when the extra is missing, and in that case only an error is logged.
     */
    public final void launchTarget() {
        Intent target = getIntent().getParcelableExtra(targetIntentExtra);
        finish();
        if (target != null) {
            startActivity(target);
        }
        else {
            FileLogger.logError(LogTag.of(this), "Did not find target intent to launch");
        }
    }

    /**
     * The status travels as its ordinal, so the meaning of the extra depends on the declaration
     * order of ActivationStatus.
     */
    public void showBlockingActivity(ActivationStatus status) {
        Intent intent = new Intent(this, BlockingActivity.class);
        intent.putExtra("SDK_AUTH_STATUS", status.ordinal());
        startActivity(intent);
        finish();
    }

    /**
     * Flipper children in use: 0 after a retry tap, 1 initializing, 2 activation failed, 3
     * upgrading, 4 initialization failed.
     */
    public void showInitFailed() {
        flipper.setDisplayedChild(4);
    }

    public void showInitializing() {
        flipper.setDisplayedChild(1);
    }

    /**
     * Unlike the other show methods, this one also finishes the activity right after switching the
     * child and showing the toast.
     */
    public void showActivationFailed() {
        flipper.setDisplayedChild(2);
        Toast.makeText(this, R.string.sdk_activation_failed, Toast.LENGTH_LONG).show();
        finish();
    }

    public void showUpgrading() {
        flipper.setDisplayedChild(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppContext appContext = AppContext.getInstance();
        setContentView(R.layout.activity_pim_welcome);
        flipper = (ViewFlipper) findViewById(ViewIds.flipper);
        // The retry button is looked up inside the flipper, so it must be a descendant of the
        // flipper or the listener call below throws.
        retryButton = (Button) flipper.findViewById(ViewIds.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The view returns to child 0 before the retry starts. A later state change
                // reaches the screen only through the registered receivers or another
                // checkAppState.
                flipper.setDisplayedChild(0);
                appContext.retryActivation();
            }
        });
        // Checking here covers initialization that already finished or failed before this activity
        // existed, since no broadcast would arrive for it.
        checkAppState();
    }

    @Override
    public void onNewIntent(Intent intent) {
        FileLogger.logInfo(LogTag.of(this), "received new intent");
        // Replacing the stored intent lets launchTarget read the target extra from the newest
        // intent.
        setIntent(intent);
        checkAppState();
    }

    @Override
    public void onPause() {
        // The receivers exist only between onResume and onPause, so broadcasts sent while paused
        // are missed and onResume checks readiness again.
        LocalBroadcast.getInstance(this).unregisterReceiver(startupReceiver);
        LocalBroadcast.getInstance(this).unregisterReceiver(invalidationReceiver);
        LocalBroadcast.getInstance(this).unregisterReceiver(sdkVersionReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered before the readiness check, so a ready broadcast sent just
        // after the check is still caught.
        LocalBroadcast.getInstance(this).registerReceiver(startupReceiver, startupFilter);
        LocalBroadcast.getInstance(this).registerReceiver(invalidationReceiver, invalidationFilter);
        LocalBroadcast.getInstance(this).registerReceiver(sdkVersionReceiver, sdkVersionFilter);
        if (AppContext.getInstance().isReadyForUi()) {
            FileLogger.logInfo(LogTag.of(this), "App is ready for UI, launching target");
            launchTarget();
        }
        else {
            FileLogger.logWarning(LogTag.of(this), "App is not ready for UI, will wait for initializations to complete");
            // When the app is not ready, activation is checked again and the screen keeps waiting
            // for a startup broadcast.
            SdkActivator.checkActivation();
        }
    }

    /**
     * Any exception from starting an activity is caught and logged, so a failed start from
     * launchTarget or showBlockingActivity only logs an error.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        }
        catch (Exception e) {
            FileLogger.logError(logTag, e);
        }
    }
}
