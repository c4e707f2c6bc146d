/*
 * Inserts one note holding only an account and a subject, opens the notes screen through the
 * shared opener, and waits for the subject to show in its views.
 */
package com.zalrenex.maas360.notes.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;

import com.zalrenex.maas360.tasks.activity.TasksActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.NotesContract;
import unnamed.NotesDatabaseHelper;
import unnamed.ReadyApp;

// J53: the notes screen, opened through Welcome as the program opens it, lists the notes the provider holds.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class NotesActivityTest {

    @Before
    public void setUp() {
        // Resets the static helper so this test's application gets a new one.
        NotesDatabaseHelper.INSTANCE = null;
    }

    @Test
    public void theScreenListsANoteOfTheProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues note = new ContentValues();
        note.put("accountId", TasksActivityTest.saveAccount(app));
        note.put("subject", "Parking level 3");
        app.getContentResolver().insert(NotesContract.Notes.CONTENT_URI, note);

        Activity activity = TasksActivityTest.open(app, "com.zalrenex.maas360.android.APP_NOTES");
        assertTrue(activity instanceof NotesActivity);
        String shown = TasksActivityTest.waitForText(activity, "Parking level 3");
        // The shown text doubles as the failure message, so a miss reports what the screen
        // displayed.
        assertTrue(shown, shown.contains("Parking level 3"));
    }
}
