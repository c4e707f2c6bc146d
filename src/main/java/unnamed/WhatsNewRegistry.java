/*
 * Turns what's-new entry ids into a live check and a request flow, both only for ids starting with
 * "android.permission.". The check is met while that permission is missing. The flow either
 * reports the permission as already granted, or returns the permission screen's intent, whose
 * result reaches the caller's callback. Other ids, null among them, get null from both.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The conditions and workflows that "what's new" entries name. An id that is a runtime permission
 * ("android.permission.…") names both: the entry applies while the permission is not granted, and
 * choosing it asks for the permission through the permission screen.
 */
public class WhatsNewRegistry {

    public static WhatsNewRegistry instance;

    public final Context context;

    public WhatsNewRegistry(Context context) {
        this.context = context;
    }

    /**
     * One instance per process, built from the application context on the first call, so it holds
     * no activity; later calls do not use their context.
     */
    public static synchronized WhatsNewRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new WhatsNewRegistry(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isPermission(String id) {
        return id != null && id.startsWith("android.permission.");
    }

    public WhatsNewCondition getCondition(final String id) {
        if (!isPermission(id)) {
            return null;
        }
        return new WhatsNewCondition() {
            @Override
            public boolean isMet() {
                // Checked on every call, so an entry stops applying as soon as the permission is
                // granted.
                return !PermissionStore.hasPermission(context, id);
            }
        };
    }

    public WhatsNewWorkflow getWorkflow(final String id) {
        if (!isPermission(id)) {
            return null;
        }
        return new WhatsNewWorkflow() {
            @Override
            public Intent createIntent(Activity activity, final PermissionCallback callback) {
                // A one-permission request without the rationale screen, with the id's hash as its
                // request code.
                TransferPacket packet = new TransferPacket(PermissionScreen.DO_NOT_SHOW_RATIONALE_SCREEN, id.hashCode(),
                        new ArrayList<String>(Arrays.asList(id)), "", "", "", "");
                final PermissionRequest request = new PermissionRequest(packet);
                // If the permission is already granted, the callback hears it at once, and null
                // means there is no screen to start.
                if (PermissionStore.hasPermission(activity, id)) {
                    callback.onPermissionChecked(activity, request);
                    return null;
                }
                // A grant and a denial both report the same request, as true or false.
                return PermissionStore.createRequestIntent(activity, packet, new PermissionResultListener() {
                    @Override
                    public void onPermissionGranted(Context context, TransferPacket packet) {
                        callback.onPermissionResult(context, request, true);
                    }

                    @Override
                    public void onPermissionDenied(Context context, TransferPacket packet, boolean showBlockScreen) {
                        callback.onPermissionResult(context, request, false);
                    }
                });
            }
        };
    }
}
