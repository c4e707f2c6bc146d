package unnamed;

import android.content.Context;

/**
 * Receives the outcome of a permission request started through {@link PermissionStore}. The
 * packet is the one the request was made with, so one listener can tell several requests apart by
 * their version.
 */
public interface PermissionResultListener {

    void onPermissionGranted(Context context, TransferPacket packet);

    /**
     * @param showBlockScreen true when the user chose not to be asked again, so only the app's
     *                        settings screen can grant it now
     */
    void onPermissionDenied(Context context, TransferPacket packet, boolean showBlockScreen);
}
