/*
 * Checks or notes an app-op for a caller, choosing the path by platform level. From API level 29
 * up, checkOp asks the AppOpsManager twice through AppOpsCompat. The first check is for the binder
 * calling uid with the caller's package. Only if that is allowed does a second check run for the
 * given uid with this context's op package. Below that level it instead records a proxy operation
 * through LegacyAppOps. Both nested classes are thin static wrappers around Context and
 * AppOpsManager calls.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

public final class AppOpsHelper {

    /**
     * Returns an AppOpsManager mode. On API 29 and up, a missing manager makes the first
     * checkOpSafe return MODE_IGNORED, which is returned at once, so the second check never runs.
     */
    public static int checkOp(Context context, int uid, String permission, String callingPackage) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // Android Q
            return checkOpLegacy(context, permission, callingPackage);
        } else {
            AppOpsManager appOpsManager = AppOpsCompat.getAppOpsManager(context);
            // Binder.getCallingUid gives the uid of the process behind the incoming IPC, or this
            // process's own uid when no binder call is being handled.
            int result = AppOpsCompat.checkOpSafe(appOpsManager, permission, Binder.getCallingUid(), callingPackage);

            // The binder-provided calling UID must be allowed first; only then is the given uid
            // checked against this context's package
            return result != AppOpsManager.MODE_ALLOWED ? result : AppOpsCompat.checkOpSafe(appOpsManager, permission, uid, AppOpsCompat.getOpPackageName(context));
        }
    }

    public static int checkOpLegacy(Context context, String permission, String callingPackage) {
        // The NoThrow variant reports a denied op as a returned mode instead of throwing a
        // SecurityException.
        return LegacyAppOps.noteProxyNoThrow(
                LegacyAppOps.getSystemService(context, AppOpsManager.class),
                permission,
                callingPackage
        );
    }

    public static String permissionToOp(String permission) {
        // The platform returns null for a permission that has no matching app-op.
        return LegacyAppOps.toOpString(permission);
    }

    public static class LegacyAppOps {
        public static <T> T getSystemService(Context context, Class<T> klass) {
            return context.getSystemService(klass);
        }

        public static String toOpString(String permission) {
            return AppOpsManager.permissionToOp(permission);
        }

        public static int noteProxy(AppOpsManager appOpsManager, String opString, String callingPackage) {
            return appOpsManager.noteProxyOp(opString, callingPackage);
        }

        public static int noteProxyNoThrow(AppOpsManager appOpsManager, String opString, String callingPackage) {
            return appOpsManager.noteProxyOpNoThrow(opString, callingPackage);
        }
    }

    public static class AppOpsCompat {
        public static String getOpPackageName(Context context) {
            return context.getOpPackageName();
        }

        public static int checkOpSafe(AppOpsManager appOpsManager, String opString, int uid, String callingPackage) {
            // A null manager counts as not allowed: MODE_IGNORED is returned instead of throwing.
            if (appOpsManager == null) {
                return AppOpsManager.MODE_IGNORED;
            } else {
                return appOpsManager.checkOpNoThrow(opString, uid, callingPackage);
            }
        }

        public static AppOpsManager getAppOpsManager(Context context) {
            return context.getSystemService(AppOpsManager.class);
        }
    }
}
