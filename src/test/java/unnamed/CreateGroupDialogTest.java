/*
 * Drives the group-creation dialog through a real activity under Robolectric. The test shows the
 * dialog, types a padded label and presses the positive button. It then polls both the contacts
 * provider and the queue of started activities, because the new row and the follow-up intent
 * appear only after work that runs off the test's own steps. Setup prepares the test application
 * and reports its initialisation complete before the test runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// J46: naming a new group in the dialog creates it in the account's groups, marked for the sync to
// send, and hands the new group back to the screen that asked.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class CreateGroupDialogTest {
    /**
     * Set in setUp; the test uses it for its content resolver and for its shadow's queue of
     * started activities.
     */
    CalendarProviderTest.App app;

    @Before
    public void setUp() {
        // The cast holds only because @Config names CalendarProviderTest.App as the application
        // class.
        app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        CalendarProviderTest.ready(app);
        app.handleInitComplete();
    }

    @Test
    public void namingAGroupCreatesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards, because captured locals must be effectively final.
        final boolean[] created = new boolean[1];
        CreateGroupDialog.show(activity.getFragmentManager(), "com.zalrenex.maas360.exchange", "user@example.com", null,
                new CreateGroupDialog.OnGroupCreatedListener() {
                    @Override
                    public void onGroupCreated() {
                        created[0] = true;
                    }
                });
        // Idling the main looper runs the pending fragment transaction, so the dialog is attached
        // and can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        CreateGroupDialog dialog = (CreateGroupDialog) activity.getFragmentManager().findFragmentByTag("createGroupDialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(ViewIds.group_label)).setText("  Project X ");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the click before checking that the listener fired.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(created[0]);

        Cursor c = null;
        // Polls up to 300 times at 10 ms each, about three seconds. Each earlier cursor is closed
        // before querying again, and the loop stops once the provider holds a row.
        for (int i = 0; i < 300; i++) {
            if (c != null) {
                c.close();
            }
            c = app.getContentResolver().query(ContactsContract2.DataRows.CONTENT_URI,
                    new String[] {"_id", "title", "account_name", "dirty"}, null, null, null);
            if (c.getCount() > 0) {
                break;
            }
            Thread.sleep(10);
        }
        assertTrue(c.moveToFirst());
        assertEquals("Project X", c.getString(1));
        assertEquals("user@example.com", c.getString(2));
        // Column 3 is the dirty flag, which must be 1 for the new row.
        assertEquals(1, c.getInt(3));
        long groupId = c.getLong(0);
        c.close();

        Intent callback = null;
        // The same three-second bound applies to the intent started with the new group. Each pass
        // sleeps before it looks, giving the background work time to run.
        for (int i = 0; i < 300 && callback == null; i++) {
            Thread.sleep(10);
            callback = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(callback);
        assertEquals(Intent.ACTION_EDIT, callback.getAction());
        // The edit intent's data URI ends in the id of the row just read, which ties the callback
        // to the created group.
        assertEquals(groupId, ContentUris.parseId(callback.getData()));
    }
}
