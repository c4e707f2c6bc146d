/*
 * Compares the installed version of a package with the minimum the policy asks for and, when it
 * falls short, starts the upgrade screen in a new task. The policy comes from AgentRegistry. The
 * time of the last prompt, the interval and the mode are read from shared preferences, which this
 * code never writes. A prompt the user may cancel is held back while the saved interval since the
 * last view has not run out and the saved mode still matches the policy.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zalrenex.maas360.android.utilities.ForceUpgradeActivity;

/**
 * Prompts for an upgrade when the app's policy asks for a newer version of a package than the
 * one installed; a prompt the user put off waits for the interval chosen, unless the policy
 * changed between prompting in hours and in days.
 */
public class ForceUpgradeChecker {

    public static final String TAG = "ForceUpgradeChecker";

    public static void enforceForceUpgrade(String packageName) {
        PimAppPolicy policy = AgentRegistry.getPolicy();
        // There is nothing to enforce without a policy, while its upgrade part is not loaded, or
        // when the minimum is zero or less.
        if (policy == null || !policy.isForceUpgradePolicyLoaded() || policy.getMinimumAppVersion() <= 0) {
            return;
        }
        Context context = AppContext.getContext();
        long installed;
        try {
            installed = PackageUtil.getVersionCode(context, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.logWarning(TAG, "Package not installed: " + packageName);
            return;
        }
        if (installed >= policy.getMinimumAppVersion()) {
            return;
        }
        boolean allowCancel = policy.isAllowUpgradeCancel();
        SharedPreferences prefs = context.getSharedPreferences("com.zalrenex.maas360.android.FORCE_UPGRADE_SHARED_PREF", 0);
        // Missing keys read as -1, and the mode reads as false, so with nothing saved the interval
        // test below fails and the prompt is shown.
        long lastViewed = prefs.getLong("LAST_VIEWED_FORCED_UPGRADE_ACTIVITY", -1);
        long interval = prefs.getLong("NEXT_PROMPT_INTERVAL", -1);
        boolean savedInDays = prefs.getBoolean("PURE_SOFT_BLOCK_MODE", false);
        // The prompt is skipped only when all four hold. For example, viewed at 1,000,000 ms with
        // an interval of 3,600,000 ms, it stays away until 4,600,000 ms. A prompt that cannot be
        // cancelled is shown every time.
        if (allowCancel && interval > 0 && savedInDays == policy.isPureSoftBlockMode()
                && System.currentTimeMillis() < lastViewed + interval) {
            return;
        }
        FileLogger.logInfo(TAG, "Version " + installed + " of " + packageName + " is below the required "
                + policy.getMinimumAppVersion());
        Intent intent = new Intent(context, ForceUpgradeActivity.class);
        intent.putExtra("ALLOW_CANCEL", allowCancel);
        intent.putExtra("PURE_SOFT_BLOCK_MODE", policy.isPureSoftBlockMode());
        intent.putExtra("UPGRADE_MSG", policy.getUpgradeMessage());
        // NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP keeps a
        // repeat call from stacking a second screen on one already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
