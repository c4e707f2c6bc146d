/*
 * Receives MaaS SDK callbacks through one shared instance and keeps the latest ActivationStatus in
 * a public field. Failures, deactivation and selective wipe become SdkActivator calls, with reason
 * strings such as MAAS_BLOCKED or MAAS_SIGNED_OUT passed to handleMaaSInvalidState, either
 * directly or through invalidate(). Several handlers check AppContext.isEmailWipeInProgress()
 * first and return early, because the email wipe path performs invalidation itself. invalidate()
 * also cancels any running view-loading task before it hands over. Other code reads the recorded
 * state through getActivationStatus().
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;

/**
 * Callbacks this class does not act on are left with empty bodies, so the SDK can call them with
 * no effect.
 */
public class ActivationListener implements MaaSListener {

    /**
     * Starts null until the first callback that writes it or a call to setActivationStatus; later
     * writes overwrite it.
     */
    public ActivationStatus activationStatus ;

    public static final String TAG = "pV";

    /**
     * Eager singleton: getInstance() returns this object, so all callers see the same
     * activationStatus.
     */
    public static final ActivationListener INSTANCE = new ActivationListener();

    /**
     * Application context captured when the class loads; it is used as the Context for broadcasts
     * and to reach the view-loading task.
     */
    public static final AppContext containerManager = AppContext.getInstance();

    public static ActivationListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivationSuccess() {

        FileLogger.logInfo(TAG, "MaaS360 app SDK activation succeeded");

        // The initialized flag is set before the wipe check, so it is true even when the rest of
        // the handler is skipped.
        AppContext.getInstance().setSdkInitialized(true);

        if (AppContext.isEmailWipeInProgress()) {
            FileLogger.logInfo(TAG, "Email wipe is in progress, skipping any" +
                    " further actions as email will call invalidation" +
                    " when it completes");
            return;
        }

        // Success is only recorded when no email wipe is running; during a wipe the field keeps
        // its earlier value.
        activationStatus = ActivationStatus.AUTHENTICATION_SUCCESSFUL;

        AppContext.getInstance().onSdkActivated();

        SdkActivator.onActivated();
    }

