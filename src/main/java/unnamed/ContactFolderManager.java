/*
 * Mirrors the account's contact mailboxes (Mailbox2 records) into per-account contact folder rows
 * of a content provider, matching each row by its source_id against the mailbox server id.
 * upgradeContactsFolders is the multi-step entry point, guarded by bit 0x40000 in the account
 * flags. It links the primary folder and reassigns contacts that have folder_id 0. It upserts each
 * type 72 and 73 mailbox and marks parentless type 72 folders as not native-syncable. It then
 * copies the account sync interval and finally sets the bit. The other static methods update,
 * delete or flag folder rows under the account URI built by UriHelper.withAccount.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ContactFolderManager {

    public static final String LOG_TAG = "Yk";
    /**
     * Single-column projections: the cursor loops below read column 0, so the one column must stay
     * first.
     */
    public static final String[] ID_PROJECTION = {"_id"};
    public static final String[] SERVER_ID_PROJECTION = {"serverId"};
    /**
     * Static monitor, so runs of upgradeContactsFolders are serialized across all accounts, not
     * per account.
     */
    public static final Object LOCK = new Object();

    /**
     * Queries the account's folder rows whose source_id equals the mailbox server id. On a hit it
     * updates name, primary flag and permissions in place and returns CONTENT_URI with that row's
     * _id appended. Otherwise it inserts a row that also carries source_id and parent_source_id
     * and returns the insert URI. linkPrimaryFolder parses the row id from this result.
     */
    public static Uri upsertFolder(Context context, EmailAccount emailAccount, Mailbox2 mailbox, boolean isPrimary) {
        String[] saParams = {mailbox.serverId};
        Uri accountsContract = UriHelper.withAccount(ContactsContract2.AccountsContract.CONTENT_URI, emailAccount.emailAddress);

        Cursor contactCursor = context.getContentResolver().query(accountsContract, ID_PROJECTION,
                "source_id=?", saParams, null);

        try {
            ContentValues cv = new ContentValues();
            cv.put("folder_name", mailbox.displayName);
            cv.put("is_primary", isPrimary);
            cv.put("permission_flags", mailbox.permissionFlags);

            // Server id "RI" or type 73 makes the folder hidden and excluded from native sync on
            // both insert and update. Other folders never write these two columns, so an update
            // keeps whatever is stored.
            if (mailbox.serverId.equals("RI") || mailbox.type == 73) {
                cv.put("is_visible", 0);
                cv.put("can_sync_to_native", 0);
            }

            // An existing row keeps its source_id and parent_source_id; updateFolder is the method
            // here that rewrites the parent.
            if (contactCursor.getCount() > 0) {
                FileLogger.logInfo(LOG_TAG, "Folder with serverId:" + mailbox.serverId + " and name:" + mailbox.displayName
                        + " already exists, will just update display name and is primary");

                int changedRows = context.getContentResolver().update(accountsContract, cv, "source_id=?", saParams);
                FileLogger.logInfo(LOG_TAG, "Rows updated: " + changedRows);

                // The cursor was filled before the update with the same selection, so its first
                // _id belongs to an updated row. If several rows share the source_id, all are
                // updated but only the first id is returned.
                contactCursor.moveToFirst();
                long rowId = contactCursor.getLong(0);

                FileLogger.logInfo(LOG_TAG, "Updated row id is: " + rowId);

                // The id goes onto the plain CONTENT_URI, not the account-qualified URI used for
                // the query and update.
                return ContentUris.withAppendedId(ContactsContract2.AccountsContract.CONTENT_URI, rowId);
            } else {
                FileLogger.logInfo(LOG_TAG, "Folder with serverId:" + mailbox.serverId + " and name:" + mailbox.displayName
                        + " does not exist, will create a new entry");

                cv.put("parent_source_id", mailbox.parentServerId);
                cv.put("source_id", mailbox.serverId);

                FileLogger.logInfo(LOG_TAG, "Create folder requested with values: " + cv);

                return context.getContentResolver().insert(accountsContract, cv);
            }
        } finally {
            // Runs on both return paths, so the cursor is closed whether the update or insert
            // returns or throws.
            contactCursor.close();
        }
    }

    /**
     * Three deletes with no selection each remove every row under the account-qualified folder,
     * raw contact and base contact URIs. ContactGroupSync then clears its own per-account data.
     * Each count is only logged, so a zero count does not stop the later steps.
     */
    public static void deleteAllContactData(Context context, String emailId) {
        FileLogger.logInfo(LOG_TAG, "Delete all contact data requested:" + emailId);
        FileLogger.logInfo(LOG_TAG, "Delete all folders and contacts");

        Uri uri = UriHelper.withAccount(ContactsContract2.AccountsContract.CONTENT_URI, emailId);
        int delete = context.getContentResolver().delete(uri, null, null);
        FileLogger.logInfo(LOG_TAG, "Delete uri:" + uri + " results: " + delete);

        uri = UriHelper.withAccount(ContactsContract2.RawContacts.CONTENT_URI, emailId);
        delete = context.getContentResolver().delete(uri, null, null);
        FileLogger.logInfo(LOG_TAG, "Delete uri:" + uri + " results: " + delete);

        uri = UriHelper.withAccount(ContactsContract2.CONTENT_URI, emailId);
        delete = context.getContentResolver().delete(uri, null, null);
        FileLogger.logInfo(LOG_TAG, "Delete uri:" + uri + " results: " + delete);

        ContactGroupSync.deleteForAccount(context, emailId);
    }

    /**
     * Removes only the account's folder rows whose source_id matches; raw contacts are not touched
     * here.
     */
    public static void deleteFolder(Context context, String emailId, String sourceId) {
        FileLogger.logInfo(LOG_TAG, "Delete folder requested with serverId:" + sourceId);

        int rowsDeleted = context.getContentResolver().delete(UriHelper.withAccount(ContactsContract2.AccountsContract.CONTENT_URI, emailId),
                "source_id=?", new String[]{sourceId});

        FileLogger.logInfo(LOG_TAG, "Rows deleted: " + rowsDeleted);
    }

    /**
     * Sends each upgrade step to both the info log and the upgrade log.
     */
    public static final void logMessage(String message) {
        FileLogger.logInfo(LOG_TAG, message);
        FileLogger.logUpgrade(LOG_TAG, message);
    }

    /**
     * True while bit 0x40000 is clear; the upgrade sets it last. Example: flags 0x40001 masked
     * with 0x40000 gives 0x40000, so the result is false.
     */
    public static boolean isContactsUpgradeNeeded(Context context, long accountId) {
        EmailAccount emailAccount = EmailAccount.getAccountById(context, accountId);
        return (emailAccount.flags & 0x40000) == 0;
    }

    /**
     * A null displayName leaves folder_name unchanged. parentId and permissionFlag are always
     * written, so a null parentId stores null.
     */
    public static void updateFolder(Context context, String emailId, String sourceId, String displayName, String parentId, int permissionFlag) {
        FileLogger.logInfo(LOG_TAG, "update folder requested for serverId:", sourceId, " name:", displayName, " permissions:" + permissionFlag);

        ContentValues contentValues = new ContentValues();
        if (displayName != null) {
            contentValues.put("folder_name", displayName);
        }
        contentValues.put("parent_source_id", parentId);
        contentValues.put("permission_flags", permissionFlag);

        int rowsChanged = context.getContentResolver().update(UriHelper.withAccount(ContactsContract2.AccountsContract.CONTENT_URI, emailId),
                contentValues, "source_id=?", new String[]{sourceId});

        FileLogger.logInfo(LOG_TAG, "Rows updated: " + rowsChanged);
    }

    /**
     * Both updateWhereIn calls match source_id against the same list and differ in their boolean
     * argument. The first writes is_deleted 1. The second writes 0, and its extra clause limits it
     * to rows whose is_deleted is still 1.
     */
    public static boolean updateDeletedFolders(Context context, String emailId, List<String> sourceIdUploadableContactFolders) {
        FileLogger.logInfo(LOG_TAG, "update is_deleted requested");

        Uri accountUri = UriHelper.withAccount(ContactsContract2.AccountsContract.CONTENT_URI, emailId);
        int updatedCount = CollectionUtils.updateWhereIn(context, accountUri, "source_id",
                true, sourceIdUploadableContactFolders, "is_deleted", 1, null);
        int updatedCount2 = CollectionUtils.updateWhereIn(context, accountUri, "source_id",
                false, sourceIdUploadableContactFolders, "is_deleted", 0,
                " AND " + "is_deleted" + " =1");

        // A native contacts resync is requested only when either pass changed at least one row.
        if (updatedCount > 0 || updatedCount2 > 0) {
            FileLogger.logInfo(LOG_TAG, "Triggering a native contact sync because deleted folders have changed");
            ContactsSyncHelper.INSTANCE.resyncContacts(context, emailId);
        }

        return false;
    }

    /**
     * Collects the server ids of the account's parentless type 72 mailboxes and sets
     * can_sync_to_native 0 on the folder rows whose source_id is among them. Example: ids X and Y
     * give the selection source_id in (?,?) with arguments [X, Y].
     */
    public static void updateNativeSyncSelection(Context context, EmailAccount emailAccount) {
        FileLogger.logInfo(LOG_TAG, "Start: updateNativeSync Account:" + emailAccount.emailAddress);

        List<String> serverIds = new ArrayList<>();
        List<String> placeholders = new ArrayList<>();

        Cursor serverIdCursor = context.getContentResolver().query(Mailbox2.CONTENT_URI, SERVER_ID_PROJECTION,
                "parentServerId  is null and type=72 and accountKey=?",
                new String[]{String.valueOf(emailAccount.id)}, null);

        try {
            while (serverIdCursor.moveToNext()) {
                placeholders.add("?");
                serverIds.add(serverIdCursor.getString(0));
            }
        } finally {
            serverIdCursor.close();
        }

        // One "?" is added per server id, so the placeholder count matches
        // contactsToUpdateAsArray.
        String placeholderList = StringUtils.join(placeholders, ',');
        FileLogger.logInfo(LOG_TAG, "non native syncable folder selection:" + serverIds);

        String[] contactsToUpdateAsArray = serverIds.toArray(new String[serverIds.size()]);

        Uri accountUri = UriHelper.withAccount(ContactsContract2.AccountsContract.CONTENT_URI, emailAccount.emailAddress);
        ContentValues cv = new ContentValues();
        cv.put("can_sync_to_native", 0);
        int updated = context.getContentResolver().update(accountUri, cv,
                "source_id in (" + placeholderList + ")", contactsToUpdateAsArray);

        FileLogger.logInfo(LOG_TAG, "Rows updated for non native sync:" + updated);
        FileLogger.logInfo(LOG_TAG, "End: updateNativeSync Account:" + emailAccount.emailAddress);
    }

    public static void upgradeAccountById(Context context, long accountId) {
        EmailAccount emailAccount = EmailAccount.getAccountById(context, accountId);
        upgradeContactsFolders(context, emailAccount);
    }

    /**
     * The primary folder is linked first, so contacts with folder_id 0 land in the primary row.
     * User folders are upserted before updateNativeSyncSelection, which can mark only rows that
     * exist. The flag is written last, so a run that throws earlier is attempted again on the next
     * call.
     */
    public static void upgradeContactsFolders(Context context, EmailAccount emailAccount) {
        synchronized (LOCK) {
            // Reads the flags of the passed EmailAccount object, not a fresh copy from the
            // provider.
            if ((emailAccount.flags & 0x40000) == 0) {
                logMessage("Contacts folder upgrade detected for account" + emailAccount.emailAddress);

                Mailbox2 contactsDefaultFolder = Mailbox2.findMailbox(context, emailAccount.id, 66);

                // Without the type 66 mailbox nothing is changed and the flag stays clear, so each
                // later call tries again.
                if (contactsDefaultFolder == null) {
                    logMessage("Could not find old contacts default mailbox");
                    return;
                }

                logMessage("Found contacts default mailboxId=" + contactsDefaultFolder.id);

                linkPrimaryFolder(context, emailAccount, contactsDefaultFolder);

                logMessage("Will now create user contacts non primary folders");

                // This column order fixes the indexes 0 to 3 read in the loop.
                String[] projection = {"displayName", "serverId", "parentServerId", "type"};
                // Shared by the sync interval update below, so both touch the same account and the
                // same two types.
                String[] typeParams = {String.valueOf(emailAccount.id),
                        String.valueOf(72),
                        String.valueOf(73)};

                Cursor userFolders = context.getContentResolver().query(Mailbox2.CONTENT_URI,
                        projection, "accountKey=? AND type in (?, ?)", typeParams, null);

                try {
                    while (userFolders.moveToNext()) {
                        Mailbox2 mailbox = new Mailbox2();
                        mailbox.displayName = userFolders.getString(0);
                        mailbox.serverId = userFolders.getString(1);
                        mailbox.parentServerId = userFolders.getString(2);
                        mailbox.type = userFolders.getInt(3);
                        // Rows added here are non-primary and start with permission flags 0.
                        mailbox.permissionFlags = 0;
                        upsertFolder(context, emailAccount, mailbox, false);
                    }
                } finally {
                    userFolders.close();
                }

                logMessage("Start updating trashes");
                updateNativeSyncSelection(context, emailAccount);
                logMessage("Finish updating trashes");

                logMessage("Upgrading mailbox sync intervals");
                ContentValues cv = new ContentValues();
                cv.put("syncInterval", emailAccount.syncInterval);
                // Copies the account-wide sync interval onto each of the account's type 72 and 73
                // mailboxes.
                int mailboxesUpdated = context.getContentResolver().update(Mailbox2.CONTENT_URI,
                        cv, "accountKey=? AND type in (?, ?)", typeParams);

                logMessage("Upgraded mailbox sync interval:" + mailboxesUpdated);

                logMessage("Upgrading account flags to include supports user contacts folder");
                cv.clear();
                // ORs the bit into the in-memory flags, so every other bit keeps the value this
                // object holds.
                cv.put("flags", 0x40000 | emailAccount.flags);
                String[] accounts = {String.valueOf(emailAccount.id)};
                int accountUpdated = context.getContentResolver().update(EmailAccount.ACCOUNT_URI,
                        cv, "_id=?", accounts);

                logMessage("Upgraded account flags to include supports user contacts folder, count:" + accountUpdated);
            } else {
                FileLogger.logDebug(LOG_TAG, "Contacts already upgraded, skipping this call for:" + emailAccount.emailAddress);
            }
        }
    }

    /**
     * ContentUris.parseId reads the trailing id of the upserted primary row. That id becomes
     * folder_id for each of the account's raw contacts whose folder_id is 0. Example: a URI ending
     * in /17 gives rowId 17, so those contacts move to folder 17.
     */
    public static void linkPrimaryFolder(Context context, EmailAccount emailAccount, Mailbox2 contactsDefaultFolder) {
        Uri createdRowUri = upsertFolder(context, emailAccount, contactsDefaultFolder, true);
        FileLogger.logInfo(LOG_TAG, "Folder uri is:" + createdRowUri);

        long rowId = ContentUris.parseId(createdRowUri);
        FileLogger.logInfo(LOG_TAG, "Finished creating primary folder, now upgrade the existing with folder id:" + rowId);

        ContentValues cv = new ContentValues();
        cv.put("folder_id", rowId);

        int rawContactsUpdated = context.getContentResolver().update(
                UriHelper.withAccount(ContactsContract2.RawContacts.CONTENT_URI, emailAccount.emailAddress),
                cv, "folder_id=0", null
        );

        FileLogger.logInfo(LOG_TAG, "Rows updated: " + rawContactsUpdated);
    }
}
