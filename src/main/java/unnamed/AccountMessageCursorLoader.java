/*
 * Loads message rows for a mailbox list and turns them into a cursor that also carries per-message
 * entries and mailbox context. loadCursor rebuilds the selection from the stored ids and runs the
 * base query. buildCursor then resolves the mailbox and its account, and readMessages copies every
 * row into a MessageEntry inside a FolderViewerState. Finally wrapCursor pairs that state with the
 * raw cursor as a MessageCursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.email.activity.ListContext;

public class AccountMessageCursorLoader extends CursorLoaderBase {
   
	/**
	 * readMessages reads columns by position, so index i here must stay the column read with
	 * getX(i); inserting or reordering a name shifts every later read.
	 */
	public static final String[] MESSAGE_PROJECTION = new String[] { "_id", "displayName", "flagFavorite",
            "mailboxKey", "numAttachments", "numCalInvites",
            "numMessages", "repMessageId", "sendingState", "snippet",
            "subject", "threadTopic", "timeStamp", "unreadCount",
            "toList", "numRecurrentCalInvites", "numSnoozed", "numImportant",
            "numRightsManaged", "numSMIMEEncrypted", "numSMIMESigned", "fromList",
            "sentByList", "ccList" };
	
	public final long accountId;
	public final long mailboxId;
	public final Context context;

	public AccountMessageCursorLoader(Context context, ListContext args, int sortType) {
        // The selection built here is replaced by setSelection in loadCursor before each query, so
        // only the projection and sort order from this call last.
        super(context, SelectionBuilder.buildSelection(args, sortType), MESSAGE_PROJECTION, null, null, SelectionBuilder.buildSortOrder(context));
        this.context = context;
        this.accountId = args.mailboxId;
        this.mailboxId = args.getAccountId();
    }
	
	private FolderViewerState readMessages(Cursor cursor, boolean noAccount,
            final EmailAccount account, Mailbox2 mailbox, boolean isIcsAccount, boolean isSecured, int maxAtt) {

		FolderViewerState batch = new FolderViewerState();

		batch.cursor = cursor;
		batch.hasMore = noAccount;
		batch.listInfo = account;
		batch.mailbox = mailbox;
		batch.busy = isIcsAccount;
		batch.folderReady = isSecured;
		batch.selectionIndex = maxAtt;

		// Rewinds before the loop so every row is read even if the cursor was already moved; an
		// empty cursor yields a batch with no entries.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			MessageEntry msg = new MessageEntry(id);

			msg.displayName = cursor.getString(1);
			// Only a stored 1 counts as flagged; 0 or any other value gives false.
			msg.flagged = cursor.getInt(2) == 1;
			msg.mailboxKey = cursor.getLong(3);
			msg.attachmentCount = cursor.getInt(4);
			msg.numCalInvites = cursor.getInt(5);
			msg.threadCount = cursor.getInt(6);
			msg.repMessageId = cursor.getLong(7);
			msg.sendingState = cursor.getInt(8);
			msg.snippet = cursor.getString(9);
			msg.subject = cursor.getString(10);
			msg.threadTopic = cursor.getString(11);
			msg.timestamp = cursor.getLong(12);
			msg.unreadCount = cursor.getInt(13);
			msg.toList = cursor.getString(14);

			msg.numRecurrentCalInvites = cursor.getInt(15);
			// index 16 (numSnoozed) is not read
			msg.numImportant = cursor.getInt(17);
			msg.numRightsManaged = cursor.getInt(18);
			msg.numSMIMEEncrypted = cursor.getInt(19);
			msg.numSMIMESigned = cursor.getInt(20);
			msg.fromList = cursor.getString(21);
			msg.sentByList = cursor.getString(22);
			msg.ccList = cursor.getString(23);
			msg.flags = 0;
			batch.add(msg);
		}
		return batch;
	}

	
	private Cursor buildCursor(Cursor cursor) {
		boolean noAccount = false;
		long accountId = this.accountId;
		EmailAccount account = null;
		Mailbox2 mailbox = null;
		boolean nonEWSAccount = false;
		boolean securityNeeded = false;
		// The fields hold the ids the other way round: a negative "accountId" is a combined mailbox,
		// for which no single mailbox or account is looked up.
		if (accountId < 0) {
			noAccount = true;

		} else {
			// A non-negative id is resolved to a mailbox; if that lookup returns null, every
			// default set above stays in place.
			mailbox = Mailbox2.getMailboxById(context, accountId);

			if (mailbox != null) {
				account = EmailAccount.getAccountById(context, mailbox.accountKey);
				if (account != null) {
					noAccount = true;

					nonEWSAccount = account.isNonEwsAccount();
					securityNeeded = Mailbox2.isSyncable(context, account,
							accountId);

				} else {
					// Dropping the mailbox when its account is missing means the batch never
					// carries a mailbox without its account.
					mailbox = null;
				}

			}

		}

		return wrapCursor(
				cursor,
				readMessages(cursor, noAccount, account, mailbox,
                        nonEWSAccount, securityNeeded, Account2.count(context, EmailAccount.ACCOUNT_URI)));

	}
	
	@Override
    public Cursor loadCursor() {
        // Rebuilt on every load from the stored ids, so each query uses the filter state at that
        // moment; the two parts are joined here with no separator added.
        String selection = Account2.EmailMessage2.buildBaseSelection(context, mailboxId, accountId, -1L)
                + FilterFragment.buildSelection(context, accountId, "conversationId");
        setSelection(selection);
        Cursor cursor = super.loadCursor();
        return buildCursor(cursor);
    }
	
	public Cursor wrapCursor(Cursor cursor, FolderViewerState batch) {
		return new MessageCursor(cursor, batch);

	}
}
