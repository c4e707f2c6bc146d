/*
 * Checks the notes provider in two database states. In one, a file left by schema version 502 is
 * upgraded by the package-replaced receiver; in the other, a new database is built through the
 * provider. createVersion502 writes the old file directly with a helper that can only create it,
 * then closes it so the receiver and the provider open it themselves. Both tests read back through
 * the notes list's cursor loader, whose query leaves out the notes of deleted folders. Both clear
 * the helper singleton first, so each test's application gets its own database.
 */
package com.zalrenex.maas360.providers.notes;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import androidx.loader.content.CursorLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.DatabaseOpenHelper;
import unnamed.NotesContract;
import unnamed.NotesDatabaseHelper;
import unnamed.NotesListAdapter;
import unnamed.ReadyApp;

/**
 * Each test runs in a ReadyApp application, and the provider is registered with Robolectric only
 * once the database is in the state the test needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class NotesUpgradeReceiverTest {

    /**
     * The notes database as version 502 left it: the tables of today without the folders'
     * is_deleted column.
     */
    private static void createVersion502(Context context) {
        // Today's helper supplies the table builders that the old helper's onCreate calls.
        final NotesDatabaseHelper schema = new NotesDatabaseHelper(context);
        // Opened as notes.db at version 502, so the file carries that version for the upgrade path
        // to take forward.
        DatabaseOpenHelper old = new DatabaseOpenHelper(context, "notes.db", null, 502) {
            @Override
            public SQLiteDatabase getWritableDatabase() {
                // Both getters open the encrypted database with the same fixed key, test-db-key.
                return getWritableDatabase("test-db-key");
            }

            @Override
            public SQLiteDatabase getReadableDatabase() {
                return getReadableDatabase("test-db-key");
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // The schema manager's tables are created first, then the accounts, notes, sync
                // items and folders tables.
                schema.getSchemaManager().create(db);
                schema.createAccountsTable(db);
                schema.createNotesTable(db);
                schema.createSyncItemsTable(db);
                schema.createFoldersTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The file must be new here; an existing notes.db at a lower version would reach
                // this and fail the test instead of being upgraded.
                throw new IllegalStateException("fresh database");
            }
        };
        SQLiteDatabase db = old.getWritableDatabase();
        ContentValues folder = new ContentValues();
        folder.put("account_id", 1L);
        folder.put("source_id", "N1");
        folder.put("folder_name", "Notes");
        folder.put("is_primary", 1);
        // The folder's row id becomes the note's folderId, so the note belongs to this folder.
        long folderId = db.insert("NotesFolders", null, folder);
        ContentValues note = new ContentValues();
        note.put("accountId", 1L);
        note.put("folderId", folderId);
        note.put("subject", "Door code");
        note.put("body", "4711");
        db.insert("Notes", null, note);
        // Closed so the receiver and the provider can open the file themselves.
        old.close();
    }

    @Before
    public void freshDatabase() {
        // The helper is a process-wide singleton; each test has an application of its own.
        NotesDatabaseHelper.INSTANCE = null;
    }

    @Test
    public void anUpgradeKeepsTheNotes() {
        Context context = RuntimeEnvironment.getApplication();
        // The old file is written before anything else opens notes.db, so the receiver finds
        // version 502.
        createVersion502(context);

        // The receiver is called directly with the package-replaced action, as an app update would
        // send it.
        new NotesUpgradeReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        // Registered only after the upgrade, so its queries run against the upgraded file.
        Robolectric.setupContentProvider(NotesProvider.class, NotesProvider.AUTHORITY);
        // The list's query leaves out the notes of deleted folders, which only an upgraded
        // database can tell.
        Cursor c = ((CursorLoader) NotesListAdapter.createCursorLoader(context, -10, false)).loadInBackground();
        // One row: the note survived the upgrade and its folder is not taken for deleted.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Door code", c.getString(NotesListAdapter.SUBJECT_COLUMN));
        c.close();
    }

    @Test
    public void aDeletedFolderTakesTheNotesOfItsSubfolderAlong() {
        Context context = RuntimeEnvironment.getApplication();
        // There is no old file here, so the provider creates the current schema.
        Robolectric.setupContentProvider(NotesProvider.class, NotesProvider.AUTHORITY);
        ContentValues folder = new ContentValues();
        folder.put("account_id", 1L);
        folder.put("source_id", "N1");
        folder.put("folder_name", "Notes");
        context.getContentResolver().insert(NotesContract.Folders.CONTENT_URI, folder);
        // The same values are reused, so Trips keeps account 1 and gets N1 as its parent.
        folder.put("source_id", "N2");
        folder.put("parent_source_id", "N1");
        folder.put("folder_name", "Trips");
        context.getContentResolver().insert(NotesContract.Folders.CONTENT_URI, folder);
        ContentValues note = new ContentValues();
        note.put("accountId", 1L);
        // The note names its folder only by server id, N2, the subfolder; no folderId is given.
        note.put("source_id", "N2");
        note.put("subject", "Hotel booking");
        context.getContentResolver().insert(NotesContract.Notes.CONTENT_URI, note);

        // The folder sync deletes the folder the server deleted, by its server id
        context.getContentResolver().delete(NotesContract.Folders.CONTENT_URI, "source_id=?", new String[] {"N1"});

        Cursor c = ((CursorLoader) NotesListAdapter.createCursorLoader(context, -10, false)).loadInBackground();
        // No rows: deleting N1 also dropped the note of its subfolder N2 from the list.
        assertEquals(0, c.getCount());
        c.close();
    }
}
