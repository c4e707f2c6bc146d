package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.permission.support.AppPermissionActivity;

/**
 * Builds the permission screen's intent for a packet.
 */
public class PermissionModels {

    /**
     * @param showBackground true when the screen is opened on its own, so it shows its own
     *                       background rather than staying invisible over the caller
     */
    public static Intent create(Context context, byte[] permissionData, boolean showBackground) throws Exception {
        TransferPacket.deserialize(permissionData);
        Intent intent = new Intent(context, AppPermissionActivity.class);
        intent.putExtra(PermissionStore.EXTRA_PERMISSION_DATA, permissionData);
        intent.putExtra("showBackground", showBackground);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
