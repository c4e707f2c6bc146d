/*
 * Loads the message list for one mailbox or for a combined view. It builds a selection from the
 * base message query plus the filter clause, runs the query, and copies every row into a
 * MessageEntry inside a FolderViewerState. That state and the original cursor are then wrapped in
 * a MessageCursor. Along the way it resolves the account and mailbox once, records whether the
 * account has a trash mailbox and whether the mailbox is syncable, and takes a row count from the
 * account URI. Each mailbox that is found is cached by id for the loader's lifetime.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.email.activity.ListContext;

import unnamed.Account2.EmailMessage2;

import java.util.HashMap;
import java.util.Map;

public class MailboxCursorLoader extends CursorLoaderBase {

    public final Context mContext;
    public final long mMailboxId;
    public final long mAccountId;
    /**
     * Only mailboxes that were found are stored, so an id with no mailbox is looked up again on
     * every row that carries it.
     */
    public Map<Long, Mailbox2> cache = new HashMap<Long, Mailbox2>();

    /**
     * buildResultSet reads these columns by position (0 is _id, 1 is mailboxKey, 2 is accountKey
     * and so on), so inserting or reordering entries shifts every read.
     */
    public static final String[] PROJECTION_COLUMNS = new String[]{
            "_id",
            "mailboxKey",
            "accountKey",
            "displayName",
            "subject",
            "timeStamp",
            "flagRead",
            "flagFavorite",
            "flagAttachment",
            "flags",
            "snippet",
            "toList",
            "flagSnoozed",
            "flagImportant",
            "contentExpiryTime",
            "rightsManagementInfo",
            "syncServerId",
            "SMIMEEncrypted",
            "SMIMESigned",
            "fromList",
            "meetingInfo",
            "sentByList",
            "searchFrom",
            "searchToCcBcc",
            "searchSubject"
    };

    public MailboxCursorLoader(Context context, ListContext searchParams, int columnIndex) {
        // The selection and its arguments start as null, and loadCursor supplies the selection
        // just before each query. The URI comes from columnIndex and the sort order from the
        // context, both through MessageQueries.
        super(context, MessageQueries.getUri(columnIndex),
                PROJECTION_COLUMNS, null, null, MessageQueries.getSortOrder(context));
        mContext = context;
        // The fields hold the ids the other way round, as applyAccountFilter and the selection
        // read them: mMailboxId the account, mAccountId the mailbox (negative for a combined one).
        mMailboxId = searchParams.getAccountId();
        mAccountId = searchParams.mailboxId;
    }

    @Override
    public Cursor loadCursor() {
        // The selection is rebuilt on every load rather than fixed in the constructor, so each
        // query uses the current output of FilterFragment.buildSelection.
        final String selection = buildSearchQuery();
        setSelection(selection);
        Cursor cursor = super.loadCursor();

        cursor = applyAccountFilter(cursor);

        return cursor;
    }

    public final Mailbox2 getCachedItem(long id) {
        Mailbox2 mailbox = null;
        // A hit returns the cached mailbox without a database call. A miss goes to
        // Mailbox2.getMailboxById.
        if (cache.containsKey(id)) {
            mailbox = cache.get(id);
        } else {
            mailbox = Mailbox2.getMailboxById(mContext, id);
            if (mailbox != null) {
                cache.put(id, mailbox);
            }
        }
        return mailbox;
    }

    public String buildSearchQuery() {
        // Passes mMailboxId, then mAccountId, then -1 to the base selection. The filter clause is
        // joined by plain string concatenation, so it must begin with its own connector for the
        // combined SQL to be valid.
        return EmailMessage2.buildBaseSelection(mContext, mMailboxId, mAccountId, -1L)
                + FilterFragment.buildSelection(mContext, mAccountId, "_id");
    }

    public Cursor applyAccountFilter(Cursor originalCursor) {
        boolean messageCameFromSearchResults = false;
        EmailAccount emailInboxAccount = null;
        Mailbox2 emailInboxMailbox = null;
        boolean trashMailbox = false;
        boolean returnAllAccounts = false;

        EmailAccount account;

        // A negative mAccountId marks a combined view, where the account is looked up directly
        // from mMailboxId unless it equals 1152921504606846976L. In that case no account, mailbox
        // or flag is set.
        if (mAccountId < 0) {
            if ((mMailboxId != 1152921504606846976L)) {
                emailInboxAccount = EmailAccount.getAccountById(mContext, mMailboxId);
                account = emailInboxAccount;
                if (account != null) {
                    trashMailbox = account.hasTrashMailbox();
                    messageCameFromSearchResults = true;
                }
            }
        } else {
            // Otherwise the mailbox is fetched first and its accountKey gives the account.
            // returnAllAccounts then takes Mailbox2.isSyncable's answer for that account and
            // mailbox.
            emailInboxMailbox = Mailbox2.getMailboxById(mContext, mAccountId);
            if (emailInboxMailbox != null) {
                emailInboxAccount = EmailAccount.getAccountById(mContext, emailInboxMailbox.accountKey);
                account = emailInboxAccount;
                if (account != null) {
                    trashMailbox = account.hasTrashMailbox();
                    returnAllAccounts = Mailbox2.isSyncable(mContext, account, mAccountId);
                    messageCameFromSearchResults = true;
                } else {
                    // without its account the mailbox is not passed on
                    emailInboxMailbox = null;
                }
            }
        }

        // Example: with mAccountId 5, a mailbox that exists and an account that exists, hasMore is
        // true, busy is that account's trash check and folderReady is its syncable check. If
        // nothing resolves, all three are false and the account and mailbox are null.
        final FolderViewerState resultSet = buildResultSet(
                originalCursor,
                messageCameFromSearchResults,
                emailInboxAccount,
                emailInboxMailbox,
                trashMailbox,
                returnAllAccounts,
                EmailMessage2.count(mContext, EmailAccount.ACCOUNT_URI));

        return createCursor(originalCursor, resultSet);
    }

    /**
     * The flags land in fields with different names: messageCameFromSearchResults goes to hasMore,
     * trashMailbox to busy, returnAllAccounts to folderReady and numAccounts to selectionIndex.
     */
    public FolderViewerState buildResultSet(
            final Cursor originalCursor,
            final boolean messageCameFromSearchResults,
            final EmailAccount localEmailInboxAccount,
            final Mailbox2 emailInboxMailbox,
            final boolean trashMailbox,
            final boolean returnAllAccounts,
            final int numAccounts) {
        FolderViewerState result = new FolderViewerState();
        result.cursor = originalCursor;
        result.hasMore = messageCameFromSearchResults;
        result.listInfo = localEmailInboxAccount;
        result.mailbox = emailInboxMailbox;
        result.busy = trashMailbox;
        result.folderReady = returnAllAccounts;
        result.selectionIndex = numAccounts;
        // Rewinds to before the first row so the loop starts at row 0 even if the cursor was moved
        // earlier. The loop leaves the same cursor positioned after its last row, and that cursor
        // is what createCursor receives.
        originalCursor.moveToPosition(-1);
        while (originalCursor.moveToNext()) {
            MessageEntry minMessage = new MessageEntry(originalCursor.getLong(0));
            minMessage.mailboxKey = originalCursor.getLong(1);
            minMessage.accountKey = originalCursor.getLong(2);
            minMessage.displayName = originalCursor.getString(3);
            minMessage.subject = originalCursor.getString(4);
            minMessage.timestamp = originalCursor.getLong(5);
            // A flag column counts as true only when it holds exactly 1; any other value, 2
            // included, reads as false.
            minMessage.read = originalCursor.getInt(6) == 1;
            minMessage.flagged = originalCursor.getInt(7) == 1;
            // attachmentCount takes the raw flagAttachment value. importance reads column 13,
            // flagImportant, and skips column 12.
            minMessage.attachmentCount = originalCursor.getInt(8);
            minMessage.flags = originalCursor.getInt(9);
            minMessage.snippet = originalCursor.getString(10);
            minMessage.toList = originalCursor.getString(11);
            minMessage.importance = originalCursor.getInt(13);
            minMessage.extraData = originalCursor.getString(15);
            minMessage.serverId = originalCursor.getString(16);
            minMessage.smimeEncrypted = originalCursor.getInt(17) == 1;
            minMessage.smimeSigned = originalCursor.getInt(18) == 1;
            minMessage.fromList = originalCursor.getString(19);
            minMessage.linkedItem = originalCursor.getString(20);
            minMessage.sentByList = originalCursor.getString(21);

            // without a given mailbox, each message's own mailbox is looked up
            Mailbox2 mailbox = emailInboxMailbox;
            // result.mailbox holds emailInboxMailbox, so a resolved mailbox labels every row. The
            // per-row cache lookup happens only when no mailbox was resolved.
            if (result.mailbox == null) {
                mailbox = getCachedItem(minMessage.mailboxKey);
            }
            if (mailbox != null) {
                minMessage.mailboxLabel = mailbox.displayName;
            }
            result.add(minMessage);
        }
        return result;
    }

    public Cursor createCursor(Cursor originalCursor, FolderViewerState resultSet) {
        // Wraps the database cursor rather than replacing it: MessageCursor receives both the raw
        // cursor and the parsed rows.
        return new MessageCursor(originalCursor, resultSet);
    }
}
