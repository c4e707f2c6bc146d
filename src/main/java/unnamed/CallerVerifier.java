package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;

public class CallerVerifier {
    public static boolean isProcessTrusted(Context context) {
        String packageName = PackageUtil.getProcessName(context);
        // The package must be on the trusted list and also pass the signature check.
        return PackageUtil.trustedPackages.isTrusted(packageName) && PackageUtil.isSignatureTrusted(context, packageName);
    }

    public static boolean isCallingUidTrusted(Context context) {
        // Outside a binder transaction this is the process's own uid, so the check below accepts
        // it.
        int uid = Binder.getCallingUid();
        if (context.getApplicationInfo().uid == uid) {
            return true;
        }
        String name = context.getPackageManager().getNameForUid(uid);
        return PackageUtil.trustedPackages.isTrusted(name);
    }

    /**
     * A screen may be opened by this app, or for a result by a trusted package; a screen started
     * without asking for a result has no known caller and is let through.
     */
    public static boolean isValidCaller(Activity activity) {
        ComponentName caller = activity.getCallingActivity();
        return caller == null || PackageUtil.trustedPackages.isTrusted(caller.getPackageName());
    }
}
