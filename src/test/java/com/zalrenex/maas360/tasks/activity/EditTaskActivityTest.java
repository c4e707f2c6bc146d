/*
 * Drives the task editor from end to end. The test saves a mail account, creates the tasks account
 * and a primary folder, and opens the tasks list as the program does. It then taps the new-task
 * button, types a name and taps done. The editor saves on its own schedule, so waitForRows polls
 * the provider while idling the main looper until the row count matches and the editor is
 * finishing.
 */
package com.zalrenex.maas360.tasks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.EmailAccount;
import unnamed.ReadyApp;
import unnamed.SyncProviderHelper;
import unnamed.TasksContract;
import unnamed.TasksDatabaseHelper;
import unnamed.ViewIds6;

// J50: a task made with the tasks screen's new-task button is saved to the account's folder.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class EditTaskActivityTest {

    @Before
    public void setUp() {
        TasksDatabaseHelper.INSTANCE = null;
    }

    /** The tasks once the editor's save is over: it inserts, then closes the editor on the main looper. */
    static Cursor waitForRows(Application app, Activity edit, int count) throws InterruptedException {
        // Up to 51 queries, with 100 ms of main-looper time and 20 ms of real sleep between them
        // for background work.
        for (int i = 0; ; i++) {
            Cursor c = app.getContentResolver().query(TasksContract.Tasks.CONTENT_URI,
                    new String[] {"subject", "folderId", "accountId"}, null, null, null);
            // && binds before ||, so it returns once the count matches and the editor is
            // finishing, or on the fiftieth pass with whatever it has. The caller's asserts then
            // report a failure, and the caller closes the cursor.
            if (c.getCount() == count && edit.isFinishing() || i == 50) {
                return c;
            }
            c.close();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void aNewTaskIsSavedToTheAccountsFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long accountId = TasksActivityTest.saveAccount(app);
        // The tasks account the sync makes with its folders (without it the editor closes as it opens)
        SyncProviderHelper.createAccount(app, EmailAccount.getAccountById(app, accountId), null);
        ContentValues folder = new ContentValues();
        folder.put("folder_name", "Tasks");
        folder.put("is_primary", true);
        folder.put("source_id", "F1");
        folder.put("account_id", accountId);
        // Primary folder F1 for that account, where the saved task is expected to land.
        app.getContentResolver().insert(TasksContract.TasksFolders.CONTENT_URI, folder);

        Activity list = TasksActivityTest.open(app, "com.zalrenex.maas360.android.APP_TASKS");
        list.findViewById(ViewIds6.fab_new_task).performClick();
        // The button's intent is taken from the shadow application and its activity is built and
        // set up by hand.
        Activity edit = Robolectric.buildActivity(EditTaskActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // Half a second of main-looper time lets the editor settle before the name is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((EditText) edit.findViewById(ViewIds6.edit_tasks_name)).setText("Book the venue");
        // Done is looked up in the window's decor view rather than the content view.
        edit.getWindow().getDecorView().findViewById(ViewIds6.edit_task_action_done).performClick();

        Cursor c = waitForRows(app, edit, 1);
        assertTrue(c.moveToFirst());
        assertEquals("Book the venue", c.getString(0));
        // A positive folderId shows the task was placed in a folder.
        assertTrue(c.getLong(1) > 0);
        assertEquals(accountId, c.getLong(2));
        c.close();
        assertTrue(edit.isFinishing());
    }
}