    @Override
    public void onActivationFailure(final ActivationStatus status,
                                    final String reason) {
        FileLogger.logError(TAG, "MaaS360 app SDK activation failed because: "
                + status.name());

        // The failing status is stored before the wipe check, so getActivationStatus reflects it
        // even if the handler returns early.
        activationStatus = status;

        // Initialization is marked complete even on failure; only the non-compliance branch below
        // sets it back to false.
        AppContext.getInstance().setSdkInitialized(true);


        // MAAS_NOT_INSTALLED is exempt from the wipe check, so an uninstalled MaaS app is handled
        // even while an email wipe runs.
        if (AppContext.isEmailWipeInProgress() &&
                status != ActivationStatus.MAAS_NOT_INSTALLED) {
            FileLogger.logInfo(TAG, "Email wipe is in progress, skipping any " +
                    "further actions as email will call invalidation when it " +
                    "completes");

            return;
        }

        // Authentication is cleared for every failure that gets past the wipe check, before any
        // status-specific handling.
        AppContext.setAuthenticated(false);

        // this is to check if SDK jar version is mismatched to MaaS app one
        if (ActivationStatus.INVALID_SDK_VERSION == status) {
            // This check stands apart from the chain below, so INVALID_SDK_VERSION also goes
            // through that chain afterwards.
            SdkActivator.handleSdkVersionInvalid();
        }

        // Checked first: when isRetryExhausted reports true, the session is invalidated without
        // retry, whatever the status was.
        boolean retryLimitExceeded = CryptoUtil.isRetryExhausted(status);

        if (retryLimitExceeded) {
            FileLogger.logDebug(TAG, "SDK activation retry has been tried in" +
                    " SDK side. Not trying anymore. Invalidating");

            SdkActivator.invalidateSession(false);
        }
        else if (status
                == ActivationStatus.MAAS_NOT_INSTALLED) {
            FileLogger.logInfo(TAG, "Will invalidate and will hard wipe and " +
                    "kill process");
            // MaaS app was uninstalled.
            // Cannot expect to do any more communication.
            SdkActivator.handleMaaSInvalidState("MAAS_NOT_INSTALLED");
        }
        else if (status ==
                ActivationStatus.MAAS_CONTAINER_BLOCKED
                || status ==
                ActivationStatus.MAAS_NOT_ENROLLED) {
            FileLogger.logError(TAG, "SDK activation failed because container" +
                    " is blocked or maas is not enrolled, will proceed to " +
                    "email self wipe if needed. Reason : " + reason);

            if (!AppContext.getInstance().isEmailWipeInProgress()) {
                FileLogger.logInfo(TAG, "Email Wipe not in progress, sending " +
                        "invalidation");
                // MAAS_CONTAINER_BLOCKED maps to the reason MAAS_BLOCKED, while MAAS_NOT_ENROLLED
                // keeps its own name.
                SdkActivator.handleMaaSInvalidState(status ==
                        ActivationStatus.MAAS_CONTAINER_BLOCKED ? "MAAS_BLOCKED" : "MAAS_NOT_ENROLLED");
            }
        }
        else if (status ==
                ActivationStatus.SHARED_USER_NOT_SIGNED_IN) {
            // The shared user is no longer signed in to MaaS.
            FileLogger.logError(TAG, "Handling maas shared user not " +
                    "signed in");

            SdkActivator.handleMaaSInvalidState("MAAS_SIGNED_OUT");
        }
        else if (status ==
                ActivationStatus.DEVICE_LOCATION_NOT_COMPLIANT
                || status ==
                ActivationStatus.DEVICE_TIME_NOT_COMPLIANT
                || status == ActivationStatus.NEED_PERMISSION
                || status == ActivationStatus.SDK_ACTIVATION_BLOCKED) {
            // Non-compliance and permission statuses invalidate without retry, then clear the
            // initialized flag, refresh widgets and block access, in that order.
            FileLogger.logError(TAG, " Device not compliant ",
                    status.name());
            FileLogger.logError(TAG, " Device non-compliance reason ",
                    reason);

            SdkActivator.invalidateSession(false);

            AppContext.getInstance().setSdkInitialized(false);

            // send the notification to update the widget.
            IntentHelper.sendRefreshWidgetsBroadcast(containerManager);

            SdkActivator.blockAccess();
        }
        else if (status ==
                ActivationStatus.MAAS_NOT_OPERATIONAL) {
            // MAAS_NOT_OPERATIONAL invalidates without retry and, unlike the branch above, leaves
            // the initialized flag true.
            SdkActivator.invalidateSession(false);
        }
        else {
            // Any status not matched above invalidates with the argument true; this is the only
            // branch here that requests a retry.
            FileLogger.logError(TAG, "SDK activation failed");

            // Unexpected failure, retry activation.
            SdkActivator.invalidateSession(true);
        }

    }

    @Override
    public void onPolicyChanged(final MaaS360Policy policy) {
        FileLogger.logInfo(TAG, "Policy changed");

        if (AppContext.isEmailWipeInProgress()) {
            FileLogger.logInfo(TAG, "Email wipe is in progress, skipping any" +
                    " further actions as email will call invalidation" +
                    " when it completes");

            return;
        }

        try {
            // A rooted device under a policy that restricts rooting only sets
            // MAAS_CONTAINER_BLOCKED; no invalidation is started here. If reading the root status
            // throws, the error is logged and the status stays unchanged.
            if (policy.shouldRestrictRootedDevice()) {
                if (AgentAppInfo.getAgentInfo().isDeviceRooted()) {

                    FileLogger.logInfo(TAG, "Detected rooted device. Access restricted");
                    activationStatus = ActivationStatus.MAAS_CONTAINER_BLOCKED;
                    return;
                }
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, "Error reading device root status");
        }
    }

    @Override
    public void onDeactivated(final DeactivationReason reason) {

        FileLogger.logInfo(TAG, "MaaS360 deactivated. Reason: " +
                reason.name());

        // MAAS_NOT_ENROLLED is recorded for every deactivation reason.
        activationStatus = ActivationStatus.MAAS_NOT_ENROLLED;

        if (reason == DeactivationReason.MAAS_UNINSTALLED|| reason == DeactivationReason.REMOVED_MDM_CONTROL ) {
            // Logs are flushed for uninstall and MDM removal before invalidation proceeds.
            FileLogger.flushAllWriters();
        }

        if (reason == DeactivationReason.MAAS_UNINSTALLED) {
            // Uninstall calls handleMaaSInvalidState directly, which bypasses invalidate() and its
            // email-wipe check.
            SdkActivator.handleMaaSInvalidState("MAAS_NOT_INSTALLED");
        }
        else {
            // Reasons not mapped below leave this null, and invalidate passes the null on to
            // handleMaaSInvalidState.
            String invalidationReason = null;

            if (reason == DeactivationReason.CONTAINER_BLOCKED) {
                invalidationReason = "MAAS_BLOCKED";
            } else if (reason == DeactivationReason.SHARED_DEVICE_SIGNED_OUT) {
                invalidationReason = "MAAS_SIGNED_OUT";
            } else if (reason == DeactivationReason.REMOVED_MDM_CONTROL) {
                invalidationReason = "MAAS_NOT_ENROLLED";
            }

            invalidate(invalidationReason);
        }
    }

