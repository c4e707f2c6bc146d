/*
 * Checks how the tasks provider handles its URIs. It tells device-side calls from calls marked as
 * coming from the sync adapter, and narrows rows by account, folder server id or mailbox given as
 * query parameters. Device inserts name a folder by its server id, and the provider fills in
 * folderId and a body snippet. Device changes are counted in the sync items table, and the server
 * id the sync writes reaches that table too. Each test clears the helper singleton and registers
 * the provider again, so it starts from an empty database.
 */
package com.zalrenex.maas360.providers.tasks;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ReadyApp;
import unnamed.TasksContract;
import unnamed.TasksDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class TasksProvider2Test {

    /**
     * Runs an unprojected query and returns only its row count, closing the cursor even if
     * getCount throws.
     */
    private static int count(ContentResolver resolver, Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    // The sync side's URIs: marked as its calls and narrowed to an account's folder or mailbox.
    private static Uri sourceIdUri(Uri uri, long accountId, String sourceId) {
        // The folders table is narrowed by account_id and source_id, spelled with underscores.
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_id", Long.toString(accountId))
                .appendQueryParameter("source_id", sourceId).build();
    }

    /**
     * The tasks and sync items tables take accountId and mailboxId in camel case; account 7 with
     * mailbox 3 selects the task below.
     */
    private static Uri mailboxUri(Uri uri, long accountId, long mailboxId) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("accountId", Long.toString(accountId))
                .appendQueryParameter("mailboxId", Long.toString(mailboxId)).build();
    }

    @Before
    public void freshDatabase() {
        // The helper is a process-wide singleton; each test has an application of its own.
        TasksDatabaseHelper.INSTANCE = null;
    }

    @Test
    public void rowsFollowTheirUriAndDeviceChangesAreQueuedForSync() {
        // Registered after setUp cleared the helper, so this provider opens a new database.
        Robolectric.setupContentProvider(TasksProvider2.class, TasksProvider2.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // The folder sync adds a folder of account 7.
        ContentValues folder = new ContentValues();
        folder.put("folder_name", "Tasks");
        folder.put("is_primary", true);
        folder.put("source_id", "F1");
        folder.put("account_id", 7L);
        // The insert goes through the plain URI; the folder's row id is kept to compare with the
        // task's folderId.
        long folderId = ContentUris.parseId(resolver.insert(TasksContract.TasksFolders.CONTENT_URI, folder));
        assertEquals(1, count(resolver, sourceIdUri(TasksContract.TasksFolders.CONTENT_URI, 7, "F1")));
        // The same server id under account 8 finds nothing, so the account parameter narrows the
        // query too.
        assertEquals(0, count(resolver, sourceIdUri(TasksContract.TasksFolders.CONTENT_URI, 8, "F1")));

        // A task saved on the device names its folder by the folder's server id.
        ContentValues task = new ContentValues();
        task.put("accountId", 7L);
        task.put("mailboxId", 3L);
        task.put("source_id", "F1");
        task.put("subject", "Pay rent");
        // In bodySnippet the newline and the following spaces collapse to one space, giving before
        // the 5th.
        task.put("body", "before\n  the 5th");
        Uri taskUri = resolver.insert(TasksContract.Tasks.CONTENT_URI, task);
        Cursor c = resolver.query(taskUri, new String[] {"folderId", "bodySnippet"}, null, null, null);
        c.moveToFirst();
        // No folderId was given; the provider resolved it from source_id F1.
        assertEquals(folderId, c.getLong(0));
        assertEquals("before the 5th", c.getString(1));
        c.close();

        // Changes reach the row the URI names; only those made on the device are queued.
        ContentValues complete = new ContentValues();
        complete.put("isComplete", 1);
        // A device-side update through the task's own URI changes one row and counts as a device
        // change.
        assertEquals(1, resolver.update(taskUri, complete, null, null));
        ContentValues serverId = new ContentValues();
        serverId.put("syncServerId", "S1");
        // The sync-side URI for account 7 and mailbox 3, with the task's id appended.
        Uri syncSideUri = ContentUris.withAppendedId(
                mailboxUri(TasksContract.Tasks.CONTENT_URI, 7, 3), ContentUris.parseId(taskUri));
        // The sync stores server id S1 on the task; this change is not counted as a device change.
        assertEquals(1, resolver.update(syncSideUri, serverId, null, null));
        // Mailbox 4 holds no task, so nothing is updated.
        assertEquals(0, resolver.update(mailboxUri(TasksContract.Tasks.CONTENT_URI, 7, 4), complete,
                null, null));
        // A device delete removes the task row at once, while its sync item remains for the sync.
        assertEquals(1, resolver.delete(taskUri, null, null));
        assertEquals(0, count(resolver, TasksContract.Tasks.CONTENT_URI));

        // One sync item stands for the task, keyed by the task's id.
        c = resolver.query(mailboxUri(TasksContract.SyncItems.CONTENT_URI, 7, 3),
                new String[] {"itemId", "touchCount", "isDeleted", "syncId"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(ContentUris.parseId(taskUri), c.getLong(0));
        // touchCount 3 counts the insert, the completion and the delete, all made on the device;
        // the sync-side update and the update that matched nothing added none.
        assertEquals(3, c.getInt(1));
        assertEquals(1, c.getInt(2));
        // The server id the sync wrote reaches the sync item, so the delete can be sent for S1.
        assertEquals("S1", c.getString(3));
        c.close();
    }

    @Test
    public void tasksAreNarrowedByTheServerIdOfTheirFolder() {
        Robolectric.setupContentProvider(TasksProvider2.class, TasksProvider2.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues folder = new ContentValues();
        folder.put("source_id", "F1");
        folder.put("account_id", 7L);
        // This folder has no name or primary flag; only its server id and account matter here.
        resolver.insert(TasksContract.TasksFolders.CONTENT_URI, folder);
        ContentValues task = new ContentValues();
        task.put("accountId", 7L);
        task.put("source_id", "F1");
        task.put("subject", "Pay rent");
        resolver.insert(TasksContract.Tasks.CONTENT_URI, task);

        // The Tasks URI also takes source_id and matches tasks through their folder's server id:
        // F1 finds the task, F2 finds nothing.
        assertEquals(1, count(resolver, TasksContract.Tasks.CONTENT_URI.buildUpon()
                .appendQueryParameter("source_id", "F1").build()));
        assertEquals(0, count(resolver, TasksContract.Tasks.CONTENT_URI.buildUpon()
                .appendQueryParameter("source_id", "F2").build()));
    }
}
