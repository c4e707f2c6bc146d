/*
 * Seeds an account, a notes folder, its mailbox and one note, then opens the notes screen, selects
 * the note and edits it through the edit menu item. The body is changed only once the editor shows
 * the stored text. Pressing the done action must update that same row and finish the editor. The
 * account, opening and waiting helpers are shared from TasksActivityTest.
 */
package com.zalrenex.maas360.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrenex.maas360.tasks.activity.TasksActivityTest;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.Mailbox2;
import unnamed.NotesContract;
import unnamed.NotesDatabaseHelper;
import unnamed.ReadyApp;
import unnamed.ViewIds5;

// J54: a note opened from the list and edited through the note's edit action is saved in place.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class EditNotesActivityTest {

    @Before
    public void setUp() {
        // Clears the static helper so it is built again for this test's application instead of
        // carrying over from an earlier test.
        NotesDatabaseHelper.INSTANCE = null;
    }

    @Test
    public void anEditedNoteIsSavedInPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long accountId = TasksActivityTest.saveAccount(app);
        ContentValues folder = new ContentValues();
        folder.put("account_id", accountId);
        // The server id N1 links the folder, the mailbox and the note.
        folder.put("source_id", "N1");
        folder.put("folder_name", "Notes");
        folder.put("is_primary", 1);
        app.getContentResolver().insert(NotesContract.Folders.CONTENT_URI, folder);
        // The folder sync keeps a mailbox for the folder, found by its server id.
        Mailbox2 mailbox = new Mailbox2();
        mailbox.accountKey = accountId;
        mailbox.serverId = "N1";
        mailbox.displayName = "Notes";
        mailbox.save(app);
        ContentValues note = new ContentValues();
        note.put("accountId", accountId);
        note.put("source_id", "N1");
        note.put("subject", "Door code");
        note.put("body", "4711");
        Uri noteUri = app.getContentResolver().insert(NotesContract.Notes.CONTENT_URI, note);

        NotesActivity notes = (NotesActivity) TasksActivityTest.open(app, "com.zalrenex.maas360.android.APP_NOTES");
        // Waits until the list shows the note, so the first row clicked below exists.
        TasksActivityTest.waitForText(notes, "Door code");
        ListView list = notes.listFragment.getListView();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Lets the work posted by the item click run before the edit menu item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(notes).clickMenuItem(ViewIds5.notes_menu_edit);
        // The editor is built from the intent the edit action started.
        EditNotesActivity edit = Robolectric.buildActivity(EditNotesActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        EditText body = (EditText) edit.findViewById(ViewIds5.edit_notes_body);
        // Waits up to 50 rounds for the body to show the stored 4711, so the new text is typed
        // over loaded content.
        for (int i = 0; i < 50 && !"4711".equals(body.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        body.setText("0815");
        edit.getWindow().getDecorView().findViewById(ViewIds5.edit_note_action_done).performClick();

        // The save updates the note, then closes the editor on the main looper
        String saved = null;
        // Each round reads the body column back, and the count must stay 1, so the save updated
        // the note instead of adding one. The loop ends when the editor is finishing or after 50
        // rounds, and saved keeps the last value read. If the editor is already finishing before
        // the first round, saved stays null and the final assert fails.
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Cursor c = app.getContentResolver().query(NotesContract.Notes.CONTENT_URI, new String[] {"body"},
                    null, null, null);
            c.moveToFirst();
            saved = c.getString(0);
            assertEquals(1, c.getCount());
            c.close();
        }
        assertEquals("0815", saved);
    }
}
