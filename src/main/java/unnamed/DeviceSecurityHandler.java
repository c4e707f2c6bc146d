package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.View;

import com.zalrenex.maas360sdk.core.BlankMaskingActivity;

import java.util.List;

/**
 * Shared instance; getInstance always returns this same object.
 */
public class DeviceSecurityHandler extends ActivityHandler {

    public static final DeviceSecurityHandler INSTANCE = new DeviceSecurityHandler();

    /**
     * Multi window state of the most recently created activity, updated through
     * {@link #setInMultiWindowMode(boolean)}.
     * <p>The value may change whenever another handled activity is created.</p>
     */
    public static volatile boolean inMultiWindowMode;

    public static final String TAG = "DW";

    /**
     * @return singleton instance
     */
    public static DeviceSecurityHandler getInstance() {
        return INSTANCE;
    }

    /**
     * This method represents the current state of InMultiWindowMode variable.
     * <p>The value may be changed by {@link #setInMultiWindowMode(boolean)}.</p>
     */
    public static boolean isInMultiWindowMode() {
        return inMultiWindowMode;
    }

    /**
     * This method is used for setting the value of {@link #inMultiWindowMode}.
     * @param inMultiWindowMode the current state of the multi window mode
     */
    public static void setInMultiWindowMode(boolean inMultiWindowMode) {
        DeviceSecurityHandler.inMultiWindowMode = inMultiWindowMode;
    }

    /**
     * Runs the same masking and SSO steps as onActivityResumed, but does not call the base class
     * handler.
     */
    public void handleResume(Activity activity) {
        startMaskingActivity(activity); //start masking activity
        //invoke SSO check while activity resumes
        checkSingleSignOn();
    }

    /**
     * Every resume relaunches the masking activity when it is enabled and checks SSO again, so
     * returning to any handled activity repeats both steps.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        startMaskingActivity(activity);
        //invoke SSO check while activity resumes
        checkSingleSignOn();
    }

    /**
     * A new intent delivered to a running activity gets the same masking and SSO steps as a
     * resume.
     */
    @Override
    public void onNewIntent(Intent intent, Activity activity) {
        super.onNewIntent(intent, activity);
        startMaskingActivity(activity);
        checkSingleSignOn();
    }

    /**
     * Auth store errors are logged and not rethrown, so callers carry on even when the SDK is not
     * activated.
     */
    public final void checkSingleSignOn() {
        try {
            if (AccountAuthStore.getInstance(false).getSdkConfig().isSsoEnabled()) {
                // this step will validate sso entry in every activity
                AccountAuthStore.getInstance(false).checkSso(false, true);
            }
        } catch (AuthException2 e2) {
            FileLogger.logError(TAG, "SSO check : ", e2.getMessage());
        }
    }

    @Override
    public void checkDeviceSecurity(Context context) {
        try {

            // The restriction applies only when all three hold: the SDK config flag, the policy
            // flag, and the device being reported as rooted.
            boolean shouldRestrict = AccountAuthStore.getInstance(false).getSdkConfig().isRootRestrictionEnabled();

            //check if security policy and security info are not null
            if (AgentAppInfo.getSecurityPolicy() == null || AgentAppInfo.getSecurityInfo() == null) {
                FileLogger.logError(TAG, "Policy/Security info is null.");
                return;
            }

            if (shouldRestrict && AgentAppInfo.getSecurityPolicy().shouldRestrictRootedDevice() && AgentAppInfo.getSecurityInfo().isDeviceRooted()) {

                FileLogger.logInfo(TAG, "Device rooted and restriction is on. Applying rooted device restriction.");
                RestrictionHandler.applyRootedDeviceRestriction(context);
            }
        } catch (AuthException2 e2) {
            FileLogger.logError(TAG, "SDK not activated");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, Activity activity) {
        super.onCreateOptionsMenu(menu, activity);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu, Activity activity, List<String> list) {
        super.onPrepareOptionsMenu(menu, activity, list);
    }

    @Override
    public void onActivityCreated(final Activity activity) {
        super.onActivityCreated(activity);
        // Overwrites the shared flag, so it reflects only the most recently created activity.
        setInMultiWindowMode(activity.isInMultiWindowMode());
        // setImportantForAutofill exists from API 26 (Android O), hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            disableAutofill(activity);
        }
    }

    public final void disableAutofill(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        // NO_EXCLUDE_DESCENDANTS keeps the decor view and every child view out of autofill.
        decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    /**
     * Helper function to start Masking Activity
     * @param activity is currentActivity
     * */
    public static void startMaskingActivity(Activity activity) {
        try {
            // Masking starts only when both masking and SSO are enabled. If either is off, the
            // activity is shown directly.
            if (AgentAppInfo.isMaskingEnabled() && AccountAuthStore.getInstance(false).getSdkConfig().isSsoEnabled()) {
                FileLogger.logDebug(TAG, "Starting masking activity");
                // Start the masking activity.
                Intent intent = new Intent(activity, BlankMaskingActivity.class);
                activity.startActivity(intent);
            }

        } catch (AuthException2 e2) {
            FileLogger.logError(TAG, "SDK not activated");
        } catch (ActivityNotFoundException e) {
            // Reached when BlankMaskingActivity cannot be started; the calling activity then
            // carries on without masking.
            FileLogger.logWarning(TAG, "Masking activity not found");
        }
    }
}
