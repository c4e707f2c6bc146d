package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.utilities.ForceUpgradeActivity;

import java.util.Map;

/**
 * Prompts for an upgrade when the agent's policy asks for a newer version of a package than the
 * one installed; a postponed prompt waits for the interval the user chose.
 */
public class ForceUpgradeChecker {

    public static final String TAG = "ForceUpgradeChecker";

    /**
     * The force-upgrade settings of the agent's start-up data; null until they are read.
     */
    public static volatile Map<String, String> policy;

    public static void setPolicy(Map<String, String> startUpData) {
        policy = startUpData;
    }

    public static void enforceForceUpgrade(String packageName) {
        Map<String, String> current = policy;
        if (current == null || TextUtils.isEmpty(current.get("FORCE_UPGRADE_MIN_VERSION"))) {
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
        if (installed >= Long.parseLong(current.get("FORCE_UPGRADE_MIN_VERSION"))) {
            return;
        }
        boolean allowCancel = Boolean.parseBoolean(current.get("FORCE_UPGRADE_ALLOW_CANCEL"));
        SharedPreferences prefs = context.getSharedPreferences("com.zalrenex.maas360.android.FORCE_UPGRADE_SHARED_PREF", 0);
        long lastViewed = prefs.getLong("LAST_VIEWED_FORCED_UPGRADE_ACTIVITY", 0);
        long interval = prefs.getLong("NEXT_PROMPT_INTERVAL", -1);
        // A postponed prompt stays away until its interval has passed; a blocking one always shows.
        if (allowCancel && interval > 0 && System.currentTimeMillis() < lastViewed + interval) {
            return;
        }
        FileLogger.logInfo(TAG, "Version " + installed + " of " + packageName + " is below the required one");
        Intent intent = new Intent(context, ForceUpgradeActivity.class);
        intent.putExtra("ALLOW_CANCEL", allowCancel);
        intent.putExtra("PURE_SOFT_BLOCK_MODE", Boolean.parseBoolean(current.get("FORCE_UPGRADE_PURE_SOFT_BLOCK_MODE")));
        intent.putExtra("UPGRADE_MSG", current.get("FORCE_UPGRADE_MSG"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
