/*
 * Swaps in a package manager shadow whose policy check reports CALL_PHONE as revoked, then runs a
 * CALL_PHONE request through AppPermissionActivity. The request intent comes from
 * PermissionStore.createRequestIntent with a listener that records any callback. After a denial
 * the test expects PermissionDeniedByAdminActivity to start, with the listener never called, and
 * that activity to show an alert with the admin message.
 */
package com.zalrenex.maas360.android.permission.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import unnamed.PermissionResultListener;
import unnamed.PermissionScreen;
import unnamed.PermissionStore;
import unnamed.TransferPacket;

// J6: a permission request goes through AppPermissionActivity; one the device policy revoked ends on the admin screen.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PermissionScreensTest.PolicyPackageManager.class)
public class PermissionScreensTest {

    /** The device owner has revoked CALL_PHONE for this app. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class PolicyPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected boolean isPermissionRevokedByPolicy(String permission, String packageName) {
            // True only for CALL_PHONE; every other permission counts as not revoked.
            return Manifest.permission.CALL_PHONE.equals(permission);
        }
    }

    @Test
    public void requestDeniedByAdminShowsAdminScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array so the anonymous listener can set the flag from inside its methods.
        final boolean[] reported = new boolean[1];
        // Request code 1, which the assertion on the activity's permission request below expects.
        TransferPacket packet = new TransferPacket(PermissionScreen.DO_NOT_SHOW_RATIONALE_SCREEN, 1,
                PermissionStore.toList(new String[] { Manifest.permission.CALL_PHONE }), "", "", "Call", "Calls need it");
        Intent request = PermissionStore.createRequestIntent(context, packet, new PermissionResultListener() {
            @Override
            public void onPermissionGranted(Context c, TransferPacket p) {
                reported[0] = true;
            }

            @Override
            public void onPermissionDenied(Context c, TransferPacket p, boolean showBlockScreen) {
                reported[0] = true;
            }
        });

        // Setting up the activity makes it ask for the permission, which the shadow records with
        // its request code.
        AppPermissionActivity activity = Robolectric.buildActivity(AppPermissionActivity.class, request).setup().get();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric does not answer the request on its own, so the denial is delivered by hand.
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.CALL_PHONE },
                new int[] { PackageManager.PERMISSION_DENIED });

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionDeniedByAdminActivity.class.getName(), next.getComponent().getClassName());
        // Neither listener method was called on this path.
        assertFalse(reported[0]);

        // Building the admin activity should show its alert; the latest alert dialog is read to
        // check its message.
        Robolectric.buildActivity(PermissionDeniedByAdminActivity.class, next).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(context.getString(com.zalrenex.maas360.android.pim.R.string.permission_denied_by_admin_msg),
                shadowOf(dialog).getMessage().toString());
    }
}
