/*
 * Runs one folder's email sync in both directions over tag-coded requests written with
 * WbxmlWriter. writeRequest turns local deletions, read and flag changes, moves and drafts into an
 * outgoing command block, and writeCommandBody adds the window size, lookback filter and body
 * preferences. parseResponse hands the reply to SyncResponseParser, which gathers added messages,
 * local ids to delete and update operations in memory; commitBatch then applies them together with
 * the new sync key in one provider batch. The deletedIds and pendingUpdates lists are filled while
 * the request is written, trimmed by server responses, and consumed by cleanup. The lookback is
 * narrowed before each sync and widened after it; in automatic mode it is picked from item counts
 * fetched with a separate GetItemEstimate post.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;
import com.zalrenex.maas360.emailcommon.handlerthreads.RightsManagementHandlerThread;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sync adapter for EAS email
 *
 */
public class EmailSyncAdapter2 extends SyncCommand {

    private static final String TAG = "uw";

    /**
     * Selection arguments for the cleanup query
     */
    public final String[] selectionArgs = new String[1];
    /**
     * Local ids of rows in the deleted-messages table that writeDeletions handled in this request,
     * whether or not a delete was sent. cleanup removes their deleted-table rows and attachments,
     * and handleSyncResponse drops an id when the server says the item is already gone, so that id
     * is not processed a second time.
     */
    public ArrayList<Long> deletedIds = new ArrayList<>();
    /**
     * Changes recorded by writeRequest for every updated-table row it looked at;
     * addDeleteOperations passes them to MessageSyncHelper.processPendingChanges.
     * handleSyncResponse removes an entry when the server rejects the change with status 7 or
     * reports the item missing with status 8.
     */
    public ArrayList<MessageSyncHelper.MessageChange> pendingUpdates = new ArrayList<>();
    /**
     * Set only when the account has a nonzero policyKey; otherwise null. It is handed unchanged to
     * parseAttachmentEntry for every attachment entry in a response.
     */
    private final SyncOptions estimateState;

    /**
     * Whether the server reported more items to fetch
     */
    private boolean moreAvailable = false;
    /**
     * Copied from the response parser's hasMoreFlag after each parseResponse and returned by
     * isMoreFlagSet. moreAvailable, by contrast, holds parse()'s return value, and commitBatch
     * reads it to decide on a rights-management refresh.
     */
    public boolean moreFlag = false;

    @Override
    public String getCommandName() {
        return "Email";
    }

    public EmailSyncAdapter2(ReaderOptions syncContext) {
        super(syncContext);
        // A policyKey of 0 means no SyncOptions lookup is made, so every reader of estimateState
        // must accept null.
        if (account.policyKey != 0L) {
            estimateState = SyncOptions.forAccount(context, account.id);
        } else {
            estimateState = null;
        }
    }

    /**
     * Lists deleted-table rows for this mailbox and writes a delete for each row that has a server
     * id, opening the command tag 22 only before the first delete. It returns the updated firstTag
     * so that writeRequest and writeUnsyncedDrafts open tag 22 at most once in total. Rows that
     * are skipped without being added to deletedIds stay in the deleted table and are looked at
     * again on the next sync.
     */
    public boolean writeDeletions(final WbxmlWriter writer, ArrayList<Long> deletedIds, boolean firstTag) throws IOException {
        final ContentResolver cr = context.getContentResolver();
        final Cursor deletes = cr.query(Account2.EmailMessage2.DELETED_CONTENT_URI,
                Account2.EmailMessage2.SYNC_STATE_PROJECTION, "mailboxKey=" + mailbox.id, null, null);
        // The caller passes the deletedIds field, so clearing it here drops ids left over from the
        // previous request before this pass refills it.
        deletedIds.clear();
        try {
            while (deletes.moveToNext()) {
                // Column 11 (server id) and column 0 (local id) depend on the order of
                // SYNC_STATE_PROJECTION.
                final String serverId = deletes.getString(11);
                final long cacheId = deletes.getLong(0);
                // A message without a server id never reached the server, so nothing is written
                // for it. If it is still pending its row is kept; otherwise its id goes to
                // deletedIds and cleanup removes the row locally only.
                if (serverId == null) {
                    // Not yet synced with the server
                    if (Account2.EmailMessage2.isPending(context, cacheId))
                        continue;
                    deletedIds.add(cacheId);
                    continue;
                }
                // A row that another message uses as its source is held back: it is neither
                // written nor added to deletedIds, so it waits in the deleted table for a later
                // sync.
                if (MessageSyncHelper.hasSourceMessage(cr, deletes.getLong(0))) {
                    FileLogger.logInfo(TAG, "Postponing deletion of referenced message: " + serverId);
                    continue;
                }
                // Write the XML for the deletion
                if (firstTag) {
                    // Lazily opens the command block; if no row produces output, firstTag stays
                    // true and the caller never writes the opening tag.
                    writer.start(22);
                    firstTag = false;
                }
                FileLogger.logInfo(TAG, "[Sync / Send] Sending delete for message id=" + cacheId + " serverId=" + serverId);
                // Each delete is tag 9 wrapping the server id in tag 13; the local id is recorded
                // only after the tag is written.
                writer.start(9).data(13, serverId).end();
                deletedIds.add(cacheId);
            }
        } finally {
            deletes.close();
        }
        return firstTag;
    }

    /**
     * Write a draft as a new item to the server
     *
     * @param writer the {@link WbxmlWriter} we're using
     * @param id message _id
     * @throws IOException
     */
    public final void writeDraft(final WbxmlWriter writer, final long id) throws IOException {
        // The MIME text is first written to a temporary file in the cache directory because
        // opaque() needs the byte length before the data. The local message id goes in tag 12;
        // handleSyncResponse later reads tag 12 back with Long.parseLong to find this row when the
        // server confirms the add.
        final File tmpFile = File.createTempFile("eas_", "tmp", context.getCacheDir());
        // Tags 7, 29 and 1098 opened here are closed by the three end() calls at the bottom. Tag
        // 1099 is opened and closed inside the try.
        writer.start(7).data(12, String.valueOf(id)).start(29);
        writer.start(1098);
        writer.data(1094, "4"); // MIME
        try {
            // Write out the mime contents
            try {
                final FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
                try {
                    // Serialises message id into the file stream; the five boolean switches are
                    // passed unchanged to EmailWriter.writeTo.
                    EmailWriter.writeTo(context, id, fileOutputStream, false, true, false, false, true);
                } finally {
                    // Flush the output (because we have to get the size)
                    fileOutputStream.close();
                }
                // The output stream is closed in the inner finally before this point, so
                // tmpFile.length() reports the full written size.
                final FileInputStream newFileStream = new FileInputStream(tmpFile);
                try {
                    final int len = (int) tmpFile.length();
                    writer.start(1099);
                    writer.opaque(newFileStream, len);
                    writer.end();
                } finally {
                    newFileStream.close();
                }
            } catch (final Exception e) {
                // Any failure, including one inside EmailWriter, is logged and rethrown as a plain
                // IOException, so the caller sees only IOException.
                FileLogger.logError(TAG, e, "Failed to write draft to MIME");
                throw new IOException();
            }
        } finally {
            // Runs on success and on failure, so no temporary MIME file stays in the cache
            // directory after the call.
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        // Closes, in order, tags 1098, 29 and 7 opened at the top.
        writer.end();
        writer.end();
        writer.end();
    }

    /**
     * A nonzero favoriteFlag writes a full tag-186 block: tag 187 set to "2", which
     * parseFlagFavorite reads back as favorite, tag 189 "FollowUp", the current GMT instant in
     * both 606 and 607, and two due times. Zero writes an empty tag 186.
     */
    public final void writeFollowUpFlag(final WbxmlWriter writer, final int favoriteFlag) throws IOException {
        if (favoriteFlag != 0) {
            writer.start(186).data(187, "2");
            writer.data(189, "FollowUp");
            long now = System.currentTimeMillis();
            // formatDate reads calendar fields, so the calendar is put in GMT first to make the
            // start fields GMT wall-clock values.
            final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis(now);
            final String formattedStart = formatDate(cal);
            writer.data(606, formattedStart);
            writer.data(607, formattedStart);

            // And it must end by 11:59 pm today
            cal.setTimeZone(TimeZone.getDefault());
            // After the switch to the default zone, setting hour and minute moves the instant to
            // 23:59 local time on today's local date, with seconds carried over from now. For
            // example, 14:05:30 local becomes 23:59:30 local.
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.HOUR_OF_DAY, 23);

            final String formattedEnd = formatDate(cal);
            writer.data(588, formattedEnd);
            // Switching back to GMT and calling getTimeInMillis forces Calendar to recompute its
            // fields, so the next formatDate prints the same instant in GMT. In a UTC+2 zone,
            // 23:59:30 local is printed as 21:59:30.
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Recompute the calendar fields in GMT
            cal.getTimeInMillis();
            // Tag 588 received the local wall-clock fields of the end time and tag 589 receives
            // the GMT fields of the same instant.
            writer.data(589, formatDate(cal));
            writer.end();
        } else {
            writer.tag(186);
        }
    }

    /**
     * Builds year-month-dayThour:minute:second from the calendar's fields in whatever zone it
     * currently holds, always ending with ".000Z". Calendar months are zero-based, so month index
     * 0 prints as "01". Day 5 prints as "05".
     */
    public String formatDate(final Calendar cal) {
        return cal.get(Calendar.YEAR) + "-" +
                padTwoDigits(cal.get(Calendar.MONTH) + 1) + "-" + padTwoDigits(cal.get(Calendar.DAY_OF_MONTH)) +
                "T" + padTwoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":" +
                padTwoDigits(cal.get(Calendar.MINUTE)) + ":" +
                padTwoDigits(cal.get(Calendar.SECOND)) + ".000Z";
    }

    /**
     * Values below 10 get a leading "0" plus the digit character ('0' + n); 7 gives "07", while 12
     * goes through Integer.toString and gives "12".
     */
    public final String padTwoDigits(final int n) {
        return (n < 10) ? ("0" + (char) ('0' + n)) : Integer.toString(n);
    }

    /**
     * Walks the estimate response from tag 389 down through 397 and 392 to 396 and keeps the
     * number it finds. estimate starts at -1 and stays -1 if no 396 value appears;
     * fetchItemEstimate returns it as is, and updateSyncLookback treats -1 the same as a count
     * above 350.
     */
    public static class GetItemEstimateParser extends WbxmlParser {
        private int estimate = -1;

        public GetItemEstimateParser(final InputStream in) throws IOException {
            super(in);
        }

        /**
         * Returns true whenever it finishes; tags other than 389 at this level are skipped.
         */
        public boolean parseEstimateResponse() throws IOException {
            while (nextTag(0) != 3) {
                if (tag == 389) {
                    parseEstimateCollection();
                } else {
                    skipTag();
                }
            }
            return true;
        }

        /**
         * If several 396 tags arrive, each overwrites estimate, so the last one wins. Tags 393 and
         * 394 are only logged.
         */
        public void parseEstimateBody() throws IOException {
            while (nextTag(392) != 3) {
                switch (tag) {
                    case 393:
                        FileLogger.logDebug("GetItemEstimateParser", "GIE class: " + getValue());
                        break;
                    case 394:
                        FileLogger.logDebug("GetItemEstimateParser", "GIE collectionId: " + getValue());
                        break;
                    case 396:
                        estimate = getValueInt();
                        FileLogger.logDebug("GetItemEstimateParser", "GIE estimate: " + estimate);
                        break;
                    default:
                        skipTag();
                }
            }
        }

        /**
         * Passes each 397 entry inside the 389 block to parseEstimateEntry and skips any other
         * tag.
         */
        public void parseEstimateCollection() throws IOException {
            while (nextTag(389) != 3) {
                if (tag == 397) {
                    parseEstimateEntry();
                } else {
                    skipTag();
                }
            }
        }

        /**
         * Tag 398 status values are only logged and do not change estimate; a failing status still
         * leaves whatever 396 value follows.
         */
        public void parseEstimateEntry() throws IOException {
            while (nextTag(397) != 3) {
                if (tag == 398) {
                    FileLogger.logDebug("GetItemEstimateParser", "GIE status: " + getValue());
                } else if (tag == 392) {
                    parseEstimateBody();
                } else {
                    skipTag();
                }
            }
        }
    }

    /**
     * Collects a whole response in memory: added messages in sentItems, local ids to delete,
     * update operations, and ids of messages that became unread. Nothing reaches the provider
     * until commit runs commitBatch. Because this is an inner class, it reads and writes the
     * adapter's account, mailbox, pendingUpdates and deletedIds directly.
     */
    public class SyncResponseParser extends ParserBase {
        public final ArrayList<Account2.EmailMessage2> sentItems = new ArrayList<>();
        public final ArrayList<Long> deletedMessageIds = new ArrayList<>();
        public final ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();
        public final ArrayList<Long> unreadIds = new ArrayList<>();

        /**
         * Holds mailbox.id as a string; every queryByServerId call in the parser passes it as the
         * scope argument.
         */
        public final String accountIdString = Long.toString(mailbox.id);

        public SyncResponseParser(InputStream in, EmailSyncAdapter2 emailSyncAdapter) throws IOException {
            super(in, emailSyncAdapter);
        }

        public SyncResponseParser(WbxmlParser reader, EmailSyncAdapter2 emailSyncAdapter) throws IOException {
            super(reader, emailSyncAdapter);
        }

