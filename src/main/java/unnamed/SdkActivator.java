package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.zalrenex.maas360.androidbase.app.StickyHardWipeService;

import java.io.File;

/**
 * Central point of MaaS360 SDK Handling.
 */
public class SdkActivator {

	public static final String LOG_TAG = "Yn0";

    /**
     * Handler to perform delayed activation tasks on {@link #activationThread}.
     */
    public static Handler activationHandler;

    /**
     * Flag indicator whether the current activation retry is first one or not.
     */
    public static volatile boolean activationPending = true;

    /**
     * Thread backing the {@link #activationHandler}
     */
    public static final HandlerThread activationThread = new HandlerThread("SDKActivationThread");

    static {
        // Initialize the common activation thread.
        activationThread.start();
        // The thread is started first because its looper is only available once it runs. Message 0
        // is the only one handled, and it runs activateSdk on this thread.
        activationHandler = new Handler(activationThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    onActivationMessage();
                }
            }
        };
    }

    public static void onActivationMessage() {
        activateSdk();
    }

    /**
     * Will perform activation status check internally to see if MaaS360 is installed already.
     */
	public static void checkActivation() {
		FileLogger.logInfo(LOG_TAG, "Activate sdk if needed");

        // Wipe checks come first, so no activation is scheduled while a wipe is pending or
        // running.
        if (StickyHardWipeService.isHardWipeNeeded(AppContext.getInstance())) {
            FileLogger.logWarning(LOG_TAG, "Hardwipe required, skipping activation check");
            return;
        }

        if (AppContext.isEmailWipeInProgress() || AppContext.isSelfWipeInitiated()) {
            FileLogger.logWarning(LOG_TAG,
                    "Email wipe is in progress or self wipe is initiated, skipping activation check");
            return;
        }

        boolean sdkActivated = false;
        ActivationStatus activationStatus = ActivationListener.getInstance()
                .getActivationStatus();

        // A missing status counts as retryable, so activationStatus is non-null whenever the
        // skipping branch below calls toString on it.
        if (activationStatus == null) {
            sdkActivated = true;
        } else if (CryptoUtil.canRetryActivation(activationStatus)) {
            sdkActivated = true;
        }

		// Branch order sets priority: a pending first activation wins, then an invalidated SDK,
		// then the general retry check. At most one retry is scheduled per call.
		if (activationPending) {
			FileLogger.logInfo(LOG_TAG, "First call for SDK activation");
			// While activationPending is set the delay is ignored and the message is sent at once.
			scheduleActivationRetry(DateUtils.SECOND_IN_MILLIS * 2);
		} else if (activationStatus == ActivationStatus.SDK_NOT_ACTIVATED && !AppContext.isActivationInProgress()) {
            FileLogger.logInfo(LOG_TAG, "SDK was invalidated. Retry SDK authentication");
            scheduleActivationRetry(DateUtils.SECOND_IN_MILLIS * 2);
        } else if (!sdkActivated) {
            FileLogger.logInfo(LOG_TAG,
                    "Skipping SDK activation since status is : " + activationStatus.toString());
        } else if (!AgentAppInfo.isSdkActivated() && !AppContext.isActivationInProgress()) {
            // Retries only while the SDK is not activated and no activation is already running.
            FileLogger.logInfo(LOG_TAG, "Scheduling retry");
            scheduleActivationRetry(DateUtils.SECOND_IN_MILLIS * 2);
        } else {

            FileLogger.logInfo(LOG_TAG, "Skipping retry");
        }
    }

    /**
     * Helper method to activate the sdk. Must only be invoked on the activation thread.
     */
    public static final void activateSdk() {
        FileLogger.logInfo(LOG_TAG, "Trying SDK activation to MaaS");

        try {
            // The in-progress flag is raised before activate so checkActivation schedules nothing
            // meanwhile. It is cleared on the already-activated path and on any exception.
            if (!AgentAppInfo.isSdkActivated()) {
                //indicate activation is starting
                AppContext.setActivationInProgress(true);
                FileLogger.logInfo(LOG_TAG, "SDK activation starting");
                SdkClient.activate(AppContext.getInstance(),
                        "<developer-key>",
                        "<app-id>", ActivationListener.getInstance(), new ActivationCallback(), null, true);
            } else {
                // Already activated: the in-progress flag is cleared and the broadcast is sent
                // again so listeners are still notified.
                AppContext.setActivationInProgress(false);
                FileLogger.logError(LOG_TAG, "SDK already activated. Sending SDK activation broadcast.");
                AppContext.getInstance().sendSdkActivatedBroadcast();
            }
        } catch (Exception e) {
            AppContext.setActivationInProgress(false);
            FileLogger.logError(LOG_TAG, e, "Exception when activating App SDK");
        }
    }

    /**
     * Opens MaaS360, if it is installed.
     *
     * @param activity The activity through which to open MaaS360
     */
    public static void openMaaSAgent(final Activity activity) {
        // A disabled agent package only finishes the activity. Otherwise the activity is finished
        // before the launch. Exceptions are logged, not thrown.
        try {
            String packageName = AccountAuthStore.getInstance(true).getAgentPackageName();
            if (PackageUtil.isPackageDisabled(AppContext.getInstance(), packageName)) {
                activity.finish();
                return;
            }
            final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.putExtra("isBackFromFirstPartyApp", true);
                // The launch goes through the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.finish();
                AppContext.getInstance().startActivity(intent);
            } else {
                FileLogger.logError(LOG_TAG, "MaaS360 Agent launcher activity not found.");
            }
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e, "Exception opening launcher");
        }
    }

	/**
	 * Provides the package name of the MaaS360 App (the value from
	 * {@link AgentAppInfo#getAgentInfo()}. It will return an empty string if the SDK
	 * is not activated.
	 * 
	 * @return Returns the package name of the MaaS360 App.
     */
	public static String getMaaS360PackageName2() {
		String maas360Package = "";
		try {
			maas360Package = AgentAppInfo.getAgentInfo().getMaaS360PackageName();
		} catch(AuthException2 e) {
			FileLogger.logInfo(LOG_TAG, "SDK not activated");
		}

		return maas360Package;
	}

    /**
     * Returns the version code of MaaS360 App.
     *
     * @return Returns the version code of MaaS360 App.
     */
    public static long getMaaS360VersionCode(Context context) {
        // Returns 0 when the package name is empty or any lookup throws.
        try {
            String maas360PackageName = getMaaS360PackageName2();
            // Package name of the MaaS360 app.
            if (!TextUtils.isEmpty(maas360PackageName)) {
                return PackageUtil.getVersionCode(context, maas360PackageName);
            }
            FileLogger.logError(LOG_TAG, "maas360PackageName was empty");
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);
        }

        FileLogger.logError(LOG_TAG, "Failed to get version code of MaaS360 app");
        return 0;
    }

    public static void handleSdkVersionInvalid() {
        FileLogger.logInfo(LOG_TAG, "Handle invalidate sdk version");
        ActivationListener.getInstance().setActivationStatus(ActivationStatus.SDK_NOT_ACTIVATED);
        AppContext.getInstance().onSdkVersionInvalid();
    }

    public static void handleSdkInvalidation(final boolean hardWipe) {
        FileLogger.logInfo(LOG_TAG, "Handle SDK invalidation");
        // The email service invalidates with a hard wipe once its wipe removed every account: the
        // wipe is over, and a later activation may run.
        if (hardWipe) {
            AppContext.setEmailWipeInProgress(false);
        }

        // With activationPending set, the next scheduleActivationRetry sends the activation
        // message immediately.
        activationPending = true;
        ActivationListener.getInstance().setActivationStatus(ActivationStatus.SDK_NOT_ACTIVATED);

        final NotificationManager notificationManager = (NotificationManager) AppContext.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationHelper2.cancelAllOfType(notificationManager, null);

        AppContext.getInstance().notifyInvalidation(null, hardWipe);
    }

    public static void handleMaaSInvalidState(String reason) {
        FileLogger.logInfo(LOG_TAG, "Handle handleMaaSInvalidaState");
        AppContext.getInstance().onInvalidState();
        ActivationListener.getInstance().setActivationStatus(ActivationStatus.SDK_NOT_ACTIVATED);
        AppContext.getInstance().notifyInvalidation(reason, false);
        FileLogger.logInfo(LOG_TAG, "notified invalidation, all components should get disabled now");
        // Status and invalidation are always applied first. The hard reset is scheduled only if
        // the directory holding core.db exists.
        File file = AppContext.getInstance().getDatabasePath("core.db").getParentFile();

      if (file.exists()) {
            FileLogger.logInfo(LOG_TAG, "Will wait for 5 seconds and proceed for hard reset");
            AppContext.getInstance().scheduleHardReset(reason);
        }

    }
    /**
     * Checks whether the SDK version is sufficient for Email support.
     *
     * @return {@code true} if the SDK version present supports Email, {@code false} otherwise.
     */
    public static boolean isSdkVersionSufficient() {
        try {
            // Versions below 535 are insufficient, and an SDK that is not activated also counts as
            // insufficient.
            return AgentAppInfo.getAgentVersion() >= 535;
        } catch (AuthException2 e) {
            FileLogger.logError(LOG_TAG, "SDK not activated");
            return false;
        }
    }

    /**
     * Opens MaaS360, if it is installed, passing it the email container key.
     *
     * @param activity The activity through which to open MaaS360
     */
    public static void openMaaSAppWithContainerKey(final Activity activity) {
        try {
            String packageName = AccountAuthStore.getInstance(true).getAgentPackageName();
            if (PackageUtil.isPackageDisabled(AppContext.getInstance(), packageName)) {
                Toast.makeText(
                        activity,
                        String.format(
                                activity.getString(R.string.cannot_use_app),
                                activity.getString(R.string.pim_app_name)),
                        Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            FileLogger.logInfo(LOG_TAG, "Launching Maas app with container key email");
            final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.setAction("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_FIRST_PARTY_APP_ACTION");
                intent.putExtra("container_key", "container_email");
                // setFlags replaces any flags already on the launch intent. CLEAR_TASK only takes
                // effect together with NEW_TASK, which also allows starting from the application
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.finish();
                AppContext.getInstance().startActivity(intent);
            } else {
                FileLogger.logError(LOG_TAG, "MaaS360 Agent launcher activity not found.");
            }
        } catch (Exception e) {
            FileLogger.logError(LOG_TAG, e, "Exception opening launcher");
        }
    }

    public static void cancelActivationRetry() {
        // Removes only queued messages with what 0, the activation message. A message already
        // being handled still runs.
        activationHandler.removeMessages(0);
    }

    /**
     * Schedules SDK activation on the activation thread. The first call sends the activation
     * message at once; a later call queues a retry after the given delay unless one is queued.
     *
     * @param delayInMillis the delay in milliseconds.
     */
    public static void scheduleActivationRetry(final long delayInMillis) {
        if (activationPending) {
            FileLogger.logInfo(LOG_TAG, "First call for SDK activation");
            activationHandler.sendEmptyMessage(0);
            activationPending = false;
        } else {
            FileLogger.logInfo(LOG_TAG, "Scheduling SDK retry after " + delayInMillis + "ms");
            // At most one retry stays queued, and a later call neither drops nor postpones it.
            if (!activationHandler.hasMessages(0)) {
                activationHandler.sendEmptyMessageDelayed(0, delayInMillis);
            }
        }
    }

    /**
     * Resets the internal SDK activation state.
     */
    public static void resetSdkActivation() {
        // Set activation status to something other than ACTIVATED.
        ActivationListener.getInstance().setActivationStatus(ActivationStatus.SDK_NOT_ACTIVATED);
        //Set Activation Status to false
        AppContext.setActivationInProgress(false);
        AppContext.getInstance().clearInvalidation();
    }

    /**
     * Activation succeeded: no retry stays queued, and every listener is told.
     */
    public static void onActivated() {
        FileLogger.logInfo(LOG_TAG, "SDK activated");
        activationPending = false;
        cancelActivationRetry();
        AppContext.setActivationInProgress(false);
        AppContext.getInstance().sendSdkActivatedBroadcast();
    }

    /**
     * Ends the session. With retry an activation is scheduled at once; without it the next
     * checkActivation starts one.
     */
    public static void invalidateSession(boolean retry) {
        FileLogger.logInfo(LOG_TAG, "Invalidating session, retry: " + retry);
        AppContext.setActivationInProgress(false);
        handleSdkInvalidation(false);
        if (retry) {
            scheduleActivationRetry(DateUtils.SECOND_IN_MILLIS * 2);
        }
    }

    /**
     * The device is not compliant: the screens send the user to the agent.
     */
    public static void blockAccess() {
        AppContext.getInstance().blockAccess();
    }

    /**
     * The email wipe is over; with invalidate the session ends as the wipe asked.
     */
    public static void finishWipe(boolean invalidate) {
        FileLogger.logInfo(LOG_TAG, "Email wipe finished, invalidate: " + invalidate);
        AppContext.setEmailWipeInProgress(false);
        if (invalidate) {
            handleSdkInvalidation(false);
        }
    }
}
