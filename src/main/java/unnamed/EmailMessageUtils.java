package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;

import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.Account2.EmailMessage2;

/**
 * Utility class to handle calls made on EmailMessage objects. Any utility functions related to email messaging
 * should go here.
 *
 */
public class EmailMessageUtils {

    public static final String TAG = "xw";
    public static final String[] SUBJECT_PREFIXES = {"Re:", "Re :", "Fwd:", "Fw:", "Fw :", "Fwd :"};

    public static final String[] BASIC_PROJECTION = {
        "_id", "subject"};

    // Column lists for search
    public static final String[] SEARCH_COLUMNS =
        {"searchToCcBcc", "searchFrom", "searchSubject"};

    public static final String[] SEARCH_TO_COLUMNS =
        {"searchToCcBcc"};

    public static final String[] SEARCH_FROM_COLUMNS =
        {"searchFrom"};

    public static final String[] SEARCH_SUBJECT_COLUMNS =
        {"searchSubject"};

    public static final String[] SOURCE_KEY_PROJECTION = { "sourceMessageKey" };

    // Column lists for search
    public static final List<String[]> SEARCH_COLUMN_LISTS = new ArrayList<String[]>();
    static {
        SEARCH_COLUMN_LISTS.add(SEARCH_FROM_COLUMNS);
        SEARCH_COLUMN_LISTS.add(SEARCH_TO_COLUMNS);
        SEARCH_COLUMN_LISTS.add(SEARCH_SUBJECT_COLUMNS);
        SEARCH_COLUMN_LISTS.add(SEARCH_COLUMNS);
    }

    public static final String[] SYNC_FIELDS = {
        "flagRead",
        "mailboxKey",
        "syncServerId",
        "flagFavorite",
        "syncedDraftState"
    };

    /**
     * Applies the operations in batches, splitting them into smaller batches while a batch is too large
     * for a single transaction.
     */
    public static boolean applyBatch(ContentResolver resolver, List<ContentProviderOperation> operations) {
        // Works on a copy, so the caller's list is never changed.
        List<ContentProviderOperation> remaining = new ArrayList<>(operations);
        int size = remaining.size();
        int divisor = 2;
        // Starts at half the list. For example, 10 operations give 5. After each oversized failure
        // the divisor goes up by one and the size is recomputed from what remains, so 10 left with
        // divisor 3 gives 3. The divisor never resets after a success.
        int batchSize = Math.max(1, size / 2);
        try {
            // An empty list returns true without calling the resolver.
            while (remaining.size() > 0) {
                if (batchSize > remaining.size()) {
                    batchSize = remaining.size();
                }
                List<ContentProviderOperation> batch;
                if (batchSize == remaining.size()) {
                    batch = remaining;
                } else {
                    // The batch is a subList view, so clear() below removes the applied operations
                    // from remaining.
                    batch = remaining.subList(0, batchSize);
                }
                try {
                    // A fresh ArrayList is passed because applyBatch takes an ArrayList.
                    resolver.applyBatch("com.zalrenex.maas360.email.provider", new ArrayList<>(batch));
                    batch.clear();
                } catch (TransactionTooLargeException e) {
                    if (batchSize == 1) {
                        FileLogger.logWarning(TAG, "Transaction failed applying batch. smallest possible batch.");
                        // TransactionTooLargeException is a RemoteException, so this rethrow
                        // reaches the catch below and the method returns false. Batches applied
                        // earlier stay applied.
                        throw e;
                    }
                    FileLogger.logWarning(TAG, "Transaction failed applying batch. trying smaller size...");
                    divisor++;
                    batchSize = Math.max(1, remaining.size() / divisor);
                }
            }
            return true;
        } catch (RemoteException e) {
            FileLogger.logError(TAG, e);
            return false;
        } catch (OperationApplicationException e) {
            FileLogger.logError(TAG, e);
            return false;
        }
    }

    /**
     * Queries messages by server id and mailbox key.
     */
    public static Cursor queryByServerId(ContentResolver resolver, String serverId, String[] projection, String mailboxKey) {
        String selection = "syncServerId=? and mailboxKey=?";
        String[] selectionArgs = new String[] {serverId, mailboxKey};
        Cursor cursor = resolver.query(EmailMessage2.CONTENT_URI, projection, selection, selectionArgs, null);
        // The caller owns the returned cursor and must close it.
        if (cursor == null) {
            throw new ProcessingException2();
        }

        // Duplicate matches are only logged; all rows are still returned.
        if (cursor.getCount() > 1) {
            FileLogger.logWarning(TAG, "[Sync / Receive] Multiple messages with the same serverId/mailbox: " + serverId);
        }
        return cursor;
    }