        @Override
        public void commandsParser() throws IOException, ProtocolException {
            while (nextTag(22) != 3) {
                switch (tag) {
                    // An add is parsed into a new message object and kept in sentItems; the store
                    // write happens in commitBatch.
                    case 7:
                        FileLogger.logDebug(TAG, "SYNC_ADD received.");
                        final Account2.EmailMessage2 emailMessage = parseEmail();
                        FileLogger.logInfo(TAG, "[Sync / Receive] Adding email id=" + emailMessage.serverId +
                                " subjectLength=" + (emailMessage.subject == null ? "<null>" : emailMessage.subject.length()) +
                                " loaded=" + emailMessage.flagLoaded +
                                " read=" + emailMessage.flagRead +
                                " timestamp=" + new Date(emailMessage.timeStamp));
                        sentItems.add(emailMessage);
                        // Each add, delete and change calls incrementCount once, however many
                        // fields or ids the command carries.
                        EmailSyncAdapter2.this.incrementCount();
                        break;
                    case 9:
                    case 33:
                        FileLogger.logDebug(TAG, "SYNC_DELETE or SYNC_SOFT_DELETE received.");
                        // Tag 33 is passed as the end tag, so the same id lookup serves both kinds
                        // of delete.
                        parseDeletions(deletedMessageIds, tag);
                        EmailSyncAdapter2.this.incrementCount();
                        break;
                    case 8:
                        FileLogger.logDebug(TAG, "SYNC_CHANGE received.");
                        parseChanges(pendingOperations);
                        EmailSyncAdapter2.this.incrementCount();
                        break;
                    default:
                        skipTag();
                }
            }
        }

        /**
         * Only responses under tags 7, 8 and 9 go to handleSyncResponse, which receives the tag so
         * it stops at that block's end.
         */
        @Override
        public void responsesParser() throws IOException {
            while (nextTag(6) != 3) {
                if (tag != 7 && tag != 8 && tag != 9) {
                    continue;
                }
                FileLogger.logDebug(TAG, "SYNC_ADD or SYNC_CHANGE or SYNC_DELETE received.");
                handleSyncResponse(tag);
            }
        }

        /**
         * All numeric parts start at -1 and until at null; any part the server leaves out reaches
         * CalendarEvents.buildRrule with that value. The result may be null, which parseRecurrence
         * checks.
         */
        private String parseRecurrenceType() throws IOException {
            int type = -1;
            int occurrences = -1;
            int interval = -1;
            int dow = -1;
            int dom = -1;
            int wom = -1;
            int moy = -1;
            int firstDayOfWeek = -1;
            String until = null;
            while (nextTag(168) != 3) {
                switch (tag) {
                    case 169:
                        type = getValueInt();
                        break;
                    case 170:
                        until = getValue();
                        break;
                    case 171:
                        occurrences = getValueInt();
                        break;
                    case 172:
                        interval = getValueInt();
                        break;
                    case 173:
                        dow = getValueInt();
                        break;
                    case 174:
                        dom = getValueInt();
                        break;
                    case 175:
                        wom = getValueInt();
                        break;
                    case 176:
                        moy = getValueInt();
                        break;
                    case 1426:
                        firstDayOfWeek = getValueInt();
                        break;
                    default:
                        skipTag();
                }
            }
            return CalendarEvents.buildRrule(type, occurrences, interval, dow, dom, wom, moy, until, firstDayOfWeek);
        }

        /**
         * Fills msg from one message's tag-29 block. Attachment entries gather in a local list
         * that replaces msg.attachments only when non-empty. After the loop it derives a thread
         * topic, records a meeting response type, and builds a body for meeting invites or
         * cancellations that arrived without one.
         */
        public void parseEmailBody(final Account2.EmailMessage2 msg, final int endTag, final boolean backgroundLoad) throws IOException {
            ArrayList<Account2.CalendarAttachment> atts = new ArrayList<>();
            boolean mimeTruncated = false;
            String verb = null;

            while (nextTag(endTag) != 3) {
                switch (tag) {
                    case 140:
                        final String bodyString = getValue();
                        FileLogger.logDebug(TAG, "EMAIL_BODY received size=" + (bodyString == null ? "null" : bodyString.length()));
                        msg.text = bodyString;
                        break;
                    case 134:
                    case 1102:
                        // For servers whose name contains the checked substring, attachment lists
                        // are skipped during background loads and left unread.
                        if ((account.serverName != null) && account.serverName.toLowerCase().contains("lotus")
                                && backgroundLoad) {
                            skipTag();
                        } else {
                            parseAttachments(atts, msg);
                        }
                        break;
                    case 183:
                        // The truncation flag must arrive before the 182 data; if it comes after,
                        // the data has already gone to parseMimeBody as complete MIME.
                        mimeTruncated = (getValueInt() == 1);
                        FileLogger.logDebug(TAG, "EMAIL_MIME_TRUNCATED received truncated=" + mimeTruncated);
                        break;
                    case 182:
                        FileLogger.logDebug(TAG, "EMAIL_MIME_DATA received");
                        // The truncated MIME value is still read so the stream stays aligned; the
                        // message is marked partly loaded (flagLoaded 2) and shows a placeholder
                        // text.
                        if (mimeTruncated) {
                            getValue(); // read all data which is sent
                            FileLogger.logDebug(TAG, "Partially loaded: " + msg.serverId);
                            msg.flagLoaded = 2;
                            msg.text = context.getString(R.string.mime_message_not_downloaded);
                        } else {
                            parseMimeBody(msg, getValue(), backgroundLoad);
                        }
                        break;
                    case 1098:
                        FileLogger.logDebug(TAG, "BASE_BODY received");
                        parseBody(msg, backgroundLoad);
                        break;
                    case 152:
                        final String fromList = getValue();
                        // If the from value parses to one or more addresses, the first one's
                        // friendly form becomes displayName; if not, the raw string is used for
                        // both fields.
                        final ContactPair[] addrs = ContactPair.parseList(fromList);
                        if (addrs != null && addrs.length > 0) {
                            msg.displayName = addrs[0].toFriendly();
                            msg.fromList = ContactPair.pack(addrs);
                        } else {
                            msg.displayName = fromList;
                            msg.fromList = fromList;
                        }
                        break;
                    case 150:
                        msg.toList = ContactPair.pack(ContactPair.parseList(getValue()));
                        break;
                    case 151:
                        msg.ccList = ContactPair.pack(ContactPair.parseList(getValue()));
                        break;
                    case 1422:
                        final ContactPair[] sentBy = ContactPair.parseList(getValue());
                        // sentBy is only overwritten when at least one address parses, so an empty
                        // value keeps what msg already held.
                        if (sentBy != null && sentBy.length > 0) {
                            msg.sentBy = ContactPair.pack(sentBy);
                        }
                        break;
                    case 153:
                        msg.replyToList = ContactPair.pack(ContactPair.parseList(getValue()));
                        break;
                    case 148:
                        msg.subject = getValue();
                        break;
                    case 146:
                        msg.importance = getValueInt();
                        break;
                    case 143:
                        msg.timeStamp = CollectionUtils.parseDateTime(getValue());
                        break;
                    case 149:
                        msg.flagRead = (getValueInt() == 1);
                        break;
                    case 162:
                        parseCalendarData(msg);
                        break;
                    case 186:
                        msg.flagFavorite = parseFlagFavorite();
                        break;
                    case 181:
                        msg.threadTopic = getValue();
                        break;
                    case 1417:
                        // The provider's trigger gives the message its Conversation row as conversationId;
                        // the server's conversation id is read and dropped.
                        getValueBytes();
                        break;
                    // The value is read to stay in step with the stream and then dropped.
                    case 1418:
                        getValueBytes();
                        break;
                    case 1419:
                        // 1:Reply;  2:Reply to all;  3:Forward
                        final int lastVerb = getValueInt();
                        // Reply and reply-all set bit 0x40000 and forward sets 0x80000, following
                        // the mapping in the comment above; any other value sets neither. Bits are
                        // only ORed here; parseChangeData clears both before setting one.
                        if (lastVerb == 1 || lastVerb == 2) {
                            msg.flags |= 0x40000;
                        } else if (lastVerb == 3) {
                            msg.flags |= 0x80000;
                        }
                        break;
                    case 147:
                        verb = getValue();
                        // A meeting request sets flag 4 and a cancellation sets flag 8; verb is
                        // also kept for the meeting-response step after the loop.
                        if (verb.equals("IPM.Schedule.Meeting.Request")) {
                            msg.flags |= 4;
                        } else if (verb.equals("IPM.Schedule.Meeting.Canceled")) {
                            msg.flags |= 8;
                        }
                        break;
                    case 1544:
                        FileLogger.logDebug(TAG, "RIGHTS_LICENSE received");
                        final RightsManagementTemplate rightsMgmtTemplate = parseRightsTemplate();
                        FileLogger.logInfo(TAG, "Rights management template: " + rightsMgmtTemplate);
                        // Both the expiry time and the JSON form of the rights template are taken
                        // from the parsed template.
                        msg.contentExpiryTime = rightsMgmtTemplate.mExpiryDate;
                        msg.rightsManagementInfo = rightsMgmtTemplate.toJson();
                        break;
                    case 1429:
                        // Only the value 1 sets syncedDraftState to 1; any other value leaves the
                        // field as it was.
                        if (getValueInt() == 1) {
                            msg.syncedDraftState = 1;
                        }
                        break;
                    default:
                        skipTag();
                }
            }

            // A thread topic sent by the server is kept; only when it is missing is one taken from
            // the subject after stripping reply prefixes.
            if (!TextUtils.isEmpty(msg.subject) && TextUtils.isEmpty(msg.threadTopic)) {
                msg.threadTopic = EmailMessageUtils.stripReplyPrefix(msg.subject);
            }

            // An empty list leaves msg.attachments unchanged instead of replacing it with an empty
            // list.
            if (atts.size() > 0) {
                msg.attachments = atts;
            }

            // Record the meeting response type in the meeting info
            if (verb != null && msg.meetingInfo != null) {
                // The meeting info built by parseCalendarData is reopened so a response entry can
                // be added. For example, verb "IPM.Schedule.Meeting.Resp.Pos" adds
                // MEETING_RESPONSE=ACCEPT; any other verb rebuilds the string with no new entry.
                ICalBuilder.ICalBuilderEntry builder = new ICalBuilder.ICalBuilderEntry(msg.meetingInfo);
                switch (verb) {
                    case "IPM.Schedule.Meeting.Resp.Tent":
                        builder.put("MEETING_RESPONSE", "TENTATIVE");
                        break;
                    case "IPM.Schedule.Meeting.Resp.Neg":
                        builder.put("MEETING_RESPONSE", "DECLINE");
                        break;
                    case "IPM.Schedule.Meeting.Resp.Pos":
                        builder.put("MEETING_RESPONSE", "ACCEPT");
                        break;
                    default:
                        break;
                }
                msg.meetingInfo = builder.toString();
            }

            // Meeting invites and cancellations without a body get one built from the meeting info
            if ((msg.flags & 0xc) != 0) {
                // Mask 0xc covers flags 4 and 8, so only meeting requests and cancellations reach
                // this point. The text body is preferred and html is used only when text is null.
                String body = msg.text;
                if (body == null) {
                    body = msg.html;
                }
                String bodySnippet = SnippetBuilder.build(body);
                // When the snippet built from the body is empty, a plain text is generated from
                // the LOC, DTSTART, ALLDAY and TIMEZONE entries of the meeting info, and html is
                // derived from that text. If there is no meeting info, the body stays as received.
                if (TextUtils.isEmpty(bodySnippet)) {
                    final String iCalString = msg.meetingInfo;
                    if (!TextUtils.isEmpty(iCalString)) {
                        final ICalBuilder iCalBuilder = new ICalBuilder(iCalString);
                        final ContentValues contentValues = new ContentValues();
                        EmailMessageUtils.putNonEmptyString(iCalBuilder, "LOC", contentValues, "eventLocation");
                        final String dtstart = iCalBuilder.getValue("DTSTART");
                        if (!TextUtils.isEmpty(dtstart)) {
                            contentValues.put("dtstart", Long.valueOf(CollectionUtils.parseDateTime(dtstart)));
                        }
                        EmailMessageUtils.putNonEmptyString(iCalBuilder, "ALLDAY", contentValues, "allDay");
                        EmailMessageUtils.putNonEmptyString(iCalBuilder, "TIMEZONE", contentValues, "eventTimezone");
                        msg.text = CalendarEvents.buildMessageText(context, new Entity(contentValues), null/* recurrenceRule */);
                        msg.html = Html.toHtml(new SpannedString(msg.text));
                    }
                }
                // Mark cancellations that could be matched with a calendar event
                if (mailbox.type == 0 && msg.isMeetingCancellation()
                        && ExchangeUtils.isCalendarEnabled(account)
                        && CalendarEventMatcher.processCancellation(context, account, msg, true)) {
                    // Bit 0x40000000 is set only for mailbox type 0 with calendar sync enabled,
                    // and only when processCancellation, called with true, reports a match.
                    msg.flags |= 0x40000000;
                }
            }
        }

        /**
         * Adds from a normal sync are parsed with backgroundLoad false, so attachments are never
         * skipped on this path.
         */
        public final Account2.EmailMessage2 parseEmail() throws IOException, ProtocolException {
            return parseAddedEmail(false);
        }

