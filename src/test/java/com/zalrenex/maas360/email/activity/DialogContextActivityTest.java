/*
 * Starts the activity that the application info names as its manage-space activity, with a
 * default-action intent, then checks that the latest alert dialog shows the manage-space message
 * with the app name filled in. Pressing its positive button must leave the activity finishing.
 */
package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.pim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J8: the system's "Manage space" button opens the activity the manifest names for it, which shows the message
 * until OK closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogContextActivityTest {

    @Test
    public void manageSpaceShowsTheMessageUntilOk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getApplicationInfo().manageSpaceActivityName;
        Intent manageSpace = new Intent(Intent.ACTION_DEFAULT).setClassName(app, name);
        // The class is loaded by the same name the intent carries. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), manageSpace)
                .setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(String.format(app.getString(R.string.manage_space_message), app.getString(R.string.maas_app_name)),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted to the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
