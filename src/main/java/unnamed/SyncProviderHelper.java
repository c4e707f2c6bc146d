package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Builds the sync-adapter URIs of the tasks provider: each marks the call as the sync side's and
 * narrows it to an account, a folder or a mailbox; reads the tasks the syncs send and keeps their
 * accounts and sync keys.
 */
public class SyncProviderHelper {

    public static Uri accountUriByName(Uri uri, String accountName) {
        return accountUri(uri, accountName, "com.zalrenex.maas360.exchange");
    }

    public static Uri accountUri(Uri uri, String accountName, String accountType) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("accountName", accountName)
                .appendQueryParameter("accountType", accountType).build();
    }

    /**
     * The folder rows of an account with the given server id (source_id).
     */
    public static Uri sourceIdUri(Uri uri, long accountId, String sourceId) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_id", Long.toString(accountId))
                .appendQueryParameter("source_id", sourceId).build();
    }

    public static Uri mailboxUri(Uri uri, long accountId, long mailboxId) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("accountId", Long.toString(accountId))
                .appendQueryParameter("mailboxId", Long.toString(mailboxId)).build();
    }

    /**
     * The provider operations of one tasks sync pass, applied together with its sync key.
     */
    public static class OperationBatch extends ArrayList<ProviderBatch.BatchEntry> {
        public final Uri uri;
        /** What the provider answered when the batch was applied */
        public android.content.ContentProviderResult[] results;

        public OperationBatch(Uri uri) {
            this.uri = uri;
        }

        public void addDelete(long id) {
            add(new ProviderBatch.BatchEntry(ContentProviderOperation.newDelete(ContentUris.withAppendedId(uri, id))));
        }
    }

    /**
     * The tasks account row of the mail account (its address as the account name), under the mail
     * account's id, which its folders carry (the provider deletes an account row's folders by it);
     * returns its id.
     */
    public static long createAccount(Context context, EmailAccount emailAccount, Mailbox2 mailbox) {
        ContentValues values = new ContentValues();
        values.put("_id", emailAccount.id);
        values.put("accountName", emailAccount.emailAddress);
        values.put("accountType", "com.zalrenex.maas360.exchange");
        values.put("displayName", emailAccount.emailAddress);
        Uri uri = context.getContentResolver().insert(accountUriByName(TasksContract.TaskAccounts.CONTENT_URI,
                emailAccount.emailAddress), values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * The columns of a task, or null when there is no such task.
     */
    public static ContentValues readValuesById(ContentResolver resolver, long taskId) {
        Cursor c = resolver.query(ContentUris.withAppendedId(TasksContract.Tasks.CONTENT_URI, taskId), null, null,
                null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
            return values;
        } finally {
            c.close();
        }
    }

    /**
     * The tasks of the account with the server id (their _id).
     */
    public static Cursor queryByServerId(ContentResolver resolver, long accountId, String serverId) {
        return resolver.query(TasksContract.Tasks.CONTENT_URI, new String[] {"_id"}, "accountId=? AND syncServerId=?",
                new String[] {Long.toString(accountId), serverId}, null);
    }

    /**
     * A task by its id as the sync sends it (the client id of an add): its _id.
     */
    public static Cursor queryById(ContentResolver resolver, String taskId) {
        return resolver.query(TasksContract.Tasks.CONTENT_URI, new String[] {"_id"}, "_id=?", new String[] {taskId},
                null);
    }

    /**
     * The id of the account's task with the server id, or -1.
     */
    public static long findIdByServerId(ContentResolver resolver, long accountId, String serverId) {
        Cursor c = queryByServerId(resolver, accountId, serverId);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Whether the values of a task from the server can be stored: they name its account, its
     * mailbox and its server id.
     */
    public static boolean isSyncComplete(ContentValues values) {
        return values.getAsLong("accountId") != null && values.getAsLong("mailboxId") != null
                && values.getAsString("syncServerId") != null;
    }

    /**
     * Stores the sync key of the mailbox's account in the tasks provider's sync state.
     */
    public static void resetSyncKey(Context context, Uri tasksUri, Mailbox2 mailbox, String syncKey) {
        String accountName = EmailAccount.getEmailAddressById(context, mailbox.accountKey);
        ContentValues values = new ContentValues();
        values.put("account_name", accountName);
        values.put("account_type", "com.zalrenex.maas360.exchange");
        values.put("data", syncKey == null ? null : syncKey.getBytes());
        context.getContentResolver().insert(accountUri(TasksContract.SyncStateColumns.CONTENT_URI, accountName,
                "com.zalrenex.maas360.exchange"), values);
    }
}