        /**
         * Every new message starts with flagLoaded 1, which body parsing may lower to partly
         * loaded. status defaults to 1, so a block without tag 14 is accepted; any other status
         * throws ProtocolException carrying the server id, and the message is discarded.
         */
        public final Account2.EmailMessage2 parseAddedEmail(final boolean backgroundLoad) throws IOException, ProtocolException {
            final Account2.EmailMessage2 msg = new Account2.EmailMessage2();
            msg.accountKey = account.id;
            msg.mailboxKey = mailbox.id;
            msg.flagLoaded = 1;
            int status = 1;
            while (nextTag(7) != 3) {
                switch (tag) {
                    case 13:
                        msg.serverId = getValue();
                        break;
                    case 14:
                        status = getValueInt();
                        break;
                    case 29:
                        parseEmailBody(msg, tag, backgroundLoad);
                        break;
                    default:
                        skipTag();
                }
            }
            if (status != 1) {
                throw new ProtocolException(status, msg.serverId);
            }
            return msg;
        }

        /**
         * Each 133 or 1103 entry is passed on with the message's timestamp, so that value is only
         * set here if the date tag came first. estimateState may be null. The list ends with its own
         * tag: Email's 134, or AirSyncBase's 1102 from protocol 12.0 on.
         */
        public final void parseAttachments(final ArrayList<Account2.CalendarAttachment> atts, final Account2.EmailMessage2 msg) throws IOException {
            // The tag that opened the list (134 or 1102) is captured first, because nextTag
            // overwrites the tag field while reading entries.
            final int endTag = tag;
            while (nextTag(endTag) != 3) {
                if (tag != 133 && tag != 1103) {
                    skipTag();
                    continue;
                }
                // Every entry, whether 133 or 1103, is passed with 133 as the tag argument,
                // together with the possibly null estimateState and the message's current
                // timestamp.
                parseAttachmentEntry(atts, 133, EmailSyncAdapter2.this.estimateState, msg.timeStamp, msg);
            }
        }

        /**
         * Parses a base body; returns true if the body was MIME data
         */
        public final boolean parseBody(final Account2.EmailMessage2 msg, final boolean backgroundLoad) throws IOException {
            // With no 1094 tag the body is treated as type "1" and stored as plain text, and with
            // no 1099 tag the body is the empty string. The true result is what parseChangeData
            // uses to tell a MIME body, whose attachments come from the MIME itself, from one that
            // needs reconcileAttachments.
            String bodyType = "1";
            String body = "";
            boolean truncated = false;
            boolean mimeTruncated = false;
            while (nextTag(1098) != 3) {
                switch (tag) {
                    case 183:
                        mimeTruncated = (getValueInt() == 1);
                        FileLogger.logDebug(TAG, "EMAIL_MIME_TRUNCATED truncated=" + mimeTruncated);
                        break;
                    case 1094:
                        bodyType = getValue();
                        FileLogger.logDebug(TAG, "BASE_TYPE bodyType=" + bodyType);
                        break;
                    case 1099:
                        body = getValue();
                        FileLogger.logInfo(TAG, "BASE_DATA received size=" + (body == null ? "null" : body.length()));
                        // A null body returns false at once, without applying bodyType. During a
                        // background load the stored row with the same server id is first loaded
                        // into msg, and its load state is stepped: a stored 4 becomes 1 and a
                        // stored 2 becomes 4.
                        if (body == null) {
                            FileLogger.logInfo(TAG, "item body is null and item ID is " + msg.serverId);
                            if (backgroundLoad) {
                                final Cursor query = context.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI,
                                        Account2.EmailMessage2.CONTENT_PROJECTION, "syncServerId=?",
                                        new String[] { msg.serverId }, null);
                                if (query != null) {
                                    try {
                                        if (query.moveToFirst()) {
                                            msg.loadFromCursor(query);
                                        }
                                    } finally {
                                        query.close();
                                    }
                                }
                                // For example, a row stored with flagLoaded 2 comes back as 4, and
                                // a row stored with 4 comes back as 1; any other stored value is
                                // left unchanged.
                                if (msg.flagLoaded == 4) {
                                    FileLogger.logInfo(TAG, "mark this message as loaded completed, setting FLAG_LOADED_COMPLETE");
                                    msg.flagLoaded = 1;
                                } else if (msg.flagLoaded == 2) {
                                    FileLogger.logInfo(TAG, "will fetch this message alone, setting FLAG_LOADED_TRUNCATED");
                                    msg.flagLoaded = 4;
                                }
                            }
                            return false;
                        }
                        break;
                    case 1101:
                        truncated = (getValueInt() == 1);
                        break;
                    default:
                        skipTag();
                }
            }
            // Type "2" stores html and marks flagLoaded 2 if the body was truncated. Type "4" is
            // parsed as MIME only when neither truncation flag was set, and the method returns
            // true even for the placeholder case.
            if (bodyType.equals("2")) {
                msg.html = body;
                if (truncated) {
                    FileLogger.logInfo(TAG, "msg is partially loaded");
                    msg.flagLoaded = 2;
                }
            } else if (bodyType.equals("4")) {
                if (!mimeTruncated && !truncated) {
                    parseMimeBody(msg, body, backgroundLoad);
                } else {
                    FileLogger.logDebug(TAG, "Partially loaded: " + msg.serverId);
                    msg.flagLoaded = 2;
                    msg.text = context.getString(R.string.mime_message_not_downloaded);
                }
                return true;
            } else {
                // Every other type, including the default "1", goes to msg.text, and the 1101
                // truncation flag is ignored for it.
                msg.text = body;
            }
            return false;
        }

        /**
         * In a type-3 mailbox, the one writeRequest and writeUnsyncedDrafts treat as holding
         * drafts, a change replaces the full set of message fields and may rewrite the body and
         * attachments. Other mailboxes accept only read state, the follow-up flag and the last
         * verb. Either way the collected values become one update operation in ops, applied later
         * in commitBatch.
         */
        public final void parseChangeData(final ArrayList<ContentProviderOperation> ops, final Account2.EmailMessage2 msg) throws IOException {
            final ContentValues values = new ContentValues();
            final StringBuffer changes = new StringBuffer();
            // messageNotified is set to 2 whenever a change marks the message unread, and the
            // message id is queued for the unread counter.
            final Integer notified = 2;
            // Only type-3 mailboxes get the full-field path; type is compared to the literal 3.
            if (mailbox.type == 3) {
                final ArrayList<Account2.CalendarAttachment> atts = new ArrayList<>();
                // The attachment flags are reset before parsing so a change without attachments
                // leaves them false.
                msg.flagAttachment = false;
                msg.flagInlineAttachments = false;
                boolean changed = false;
                boolean bodyReconciled = false;
                boolean flagsChanged = false;
                while (nextTag(29) != 3) {
                    switch (tag) {
                        case 134:
                        case 1102:
                            changes.append("attachments ");
                            parseAttachments(atts, msg);
                            break;
                        case 143: {
                            changes.append("dateReceived ");
                            final String date = getValue();
                            msg.timeStamp = CollectionUtils.parseDateTime(date);
                            values.put("timeStamp", Long.valueOf(CollectionUtils.parseDateTime(date)));
                            break;
                        }
                        case 146:
                            changes.append("importance ");
                            values.put("flagImportant", Integer.valueOf(msg.importance = getValueInt()));
                            break;
                        case 181:
                            changes.append("threadTopic ");
                            values.put("threadTopic", msg.threadTopic = getValue());
                            break;
                        case 186:
                            changes.append("flag ");
                            values.put("flagFavorite", Boolean.valueOf(msg.flagFavorite = parseFlagFavorite().booleanValue()));
                            // The continue skips changed = true, so a flag or read change alone
                            // does not trigger the clearing of missing fields below.
                            continue;
                        case 1098:
                            changes.append("body ");
                            msg.text = null;
                            msg.html = null;
                            msg.snippet = null;
                            msg.flagSavedAsFile = 0;
                            // A true result means the body was MIME, whose processing filled the
                            // attachments and flags; the list gathered from tags is discarded, and
                            // reconcileAttachments is skipped later through bodyReconciled.
                            // reconcileBody runs for every body, MIME or not.
                            if (parseBody(msg, false)) {
                                atts.clear();
                                values.put("flagAttachment", Boolean.valueOf(msg.flagAttachment));
                                values.put("flagInlineAttachments", Boolean.valueOf(msg.flagInlineAttachments));
                                bodyReconciled = true;
                            }
                            // Body text, html and snippet were nulled just before parseBody, so
                            // reconcileBody sees only what this change sent.
                            reconcileBody(ops, values, msg);
                            break;
                        case 1419: {
                            changes.append("lastVerb ");
                            final int lastVerb = getValueInt();
                            // Both verb bits are cleared before one is set. For example, flags
                            // 0x80004 with lastVerb 1 become 0x40004, and lastVerb 0 leaves 0x4.
                            final int flags = msg.flags & ~0xc0000;
                            msg.flags = flags;
                            if (lastVerb == 1 || lastVerb == 2) {
                                msg.flags = flags | 0x40000;
                            } else if (lastVerb == 3) {
                                msg.flags = flags | 0x80000;
                            }
                            flagsChanged = true;
                            break;
                        }
                        case 1422: {
                            changes.append("sentBy ");
                            final ContactPair[] sentBy = ContactPair.parseList(getValue());
                            if (sentBy != null && sentBy.length > 0) {
                                msg.sentBy = ContactPair.pack(sentBy);
                                values.put("sentByList", ContactPair.pack(sentBy));
                            }
                            break;
                        }
                        case 1429:
                            changes.append("isDraft ");
                            if (getValueInt() == 1) {
                                msg.syncedDraftState = 1;
                            } else {
                                msg.syncedDraftState = 0;
                            }
                            values.put("syncedDraftState", Integer.valueOf(msg.syncedDraftState));
                            break;
                        case 1544: {
                            changes.append("rightsLicense ");
                            final RightsManagementTemplate template = parseRightsTemplate();
                            FileLogger.logInfo(TAG, "Rights management template: " + template);
                            msg.contentExpiryTime = template.mExpiryDate;
                            msg.rightsManagementInfo = template.toJson();
                            values.put("contentExpiryTime", Long.valueOf(msg.contentExpiryTime));
                            values.put("rightsManagementInfo", msg.rightsManagementInfo);
                            break;
                        }
                        case 148: {
                            changes.append("subject ");
                            final String subject = msg.subject = getValue();
                            // Clearing threadTopic lets the topic be rebuilt from the new subject
                            // after the loop, unless a 181 tag later in the same change sets it
                            // again.
                            msg.threadTopic = null;
                            values.put("subject", subject);
                            break;
                        }
                        case 149: {
                            changes.append("isRead ");
                            final boolean read = getValueInt() == 1;
                            msg.flagRead = read;
                            values.put("flagRead", Boolean.valueOf(read));
                            // Only a change to unread sets messageNotified and queues the id;
                            // marking a message read adds neither.
                            if (!read) {
                                values.put("messageNotified", notified);
                                unreadIds.add(Long.valueOf(msg.id));
                            }
                            // Like the flag case, a read change alone does not set changed.
                            continue;
                        }
                        case 150: {
                            changes.append("to ");
                            final String to = getValue();
                            msg.toList = ContactPair.pack(ContactPair.parseList(to));
                            values.put("toList", ContactPair.pack(ContactPair.parseList(to)));
                            break;
                        }
                        case 151: {
                            changes.append("cc ");
                            final String cc = getValue();
                            msg.ccList = ContactPair.pack(ContactPair.parseList(cc));
                            values.put("ccList", ContactPair.pack(ContactPair.parseList(cc)));
                            break;
                        }
                        case 152: {
                            changes.append("from ");
                            final String from = getValue();
                            final ContactPair[] addrs = ContactPair.parseList(from);
                            if (addrs != null && addrs.length > 0) {
                                msg.displayName = addrs[0].toFriendly();
                                msg.fromList = ContactPair.pack(addrs);
                                values.put("displayName", addrs[0].toFriendly());
                                values.put("fromList", ContactPair.pack(addrs));
                                break;
                            }
                            msg.displayName = from;
                            msg.fromList = from;
                            values.put("displayName", from);
                            values.put("fromList", from);
                            break;
                        }
                        case 153: {
                            changes.append("replyTo ");
                            final String replyTo = getValue();
                            msg.replyToList = ContactPair.pack(ContactPair.parseList(replyTo));
                            values.put("replyToList", ContactPair.pack(ContactPair.parseList(replyTo)));
                            break;
                        }
                        default:
                            skipTag();
                            continue;
                    }
                    changed = true;
                }
                // Once any field other than read or flag changed, the whole field set is treated
                // as replaced: attachments are reconciled unless a MIME body already did it, and
                // every address, subject and rights field the change left out is written as null.
                if (changed) {
                    // With bodyReconciled false, attachments are reconciled against the list
                    // gathered from tags, even when the change carried no attachment tags, in
                    // which case that list is empty.
                    if (!bodyReconciled) {
                        reconcileAttachments(ops, atts, msg);
                        values.put("flagAttachment", Boolean.valueOf(msg.flagAttachment));
                        values.put("flagInlineAttachments", Boolean.valueOf(msg.flagInlineAttachments));
                    }
                    // An empty subject forces a null thread topic; otherwise a missing topic is
                    // derived from the subject with reply prefixes stripped.
                    if (!TextUtils.isEmpty(msg.subject)) {
                        if (TextUtils.isEmpty(msg.threadTopic)) {
                            msg.threadTopic = EmailMessageUtils.stripReplyPrefix(msg.subject);
                        }
                    } else {
                        msg.threadTopic = null;
                    }
                    // Fields missing from the change are cleared
                    if (!values.containsKey("toList")) {
                        values.put("toList", (String) null);
                    }
                    if (!values.containsKey("fromList")) {
                        values.put("fromList", (String) null);
                        values.put("displayName", (String) null);
                    }
                    if (!values.containsKey("sentByList")) {
                        values.put("sentByList", (String) null);
                    }
                    if (!values.containsKey("ccList")) {
                        values.put("ccList", (String) null);
                    }
                    if (!values.containsKey("replyToList")) {
                        values.put("replyToList", (String) null);
                    }
                    if (!values.containsKey("subject")) {
                        values.put("subject", (String) null);
                    }
                    // Unlike the other missing fields, the thread topic is filled with the value
                    // computed just above rather than null.
                    if (!values.containsKey("threadTopic")) {
                        values.put("threadTopic", msg.threadTopic);
                    }
                    // A change without rights data clears both the rights JSON and its expiry
                    // time.
                    if (!values.containsKey("rightsManagementInfo")) {
                        values.put("rightsManagementInfo", (String) null);
                        values.put("contentExpiryTime", (String) null);
                    }
                }
                // flags is written only when a last-verb tag arrived, so other changes never
                // overwrite stored flag bits.
                if (flagsChanged) {
                    values.put("flags", Integer.valueOf(msg.flags));
                }
            } else {
                // msg is not modified on this path; read, flag and last-verb values go straight
                // into the update values.
                while (nextTag(29) != 3) {
                    switch (tag) {
                        case 149: {
                            changes.append("isRead ");
                            final boolean read = getValueInt() == 1;
                            values.put("flagRead", Boolean.valueOf(read));
                            if (!read) {
                                values.put("messageNotified", notified);
                                unreadIds.add(Long.valueOf(msg.id));
                            }
                            break;
                        }
                        case 186:
                            changes.append("flag ");
                            values.put("flagFavorite", parseFlagFavorite());
                            break;
                        case 1419: {
                            changes.append("lastVerb ");
                            final int lastVerb = getValueInt();
                            // The stored flags are used as the base with both verb bits cleared,
                            // just as in the full-field path.
                            int flags = msg.flags & ~0xc0000;
                            if (lastVerb == 1 || lastVerb == 2) {
                                flags |= 0x40000;
                            } else if (lastVerb == 3) {
                                flags |= 0x80000;
                            }
                            values.put("flags", Integer.valueOf(flags));
                            break;
                        }
                        default:
                            skipTag();
                    }
                }
            }
            // No operation is added when no value was collected, so a change made only of skipped
            // tags writes nothing.
            if (values.size() > 0) {
                ops.add(ContentProviderOperation.newUpdate(
                        ContentUris.withAppendedId(Account2.EmailMessage2.CONTENT_URI, msg.id))
                        .withValues(values)
                        .build());
            }
            FileLogger.logInfo(TAG, "[Sync / Receive] Received changes for message ", msg.serverId, " for the following: ",
                    changes.toString());
        }

