/*
 * Keeps runtime permission requests apart by the version of their TransferPacket.
 * createRequestIntent stores the listener in the shared callbacks map under that version and
 * builds an intent that carries the serialized packet. requestPermissions then reports at once,
 * shows a rationale dialog first, or asks the system with the version as request code.
 * handlePermissionResult reads the listener back by the same version and reports to it, or opens
 * the admin-denied screen. A listener must be stored before the result arrives, or the result
 * reaches no one; both paths that settle a request finish the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.zalrenex.maas360.android.permission.support.AppPermissionActivity;
import com.zalrenex.maas360.android.permission.support.PermissionBlockingActivity;
import com.zalrenex.maas360.android.permission.support.PermissionDeniedByAdminActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permission requests. A request is a {@link TransferPacket} handed to AppPermissionActivity
 * in the "permissionData" extra; its listener waits here under the packet's version until the
 * activity reports the result.
 */
public class PermissionStore {

    public static final String TAG = PermissionStore.class.getSimpleName();

    public static final String EXTRA_PERMISSION_DATA = "permissionData";

    /**
     * Shared by every request; the three accessors below lock on the map itself, because a HashMap
     * may be reached from more than one thread.
     */
    public static final Map<Integer, PermissionResultListener> callbacks = new HashMap<>();

    public static boolean hasPermission(Context context, String permission) {
        // Context.checkSelfPermission exists from API 23, as do the other runtime-permission calls
        // used here.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * TransferPacket reads its items back only as an ArrayList of strings.
     */
    public static ArrayList<String> toList(String[] permissions) {
        // Arrays.asList gives a fixed-size view backed by the array; copying it gives a growable
        // list of its own.
        return new ArrayList<>(Arrays.asList(permissions));
    }

    /**
     * Keeps the listener under the packet's version and builds the intent that shows the request.
     * A later request with the same version replaces the listener.
     */
    public static Intent createRequestIntent(Context context, TransferPacket packet, PermissionResultListener listener) {
        synchronized (callbacks) {
            callbacks.put(packet.getVersion(), listener);
        }
        // The listener is stored before the intent exists, so it is already waiting when the
        // result comes back.
        return createIntent(context, AppPermissionActivity.class, packet);
    }

    public static PermissionResultListener getCallback(int version) {
        synchronized (callbacks) {
            return callbacks.get(version);
        }
    }

    public static void removeCallback(int version) {
        synchronized (callbacks) {
            callbacks.remove(version);
        }
    }

    /**
     * Grants that are already held are reported at once. Otherwise a rationale packet explains
     * itself first when the system says it should, and the system dialog follows.
     */
    public static void requestPermissions(final Activity activity, final TransferPacket packet,
                                          final PermissionResultListener listener) {
        final String[] permissions = packet.getItemsArray();
        // An empty permission array counts as all granted, so it is reported as granted at once.
        if (allGranted(activity, permissions)) {
            FileLogger.logInfo(TAG, "Permissions already granted for request " + packet.getVersion());
            listener.onPermissionGranted(activity, packet);
            // Finishes the hosting activity here because no system dialog and no
            // handlePermissionResult call will follow.
            activity.finish();
            return;
        }
        // Calling equals on the constant makes a null type simply fail the test; a rationale needs
        // only one permission that asks for it.
        if (PermissionScreen.SHOW_RATIONALE_SCREEN.equals(packet.getType()) && shouldShowRationale(activity, permissions)) {
            new AlertDialog.Builder(activity)
                    .setTitle(packet.getLabel())
                    .setMessage(packet.getDescription())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The version doubles as the request code, which lets the result be
                            // matched back to its packet.
                            activity.requestPermissions(permissions, packet.getVersion());
                        }
                    })
                    .show();
            // The dialog does not block, so without this return the system request would start at
            // once beneath it.
            return;
        }
        activity.requestPermissions(permissions, packet.getVersion());
    }

    /**
     * No listener is stored on this path, so the caller matches the result by requestCode itself.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * A permission the device policy revoked can't be asked for again: the admin-denied screen is
     * shown instead of reporting to the listener. A denial the system will not ask about again is
     * reported with showBlockScreen set.
     */
    public static void handlePermissionResult(Activity activity, String[] permissions, int[] grantResults,
                                              TransferPacket packet) {
        // Null when no listener was stored under this version; the result is then logged and the
        // activity finishes without a report.
        PermissionResultListener listener = getCallback(packet.getVersion());
        // An empty result counts as denied: with permissions [] nothing is granted, no flag is
        // set, and onPermissionDenied gets false.
        boolean granted = permissions.length > 0;
        boolean revokedByPolicy = false;
        boolean neverAsk = false;
        PackageManager packageManager = activity.getPackageManager();
        for (int i = 0; i < permissions.length; i++) {
            // A grantResults array shorter than permissions counts the missing entries as denied,
            // e.g. permissions [A, B] with results [GRANTED] denies B.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // The policy check comes first, so a permission revoked by policy never sets
                // neverAsk.
                if (packageManager.isPermissionRevokedByPolicy(permissions[i], activity.getPackageName())) {
                    revokedByPolicy = true;
                } else if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    // A denied permission for which the system no longer wants a rationale will
                    // not be asked about again.
                    neverAsk = true;
                }
            }
        }
        FileLogger.logInfo(TAG, "Permission result for request " + packet.getVersion() + ": granted=" + granted
                + " revokedByPolicy=" + revokedByPolicy + " neverAsk=" + neverAsk);
        // Policy revocation wins over every other outcome: even with another permission flagged
        // neverAsk, the listener is not called.
        if (revokedByPolicy) {
            activity.startActivity(createIntent(activity, PermissionDeniedByAdminActivity.class, packet));
        } else if (listener != null) {
            if (granted) {
                listener.onPermissionGranted(activity, packet);
            } else {
                listener.onPermissionDenied(activity, packet, neverAsk);
            }
        }
        // Runs on every path, including the admin-denied one.
        activity.finish();
    }

    /**
     * Takes bytes that are already serialized, such as those from
     * PermissionRequest.getPermissionData.
     */
    public static void showBlockScreen(Context context, byte[] permissionData, boolean showSettingButton) {
        Intent intent = new Intent(context, PermissionBlockingActivity.class);
        intent.putExtra(EXTRA_PERMISSION_DATA, permissionData);
        intent.putExtra("showSettingBtn", showSettingButton);
        // Starting an activity from a context that isn't an activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUsageSettings(Activity activity, TransferPacket packet) {
        openSettings(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    public static void openExactAlarmSettings(Activity activity, TransferPacket packet) {
        // The package URI limits the exact-alarm screen to this app.
        openSettings(activity, new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void openLocationSettings(Activity activity, TransferPacket packet) {
        openSettings(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void openSettings(Activity activity, Intent intent) {
        try {
            // A device without the requested settings screen throws here, e.g.
            // ActivityNotFoundException; the error is logged and the activity still finishes.
            activity.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Unable to open settings " + intent.getAction());
        }
        activity.finish();
    }

    public static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one permission asks for a rationale; false for an empty array.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The packet travels serialized; a packet that can't be written leaves the extra out, and the
     * screen then finishes at once.
     */
    public static Intent createIntent(Context context, Class<?> screen, TransferPacket packet) {
        Intent intent = new Intent(context, screen);
        try {
            intent.putExtra(EXTRA_PERMISSION_DATA, TransferPacket.serialize(packet));
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Unable to write the permission model");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
