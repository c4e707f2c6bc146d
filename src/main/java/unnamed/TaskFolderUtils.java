/*
 * Creates, updates, flags and deletes task folders and task rows through the ContentResolver.
 * Folder rows are matched by their source_id column, and URIs come from the tasks contract scoped
 * through SyncProviderHelper. Each method stands alone, issues its queries, inserts, updates or
 * deletes directly, and logs the affected row counts.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public class TaskFolderUtils {
    public static final String TAG = "Kz0";

    /**
     * Only _id is fetched, because createFolderIfMissing checks the row count alone.
     */
    public static final String[] ID_PROJECTION = {
            "_id"
    };

    /**
     * Returns null when a folder with this serverId already exists. Otherwise it returns whatever
     * insert returns for the new row.
     */
    public static Uri createFolderIfMissing(EasSyncTask easSyncTask,
                                            EmailAccount emailAccount,
                                            Mailbox2 mailbox,
                                            boolean isPrimary) {
        Uri folderUri;
        String serverId = mailbox.serverId;

        ContentResolver contentResolver = easSyncTask.contentResolver;
        Uri folderContentUri = TasksContract.TasksFolders.CONTENT_URI;

        Uri resultUri = null;

        // The lookup is scoped twice: by the account and serverId in the URI, and by the source_id
        // selection.
        Uri filterUri = SyncProviderHelper.sourceIdUri(folderContentUri, emailAccount.id, serverId);
        String selection = "source_id=?";
        String[] selectionArgs = {serverId};

        Cursor queryResultsCursor = contentResolver.query(filterUri, ID_PROJECTION, selection, selectionArgs, null);
        try {
            // Any match at all, even a duplicate, skips the insert.
            if (queryResultsCursor.getCount() > 0) {
                FileLogger.logInfo(TAG, "Folder with serverId:" + serverId + " so not adding new tasks folder");
            } else {
                FileLogger.logInfo(TAG, "Folder does not exist for serverId:" + serverId + " will create a new folder");
                folderUri = folderContentUri;
                ContentValues values = new ContentValues();
                values.put("folder_name", mailbox.displayName);
                values.put("is_primary", isPrimary);
                values.put("parent_source_id", mailbox.parentServerId);
                values.put("source_id", mailbox.serverId);
                // account_id is the numeric account id, unlike the delete methods, which scope
                // folders by account name.
                values.put("account_id", emailAccount.id);

                FileLogger.logInfo(TAG, "Create folder requested with values: " + values);

                Uri resultUriFromInsert = contentResolver.insert(folderUri, values);
                resultUri = resultUriFromInsert;
            }
        } finally {
            // The cursor is closed on every path, including when the insert throws.
            queryResultsCursor.close();
        }
        return resultUri;
    }

    /**
     * The null selection puts no row filter on the delete. The caller_is_syncadapter flag marks
     * the request as coming from the sync adapter.
     */
    public static void deleteAllTasksOnUpgrade(Context context, String accountName) {
        FileLogger.logInfo(TAG, "Deleting all tasks on upgrade if they are synced.");
        Uri tasksUri = TasksContract.Tasks.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Uri deleteUri = tasksUri.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build();
        int delete = contentResolver.delete(deleteUri, null, null);
        FileLogger.logInfo(TAG, "Delete uri: " + tasksUri + " results: " + delete);
    }

    /**
     * Runs three deletes in a fixed order: tasks whose accountId matches, then all folders under
     * the account-name URI, then the account row itself. Each count is only logged, and a zero
     * count does not stop the later deletes.
     */
    public static void deleteAllTaskData(Context context, long accountId, String accountName) {
        FileLogger.logInfo(TAG, "Delete all task data requested:" + accountName);
        ContentResolver contentResolver = context.getContentResolver();
        Uri taskContentUri = TasksContract.Tasks.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
        String selection = "accountId=?";
        String[] selecetionArgs = {String.valueOf(accountId)};
        FileLogger.logInfo(TAG, "Delete all tasks");
        int i = contentResolver.delete(taskContentUri, selection, selecetionArgs);
        FileLogger.logInfo(TAG, "Delete uri:" + taskContentUri + " results: " + i);
        FileLogger.logInfo(TAG, "Delete all folders");
        Uri folderContentUri = SyncProviderHelper.accountUriByName(TasksContract.TasksFolders.CONTENT_URI, accountName);
        int folderDelete = contentResolver.delete(folderContentUri, null, null);
        FileLogger.logInfo(TAG, "Delete uri:" + folderContentUri + " results: " + folderDelete);
        FileLogger.logInfo(TAG, "Delete account");
        Uri accountContentUri = SyncProviderHelper.accountUriByName(TasksContract.TaskAccounts.CONTENT_URI, accountName);
        int accountDelete = contentResolver.delete(accountContentUri, null, null);
        FileLogger.logInfo(TAG, "Delete uri:" + accountContentUri + " results: " + accountDelete);

    }

    /**
     * Deletes only folders whose source_id equals serverId within the named account. The count is
     * logged and not returned.
     */
    public static void deleteFolder(Context context, String accountName, String serverId) {
        FileLogger.logInfo(TAG, "Delete folder requested with serverId:" + serverId);
        Uri accountUri = SyncProviderHelper.accountUriByName(TasksContract.TasksFolders.CONTENT_URI, accountName);
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "source_id=?";
        String[] selecetionArgs = {serverId};
        int rowsDeleted = contentResolver.delete(accountUri, selection, selecetionArgs);
        FileLogger.logInfo(TAG, "Rows deleted: " + rowsDeleted);
    }

    /**
     * Overwrites both the name and the parent for the matching source_id. A null newParentId
     * stores a null parent.
     */
    public static void updateFolder(Context context, String accountName, String serverId, String newFolderName, String newParentId) {
        FileLogger.logInfo(TAG, "update folder requested for serverId:" + serverId + " name:" + newFolderName);
        Uri accountUri = SyncProviderHelper.accountUriByName(TasksContract.TasksFolders.CONTENT_URI, accountName);
        ContentValues values = new ContentValues();
        values.put("folder_name", newFolderName);
        values.put("parent_source_id", newParentId);
        String selection = "source_id=?";
        String[] selectionArgs = {serverId};

        int rowsUpdated = context.getContentResolver().update(accountUri, values, selection, selectionArgs);
        FileLogger.logInfo(TAG, "Rows updated: " + rowsUpdated);

    }

    /**
     * Makes two passes over the same id list. The first passes true and writes is_deleted 1. The
     * second passes false and writes 0, with an extra clause that limits it to rows already
     * flagged 1, so it never touches rows that are already 0.
     */
    public static void updateIsDeleted(Context context, String accountName, List<String> serverIds) {
        FileLogger.logInfo(TAG, "update is_deleted requested");
        Uri accountUri = SyncProviderHelper.accountUriByName(TasksContract.TasksFolders.CONTENT_URI, accountName);

        CollectionUtils.updateWhereIn(context, accountUri, "source_id", true,
                serverIds, "is_deleted", 1, null);

        CollectionUtils.updateWhereIn(context, accountUri, "source_id", false,
                serverIds, "is_deleted", 0, " AND is_deleted =1");
    }
}