        /**
         * The server id in tag 13 is resolved to a local message before the tag-29 data is read;
         * if no local row matches, msg stays null and the change is logged as an error.
         */
        public void parseChanges(final ArrayList<ContentProviderOperation> ops) throws IOException {
            Account2.EmailMessage2 msg = null;
            String serverId = null;
            while (nextTag(8) != 3) {
                switch (tag) {
                    case 13:
                        serverId = getValue();
                        FileLogger.logInfo(TAG, "[Sync / Receive] Changing email " + serverId);
                        final Cursor cursor = EmailMessageUtils.queryByServerId(contentResolver, serverId,
                                new String[] { "_id" }, accountIdString);
                        try {
                            // Only the first matching row is used; a missing row leaves msg null.
                            if (cursor.moveToFirst()) {
                                msg = Account2.EmailMessage2.getMessageById(context, cursor.getLong(0));
                            }
                        } finally {
                            cursor.close();
                        }
                        break;
                    case 29:
                        if (msg != null) {
                            parseChangeData(ops, msg);
                        } else {
                            FileLogger.logError(TAG, "[Sync / Receive] Cannot change email ", serverId, " as it does not exist locally");
                        }
                        break;
                    default:
                        skipTag();
                }
            }
        }

        @Override
        public boolean commit() {
            // The success flag from commitBatch is dropped and commit always returns false.
            commitBatch(0);
            return false;
        }

