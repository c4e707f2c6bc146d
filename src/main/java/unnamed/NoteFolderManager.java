package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * NoteFolderManager manages notes folders in the notes content provider.
 */
public class NoteFolderManager {

  public static final String TAG = NoteFolderManager.class.getSimpleName();

  public static final String[] PROJECTION =
      new String[] {
        "_id",
      };

  /**
   * Create a note folder and links it to parent if have parent server id
   *
   * @param mailbox Folder to create
   * @return the content provider uri of inserted entity, or null if the folder already exists
   */
  public static Uri createFolder(
      EasSyncTask easSyncTask, EmailAccount account, Mailbox2 mailbox, boolean isPrimary) {

    // Skip creation if a folder with this server ID already exists in the account.
    final String id = mailbox.serverId;
    // The existence check is limited to this account and this server id.
    final Uri uri = AccountProviderHelper.buildSourceIdUri(NotesContract.Folders.CONTENT_URI, account.id, id);
    final String where = "source_id=?";
    final String[] args = new String[] {id};

    Cursor folderCursor = easSyncTask.contentResolver.query(uri, PROJECTION, where, args, null);
    // The finally block closes the cursor on both returns and on any exception.
    try {
      if (folderCursor.getCount() > 0) {
        FileLogger.logInfo(
            TAG,
            "Folder with serverId:" + mailbox.serverId + " already exists, so not adding any note folder");
        // A null return means the folder already exists.
        return null;
      }
      FileLogger.logInfo(
          TAG, "Folder does not exist for serverId:" + mailbox.serverId + " will create a new folder");
      //Adding folder details to content provider
      ContentValues cv = new ContentValues();
      cv.put("folder_name", mailbox.displayName);
      cv.put("is_primary", isPrimary);
      cv.put("parent_source_id", mailbox.parentServerId);
      cv.put("source_id", mailbox.serverId);
      cv.put("account_id", account.id);

      FileLogger.logInfo(TAG, "Create folder requested with values: " + cv);
      // Returns whatever the provider returns from the insert.
      Uri inserted_uri = easSyncTask.contentResolver.insert(NotesContract.Folders.CONTENT_URI, cv);

      return inserted_uri;
    } finally {
      folderCursor.close();
    }
  }

  /**
   * Deletes all notes related data for the given account.
   *
   * @param context context used to reach the content resolver
   * @param accountId id of the account whose notes are deleted
   * @param accountName name of the account whose folders and account entry are deleted
   */
  public static void deleteAllNotes(Context context, long accountId, String accountName) {
    // Notes are removed by account id, folders and the account entry by account name, so both must
    // identify the same account.
    FileLogger.logInfo(TAG, "Delete all notes data requested:" + accountName);
    int results;

    FileLogger.logInfo(TAG, "Delete all notes");

    // Delete the notes as the sync adapter.
    Uri uri = NotesContract.Notes.CONTENT_URI
            .buildUpon()
            .appendQueryParameter("caller_is_syncadapter", "true")
            .build();
    // Only this delete carries caller_is_syncadapter=true, and its row count is not logged.
    context
            .getContentResolver()
            .delete(
                    uri,
                    "accountId=?",
                    new String[]{String.valueOf(accountId)});

    FileLogger.logInfo(TAG, "Delete all folders");
    // Delete the account's folders.
    uri = AccountProviderHelper.buildAccountNameUri(NotesContract.Folders.CONTENT_URI, accountName);
    results = context.getContentResolver().delete(uri, null, null);
    FileLogger.logInfo(TAG, "Delete uri:" + uri + " results: " + results);

    // Delete the account entry.
    FileLogger.logInfo(TAG, "Delete account");
    uri = AccountProviderHelper.buildAccountNameUri(NotesContract.Accounts.CONTENT_URI, accountName);
    // The account entry is deleted last, after its notes and folders.
    results = context.getContentResolver().delete(uri, null, null);
    FileLogger.logInfo(TAG, "Delete uri:" + uri + " results: " + results);
  }


  /**
   * Delete a Note folder from the specified folder_id.
   */
  public static void deleteFolder(Context context, String accountName, String folder_id) {
    FileLogger.logInfo(TAG, "Delete folder requested with serverId:" + folder_id);
    //Deleting folder details from content provider
    Uri uri = AccountProviderHelper.buildAccountNameUri(NotesContract.Folders.CONTENT_URI, accountName);
    String where = "source_id=?";
    String[] args = new String[]{folder_id};
    // Matches on source_id only within the account named in the uri.
    int results = context.getContentResolver().delete(uri, where, args);
    FileLogger.logInfo(TAG, "Rows deleted: " + results);
  }

  /**
   * Update the folder name from the specified folder_id.
   */
  public static void updateFolder(
      Context context, String accountName, String folderId, String folderName, String parentId) {
    FileLogger.logInfo(TAG, "update folder requested for serverId:" + folderId + " name:" + folderName);
    //Updating folder name in content provider
    ContentValues cv = new ContentValues();
    // Also overwrites parent_source_id; a null parentId stores null.
    cv.put("folder_name", folderName);
    cv.put("parent_source_id", parentId);
    Uri uri = AccountProviderHelper.buildAccountNameUri(NotesContract.Folders.CONTENT_URI, accountName);
    String where = "source_id=?";
    String[] args = new String[]{folderId};
    int results = context.getContentResolver().update(uri, cv, where, args);
    FileLogger.logInfo(TAG, "Rows updated: " + results);
  }

  /**
   * Mark as Deleted on a specific set of folders.  This includes
   * marking as NOT Deleted any folders not in the set.
   */
  public static void markFoldersDeleted(
      Context context, String accountName, List<String> serverIds) {
    FileLogger.logInfo(TAG, "update is_deleted requested");
    // Both updates below use this uri and the same serverIds. The second is limited to rows that
    // currently have is_deleted = 1.
    Uri uri = AccountProviderHelper.buildAccountNameUri(NotesContract.Folders.CONTENT_URI, accountName);
    // Mark folders as deleted
    CollectionUtils.updateWhereIn(
            context, uri, "source_id", true, serverIds,
            "is_deleted", 1, null);
    // Mark folders as not deleted
    CollectionUtils.updateWhereIn(
            context, uri, "source_id", false, serverIds,
            "is_deleted", 0, " AND is_deleted =1");
  }
}
