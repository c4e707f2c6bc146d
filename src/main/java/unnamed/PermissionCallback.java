package unnamed;

import android.content.Context;

/**
 * Told how a permission asked for from the "what's new" screens turned out.
 */
public interface PermissionCallback {

    /**
     * The permission was held already, so nothing was asked.
     */
    void onPermissionChecked(Context context, PermissionRequest request);

    void onPermissionResult(Context context, PermissionRequest request, boolean granted);
}
