/*
 * Applies Exchange folder-hierarchy changes to the local mailbox table of one account.
 * handleChanges walks a change collection and routes each create, delete or update to
 * addServerFolder, deleteFolder or updateFolder. Those methods queue provider operations in the
 * shared pendingOperations list and update the calendar, contact, task, note and attachment stores
 * directly. After the loop, handleChanges queues the new account sync key and folder sync state.
 * commitFolders then appends inserts for new folders and applies the whole queue in batches,
 * before the hierarchy is rebuilt and the inconsistent mark is cleared.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.permission.folder.FolderPermissionReadAccess;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.property.complex.FolderPermission;
import microsoft.exchange.webservices.data.property.complex.FolderPermissionCollection;
import microsoft.exchange.webservices.data.sync.Change;
import microsoft.exchange.webservices.data.sync.ChangeCollection;
import microsoft.exchange.webservices.data.sync.FolderChange;

public class FolderSyncHandler extends ExchangeSyncSource
{
    /**
     * Each constant pairs either a well-known Exchange folder or a folder class string with a
     * label. The well-known group has a null class and the class group a null well-known name,
     * which lets matchType search the two groups separately.
     */
    public enum FolderType
    {
        /** These values map to Exchange WellKnownFolderNames */
        ROOT(null, WellKnownFolderName.MsgFolderRoot, "Root"),
        INBOX(null, WellKnownFolderName.Inbox, "Inbox"),
        CALENDAR(null, WellKnownFolderName.Calendar, "Calendar"),
        CONTACTS(null, WellKnownFolderName.Contacts, "Contacts"),
        NOTES(null, WellKnownFolderName.Notes, "Notes"),
        TASKS(null, WellKnownFolderName.Tasks, "Tasks"),
        JOURNAL(null, WellKnownFolderName.Journal, "Journal"),
        TRASH(null, WellKnownFolderName.DeletedItems, "DeletedItems"),
        SENT_ITEMS(null, WellKnownFolderName.SentItems, "SentItems"),
        DRAFTS(null, WellKnownFolderName.Drafts, "Drafts"),
        OUTBOX(null, WellKnownFolderName.Outbox, "Outbox"),
        JUNK(null, WellKnownFolderName.JunkEmail, "JunkMail"),

        /** These map to IPM types */
        USER_MAIL("IPF.Note", null, "UserMail"),
        USER_CALENDAR("IPF.Appointment", null, "UserCalendar"),
        USER_CONTACTS("IPF.Contact", null, "UserContacts"),
        USER_NOTES("IPF.StickyNote", null, "UserNotes"),
        USER_TASKS("IPF.Task", null, "UserTasks"),
        USER_JOURNAL("IPF.Journal", null, "UserJournal"),
        RECIPIENT_INFO("IPF.Contact.RecipientCache", null, "RecipientCache"),

        /** This is the fallback type unmatched by above */
        UNKNOWN(null, null, "Unknown");

        public String mailboxClass;
        public WellKnownFolderName wellKnownName;
        /**
         * label is what toString returns, so log lines such as the match= entry in addServerFolder
         * show it.
         */
        public String label;

        private FolderType(final String mboxClass, final WellKnownFolderName ewsFolder, final String chosenLabel)
        {
            mailboxClass = mboxClass;
            wellKnownName = ewsFolder;
            label = chosenLabel;
        }

        /**
         * @return An array of all the matchable types.
         */
        public static FolderType[] allTypes()
        {
            // Holds the same 20 constants in the same order as values(), in a new array built on
            // each call.
            return new FolderType[] { ROOT, INBOX, CALENDAR, CONTACTS, NOTES,
                    TASKS, JOURNAL, TRASH, SENT_ITEMS, DRAFTS, OUTBOX, JUNK,
                    USER_MAIL, USER_CALENDAR, USER_CONTACTS, USER_NOTES,
                    USER_TASKS, USER_JOURNAL, RECIPIENT_INFO, UNKNOWN
            };
        }

        /*
         * Delegates to matchType.
         */
        public static FolderType fromFolder(final String mboxClass, final WellKnownFolderName ewsFolder)
        {
            return matchType(mboxClass, ewsFolder);
        }

        /**
         * @return The FolderType matching the given well known folder name, or else the given mailbox class,
         *  or UNKNOWN if none matches.
         */
        public static FolderType matchType(final String mboxClass, final WellKnownFolderName ewsFolder)
        {
            // A non-null well-known name wins and the folder class is then ignored. If no constant
            // carries that name, the result is UNKNOWN even when the class would match; for
            // example, Inbox with any class gives INBOX.
            if (ewsFolder != null)
            {
                for (final FolderType type : values())
                {
                    if (type.wellKnownName == ewsFolder)
                    {
                        return type;
                    }
                }
            }
            else if (mboxClass != null)
            {
                for (final FolderType type : values())
                {
                    // Class matching is exact and case-sensitive. IPF.Contact gives USER_CONTACTS,
                    // IPF.Contact.RecipientCache gives RECIPIENT_INFO, and a longer class such as
                    // IPF.Note.Custom falls through to UNKNOWN.
                    if (type.wellKnownName == null && mboxClass.equals(type.mailboxClass))
                    {
                        return type;
                    }
                }
            }
            // Also reached when both arguments are null.
            return UNKNOWN;
        }

        @Override
        public String toString()
        {
            return label;
        }
    }

    public FolderSyncHandler(final EwsSyncService exchangeService)
    {
        super(exchangeService);
        // account2 is the delegate parent account; getFolderPermissionFlags reads its address and
        // returns 0 when it is null or has no address.
        this.account2 = this.emailAccount.getDelegateParent(this.context);
    }

    /**
     * Per-folder interval and lookback values keyed by folder server id. flushSettings writes each
     * entry to the matching mailbox row of this account and then empties the map.
     */
    public final HashMap<String, SyncSettings> settingsByServerId = new HashMap<String, SyncSettings>();
    public static final String[] SETTING_KEYS = new String[] { "serverId", "syncInterval", "syncLookback" };
    /**
     * Queue shared by deleteFolder, deleteChildFolders, updateFolder and handleChanges. Nothing in
     * it reaches the provider until commitFolders applies it, and commitFolders clears it whether
     * or not the batches succeed.
     */
    public ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<ContentProviderOperation>();
    /**
     * Set by each add, delete or update that touched a folder; handleChanges rebuilds the folder
     * hierarchy only when it is true.
     */
    public boolean hasChanges = false;
    /**
     * True when handleChanges decided on a full reset; it makes needsResync flush the pending sync
     * settings.
     */
    public boolean resetPending;
    public EmailAccount account2;
    /**
     * Log tag for every FileLogger call in this class.
     */
    public static final String TAG8 = "Ky";


    /**
     * Holds on to the sync settings like sync interval and sync lookback for a folder.
     */
    public static class SyncSettings
    {
        /**
         * Reads the field directly, so a null settings argument throws NullPointerException.
         */
        public static int getSyncInterval(final SyncSettings settings)
        {
            return settings.syncInterval;
        }

        public static int getSyncLookback(final SyncSettings settings)
        {
            return settings.syncLookback;
        }

        public int syncInterval;
        public int syncLookback;
    }

    /**
     * Removes this account's Sync Issues folder and its direct children from the provider, then
     * writes the pending settings when a reset is in progress.
     */
    @Override
    public boolean needsResync(String syncKey)
    {
        long mailboxId = 0;
        String mailboxServerId = null;

        // Columns 0 and 1 of the first row are taken as the row id and the server id, so this
        // relies on that column order in Mailbox2.PROJECTION.
        final Cursor syncFailed = contentResolver
                .query(
                        Mailbox2.CONTENT_URI,
                        Mailbox2.PROJECTION,
                                "displayName=? and accountKey=?",
                                new String[] { "Sync Issues", Long.toString(emailAccount.id) }, null);
        try
        {
            // If no row matches, mailboxServerId stays null and nothing is deleted below.
            if (syncFailed.moveToFirst())
            {
                mailboxId = syncFailed.getLong(0);
                mailboxServerId = syncFailed.getString(1);
            }
        }
        finally
        {
            syncFailed.close();
        }

        if (mailboxServerId != null)
        {
            // Remove the 'Sync Issues' folder and the folders inside it
            contentResolver.delete(ContentUris.withAppendedId(Mailbox2.CONTENT_URI, mailboxId), null, null);
            // Children are matched by parentServerId, so only folders whose parent is Sync Issues
            // itself are removed here.
            contentResolver.delete(Mailbox2.CONTENT_URI,
                    "parentServerId=? and accountKey=?",
                    new String[] { mailboxServerId, Long.toString(emailAccount.id) });
        }

        // Settings are written only on the reset path; otherwise settingsByServerId keeps its
        // entries.
        if (resetPending)
        {
            flushSettings();
        }

        // The result is false whatever was found, and syncKey is not read.
        return false;
    }

    @Override
    public void cleanup()
    {
    }

    /**
     * Folder changes are handled as a whole collection in handleChanges rather than one at a time
     * here.
     */
    @Override
    public void applyChange(Change change)
    {
        // Do nothing in this implementation
    }

    @Override
    public void adjustLookbackBeforeSync()
    {
    }

    @Override
    public Intent getSyncInProgressIntent()
    {
        return null;
    }

    @Override
    public Intent getSyncDoneIntent()
    {
        return null;
    }

    @Override
    public Intent getSyncStartedIntent()
    {
        return null;
    }

    @Override
    public boolean sync(ExchangeService service)
    {
        // Returns false without contacting the service.
        return false;
    }

    /**
     * Returns true only if every batch was applied. It returns false after logging a
     * RemoteException or an OperationApplicationException.
     */
    public final boolean commitFolders(final ArrayList<Mailbox2> folders)
    {
        for (final Mailbox2 mailbox : folders)
        {
            FileLogger.logInfo(TAG8, "Adding folder name=" + mailbox.displayName + " serverId=" + mailbox.serverId +
                    " type=" + mailbox.type + " permissions=" + mailbox.permissionFlags);
            // Inserts go at the end of the queue. In a pass from handleChanges, the deletes,
            // updates and sync-key writes are therefore applied before the new folders are
            // inserted.
            pendingOperations.add(ContentProviderOperation.newInsert(Mailbox2.CONTENT_URI).withValues(mailbox.toContentValues())
                    .build());
        }
        FileLogger.logInfo(TAG8, "Applying " + pendingOperations.size() + " mailbox operations.");

        try
        {
            final int TRANSACTION_SIZE = 20;
            // The queue is split into batches of up to 20 operations, each in its own applyBatch
            // call; for 45 operations that is 20, 20 and 5. A failing batch ends the loop, and
            // batches already applied stay applied.
            for (int i = 0; i < pendingOperations.size();)
            {
                final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (int k = 0; (k < TRANSACTION_SIZE) && (i < pendingOperations.size()); k++, i++)
                {
                    ops.add(pendingOperations.get(i));
                }
                if (ops.size() > 0)
                {
                    FileLogger.logInfo(TAG8, "Applying " + ops.size() + " operations");
                    contentResolver.applyBatch("com.zalrenex.maas360.email.provider", ops);
                }
            }
            // Runs only after every batch has been applied.
            ContactFolderManager.updateNativeSyncSelection(context, emailAccount);
            return true;
        }
        catch (RemoteException re)
        {
            FileLogger.logWarning(TAG8, re, "RemoteException in commitMailboxes");
        }
        catch (OperationApplicationException opex)
        {
            FileLogger.logWarning(TAG8, opex, "OperationApplicationException in commitMailboxes");
        }
        finally
        {
            // Clearing in finally also drops the queued operations on failure, so a later call
            // does not replay them.
            pendingOperations.clear();
        }
        return false;
    }

    /**
     * Queues a row delete for each child returned by MailboxUtilities.getChildFolders. The child's
     * attachments, calendar events and contact, task and note data are removed at once; only the
     * row deletes wait for commitFolders.
     */
    public final void deleteChildFolders(final String folderServerId)
    {
        final List<MailboxUtilities.MailboxFolder> childFolders = MailboxUtilities.getChildFolders(context,
                emailAccount.id, folderServerId);
        FileLogger.logInfo(
                TAG8, "Deleting a total of " + childFolders.size() + " children folders for folder with serverId "
                        + folderServerId);

        for (final MailboxUtilities.MailboxFolder childFolder : childFolders)
        {
            final long childFolderId = childFolder.id;
            pendingOperations.add(ContentProviderOperation
                    .newDelete(
                            ContentUris.withAppendedId(Mailbox2.CONTENT_URI, childFolderId))
                    .build());
            AttachmentUtils.deleteMailboxAttachments(context, emailAccount.id, childFolderId);
            AttachmentUtils.deleteAttachmentsBySyncId(context, emailAccount.id, childFolder.serverId);
            CalendarEvents.deleteCalendarEvents(context, emailAccount.emailAddress,
                    childFolder.serverId);
            ContactFolderManager.deleteFolder(context, emailAccount.emailAddress, childFolder.serverId);
            TaskFolderUtils.deleteFolder(context, emailAccount.emailAddress, childFolder.serverId);
            NoteFolderManager.deleteFolder(context, emailAccount.emailAddress, childFolder.serverId);
        }
    }

    /*
     * Permission flags of the delegate account on the folder; 0 if unknown.
     */
    public int getFolderPermissionFlags(final Folder folder)
    {
        int flags = 0;
        try
        {
            // The flags stay 0 when the folder is null, has no permission collection, or has no
            // delegate parent account or parent address. They also stay 0 when reading the
            // permissions throws ServiceLocalException, which is logged.
            if (folder != null)
            {
                if (folder.getPermissions() != null)
                {
                    // TextUtils.isEmpty also rejects null, so computePermissionFlags can call
                    // equals on this address without a null check.
                    if ((account2 != null) && !TextUtils.isEmpty(account2.getEmailAddress()))
                    {
                        flags = computePermissionFlags(folder.getPermissions());
                    }
                }
            }
        }
        catch (final ServiceLocalException e)
        {
            FileLogger.logError(TAG8, e, "Exception in getting folder permissions");
        }
        return flags;
    }

    /**
     * Builds a bit mask from the delegate account's entry. It adds 1 without full read details and
     * 4 without create rights; 0x12 or 2 for no or owned-only delete; and 0x28 or 8 for no or
     * owned-only edit. For example, full read, create allowed, owned-only delete and no edit give
     * 2 | 0x28 = 0x2A (42); with no matching entry the result is 0.
     */
    public final int computePermissionFlags(final FolderPermissionCollection folderPermissionCollection)
    {
        int flags = 0;
        for (final FolderPermission folderPermission : folderPermissionCollection.getItems())
        {
            // Only the first permission entry of the delegate account counts
            if (account2.getEmailAddress().equals(folderPermission.getUserId().getPrimarySmtpAddress()))
            {
                if (folderPermission.getReadItems() != FolderPermissionReadAccess.FullDetails)
                {
                    flags |= 1;
                }
                if (folderPermission.getCanCreateItems() == false)
                {
                    flags |= 4;
                }
                // Any delete level other than None or Owned adds no bits, and the same holds for
                // the edit levels below.
                switch (folderPermission.getDeleteItems())
                {
                    case None:
                        flags |= 0x12;
                        break;
                    case Owned:
                        flags |= 2;
                        break;
                }
                switch (folderPermission.getEditItems())
                {
                    case None:
                        flags |= 0x28;
                        break;
                    case Owned:
                        flags |= 8;
                        break;
                }
                return flags;
            }
        }
        return flags;
    }

    /**
     * The caller must close the returned cursor; addServerFolder, deleteFolder and updateFolder
     * each do so in finally.
     */
    public final Cursor queryFolderByServerId(final String serverId)
    {
        return contentResolver.query(Mailbox2.CONTENT_URI,
                Mailbox2.PROJECTION,
                "serverId=? and accountKey=?",
                new String[] { serverId, Long.toString(emailAccount.id) }, null);
    }

    /**
     * Builds an unsaved Mailbox2 for a created server folder. It returns null when the server id
     * already exists for this account or the type has no case below (ROOT, JOURNAL, JUNK,
     * USER_JOURNAL, UNKNOWN). wellKnownNames, keyed by server id string, supplies the well-known
     * names of both the folder and its parent.
     */
    public final Mailbox2 addServerFolder(final FolderChange folderChange,
            final HashMap<String, WellKnownFolderName> wellKnownNames)
            throws Exception
    {
        final Folder folder = folderChange.getFolder();
        final String mailboxName = folder.getDisplayName();
        final String folderServerId = folderChange.getFolderId().toString();
        final String parentServerId = folder.getParentFolderId().toString();
        final String folderClass = folder.getFolderClass();
        final WellKnownFolderName wellKnownFolderName = wellKnownNames.get(folderServerId);
        final WellKnownFolderName parentWellKnownFolderName = wellKnownNames.get(parentServerId);
        final FolderType match = FolderType.fromFolder(folderClass, wellKnownFolderName);

        FileLogger.logInfo(TAG8, "FolderSync: Received server folder to add name=" + mailboxName + " serverId="
                + folderServerId + " parentId=" + parentServerId + " type=" + folderClass + " match=" + match);

        // Skip folders that already exist locally
        Cursor cursor = null;
        try
        {
            cursor = queryFolderByServerId(folderServerId);
            // The cursor is still closed in finally on this early return.
            if (cursor != null && cursor.getCount() > 0)
            {
                FileLogger.logInfo(TAG8,
                        "Will not add new folder name=" + mailboxName + " because there's already a folder with serverId="
                                + folderServerId);
                return null;
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        final Mailbox2 m = new Mailbox2();
        m.displayName = mailboxName;
        m.serverId = folderServerId;
        m.accountKey = emailAccount.id;
        m.permissionFlags = getFolderPermissionFlags(folder);
        // -1 is the default interval; only INBOX and the non-mail types below replace it with the
        // account's interval.
        m.syncInterval = -1;

        // Folders directly under the root get no parent
        if (parentWellKnownFolderName != WellKnownFolderName.MsgFolderRoot)
        {
            m.parentServerId = parentServerId;
        }

        if ((emailAccount.syncLookback >= 1) &&
                ((match == FolderType.INBOX) ||
                (match == FolderType.USER_MAIL) ||
                (match == FolderType.SENT_ITEMS) ||
                (match == FolderType.TRASH)))
        {
            // Set only for inbox, user mail, sent items and trash when the account lookback is at
            // least 1; other folders keep the Mailbox2 default.
            m.syncLookback = -1;
        }

        // Mail folders get type values 0 to 6 and other kinds 65 and up. Calendar, task, note and
        // contact types also create or upsert their folder in the matching store now, before the
        // mailbox row is committed. The boolean passed is true only for the well-known variant
        // (CALENDAR, TASKS, NOTES, CONTACTS).
        switch (match)
        {
            case INBOX:
                m.type = 0;
                m.syncInterval = emailAccount.syncInterval;
                break;
            case USER_MAIL:
                m.type = 1;
                break;
            case CONTACTS:
                m.type = 66;
                m.syncInterval = emailAccount.syncInterval;
                ContactFolderManager.upsertFolder(context, emailAccount, m, true);
                break;
            case OUTBOX:
                m.type = 4;
                break;
            case SENT_ITEMS:
                m.type = 5;
                break;
            case DRAFTS:
                m.type = 3;
                break;
            case TRASH:
                m.type = 6;
                break;
            case CALENDAR:
            case USER_CALENDAR:
                m.type = 65;
                m.syncInterval = emailAccount.syncInterval;
                CalendarEvents.createFolder(context, emailAccount, m, (match == FolderType.CALENDAR));
                break;
            case TASKS:
            case USER_TASKS:
                m.type = 67;
                m.syncInterval = emailAccount.syncInterval;
                TaskFolderUtils.createFolderIfMissing(account, emailAccount, m, (match == FolderType.TASKS));
                break;
            case NOTES:
            case USER_NOTES:
                m.type = 71;
                m.syncInterval = emailAccount.syncInterval;
                NoteFolderManager.createFolder(account, emailAccount, m, (match == FolderType.NOTES));
                break;
            case USER_CONTACTS:
                m.type = 72;
                m.syncInterval = emailAccount.syncInterval;
                ContactFolderManager.upsertFolder(context, emailAccount, m, false);
                break;
            case RECIPIENT_INFO:
                m.type = 73;
                m.syncInterval = emailAccount.syncInterval;
                ContactFolderManager.upsertFolder(context, emailAccount, m, false);
                break;
            // Returns before hasChanges is set, so a skipped folder alone does not trigger a
            // hierarchy rebuild.
            default:
                return null;
        }

        // Only types below 64 are visible, so every mail type here is shown and types 65 to 73 are
        // hidden.
        m.flagVisible = (m.type < 64);
        hasChanges = true;
        return m;
    }

    /**
     * Does nothing if the server id has no local row. Otherwise it queues the row delete, removes
     * the folder's data from the attachment, calendar, contact, task and note stores right away,
     * and queues deletes for its child folders.
     */
    public final void deleteFolder(final FolderChange folderChange)
            throws Exception
    {
        final String folderServerId = folderChange.getFolderId().toString();
        final Cursor cursor = queryFolderByServerId(folderServerId);
        try
        {
            if (cursor.moveToFirst())
            {
                FileLogger.logInfo(TAG8, "FolderChange deleting " + folderServerId);
                final long mailboxId = cursor.getLong(0);
                pendingOperations.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(Mailbox2.CONTENT_URI, mailboxId)).build());
                AttachmentUtils.deleteMailboxAttachments(context, emailAccount.id, mailboxId);
                AttachmentUtils.deleteAttachmentsBySyncId(context, emailAccount.id, folderServerId);
                CalendarEvents.deleteCalendarEvents(context,
                        emailAccount.emailAddress, folderServerId);
                ContactFolderManager.deleteFolder(context, emailAccount.emailAddress, folderServerId);
                TaskFolderUtils.deleteFolder(context, emailAccount.emailAddress, folderServerId);
                NoteFolderManager.deleteFolder(context, emailAccount.emailAddress, folderServerId);
                deleteChildFolders(folderServerId);
                hasChanges = true;

                // Send notification if account, mailbox are valid and we're a normal mailbox
                final EmailAccount emailAccount = EmailAccount.getAccountById(context, this.emailAccount.id);
                // This lookup runs while the row's delete is still only queued, so the mailbox can
                // still be read for its type and name.
                final Mailbox2 mailbox = Mailbox2.getMailboxById(context, mailboxId);

                // The delete-shortcut intent is sent only for type 1, the user mail type assigned
                // in addServerFolder.
                if ((emailAccount != null) && (mailbox != null)
                        && (mailbox.type == 1))
                {
                    MailIntents.sendDeleteShortcut(context,
                            emailAccount.id, emailAccount.compatibilityUuid, mailbox.id, mailbox.displayName);
                }
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Updates the name, parentServerId and permission flags of one mailbox per call.
     */
    public final void updateFolder(final FolderChange folderChange)
            throws Exception
    {
        final Folder folder = folderChange.getFolder();
        final String folderServerId = folderChange.getFolderId().toString();
        final String folderName = folder.getDisplayName();
        final String parentServerId = folder.getParentFolderId().toString();
        // Permissions are read before the null checks, so even an ignored change reads the
        // folder's permissions.
        final int permissionFlags = getFolderPermissionFlags(folder);

        // An update needs a server id and at least a name or a parent; when both are missing, the
        // change is ignored.
        if ((folderServerId == null) || ((folderName == null) && (parentServerId == null)))
        {
            return;
        }

        final Cursor cursor = queryFolderByServerId(folderServerId);
        try
        {
            if (cursor.moveToFirst())
            {
                FileLogger.logInfo(TAG8, "FolderChange updating " + folderServerId + " with name="
                        + folderName + " parentId=" + parentServerId + " permissions=" + permissionFlags);
                final ContentValues values = new ContentValues();
                if (folderName != null)
                {
                    values.put("displayName", folderName);
                }
                // parentServerId and permissionFlags are written every time, while displayName is
                // written only when non-null, so a null name keeps the stored one.
                values.put("parentServerId", parentServerId);
                values.put("permissionFlags", permissionFlags);
                pendingOperations.add(ContentProviderOperation.newUpdate(
                        ContentUris.withAppendedId(Mailbox2.CONTENT_URI, cursor.getLong(0)))
                        .withValues(values)
                        .build());
                hasChanges = true;

                CalendarEvents.updateCalendarFolder(context, emailAccount.emailAddress,
                        folderServerId, folderName, permissionFlags);
                ContactFolderManager.updateFolder(context, emailAccount.emailAddress,
                        folderServerId, folderName, parentServerId, permissionFlags);
                TaskFolderUtils.updateFolder(context, emailAccount.emailAddress,
                        folderServerId, folderName, parentServerId);
                NoteFolderManager.updateFolder(context, emailAccount.emailAddress,
                        folderServerId, folderName, parentServerId);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    public void flushSettings()
    {
        try
        {
            // One ContentValues is reused; both keys are overwritten on each pass, so no value
            // carries over between folders.
            final ContentValues cv = new ContentValues();
            final Set<String> keys = settingsByServerId.keySet();
            for (final String key : keys)
            {
                final SyncSettings settings = settingsByServerId.get(key);
                cv.put("syncInterval", SyncSettings.getSyncInterval(settings));
                cv.put("syncLookback", SyncSettings.getSyncLookback(settings));
                contentResolver.update(Mailbox2.CONTENT_URI, cv,
                        "serverId=? and accountKey=?",
                        new String[] { key, Long.toString(emailAccount.id) });
            }
        }
        finally
        {
            // The map is emptied even if an update throws, so the next flush starts from an empty
            // map either way.
            settingsByServerId.clear();
        }
    }

    @Override
    public boolean handleChanges(ChangeCollection<? extends Change> changes, Object... objects)
            throws Exception
    {
        // objects[0] must be the map from folder server id to well-known name that addServerFolder
        // reads; the unchecked cast fails at use if it holds another type.
        final HashMap<String, WellKnownFolderName> wellKnownNames = (HashMap<String, WellKnownFolderName>) objects[0];
        ArrayList<Mailbox2> addedMailboxes = new ArrayList<Mailbox2>();
        Mailbox2 m = null;

        // A null collection ends the pass with false. An empty one changes nothing and only
        // reports whether the server has more changes.
        if (changes == null)
            return false;
        if (changes.getCount() == 0)
            return changes.getMoreChangesAvailable();

        /*
         * Now that we know there's something happening, update resetPending.
         */
        resetPending = ((mailbox.type == 68) && account.matchesTarget(mailbox.ewsFolderSyncKey));
        // On a reset the delete runs at once, before any change is processed, so the Create
        // changes that follow are not skipped by the existing-row check in addServerFolder.
        if (resetPending)
        {
            // Full resync: drop every folder of the account except the folder sync mailbox.
            contentResolver.delete(Mailbox2.CONTENT_URI,
                    "accountKey=? and type!=68",
                    new String[] { Long.toString(emailAccount.id) });
        }

        // The account is marked inconsistent before any folder is touched and cleared only near
        // the end. An exception or a failed commit returns before the clear.
        MailboxUtilities
                .markInconsistent(context, emailAccount.id);

        // Each change is cast to FolderChange, so the collection must hold folder changes only.
        for (final Change change : changes)
        {
            final FolderChange folderChange = (FolderChange) change;
            switch (change.getChangeType())
            {
                case Create:
                    m = addServerFolder(folderChange, wellKnownNames);
                    if (m != null)
                    {
                        addedMailboxes.add(m);
                    }
                    break;

                case Delete:
                    deleteFolder(folderChange);
                    break;

                case Update:
                    updateFolder(folderChange);
                    break;

                default:
                    FileLogger.logInfo(TAG8, "The change with type=" + change.getChangeType()
                            + " cannot be processed by FolderSync");
                    break;
            }
        }

        /*
         * Use the current time as the account's sync key.
         */
        emailAccount.syncKey = String.valueOf(System.currentTimeMillis());
        // The account sync key and the folder sync state are queued rather than written. They
        // reach the provider in the same commitFolders pass as the folder changes, ahead of the
        // inserts.
        ContentValues values = new ContentValues();
        values.put("syncKey", emailAccount.syncKey);
        pendingOperations.add(ContentProviderOperation.newUpdate(
                ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, emailAccount.id)).withValues(values)
                .build());

        // The sync state from this collection is kept on the in-memory mailbox as well as queued
        // for the provider.
        mailbox.ewsFolderSyncKey = changes.getSyncState();
        values.clear();
        values.put("ewsFolderSyncKey", mailbox.ewsFolderSyncKey);
        pendingOperations.add(ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(Mailbox2.CONTENT_URI, mailbox.id))
                .withValues(values).build());

        // If any batch fails, the account is stopped and the pass reports no more changes.
        if (!commitFolders(addedMailboxes))
        {
            account.stop();
            return false;
        }

        // The hierarchy is rebuilt only when at least one folder was added, deleted or updated.
        if (hasChanges)
        {
            MailboxUtilities.updateFolderHierarchy(context,
                    "accountKey=" + emailAccount.id);
        }

        MailboxUtilities.syncFolderTypes(context, emailAccount);

        MailboxUtilities.clearInconsistentFlag(context, emailAccount.id);

        // Under the account's sync lock, a stopped account gets needsResync(null). That call
        // deletes the Sync Issues folder and flushes settings if this pass was a reset.
        synchronized (account.getSyncLock())
        {
            if (account.isStopped())
            {
                needsResync(null);
                FileLogger.logDebug(TAG8, "Leaving FolderChange syncKey=" + mailbox.ewsFolderSyncKey
                        + " moreAvailable=" + changes.getMoreChangesAvailable());
            }
        }
        // Reports whether the server has more changes after this sync state, so a caller can keep
        // requesting until it is false.
        return changes.getMoreChangesAvailable();
    }
}