    /**
     * Strips a reply or forward prefix from the subject.
     */
    public static String stripReplyPrefix(String subject) {
        // Strips at most one prefix, checked in array order. Only exact, all-lowercase or
        // all-uppercase forms match. For example, "Fwd: Re: Hi" gives "Re: Hi". A null subject
        // throws NullPointerException.
        for (String prefix : SUBJECT_PREFIXES) {
            if (subject.startsWith(prefix) || subject.startsWith(prefix.toLowerCase()) || subject.startsWith(prefix.toUpperCase())) {
                return subject.substring(prefix.length()).trim();
            }
        }
        return subject.trim();
    }

    /**
     * Counts the matching messages per "fromList" value.
     * @param accountId The account to search within
     * @param mailboxId The mailbox to search within
     * @param startDate The oldest date to search for
     * @param endDate The newest date to search for
     * @param excludeInvite whether invite messages are left out
     */
    public static HashMap<String, Integer> getFromListCounts(Context context, long accountId, long mailboxId,
                                long startDate, long endDate, int mailboxKey, String currentMailboxServerId, boolean excludeInvite) {
        HashMap<String, Integer> fromListMap = new HashMap<String, Integer>();
        String selection = buildSearchSelection(context, accountId, mailboxId, null /*fromString*/, null /*toStrings*/, null /*subjectString*/, startDate, endDate, false, false, false, false, excludeInvite);
        String columns[] = new String[] { "fromList", "count (fromList)" };

        Cursor cursor = null;
        try {
            // Errors are logged and swallowed, so the map may be empty or partial.
            cursor = context.getContentResolver().query(EmailMessage2.buildUri(mailboxKey, currentMailboxServerId), columns, selection, null, "timeStamp DESC");
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    // A repeated fromList value overwrites the earlier count.
                    fromListMap.put(cursor.getString(0), cursor.getInt(1));
                }
            }
        } catch(Exception e) {
            // Log and swallow the exception here; so the caller does not have to bother about it
            FileLogger.logError(TAG, e, "Exception getting messages");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fromListMap;
    }

    /**
     * Gets the owner address.
     */
    public static String getOwnerAddress(EmailAccount account) {
        return account.getEmailAddress();
    }

    public static void deleteOutboxMessage(Context context, EmailAccount account, EmailMessage2 msg) {
        long draftsMailboxId = Mailbox2.findMailboxIdOfType(context, account.id, 3);

        // If draft sync is enabled, move it to drafts mailbox and remove draft from server
        if (draftsMailboxId > 0 && account.isDraftSyncEnabled() && !TextUtils.isEmpty(msg.serverId)) {

            FileLogger.logInfo(TAG, "Outbox message removal: draft sync is on. Removing draft from server");

            // Move the message to the drafts mailbox
            ContentValues values = new ContentValues();
            values.put("mailboxKey", draftsMailboxId);
            context.getContentResolver().update(ContentUris.withAppendedId(EmailMessage2.CONTENT_URI, msg.id),
                    values, null, null);

            // Delete draft on server
            context.getContentResolver().delete(ContentUris.withAppendedId(EmailMessage2.DELETED_CONTENT_URI,
                    msg.id), null, null);
        } else {

            FileLogger.logInfo(TAG, "Outbox message removal: draft sync is off or serverId is null or drafts mailbox is missing. Doing normal deletion");

            // perform a standard delete of a draft.
            context.getContentResolver().delete(ContentUris.withAppendedId(EmailMessage2
                    .CONTENT_URI, msg.id), null, null);
        }
    }


    public static void handleUploadFailure(Context c, EmailAccount account,
                                           EmailMessage2 emailMessage, long messageId, int deliverySettings, boolean  syncDraftFailure) {
        if (emailMessage != null) {

            // Retry sending the message, if retries are less 5. "syncDraftFailure" variable that comes in
            // tells that this is a forced failure. We should not retry in this case.
            if (emailMessage.numUploadRetries < 5 && !syncDraftFailure) {
                ContentValues values = new ContentValues();
                values.put("numUploadRetries", ++emailMessage.numUploadRetries);
                Account2.updateById(c, EmailMessage2.CONTENT_URI, messageId, values);
                requestSend(messageId, null, deliverySettings);
            } else {
                // If this is a forced failure, we need to update the retries before we process it
                if (syncDraftFailure) {
                    // A forced failure sets the count to the limit, so later calls take this
                    // branch at once.
                    emailMessage.numUploadRetries = 5;
                    ContentValues values = new ContentValues();
                    values.put("numUploadRetries", emailMessage.numUploadRetries);
                    Account2.updateById(c, EmailMessage2.CONTENT_URI, messageId, values);
                }
                FileLogger.logWarning(TAG, "Reached maximum upload retries. Will send message again on user intervention");
                markSendingState(c, messageId, deliverySettings);

                NotificationController manager = NotificationController.getInstance(c);
                // The message is reloaded to get its current mailbox. If it no longer exists,
                // no notification is sent.
                emailMessage = EmailMessage2.getMessageById(c, messageId);
                if (emailMessage != null) {
                    manager.showOutboxNotification(account.id, messageId, emailMessage.mailboxKey);
                }
            }
        } else {
            // A null message is resent without any retry count being kept.
            requestSend(messageId, null, deliverySettings);
        }
    }

    public static void putNonEmptyString(ICalBuilder envelope, String key, ContentValues values, String destColumn) {
        String value = envelope.getValue(key);
        // A null or empty value leaves the column out of values entirely, rather than writing it
        // as empty.
        if (!TextUtils.isEmpty(value)) {
            values.put(destColumn, value);
        }
    }

    public static void markSendingState(Context c, long messageId, int deliveryMechanismSetting) {
        ContentValues values = new ContentValues();
        values.put("sendingState", 1);
        Account2.updateById(c, EmailMessage2.CONTENT_URI, messageId, values);
        requestSend(messageId, null, deliveryMechanismSetting);
    }

    public static void requestSend(long messageId, String params, int deliveryMechanismSetting) {
        try {
            // RemoteException never reaches the caller here.
            ExchangeService.getService().sendMessage(messageId, params, deliveryMechanismSetting, 0);
        } catch (RemoteException e) {
            FileLogger.logError(TAG, e, "Exception requesting send");
        }
    }

    public static List<EmailMessage2> getMessages(Context context, long account, long mailbox,
            String fromString, List<String> toStrings, String subjectString,
            long startDate, long endDate, boolean unreadOnly, boolean favorite, boolean flagged,
            boolean mAttachmentOnly, boolean excludeInvites, int maxRows) {
        List<EmailMessage2> messages = new ArrayList<EmailMessage2>();
        String selection = buildSearchSelection(context, account, mailbox, fromString, toStrings, subjectString,
                startDate, endDate, unreadOnly, favorite, flagged, mAttachmentOnly, excludeInvites);
        Cursor cursor = null;
        try {
            // The result is capped at maxRows, newest first. Errors are swallowed, so the list may
            // be partial.
            cursor = context.getContentResolver().query(Account2.appendLimit(EmailMessage2.CONTENT_URI, maxRows), EmailMessage2.CONTENT_PROJECTION,
                    selection, null, "timeStamp DESC");
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    EmailMessage2 message = new EmailMessage2();
                    message.loadFromCursor(cursor);
                    messages.add(message);
                }
            }
        } catch(Exception e) {
            // Log and swallow the exception here; so the caller does not have to bother about it
            FileLogger.logError(TAG, e, "Exception getting messages");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;

    }

    /**
     * Builds the selection for a message search in an account and mailbox, filtered by
     * from, to, subject, time range and flags.
     */
    public static String  buildSearchSelection(Context context, long account, long mailbox, String fromQuery, List<String> toQuery, String subjectQuery,
            long startDate, long endDate, boolean unread, boolean favorite, boolean flagged, boolean mAttachmentsOnly,
                                               boolean excludeInvites) {
        StringBuilder selection = new StringBuilder(EmailMessage2.buildBaseSelection(context, account, mailbox, -1L));
        if (!TextUtils.isEmpty(fromQuery)) {
            selection.append(" AND ");
            SearchFilters.appendFilter(selection, EmailMessageUtils.SEARCH_FROM_COLUMNS, SearchFilters.parseFilter(fromQuery));
        }
        // Each to-filter adds its own AND clause, so all must match. An empty list adds nothing.
        if (toQuery != null) {
            for(String subFilter: toQuery) {
                selection.append(" AND ");
                SearchFilters.appendFilter(selection, EmailMessageUtils.SEARCH_TO_COLUMNS, SearchFilters.parseFilter(subFilter));
            }
        }
        if (!TextUtils.isEmpty(subjectQuery)) {
            selection.append(" AND ");
            SearchFilters.appendFilter(selection, EmailMessageUtils.SEARCH_SUBJECT_COLUMNS, SearchFilters.parseFilter(subjectQuery));
        }
        // -1 means the time range has no lower or upper bound.
        if(startDate != -1L) {
            selection.append(" AND "); selection.append("timeStamp >= " + startDate);
        }
        if(endDate != -1L) {
            selection.append(" AND "); selection.append("timeStamp <= " + endDate);
        }
        if (unread) {
            selection.append(" AND ");
            selection.append("flagRead=0");
        }
        // favorite filters on flagImportant, and flagged filters on flagFavorite.
        if (favorite) {
            selection.append(" AND ");
            selection.append("flagImportant=2");
        }
        if (flagged) {
            selection.append(" AND ");
            selection.append("flagFavorite=1");
        }

        if (mAttachmentsOnly) {
            selection.append(" AND ");
            selection.append("flagAttachment =1");
        }

        if (excludeInvites) {
            selection.append(" AND ");
            selection.append("( flags & 262144 ) = 0");
        }
        return selection.toString();
    }

    public static int countMessages(Context context, long accountId, long mailboxId, String fromString, List<String> toStrings, String subjectString,
            long startDate, long endDate, boolean unread, boolean favorite, boolean flagged,
            boolean mAttachmentsOnly, boolean excludeInvites) {
        String selection = buildSearchSelection(context, accountId, mailboxId, fromString, toStrings, subjectString,
                startDate, endDate, unread, favorite, flagged, mAttachmentsOnly, excludeInvites);
        int count = 0;
        try {
            // Returns 0 on error, the same as when nothing matches.
            count = Account2.count(context, EmailMessage2.CONTENT_URI, selection, null);
        } catch(Exception e) {
            // Log and swallow the exception here; so the caller does not have to bother about it
            FileLogger.logError(TAG, e, "Exception getting count of messages");
        }
        return count;
    }

    public static List<MeetingInvite> getInviteMessages(Context c, boolean includeBodies, String filter) {
        List<MeetingInvite> invites = new ArrayList<MeetingInvite>();
        // This selection is fixed and does not depend on an account.
        String selection = "(flags & 4) != 0 AND inviteResponse != 1 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0)";
        Cursor cursor = null;
        try {
            cursor = c.getContentResolver().query(EmailMessage2.CONTENT_URI, InviteParser.PROJECTION, selection, null, "timeStamp DESC");
            if (cursor != null) {
                // Null cursors and errors both give an empty list.
                invites = InviteParser.parseInvites(c, cursor, includeBodies, filter);
            }
        } catch(Exception e) {
            // Log and swallow the exception here; so the caller does not have to bother about it
            FileLogger.logError(TAG, e, "Exception getting messages");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return invites;
    }

    /**
     * Create a new outgoing message.
     */
    public static EmailMessage2 createMessage(Context context, long accountId, String to, String subject) {

        // An unknown account id leads to a NullPointerException at getOwnerAddress if the lookup
        // returns null.
        EmailAccount account = EmailAccount.getAccountById(context, accountId);
        EmailMessage2 outgoingMessage = new EmailMessage2();
        outgoingMessage.messageId = CollectionUtils.generateMessageId();
        outgoingMessage.timeStamp = System.currentTimeMillis();
        outgoingMessage.fromList = getOwnerAddress(account);
        outgoingMessage.subject = subject;

        // Add self to BCC if configured to.
        if (account.isAddSelfToBcc()) {
            outgoingMessage.bccList = getOwnerAddress(account);
        }
        outgoingMessage.toList = to;
        outgoingMessage.text = account.getFullSignature();
        outgoingMessage.accountKey = account.id;

        // Seen is a required field
        outgoingMessage.flagRead = true;

        // Loaded
        outgoingMessage.flagLoaded = 1;

        // not favorite... but of course
        outgoingMessage.flagFavorite = false;

        // construct spippet from plain text
        outgoingMessage.snippet = SnippetBuilder.fromPlainText(outgoingMessage.text);

        // set source message key to -1;
        outgoingMessage.sourceKey = -1L;

        return outgoingMessage;
    }
}