        /**
         * Builds one provider batch in a fixed order: inserts for added messages, deletes, queued
         * change operations, and last the mailbox sync-key update, so the new key is saved in the
         * same batch as the data it covers. Body files for large messages are written, and body
         * and attachment files of deleted messages removed, while the batch is being built, before
         * it is applied.
         */
        public boolean commitBatch(final int retryCount) {
            boolean batchCommitted;
            // ops is rebuilt from the collected lists on every call, including each retry below.
            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // Handle added messages
            for (final Account2.EmailMessage2 emailMessage : sentItems) {
                // A body goes to a file when the html is longer than 400000 characters, or when
                // html is null and the text is longer. Html of 500000 gives flag 1, html null with
                // text of 450000 gives flag 2, and html of 300000 gives 0 however long the text
                // is.
                if ((emailMessage.html != null && emailMessage.html.length() > 400000) ||
                        (emailMessage.html == null && emailMessage.text != null && emailMessage.text.length() > 400000)) {
                    if (emailMessage.html != null)
                        emailMessage.flagSavedAsFile = 1;
                    else
                        emailMessage.flagSavedAsFile = 2;
                    // Unlike reconcileBody, this path does not shorten the in-memory html or text
                    // after saving the file.
                    EmailBodyStore.saveBody(context, emailMessage);
                } else {
                    emailMessage.flagSavedAsFile = 0;
                }

                // Each message adds its own save operations to the shared batch.
                emailMessage.addSaveOps(ops);
            }

            final ArrayList<Long> allMessageIds = new ArrayList<>();

            // Handle deletions
            for (final long id : deletedMessageIds) {
                // Row deletion waits for the batch, but attachment and body files are removed at
                // once, even if the batch later fails.
                ops.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(
                                Account2.EmailMessage2.CONTENT_URI, id))
                        .build());
                AttachmentUtils.deleteAttachmentsByUri(context,
                        account.id,
                        id,
                        Account2.CalendarAttachment.MESSAGE_ID_URI);
                EmailBodyStore.deleteBodyFiles(context, account.id, id);
                allMessageIds.add(id);
            }

            // Handle changes
            if (!pendingOperations.isEmpty()) {
                // Ids of messages that became unread are counted only when change operations
                // exist; deleted ids always feed the unread counter.
                ops.addAll(pendingOperations);
                allMessageIds.addAll(unreadIds);
            }

            // Update mailbox's sync state
            final ContentValues cv = new ContentValues();
            // The mailbox sync key is written last, so it is saved only if every earlier operation
            // in the batch applies.
            cv.put("syncKey", mailbox.syncKey);
            ops.add(ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(Mailbox2.CONTENT_URI, mailbox.id))
                    .withValues(cv)
                    .build());

            // Everything applied from here runs under the service's sync lock.
            synchronized (service.getSyncLock()) {
                // The service may have been stopped in the meantime
                if (service.isStopped()) {
                    // A stopped service returns false without applying anything; files already
                    // written or deleted while building the batch stay that way.
                    FileLogger.logError(TAG, "Not committing because service has been stopped.");
                    return false;
                }
                try {
                    // The whole batch goes to the provider authority in one applyBatch call.
                    contentResolver.applyBatch("com.zalrenex.maas360.email.provider", ops);
                    FileLogger.logInfo(TAG, mailbox.displayName + " SyncKey saved as: " + mailbox.syncKey);
                    batchCommitted = true;
                } catch (final TransactionTooLargeException e) {
                    FileLogger.logWarning(TAG, "Transaction failed on fetched message; retrying...");
                    // Each retry calls this method again with retryCount + 1, rebuilding ops and
                    // saving large bodies again. From a first call at 0, attempts 0 through 6 run
                    // before retryCount 6 exceeds 5 and the fallback below is used, so the batch
                    // is tried up to seven times. Java monitors are reentrant, so the nested call
                    // can enter the synchronized block already held.
                    if (retryCount <= 5 || ops.size() == 1) {
                        return commitBatch(retryCount + 1);
                    }
                    // After the retries, EmailMessageUtils.applyBatch gets the same operation list
                    // and its result becomes the success flag.
                    batchCommitted = EmailMessageUtils.applyBatch(contentResolver, ops);
                } catch (final RemoteException e) {
                    FileLogger.logError(TAG, e);
                    batchCommitted = false;
                } catch (final OperationApplicationException e) {
                    FileLogger.logError(TAG, e);
                    batchCommitted = false;
                }

                // The rights refresh is requested when rights management is on, moreAvailable is
                // false, and something was added or changed, whether or not the batch applied.
                if (ExchangeUtils.isRightsManagementEnabled(account) && !EmailSyncAdapter2.this.moreAvailable
                        && (!pendingOperations.isEmpty() || !sentItems.isEmpty())) {
                    RightsManagementHandlerThread.requestRefresh();
                }
                if (batchCommitted) { // update the unread counter
                    // The unread counter is updated only after a successful batch, for the deleted
                    // ids and the newly unread ids together.
                    new UnreadCountUpdater(context).update(ArrayConversions.toLongArray(allMessageIds));
                }
                return batchCommitted;
            }
        }

        /**
         * endTag is 9 or 33. Each server id is resolved to a local id in this mailbox; ids with no
         * local row are logged and left out.
         */
        public void parseDeletions(final ArrayList<Long> ids, final int endTag) throws IOException {
            while (nextTag(endTag) != 3) {
                switch (tag) {
                    case 13:
                        final String serverId = getValue();
                        // Find the message in this mailbox with the given serverId
                        final Cursor cursor = EmailMessageUtils.queryByServerId(contentResolver,
                                serverId, EmailMessageUtils.BASIC_PROJECTION, accountIdString);
                        try {
                            // Only the first matching row's id is used.
                            if (cursor.moveToFirst()) {
                                ids.add(Long.valueOf(cursor.getLong(0)));
                                FileLogger.logInfo(TAG, "[Sync / Receive] Deleting email " + serverId);
                            } else {
                                FileLogger.logWarning(TAG, "[Sync / Receive] Cannot delete email " + serverId +
                                        " because it does not exist locally");
                            }
                        } finally {
                            cursor.close();
                        }
                        break;
                    default:
                        skipTag();
                }
            }
        }

        /**
         * Returns TRUE only if the last 187 value inside tag 186 is 2; an empty 186 block or any
         * other value gives FALSE. writeFollowUpFlag writes "2" for favorites, so both directions
         * agree.
         */
        public final Boolean parseFlagFavorite() throws IOException {
            Boolean x2Flag = Boolean.FALSE;
            while (nextTag(186) != 3) {
                if (tag != 187) {
                    skipTag();
                    continue;
                }
                // Each 187 tag overwrites the result, so the last one wins.
                x2Flag = getValueInt() == 2;
            }
            return x2Flag;
        }

        /**
         * Looks up the calendar event whose sync_data2 equals the meeting UID and copies its start
         * and end into ORIGINAL_DTSTART and ORIGINAL_DTEND. With no matching event nothing is
         * added; any exception is logged and the entry is left as it was.
         */
        public final void addOriginalTimes(final ICalBuilder.ICalBuilderEntry iCalBuilderEntry) {
            final String[] args = new String[1];
            // The UID is both the query argument and the value named in the error log.
            final String uid = args[0] = iCalBuilderEntry.get("UID");

            final Cursor evoldCursor = context.getContentResolver().query(
                    CalendarProviderUris.EventsTable.CONTENT_URI,
                    new String[] { "dtstart", "dtend", "duration" },
                    "sync_data2=?", args,
                    null);

            try {
                if (evoldCursor != null && evoldCursor.moveToFirst()) {
                    long orignal_dtstart = evoldCursor.getLong(0);
                    long orignal_dtend = evoldCursor.getLong(1);

                    // A dtend of zero or less means the event stores a duration instead. For
                    // example, a dtstart of 1,000,000 ms and a duration the parser reads as
                    // 3,600,000 ms give a dtend of 4,600,000.
                    if (orignal_dtend <= 0L) {
                        // compute dtend using duration
                        DurationParser pd = new DurationParser();
                        pd.parse(evoldCursor.getString(2));
                        orignal_dtend = pd.getMillis() + orignal_dtstart;
                    }

                    iCalBuilderEntry.put("ORIGINAL_DTSTART", Long.toString(orignal_dtstart));
                    iCalBuilderEntry.put("ORIGINAL_DTEND", Long.toString(orignal_dtend));
                }
            } catch (final Exception e) {
                // Failures while reading or parsing the event are logged with the UID and not
                // rethrown, so message parsing goes on.
                FileLogger.logError(TAG, e, "Exception in parsing original time for meeting counter for uid: ", uid);
            } finally {
                if (evoldCursor != null)
                    evoldCursor.close();
            }
        }

        /**
         * Turns the tag-162 block into the text form of an ICalBuilder entry stored in
         * msg.meetingInfo. After the loop it fills in a UTC zone for some all-day events, copies
         * the subject as TITLE, and for servers whose name contains the checked substring it flags
         * counter proposals.
         */
        public final void parseCalendarData(final Account2.EmailMessage2 msg) throws IOException {
            ICalBuilder.ICalBuilderEntry iCalBuilderEntry = new ICalBuilder.ICalBuilderEntry();
            String dtstart = null;
            String timezone = null;

            // Start time and zone may arrive in either order; parseTimeZone runs when the second
            // of the two arrives, and again if either one is repeated.
            while (nextTag(162) != 3) {
                switch (tag) {
                    case 179:
                        timezone = getValue();
                        if (dtstart != null) {
                            parseTimeZone(iCalBuilderEntry, dtstart, timezone);
                        }
                        break;
                    case 177:
                        dtstart = getValue();
                        iCalBuilderEntry.put("DTSTART", dtstart);
                        if (timezone != null) {
                            parseTimeZone(iCalBuilderEntry, dtstart, timezone);
                        }
                        break;
                    case 158:
                        iCalBuilderEntry.put("DTEND", getValue());
                        break;
                    case 157:
                        iCalBuilderEntry.put("DTSTAMP", getValue());
                        break;
                    case 191:
                        iCalBuilderEntry.put("DISALLOW_NEW_TIME_PROPOSAL", String.valueOf(getValueInt()));
                        break;
                    case 163:
                        iCalBuilderEntry.put("ORGMAIL", getValue());
                        break;
                    case 154:
                        if (getValueInt() == 1) {
                            iCalBuilderEntry.put("ALLDAY", "1");
                        }
                        break;
                    case 155:
                        skipTag();
                        break;
                    case 180:
                        // Both 180 and 296 write UID; 180's value is converted first with
                        // convertUid, and whichever tag comes last wins.
                        iCalBuilderEntry.put("UID", CalendarEvents.convertUid(getValue()));
                        break;
                    case 296:
                        iCalBuilderEntry.put("UID", getValue());
                        break;
                    case 166:
                        iCalBuilderEntry.put("RESPONSE", getValue());
                        break;
                    case 161:
                        iCalBuilderEntry.put("LOC", getValue());
                        break;
                    case 1120:
                        parseLocation(iCalBuilderEntry);
                        break;
                    case 167:
                        parseRecurrence(iCalBuilderEntry);
                        // Bit 0x1000000 marks a message whose meeting data carried a recurrence,
                        // whether or not an RRULE was produced.
                        msg.flags |= 0x1000000;
                        break;
                    case 164:
                        iCalBuilderEntry.put("RECURRENCE_ID", getValue());
                        break;
                    case 159:
                        iCalBuilderEntry.put("INSTANCE_TYPE", getValue());
                        break;
                    case 528:
                        iCalBuilderEntry.put("PROPOSED_START_TIME", getValue());
                        break;
                    case 529:
                        iCalBuilderEntry.put("PROPOSED_END_TIME", getValue());
                        break;
                    default:
                        skipTag();
                }
            }
            // protocolVersion is a string parsed as a double here. For example, "16.0" with ALLDAY
            // set and no TIMEZONE entry makes allday true; at "14.1" it stays false.
            boolean allday =
                    Double.parseDouble(account.protocolVersion) >= 16.0
                            && iCalBuilderEntry.get("ALLDAY") != null
                            && iCalBuilderEntry.get("TIMEZONE") == null;

            if (allday) {
                // Such all-day events are given the UTC zone id so later readers always find a
                // TIMEZONE entry.
                iCalBuilderEntry.put("TIMEZONE", TimeZone.getTimeZone("UTC").getID());
            }

            // TITLE takes the subject only if the subject was parsed before tag 162 in the stream.
            if (msg.subject != null) {
                iCalBuilderEntry.put("TITLE", msg.subject);
            }

            if (account != null && account.serverName != null) {
                // Counter-proposal detection only runs for servers whose name contains the checked
                // substring and whose protocol parses to 14.0 or higher.
                if (account.serverName.toLowerCase(Locale.US).contains("lotus") && account.protocolVersion != null &&
                        (ExchangeUtils.parseProtocolVersion(account.protocolVersion) >= 14.0)) {
                    final ContactPair parsed = ContactPair.parseFirst(msg.fromList);
                    final boolean fromMe;
                    if (parsed != null) {
                        // fromMe is true when the first sender address equals the account address,
                        // ignoring case.
                        fromMe = parsed.getAddress().equalsIgnoreCase(account.emailAddress);
                    } else {
                        fromMe = false;
                    }

                    // Check whether the user is the organizer
                    final ContactPair[] parsedContacts = ContactPair.parseList(iCalBuilderEntry.get("ORGMAIL"));
                    // Only an organizer field that parses to exactly one address is checked.
                    if (parsedContacts.length == 1) {
                        final String organizerEmail = parsedContacts[0].getAddress();
                        // The user organized it but did not send it: mark it as a counter proposal
                        if ((organizerEmail != null) && organizerEmail.equalsIgnoreCase(account.emailAddress) && !fromMe) {
                            // The account user is the organizer but not the sender, so bit
                            // 0x20000000 is set and the original event times are added for
                            // comparison.
                            msg.flags |= 0x20000000;
                            addOriginalTimes(iCalBuilderEntry);
                        }
                    }
                }
            }

            // The entry's string form replaces any meeting info msg held before.
            msg.meetingInfo = iCalBuilderEntry.toString();
        }

        /**
         * Any attachments already stored for a saved message are removed before the MIME is
         * processed again, then MessageSyncHelper.processMimePart fills the message from the
         * parsed MIME. The MIME-loaded flags are set only when processing finishes without an
         * exception. Exceptions are wrapped in IOException; OutOfMemoryError is an Error, not an
         * Exception, so it reaches its own catch.
         */
        public final void parseMimeBody(final Account2.EmailMessage2 emailMessage2, final String mimeData, final boolean isPartialLoading)
                throws IOException {
            try {
                // Deleting first keeps re-parsed MIME from adding a second copy of each
                // attachment.
                if (emailMessage2.isSaved()) {
                    AttachmentUtils.deleteAttachmentsByUri(context, emailMessage2.accountKey, emailMessage2.id,
                            Account2.CalendarAttachment.MESSAGE_ID_URI);
                    Account2.CalendarAttachment.deleteAllMessageAttachments(context, emailMessage2.id);
                }
                emailMessage2.attachments = new ArrayList<>();
                // The MIME string becomes bytes in the platform default charset.
                final ByteArrayInputStream in = new ByteArrayInputStream(mimeData.getBytes());
                final MailSession session = MailSession.getInstance(System.getProperties(), null);
                final CipherInput input = new CipherInput(session, in);
                MessageSyncHelper.processMimePart(context, account, emailMessage2, input, isPartialLoading);
                // Reached only when processMimePart returns normally.
                emailMessage2.flagMimeLoaded = 1;
                emailMessage2.flagMimePartial = 0;
            } catch (final Exception e) {
                throw new IOException(e);
            } catch (final OutOfMemoryError e) {
                FileLogger.logInfo(TAG, "OutofMemoryError during parsing mime body: message ID: " + emailMessage2.serverId);
                // During partial loading the stored row is reloaded, and a message stored as 4 or
                // 2 is marked 1 with a too-large placeholder text; any other stored state is kept.
                // Outside partial loading nothing further happens.
                if (isPartialLoading) {
                    final Cursor query = context.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI,
                            Account2.EmailMessage2.CONTENT_PROJECTION, "syncServerId=?",
                            new String[] { emailMessage2.serverId }, null);
                    if (query != null) {
                        try {
                            if (query.moveToFirst()) {
                                emailMessage2.loadFromCursor(query);
                            }
                        } finally {
                            query.close();
                        }
                    }
                    // Both partial states end as 1 so the message is not fetched again.
                    if (emailMessage2.flagLoaded == 4 || emailMessage2.flagLoaded == 2) {
                        FileLogger.logInfo(TAG, "mark this message as loaded completed, setting FLAG_LOADED_COMPLETE");
                        emailMessage2.flagLoaded = 1;
                        emailMessage2.text = context.getString(R.string.mime_message_too_large);
                    }
                }
            }
        }

        /**
         * Only tag 1104 inside the 1120 block is used; it overwrites any LOC set earlier from tag
         * 161.
         */
        public final void parseLocation(final ICalBuilder.ICalBuilderEntry iCalBuilderEntry) throws IOException {
            while (nextTag(1120) != 3) {
                switch (tag) {
                    case 1104:
                        iCalBuilderEntry.put("LOC", getValue());
                        break;
                    default:
                        skipTag();
                }
            }
        }

        /**
         * Resolves the server's zone string into a Java TimeZone id for the TIMEZONE entry, using
         * the event start as the reference instant.
         */
        public final void parseTimeZone(final ICalBuilder.ICalBuilderEntry iCalBuilderEntry, final String dtstart, final String timezone) {
            // The start is converted to milliseconds because timeZoneFromString takes a reference
            // time.
            final long ts = CollectionUtils.parseDateTime(dtstart);

            final String serverName = account.serverName;
            final boolean isLotus = serverName != null && serverName.toLowerCase().contains("lotus");

            // Servers whose name contains the checked substring are passed as a separate case to
            // the zone lookup; a null result leaves any earlier TIMEZONE entry in place.
            final TimeZone tz = CalendarEvents.timeZoneFromString(isLotus, timezone, ts);
            if (tz != null) {
                iCalBuilderEntry.put("TIMEZONE", tz.getID());
            }
        }

        /**
         * Compares the stored attachments of the message with the newly parsed list and turns the
         * difference into operations. Files of removed attachments are deleted at once, while
         * their row deletions and the inserts of new attachments go into ops for the later batch.
         */
        public final void reconcileAttachments(final ArrayList<ContentProviderOperation> ops,
                                               final ArrayList<Account2.CalendarAttachment> atts,
                                               final Account2.EmailMessage2 emailMessage) {
            List<Account2.CalendarAttachment> deleteList = new ArrayList<>();
            ArrayList<Account2.CalendarAttachment> keepList = new ArrayList<>();
            // The stored attachments are read with the message's local id, so the message must
            // already exist in the store.
            List<Account2.CalendarAttachment> oldAtts =
                    Arrays.asList(Account2.CalendarAttachment.restoreAttachmentsWithMessageId(context, emailMessage.id));
            List<Account2.CalendarAttachment> addList = new ArrayList<>();
            FileLogger.logDebug(TAG, "Email id=" + emailMessage.id + " old attachments: " + oldAtts);
            FileLogger.logDebug(TAG, "Email id=" + emailMessage.id + " new attachments: " + atts.toString());

            // The first call sorts the stored list against the new one, filling deleteList with
            // what is removed; the second fills addList with what is added. The log line below
            // reports both counts.
            CollectionUtils.diffLists(oldAtts, atts, deleteList, keepList);
            CollectionUtils.diffLists(atts, oldAtts, addList, null);

            FileLogger.logInfo(TAG, "Email attachments reconciliation for mail " + emailMessage.id
                    + ": Adding " + addList.size() + "; removing " + deleteList.size());
            // remove old attachments
            for (Iterator<Account2.CalendarAttachment> iter = deleteList.iterator(); iter.hasNext();) {
                Account2.CalendarAttachment delAtt = iter.next();
                // The attachment file goes right away, before the batch holding the row delete is
                // applied.
                AttachmentUtils.deleteAttachment(context, account.id, delAtt.id);
                ops.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(Account2.CalendarAttachment.CONTENT_URI, delAtt.id))
                        .build());
            }

            for (Iterator<Account2.CalendarAttachment> iter = addList.iterator(); iter.hasNext();) {
                final Account2.CalendarAttachment add = iter.next();
                // New attachment rows are tied to this message and account through messageKey and
                // accountKey.
                final ContentValues cv = add.toContentValues();
                cv.put("messageKey", Long.valueOf(emailMessage.id));
                cv.put("accountKey", Long.valueOf(account.id));
                ops.add(ContentProviderOperation.newInsert(
                        Account2.CalendarAttachment.CONTENT_URI)
                        .withValues(cv)
                        .build());
            }
        }

        /**
         * Called when there is body to add / update on this email. Old body files and data
         * are deleted first. Then the new body is saved and the message values are updated.
         *
         * @param ops              list of ops, onto which we add our db/file ops
         * @param cv               ContentValues to be written for this message
         * @param emailMessage2    where to save value to and extract info from
         */
        public final void reconcileBody(final ArrayList<ContentProviderOperation> ops,
                                        final ContentValues cv,
                                        final Account2.EmailMessage2 emailMessage2) {
            // The old body files are deleted and the old body row delete is queued before the new
            // body row insert, so the message ends with a single body row.
            FileLogger.logDebug(TAG, "Reconciling old body for message ", emailMessage2.serverId);
            // Delete old body files
            EmailBodyStore.deleteBodyFiles(context, account.id, emailMessage2.id);

            // Delete old body row
            final long bodyId = Account2.MessageBodies.lookupBodyIdWithMessageId(context, emailMessage2.id);
            // A non-positive id means no stored body row was found, so no delete is queued.
            if (bodyId > 0L) {
                ops.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(Account2.MessageBodies.CONTENT_URI, bodyId))
                        .build());
            }

            // Same 400000-character rule as commitBatch, but here the saved body is also cut to
            // its first 10000 characters. For example, html of 450000 is written to a file,
            // msg.html keeps 10000 characters, and flagSavedAsFile becomes 1.
            if ((emailMessage2.html != null && emailMessage2.html.length() > 400000) ||
                    (emailMessage2.html == null && emailMessage2.text != null && emailMessage2.text.length() > 400000)) {
                FileLogger.logDebug(TAG, "New body is too large, saving as file");
                EmailBodyStore.saveBody(service.context, emailMessage2);
                if (emailMessage2.html != null) {
                    emailMessage2.flagSavedAsFile = 1;
                    // The substring follows saveBody, so the file receives the full body.
                    emailMessage2.html = emailMessage2.html.substring(0, 10000);
                } else {
                    emailMessage2.flagSavedAsFile = 2;
                    emailMessage2.text = emailMessage2.text.substring(0, 10000);
                }
            } else {
                emailMessage2.flagSavedAsFile = 0;
            }

            // The snippet is built from the text, or from the html when the text is null.
            String bodySnippet = emailMessage2.text;
            if (bodySnippet == null) {
                bodySnippet = emailMessage2.html;
            }
            emailMessage2.snippet = SnippetBuilder.build(bodySnippet);
            // The new body has no source message and no intro text.
            emailMessage2.sourceKey = -1L;
            emailMessage2.introText = null;

            // Write new body
            final ContentValues bodyValues = new ContentValues();
            bodyValues.put("textContent", emailMessage2.text);
            bodyValues.put("htmlContent", emailMessage2.html);
            bodyValues.put("textReply", emailMessage2.textReply);
            bodyValues.put("htmlReply", emailMessage2.htmlReply);
            bodyValues.put("introText", emailMessage2.introText);
            bodyValues.put("sourceMessageKey", Long.valueOf(emailMessage2.sourceKey));
            bodyValues.put("messageKey", Long.valueOf(emailMessage2.id));
            // The body row is inserted in the same batch as the message update that carries the
            // snippet and flags.
            ops.add(ContentProviderOperation.newInsert(
                    Account2.MessageBodies.CONTENT_URI)
                    .withValues(bodyValues)
                    .build());

            // These values join the message's update operation in parseChangeData and overwrite
            // the attachment flags put there earlier.
            cv.put("snippet", emailMessage2.snippet);
            cv.put("flagSavedAsFile", Integer.valueOf(emailMessage2.flagSavedAsFile));
            cv.put("flagLoaded", Integer.valueOf(emailMessage2.flagLoaded));
            cv.put("SMIMEEncrypted", Boolean.valueOf(emailMessage2.smimeEncrypted));
            cv.put("SMIMESigned", Boolean.valueOf(emailMessage2.smimeSigned));
            cv.put("SMIMESignatureVerified", Boolean.valueOf(emailMessage2.smimeSignatureVerified));
            cv.put("SMIMESignatureKey", emailMessage2.signerFingerprint);
            cv.put("flagAttachment", Boolean.valueOf(emailMessage2.flagAttachment));
            cv.put("flagInlineAttachments", Boolean.valueOf(emailMessage2.flagInlineAttachments));
            cv.put("flagMimeLoaded", Integer.valueOf(emailMessage2.flagMimeLoaded));
        }

        /**
         * Only tag 168 inside 167 is read; a null rule leaves any earlier RRULE in place, and a
         * later non-null rule replaces it.
         */
        public final void parseRecurrence(final ICalBuilder.ICalBuilderEntry iCalBuilderEntry) throws IOException {
            while (nextTag(167) != 3) {
                switch (tag) {
                    case 168:
                        final String recurrenceString = parseRecurrenceType();
                        FileLogger.logDebug(TAG, "EMAIL_RECURRENCE rrule=" + recurrenceString);
                        // buildRrule may return null, and then no RRULE entry is written.
                        if (recurrenceString != null) {
                            iCalBuilderEntry.put("RRULE", recurrenceString);
                        }
                        break;
                    default:
                        skipTag();
                }
            }
        }

        /**
         * Handle SYNC_ADD, SYNC_CHANGE, and SYNC_DELETE from server; these are a server's
         * response to our addition, deletion, or change to an email
         *
         * @throws IOException
         */
        public void handleSyncResponse(final int tag) throws IOException {
            // The tag parameter hides the parser's tag field. It is the block's end tag, while
            // this.tag is the child tag being read. status starts at -1, so a block with no status
            // matches none of the cases below.
            String serverId = null;
            String clientId = null;
            int status = -1;

            while (nextTag(tag) != 3) {
                // this.tag is required here; the parameter tag stays fixed for the whole loop.
                switch (this.tag) {
                    case 14:
                        status = getValueInt();
                        break;
                    case 13:
                        serverId = getValue();
                        break;
                    case 12:
                        clientId = getValue();
                        break;
                    default:
                        skipTag();
                }
            }

            FileLogger.logInfo(TAG, "[Sync / Receive] Received response: tag=" + tag + " status=" + status + " serverId=" + serverId + " clientId=" + clientId);
            // A new draft was added on the server: store its server id
            if ((status == 1) && (tag == 7) &&
                    (mailbox.type == 3) &&
                    (serverId != null) && (clientId != null)) {
                // The client id is the local id writeDraft put in tag 12, so it is parsed back as
                // a long; a non-numeric value throws NumberFormatException.
                final long id = Long.parseLong(clientId);
                // Ids of zero or less are ignored.
                if (id > 0L) {
                    final Account2.EmailMessage2 emailMessage2 = Account2.EmailMessage2.getMessageById(context, id);
                    String message2ServerId = null;
                    if (emailMessage2 != null) {
                        message2ServerId = emailMessage2.serverId;
                    }
                    // The new server id is written to the deleted, updated and main rows with the
                    // same local id.
                    final ContentValues cv = new ContentValues();
                    cv.put("syncServerId", serverId);
                    context.getContentResolver().update(Account2.EmailMessage2.DELETED_CONTENT_URI, cv,
                            "_id=?", new String[] { String.valueOf(id) });
                    context.getContentResolver().update(Account2.EmailMessage2.UPDATED_CONTENT_URI, cv,
                            "_id=?", new String[] { String.valueOf(id) });
                    // syncedDraftState is added after the first two updates, so only the main
                    // table row receives it.
                    cv.put("syncedDraftState", Integer.valueOf(1));
                    context.getContentResolver().update(Account2.EmailMessage2.CONTENT_URI, cv,
                            "_id=?", new String[] { String.valueOf(id) });
                    // Body files are moved from their old key, the message's previous server id
                    // or, if it had none, the client id, to the new server id.
                    if (!TextUtils.isEmpty(message2ServerId)) {
                        EmailBodyStore.moveBody(context, account.id, message2ServerId, serverId);
                    } else {
                        EmailBodyStore.moveBody(context, account.id, clientId, serverId);
                    }
                    FileLogger.logInfo(TAG, "[Sync / Receive] Updated message id=" + id + " clientId=" + clientId + " with serverId=" + serverId + " from oldServerId=" + message2ServerId);
                }
            }

            // The item no longer exists on the server
            if ((status == 8) &&
                    ((tag == 8) || (tag == 9)) && (serverId != null)) {
                // Status 8 on a change or delete means the server no longer has the item, so the
                // local message is removed everywhere.
                FileLogger.logWarning(TAG, "Update of " + serverId +
                        " failed because the item no longer exists on the server. Deleting locally.");
                Cursor cursor = null;
                try {
                    cursor = EmailMessageUtils.queryByServerId(contentResolver, serverId,
                            Account2.EmailMessage2.ID_PROJECTION,
                            accountIdString);
                    // Only the first row with this server id in the mailbox is removed.
                    if (cursor.moveToFirst()) {
                        final long id = cursor.getLong(0);
                        Account2.delete(context, Account2.EmailMessage2.CONTENT_URI, id);
                        Account2.delete(context, Account2.EmailMessage2.DELETED_CONTENT_URI, id);
                        Account2.delete(context, Account2.EmailMessage2.UPDATED_CONTENT_URI, id);
                        // Delete body data too
                        EmailBodyStore.deleteBodyFiles(context, account.id, id);

                        // Delete attachments
                        AttachmentUtils.deleteAttachmentsByUri(context,
                                account.id,
                                id,
                                Account2.CalendarAttachment.MESSAGE_ID_URI);
                        // The id is also dropped from pendingUpdates and deletedIds so cleanup
                        // does not act again on a message that no longer exists.
                        MessageSyncHelper.removePendingChange(EmailSyncAdapter2.this.pendingUpdates, id);
                        EmailSyncAdapter2.this.deletedIds.remove(Long.valueOf(id));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Status 7 applies to any response tag.
            if ((status == 7) && (serverId != null)) {
                // Find the message in this mailbox with the given serverId
                final Cursor cursor = EmailMessageUtils.queryByServerId(contentResolver, serverId,
                        Account2.EmailMessage2.ID_PROJECTION,
                        accountIdString);
                try {
                    // The pending change is dropped only when a matching row exists and
                    // service.recordUpsyncFailure returns true; cleanup then does not process it,
                    // and the log marks it for retry.
                    if (cursor.moveToFirst() && service.recordUpsyncFailure()) {
                        final long id = cursor.getLong(0);
                        FileLogger.logWarning(TAG, "Update of " + serverId + " failed; will retry");
                        MessageSyncHelper.removePendingChange(EmailSyncAdapter2.this.pendingUpdates, id);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        /**
         * Builds a RightsManagementTemplate from the tags inside 1544. Each permission tag becomes
         * Boolean.TRUE only for the value 1, and permissions not sent stay at the template's
         * defaults.
         */
        public final RightsManagementTemplate parseRightsTemplate() throws IOException {
            final RightsManagementTemplate template = new RightsManagementTemplate();
            while (nextTag(1544) != 3) {
                switch (tag) {
                    case 1556:
                        template.mId = getValue();
                        break;
                    case 1557:
                        template.mName = getValue();
                        break;
                    case 1558:
                        template.mDescription = getValue();
                        break;
                    case 1554:
                        // Any value other than 1, including 0 or 2, gives Boolean.FALSE.
                        template.mUserIsOwner = ((getValueInt() == 1) ? Boolean.TRUE : Boolean.FALSE);
                        break;
                    case 1555:
                        final String expiryDateString = getValue();
                        FileLogger.logDebug(TAG, "Expiry date received: " + expiryDateString);
                        // When the expiry string equals the fixed literal, mExpiryDate keeps its
                        // default; any other value is parsed into milliseconds.
                        if (!expiryDateString.equals("9999-12-30T23:59:59.999Z")) {
                            template.mExpiryDate = CollectionUtils.parseDateTime(expiryDateString);
                        }
                        break;
                    case 1559:
                        template.mOwner = getValue();
                        break;
                    case 1549:
                        template.mModifyRecipientsAllowed = ((getValueInt() == 1) ? Boolean.TRUE
                                : Boolean.FALSE);
                        break;
                    case 1550:
                        template.mExtractAllowed = ((getValueInt() == 1) ? Boolean.TRUE
                                : Boolean.FALSE);
                        break;
                    case 1551:
                        template.mPrintAllowed = ((getValueInt() == 1) ? Boolean.TRUE : Boolean.FALSE);
                        break;
                    case 1552:
                        template.mExportAllowed = ((getValueInt() == 1) ? Boolean.TRUE : Boolean.FALSE);
                        break;
                    case 1553:
                        template.mProgrammaticAccessAllowed = ((getValueInt() == 1) ? Boolean.TRUE
                                : Boolean.FALSE);
                        break;
                    case 1545:
                        template.mEditAllowed = ((getValueInt() == 1) ? Boolean.TRUE : Boolean.FALSE);
                        break;
                    case 1546:
                        template.mReplyAllowed = ((getValueInt() == 1) ? Boolean.TRUE : Boolean.FALSE);
                        break;
                    case 1547:
                        template.mReplyAllAllowed = ((getValueInt() == 1) ? Boolean.TRUE
                                : Boolean.FALSE);
                        break;
                    case 1548:
                        template.mForwardAllowed = ((getValueInt() == 1) ? Boolean.TRUE
                                : Boolean.FALSE);
                        break;
                    // Unknown tags are logged by number.
                    default:
                        FileLogger.logWarning(TAG, "Unknown rights management tag " + tag);
                }
            }
            return template;
        }
    }

    /**
     * Set the sync lookback of the mailbox and store it
     */
    public final void setLookback(final int lookback) {
        // Both syncLookback and the current syncLookbackChanged flag are stored together, so
        // callers must set the flag before calling.
        mailbox.syncLookback = lookback;
        final ContentValues values = new ContentValues();
        values.put("syncLookback", Integer.valueOf(mailbox.syncLookback));
        values.put("syncLookbackChanged", Boolean.valueOf(mailbox.syncLookbackChanged));
        mailbox.update(context, values);
    }

    /**
     * An account lookback of -2 (automatic mode, as getLookbackSetting maps it) leaves the mailbox
     * untouched. A mailbox wider than the account setting is cut back to it and marked changed, -1
     * becomes 1, and any other value outside 1 to 6 is replaced by the account setting. For
     * example, mailbox 5 with account 3 becomes 3.
     */
    @Override
    public void adjustLookbackBeforeSync() {
        // Nothing is refreshed or stored in automatic mode.
        if (account.syncLookback == -2)
            return;

        mailbox.refresh(context);
        // The mailbox row is refreshed just above, so this comparison uses the stored value, not
        // one cached from an earlier sync.
        if (mailbox.syncLookback > account.syncLookback) {
            FileLogger.logInfo(TAG, "Mailbox before-sync lookback is " + mailbox.syncLookback +
                    ", which is higher than user preference " +
                    account.syncLookback + ", so resetting to user preference");
            mailbox.syncLookbackChanged = true;
            setLookback(account.syncLookback);
        } else if (mailbox.syncLookback == -1) {
            // The first step from -1 does not set syncLookbackChanged, so the request keeps the
            // smaller window.
            FileLogger.logInfo(TAG, "Mailbox before-sync lookback is initial, setting it to 1");
            setLookback(1);
        } else if (mailbox.syncLookback <= 0 || mailbox.syncLookback > 6) {
            // A mailbox value of 0 also lands here and takes the account setting.
            FileLogger.logInfo(TAG, "Mailbox before-sync lookback is unknown, setting it to user preference " + account.syncLookback);
            mailbox.syncLookbackChanged = true;
            setLookback(account.syncLookback);
        }
    }

    // Widen the mailbox lookback step by step up to the user's preference
    @Override
    public boolean adjustLookbackAfterSync() {
        // Automatic mode never widens; the method returns false.
        if (account.syncLookback == -2)
            return false;

        mailbox.refresh(context);

        // Only preferences from 1 to 6 allow widening.
        final int userPreferredLookback = account.syncLookback;
        if (userPreferredLookback >= 1 && userPreferredLookback <= 6
                && mailbox.syncLookback < userPreferredLookback) {
            final int nextLookback;
            // -1 goes straight to 1; any other value rises by one and is marked changed. With
            // preference 4, mailbox 2 goes to 3 on this sync and to 4 on the next.
            if (mailbox.syncLookback == -1) {
                nextLookback = 1;
            } else {
                nextLookback = mailbox.syncLookback + 1;
                mailbox.syncLookbackChanged = true;
            }
            FileLogger.logInfo(TAG, "Mailbox end-of-sync lookback is " + mailbox.syncLookback +
                    ", lower than user's preference " +
                    account.syncLookback + ", so setting it to " + nextLookback);
            // The new value is stored right away, before returning true.
            setLookback(nextLookback);
            // true reports that the lookback was widened.
            return true;
        } else if (mailbox.syncLookbackChanged) {  // Clear sync lookback changed flag if not broadening sync window
            // Once the preference is reached, the changed flag is cleared and stored so
            // writeCommandBody goes back to the smaller window.
            mailbox.syncLookbackChanged = false;
            final ContentValues values = new ContentValues();
            values.put("syncLookbackChanged", Boolean.valueOf(mailbox.syncLookbackChanged));
            mailbox.update(context, values);
        }
        return false;
    }

    @Override
    public void resetSyncState() {
        mailbox.syncLookbackChanged = true;
        // -1 makes adjustLookbackBeforeSync start again from 1 on the next sync.
        setLookback(-1);
        // The mailbox's local data is removed after the lookback reset has been stored.
        MessageSyncHelper.deleteMailboxData(context, account, mailbox, syncContext);
    }

    /**
     * Runs one batch that always deletes this mailbox's messages whose flags have bit 512 set,
     * plus deletions of handled deleted-table rows when there are any. Provider errors are
     * swallowed, so a failed cleanup leaves those rows for a later pass.
     */
    @Override
    public void cleanup() {
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // selectionArgs is the shared field, refilled with this mailbox id on each call.
        selectionArgs[0] = Long.toString(mailbox.id);
        ops.add(ContentProviderOperation.newDelete(
                Account2.EmailMessage2.CONTENT_URI)
                .withSelection("mailboxKey=? AND (flags&512)!=0", selectionArgs)
                .build());

        // Delete the deleted
        if (!deletedIds.isEmpty() || !pendingUpdates.isEmpty()) {
            // processPendingChanges runs inside addDeleteOperations immediately, not as part of
            // the batch below.
            addDeleteOperations(ops);
        }

        try {
            context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", ops);
        } catch (final RemoteException | OperationApplicationException e) {
            // Ignored
        }
    }

    /**
     * Queues deletion of each handled deleted-table row and removes that message's attachments at
     * once, then hands pendingUpdates to MessageSyncHelper.processPendingChanges.
     */
    public final void addDeleteOperations(final ArrayList<ContentProviderOperation> ops) {
        // Delete the deleted emails
        for (final long id : deletedIds) {
            // Rows are removed from the deleted table by local id; main-table rows are not touched
            // here.
            ops.add(ContentProviderOperation.newDelete(
                    ContentUris.withAppendedId(
                            Account2.EmailMessage2.DELETED_CONTENT_URI, id))
                    .build());
            // Delete attachments
            AttachmentUtils.deleteAttachmentsByUri(context,
                    account.id,
                    id,
                    Account2.CalendarAttachment.MESSAGE_ID_URI);
        }
        // Pending changes are processed straight away, before the caller applies ops.
        MessageSyncHelper.processPendingChanges(contentResolver, mailbox, pendingUpdates);
    }

    /**
     * Writes the outgoing command block: deletions first, then per-message changes read from the
     * updated table, then, in a type-3 mailbox, drafts not yet on the server. Moves are not
     * written here but handed to syncContext as a separate request. Tag 22 opens on the first
     * output and closes at the end only if it was opened; the method always returns false.
     */
    @Override
    public boolean writeRequest(final WbxmlWriter writer) throws IOException {
        final ContentResolver cr = context.getContentResolver();
        // With sync key "0", no local changes are sent.
        if (getSyncKey().equals("0")) {
            return false;
        }
        // Type 4 is never upsynced, and type 3 only when the account allows draft sync.
        if (mailbox.type == 3 && !account.isDraftSyncEnabled() || mailbox.type == 4) {
            FileLogger.logWarning(TAG, "Not upsyncing mailbox ", mailbox.displayName,
                    " because it is an Outbox or a Drafts mailbox and drafts sync is not enabled");
            return false;
        }
        boolean firstTag = true;
        // writeDeletions refills deletedIds before the update loop, which relies on it to skip
        // changes to messages being deleted.
        firstTag = writeDeletions(writer, deletedIds, firstTag);
        // Moves are collected as pairs of message id and new mailbox id and queued after the loop.
        final HashSet<EntrySetHolder.Interval> updates = new HashSet<>();

        // Column indices used below depend on SYNC_STATE_PROJECTION: 0 local id, 4 read, 6
        // favorite, 9 mailbox.
        final Cursor c = cr.query(Account2.EmailMessage2.UPDATED_CONTENT_URI, Account2.EmailMessage2.SYNC_STATE_PROJECTION,
                "mailboxKey=" + mailbox.id, null, null);
        // pendingUpdates is cleared first so only this request's changes are recorded.
        pendingUpdates.clear();
        try {
            while (c.moveToNext()) {
                // Find the message's serverId, and whether its read or favorite state or
                // its mailbox changed.  Then create the change command
                final long messageId = c.getLong(0);
                // localCursor columns follow EmailMessageUtils.SYNC_FIELDS: 0 read, 1 mailbox, 2
                // server id, 3 favorite.
                final String serverId;
                // Whether or not there's a change to the read or favorite state
                boolean readChanged = false;
                boolean favoriteChanged = false;
                // Whether or not the draft is sent again as a delete and an add
                boolean moveChanged = false;
                int newFavorite = 0;
                int newRead = 0;
                final Cursor localCursor = cr.query(ContentUris.withAppendedId(Account2.EmailMessage2.CONTENT_URI, messageId),
                        EmailMessageUtils.SYNC_FIELDS, null, null, null);
                try {
                    // With no live row, a FavoriteFlagChange with 0 is still recorded so
                    // processPendingChanges deals with the updated-table row.
                    if (!localCursor.moveToFirst()) {
                        // Message must have been deleted
                        pendingUpdates.add(new MessageSyncHelper.FavoriteFlagChange(messageId, 0));
                        continue;
                    }
                    serverId = localCursor.getString(2);
                    // A message without a server id is not known to the server, so no change
                    // command is written for it.
                    if (TextUtils.isEmpty(serverId)) {
                        pendingUpdates.add(new MessageSyncHelper.FavoriteFlagChange(messageId, 0));
                        continue;
                    }
                    final long mailboxId = localCursor.getLong(1);
                    // In a type-3 mailbox an edited draft is sent as a delete followed by a fresh
                    // add, not as a field change.
                    if (mailbox.type == 3) {
                        // The updated-table row is dropped at once, since the delete written
                        // earlier covers this message.
                        if (deletedIds.contains(messageId)) {
                            // Don't send changes to a message that's going to be deleted
                            cr.delete(ContentUris.withAppendedId(Account2.EmailMessage2.UPDATED_CONTENT_URI, messageId),
                                    null, null);
                            continue;
                        }
                        // Column 9 holds the mailbox the message was in when the change was
                        // recorded; a different live mailbox means the message was moved.
                        if (mailboxId != c.getLong(9)) {
                            updates.add(new EntrySetHolder.Interval(messageId, mailboxId));
                            FileLogger.logInfo(TAG, "[Sync / Send] Queuing move on message id=" + messageId + " serverId=" + serverId + " newMailbox=" + mailboxId);
                        } else {
                            final ContentValues cv = new ContentValues();
                            // The updated-table row is marked with syncedDraftState 2 before the
                            // draft is resent.
                            cv.put("syncedDraftState", Integer.valueOf(2));
                            cr.update(ContentUris.withAppendedId(Account2.EmailMessage2.UPDATED_CONTENT_URI, messageId), cv,
                                    null, null);
                            FileLogger.logInfo(TAG, "[Sync / Send] Sending sending draft update to server for message id=" + messageId + " serverId=" + serverId);
                            // RemovalChange records that this updated-table row is to be removed
                            // once the request is done.
                            pendingUpdates.add(new MessageSyncHelper.RemovalChange(messageId));
                            moveChanged = true;
                        }
                    } else {
                        final int localCursorFavoriteFlagBooleanValue = localCursor.getInt(3);
                        // Favorite changes are compared only from protocol 12.0 on; below that
                        // only read state is sent.
                        if ((syncContext.protocolVersion >= 12.0)
                                && (localCursorFavoriteFlagBooleanValue != c.getInt(6))) {
                            newFavorite = localCursorFavoriteFlagBooleanValue;
                            FileLogger.logInfo(TAG, "[Sync / Send] Sending favorite flag change on message id=" + messageId + " serverId=" + serverId + " newFavorite=" + newFavorite);
                            favoriteChanged = true;
                        }
                        newRead = localCursor.getInt(0);
                        // Read state is compared for every message, moved or not.
                        if (newRead != c.getInt(4)) {
                            FileLogger.logInfo(TAG, "[Sync / Send] Sending read flag change on message id=" + messageId + " serverId=" + serverId + " newRead=" + newRead);
                            readChanged = true;
                        }
                        // Messages still in the same mailbox record both flag and read state for
                        // processPendingChanges; moved ones record neither.
                        if (mailboxId == c.getLong(9)) {
                            pendingUpdates.add(new MessageSyncHelper.FavoriteFlagChange(messageId, localCursorFavoriteFlagBooleanValue));
                            pendingUpdates.add(new MessageSyncHelper.ReadFlagChange(messageId, newRead));
                        } else if (MessageSyncHelper.hasSourceMessage(contentResolver, messageId)) {
                            // Messages referenced by a forward or reply are not moved yet
                            FileLogger.logInfo(TAG, "[Sync / Send] Postponing move of message id=" + messageId + " serverId=" + serverId +
                                    " newMailbox=" + mailboxId +
                                    " because it is referenced by a forward or reply");
                        } else {
                            // A moved message that no forward or reply uses is queued for the
                            // separate move request.
                            updates.add(new EntrySetHolder.Interval(messageId, mailboxId));
                            FileLogger.logInfo(TAG, "[Sync / Send] Queuing move on message id=" + messageId + " serverId=" + serverId + " newMailbox=" + mailboxId);
                        }
                    }
                    // A command is written only if at least one of the three changes applies; a
                    // move alone writes nothing here.
                    if (favoriteChanged || readChanged || moveChanged) {
                        // Shares firstTag with writeDeletions so tag 22 is opened at most once.
                        if (firstTag) {
                            writer.start(22);
                            firstTag = false;
                        }

                        // The draft is deleted under its server id and then added again through
                        // writeDraft under its local id.
                        if (moveChanged) {
                            // Delete the draft on the server and send it again
                            writer.start(9).data(13, serverId).end();
                            writeDraft(writer, messageId);
                        } else {
                            // A change is tag 8 with the server id, then tag 29 holding only the
                            // fields that differ; the two end() calls close 29 and 8.
                            writer.start(8).data(13, serverId).start(29);
                            if (readChanged) {
                                writer.data(149, Integer.toString(newRead));
                            }
                            if (favoriteChanged) {
                                // newFavorite is the live favorite value; nonzero writes a full
                                // follow-up block and zero an empty tag 186.
                                writeFollowUpFlag(writer, newFavorite);
                            }
                            writer.end().end();
                        }
                    }
                } finally {
                    localCursor.close();
                }
            }
        } finally {
            c.close();
        }

        // Unsynced drafts come after all changes, inside the same command block.
        if (mailbox.type == 3) {
            firstTag = writeUnsyncedDrafts(writer, firstTag);
        }

        // Moves never go into this request; syncContext receives them as one EntrySetHolder.
        if (!updates.isEmpty()) {
            syncContext.queueMoveRequest(new EntrySetHolder(updates));
        }

        // Closes tag 22 only if something opened it.
        if (!firstTag) writer.end();
        // The return value is always false.
        return false;
    }

    /**
     * Writes the sync options block; ping commands get nothing. Tag 30 depends on protocol version
     * and mailbox type, the window size and body truncation size depend on lookback and the
     * changed flag, and body preferences depend on the protocol version, the server-name check and
     * the account's S/MIME policy.
     */
    @Override
    public void writeCommandBody(final Double protocolVersion, final WbxmlWriter writer, final boolean isPingCommand) throws IOException {

        // Pings return before any tag is written.
        if (isPingCommand) return;
        final String serverName = account.serverName;
        boolean largerSyncWindow = true;
        // The server-name check applies only below protocol 14.1.
        final boolean isLotus = (serverName != null && serverName.toLowerCase(Locale.US)
                .contains("lotus") && ExchangeUtils.parseProtocolVersion(account.protocolVersion).doubleValue() < 14.1);
        final boolean trash = (mailbox.type == 6);
        final boolean drafts = (mailbox.type == 3);

        // Below 12.0, tag 30 is an empty tag left out for trash; from 12.0 it carries "1" or "0",
        // and from 16.0 drafts also get "0".
        if (protocolVersion < 12.0) {
            if (!trash)
                writer.tag(30);
        } else if (protocolVersion < 16.0) {
            writer.data(30, !trash ? "1" : "0");
        } else {
            writer.data(30, !trash && !drafts ? "1" : "0");
        }
        // Tag 19 is always written as an empty tag.
        writer.tag(19);
        String lookbackValue = getLookbackSetting();
        // Automatic mode is sent as the three-day filter, since the request needs a concrete
        // value.
        if (lookbackValue.equals(ExchangeUtils.FILTER_SENT_AUTO)) {
            lookbackValue = ExchangeUtils.FILTER_SENT_3_DAYS;
        }
        // A widened lookback gets a larger window with shorter bodies
        if (Integer.valueOf(lookbackValue).intValue() <= 3 || !mailbox.syncLookbackChanged) {
            // The larger window needs both a numeric filter above 3 and a mailbox whose lookback
            // was just widened. Lookback 6 maps to filter "0", so it always gets the normal
            // window.
            largerSyncWindow = false;
        }
        // A larger window asks for 100 items with 2000-byte bodies; otherwise 25 items with
        // 32000-byte bodies.
        if (largerSyncWindow) {
            FileLogger.logDebug(TAG, "setting window size as 100");
            writer.data(21, "100");
        } else {
            writer.data(21, "25");
        }
        writer.start(23);

        // Tag 1541 is sent with "1" only when rights management is enabled for the account.
        if (ExchangeUtils.isRightsManagementEnabled(account)) {
            writer.data(1541, "1");
        }

        writer.data(24, lookbackValue);

        // Only servers below 12.0 that fail the server-name check use the tag 34/35 options; all
        // others get body preference blocks.
        if (!isLotus && !(protocolVersion >= 12.0)) {
            writer.data(34, "2");
            writer.data(35, "7");
        } else {
            // With an S/MIME policy, a type "4" preference (the MIME type, as writeDraft's comment
            // marks it) is requested before the type "2" one.
            if (SMIMESettingsInfo.fromJson(account.smimeSettings).mPolicyEnabled) {
                writer.data(34, "1");
                // Get the MIME body
                writeSyncWindow(writer, "4", largerSyncWindow);
            }
            // The type "2" preference is always written on this branch.
            writeSyncWindow(writer, "2", largerSyncWindow);
        }
        writer.end();
    }

    /**
     * Parses the reply with a new SyncResponseParser and stores both the parse result and the
     * parser's more flag. In automatic mode, once the sync key is no longer "0", the lookback is
     * recalculated from estimates.
     */
    @Override
    public boolean parseResponse(final InputStream in) throws IOException, ProtocolException {
        final ParserBase responseParser = new SyncResponseParser(in, this);

        // parse()'s result becomes moreAvailable and is returned to the caller.
        moreAvailable = responseParser.parse();
        moreFlag = responseParser.hasMoreFlag();

        // Skipped while the sync key is "0", so estimates are fetched only after the first
        // exchange.
        if (!"0".equals(mailbox.syncKey) && getLookbackSetting().equals(ExchangeUtils.FILTER_SENT_AUTO)) {
            updateSyncLookback();
        }
        return moreAvailable;
    }

    /**
     * Picks a lookback from the server's item estimates
     */
    public final void updateSyncLookback() throws IOException {
        // Maps the one-week estimate to a lookback from 1 to 6, caps it by the policy's email
        // lookback, and stores it on the account for mailbox type 0 or on the mailbox otherwise.
        int newLookback;
        // For example, a count of 1200 gives 1, 500 gives 2, 200 gives 3, 100 gives 4 and 50 gives
        // 5. Exactly 75 or 5 also gives 5.
        int count = fetchItemEstimate(ExchangeUtils.FILTER_SENT_ONE_WEEK);
        // A failed estimate (-1) counts as a busy mailbox and gives 2.
        if (count > 1050) {
            newLookback = 1;
        } else if (count > 350 || count == -1) {
            newLookback = 2;
        } else if (count > 150) {
            newLookback = 3;
        } else if (count > 75) {
            newLookback = 4;
        } else if (count < 5) {
            // Below 5 items in a week, a second estimate with filter "0" (the value used for
            // lookback 6) decides: 0 to 99 gives 6, anything else, including -1, gives 5.
            count = fetchItemEstimate("0");
            if (count >= 0 && count < 100) {
                newLookback = 6;
            } else {
                newLookback = 5;
            }
        } else {
            newLookback = 5;
        }

        // The policy cap applies only with a positive policyKey and a nonzero email lookback. For
        // example, a policy value of 3 turns a computed 5 into 3.
        if (account.policyKey > 0L) {
            final SyncOptions options =
                    SyncOptions.forAccount(context, account.id);
            if (options != null) {
                final int syncLookback = options.emailLookback;
                if (syncLookback != 0 && newLookback > syncLookback) {
                    newLookback = syncLookback;
                }
            }
        }

        final ContentValues values = new ContentValues();
        final Mailbox2 mailbox = this.mailbox;
        final Uri uri;
        // Mailbox type 0 stores the new value on the account row; any other type stores it on the
        // mailbox row.
        if (mailbox.type == 0) {
            account.syncLookback = newLookback;
            values.put("syncLookback", Integer.valueOf(newLookback));
            uri = ContentUris.withAppendedId(
                    EmailAccount.ACCOUNT_URI, account.id);
        } else {
            mailbox.syncLookback = newLookback;
            values.put("syncLookback", Integer.valueOf(newLookback));
            uri = ContentUris.withAppendedId(
                    Mailbox2.CONTENT_URI, this.mailbox.id);
        }
        contentResolver.update(uri, values, null, null);
    }

    /**
     * Turns the mailbox lookback, or the account's when the mailbox holds 0, into a filter string.
     * -2 means automatic mode, 1 to 6 select fixed filters, and anything else falls back to three
     * days.
     */
    public final String getLookbackSetting() {
        int lookback = mailbox.syncLookback;
        // 0 stands for "use the account setting"; any other mailbox value overrides it.
        if (lookback == 0) {
            lookback = account.syncLookback;
        }

        String filterType;
        // Only -2 returns FILTER_SENT_AUTO, which writeCommandBody and parseResponse check for.
        if (lookback == -2) {
            filterType = ExchangeUtils.FILTER_SENT_AUTO;
        } else {
            switch (lookback) {
                case 1:
                    filterType = ExchangeUtils.FILTER_SENT_ONE_DAY;
                    break;
                case 2:
                    filterType = ExchangeUtils.FILTER_SENT_3_DAYS;
                    break;
                case 3:
                    filterType = ExchangeUtils.FILTER_SENT_ONE_WEEK;
                    break;
                case 4:
                    filterType = ExchangeUtils.FILTER_SENT_TWO_WEEK;
                    break;
                case 5:
                    filterType = ExchangeUtils.FILTER_SENT_ONE_MONTH;
                    break;
                case 6:
                    filterType = "0";
                    break;
                // Values outside 1 to 6, such as -1 after a reset, get the three-day filter.
                default:
                    filterType = ExchangeUtils.FILTER_SENT_3_DAYS;
                    break;
            }
        }
        return filterType;
    }

    /**
     * Sends a separate GetItemEstimate post for this mailbox with the given filter and returns the
     * estimate, or -1 on a non-200 response, an empty body, or a response without an estimate. The
     * tag order inside 392 depends on the protocol version.
     */
    public final int fetchItemEstimate(final String filter) throws IOException {
        final WbxmlWriter writer = new WbxmlWriter();
        // The version splits into three ranges: below 12.0, 12.0 up to 14.0, and 14.0 and above.
        final boolean isEasV14 = (syncContext.protocolVersion >= 14.0);
        final boolean isEasPreLevel12 = (syncContext.protocolVersion < 12.0);
        // skipGIECollection is true only for 12.0 up to but not including 14.0.
        final boolean skipGIECollection = ((isEasV14 == false) &&
                (isEasPreLevel12 == false));
        final String commandName = getCommandName();
        final String syncKey = getSyncKey();
        FileLogger.logDebug(TAG, "gie, sending " + commandName + " syncKey: " + syncKey);

        writer.start(389).start(391);
        writer.start(392);

        // In that middle range the folder id comes first, then the filter and the sync key.
        if (skipGIECollection) {
            writer.data(394, mailbox.serverId);
            writer.data(24, filter);
            writer.data(11, syncKey);
        } else if (isEasPreLevel12) {
            // Below 12.0, the command name leads, followed by the sync key, folder id and filter.
            writer.data(393, commandName);
            writer.data(11, syncKey);
            writer.data(394, mailbox.serverId);
            writer.data(24, filter);
        } else {
            // From 14.0 the filter is wrapped in tag 23.
            writer.data(11, syncKey);
            writer.data(394, mailbox.serverId);
            writer.start(23).data(24, filter).end();
        }

        // The three end() calls close 392, 391 and 389 before the buffer is finished.
        writer.end().end().end().done();

        // Uses the standard command timeout from ReaderOptions.
        final HttpResult response = syncContext.sendHttpClientPost("GetItemEstimate",
                writer.toByteArray(), ReaderOptions.getCommandTimeout());
        try {
            // Failures return -1 without parsing; updateSyncLookback treats -1 as a busy mailbox.
            if (response.getResponseCode() != 200 || response.hasNoContent()) {
                return -1;
            }
            final GetItemEstimateParser parser = new GetItemEstimateParser(
                    response.getInputStream());
            parser.parseEstimateResponse();
            // The estimate field is read directly; it stays -1 if no estimate tag was found.
            return parser.estimate;
        } finally {
            response.close();
        }
    }

    /**
     * Uploads every message in this mailbox that has no server id yet as a new item, opening tag
     * 22 before the first one. Returns the updated firstTag for writeRequest.
     */
    public final boolean writeUnsyncedDrafts(final WbxmlWriter writer, boolean firstTag) throws IOException {
        // Look for unsynced drafts
        final Cursor cursor = context.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI, new String[] { "_id" },
                "syncServerId is null AND mailboxKey=?",
                new String[] { String.valueOf(mailbox.id) }, null);
        try {
            // Each draft is added under its local id, which handleSyncResponse later pairs with
            // the server id the server returns.
            while (cursor.moveToNext()) {
                if (firstTag) {
                    writer.start(22);
                    firstTag = false;
                }
                writeDraft(writer, cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return firstTag;
    }

    /**
     * Writes one tag-1093 block for the given body type, limiting bodies to 2000 in the larger
     * window and to 32000 otherwise.
     */
    public final void writeSyncWindow(final WbxmlWriter writer, final String bodyType, final boolean largerSyncWindow) throws IOException {
        writer.start(1093);
        writer.data(1094, bodyType);
        // A widened lookback pairs 100 items per window with short bodies.
        if (largerSyncWindow) {
            FileLogger.logDebug(TAG, "requesting for 2Kb data only now");
            writer.data(1095, "2000");
        } else {
            writer.data(1095, "32000");
        }
        writer.end();
    }

    /**
     * setPackage limits delivery of the in-progress broadcast to components of this app.
     */
    @Override
    public Intent getSyncInProgressIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange.EMAIL_SYNC_IN_PROGRESS");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Limited to this app's package, like the in-progress intent.
     */
    @Override
    public Intent getSyncDoneIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange.EMAIL_SYNC_DONE");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Limited to this app's package, like the other sync intents.
     */
    @Override
    public Intent getSyncStartedIntent() {
        final Intent intent = new Intent("com.zalrenex.maas360.exchange.EMAIL_SYNC_STARTED");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Returns the value saved by the last parseResponse, or false before any response has been
     * parsed.
     */
    @Override
    public boolean isMoreFlagSet() {
        return moreFlag;
    }
}