    @Override
    public void onSelectiveWipe(final SelectiveWipeReason reason) {
        FileLogger.logInfo(TAG, "Selective wiped. Reason :" + reason.toString());
    }

    @Override
    public void onOldMaasVersion(final int version) {
        FileLogger.logError(TAG, "Old MaaS version used : " + version);
    }

    @Override
    public void onSelectiveWipeStatus(final MaaS360SelectiveWipeStatus maaS360SelectiveWipeStatus) {
        if (AppContext.isEmailWipeInProgress()) {
            FileLogger.logInfo(TAG, "Email wipe is in progress, skipping any" +
                    " further actions as email will call invalidation" +
                    " when it completes");

            return;
        }

        // An enforced wipe blocks the container and invalidates with MAAS_BLOCKED; otherwise the
        // status resets to SDK_NOT_ACTIVATED and nothing else happens.
        if (maaS360SelectiveWipeStatus.isSelectiveWipeEnforced()) {
            FileLogger.logInfo(TAG, "Selective wipe enforced");

            activationStatus = ActivationStatus.MAAS_CONTAINER_BLOCKED;

            invalidate("MAAS_BLOCKED");
        } else {
            FileLogger.logInfo(TAG, "Selective wipe not enforced");

            activationStatus = ActivationStatus.SDK_NOT_ACTIVATED;
        }
    }

    public final void invalidate(final String reason) {
        // Does nothing while an email wipe runs. Otherwise it cancels the view-loading task
        // (interrupting it if it is running) and then passes reason, which may be null, to
        // SdkActivator.
        if (!AppContext.isEmailWipeInProgress()) {
            // Cancel the view loading task if it is still running.
            if (containerManager.isLoadingView()) {
                AsyncTask<Context, Void, Void> loadView = containerManager
                        .getLoadViewTask();

                if (loadView != null) {
                    loadView.cancel(true);
                }
            }

            SdkActivator.handleMaaSInvalidState(reason);
        }
    }

    @Override
    public void onMaaSInfoUpdated(final MaaSInfo info) {
        // Not used
    }

    @Override
    public void onContainerLockChange(final boolean lockState) {
        FileLogger.logInfo(TAG, "Container lock update:" + lockState);

        if (AppContext.isEmailWipeInProgress()) {
            FileLogger.logInfo(TAG, "Email wipe is in progress, skipping any" +
                    " further actions as email will call invalidation" +
                    " when it completes");

            return;
        }

        // The same action is broadcast twice: once in-process through LocalBroadcast, and once as
        // an app-wide broadcast limited by setPackage to this app's package. lockState itself is
        // only logged and is placed in neither intent.
        Intent intent =
                new Intent("com.zalrenex.maas360.androidbase.app.CONTAINER_LOCK_STATUS_CHANGED");

        LocalBroadcast.getInstance(containerManager)
                .sendBroadcast(intent);

        // A fresh Intent is built because this one gets a package restriction that the first one
        // did not carry.
        intent = new Intent("com.zalrenex.maas360.androidbase.app.CONTAINER_LOCK_STATUS_CHANGED");
        intent.setPackage(containerManager.getPackageName());

        containerManager.sendBroadcast(intent);
    }

    public ActivationStatus getActivationStatus() {
        return activationStatus;
    }

    public void setActivationStatus(ActivationStatus activationStatus) {
        this.activationStatus = activationStatus;
    }

    @Override
    public void onIdentityAttributes(
            final MaaS360DeviceIdentityAttributes maaS360DeviceIdentityAttributes) {
        // Not used
    }

    @Override
    public void onDeviceSecurityInformation(
            final MaaS360DeviceSecurityInfo maaS360DeviceSecurityInfo) {
        // Not used
    }

    @Override
    public void onAppConfigUpdated(
            final MaaS360AppConfig maaS360AppConfig) {
        // Not used
    }

    @Override
    public void onDeviceContextUpdated(
            final MaaS360Context maaS360Context) {
        // Not used
    }

    @Override
    public void onUserDetailsUpdated(final MaaS360UserInfo maaS360UserInfo) {
        // Not used
    }
}
