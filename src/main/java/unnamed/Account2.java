package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import android.util.Pair;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base of every row class of the email provider (accounts, host auths, policies, mailboxes,
 * messages, bodies, attachments ...). A row keeps its id and the table URI it belongs to; an id of
 * -1 means the row is not stored yet.
 */
public abstract class Account2 {

    public static final String AUTHORITY = "com.zalrenex.maas360.email.provider";

    public static final String BASE_URI = "content://" + AUTHORITY;

    /**
     * Observers register on this authority; the provider notifies it after every change.
     */
    public static final String PROVIDER_BASE_URI = "content://com.zalrenex.maas360.email.notifier";

    public static final String[] ID_PROJECTION = new String[] {"_id"};

    public static final String[] COUNT_PROJECTION = new String[] {"count(*)"};

    public Uri contentUri;

    public long id = -1L;

    public abstract void loadFromCursor(Cursor cursor);

    public abstract ContentValues toContentValues();

    public boolean isSaved() {
        return id != -1L;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(contentUri, id);
    }

    /**
     * Inserts the row and takes the id the provider gave it. A stored row cannot be inserted again.
     */
    public Uri save(Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri res = context.getContentResolver().insert(contentUri, toContentValues());
        id = Long.parseLong(res.getPathSegments().get(1));
        return res;
    }

    public int update(Context context, ContentValues values) {
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        return context.getContentResolver().update(getUri(), values, null, null);
    }

    /**
     * Builds a row object of the given class from the cursor's current row.
     */
    public static <T extends Account2> T restoreContent(Cursor cursor, Class<T> klass) {
        try {
            T content = klass.newInstance();
            content.id = cursor.getLong(0);
            content.loadFromCursor(cursor);
            return content;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    public static <T extends Account2> T loadContentById(Context context, Class<T> klass, Uri contentUri,
            String[] projection, long id) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(contentUri, id), projection,
                null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToFirst()) {
                return restoreContent(c, klass);
            }
            return null;
        } finally {
            c.close();
        }
    }

    public static int count(Context context, Uri uri) {
        return count(context, uri, null, null);
    }

    public static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor c = context.getContentResolver().query(uri, COUNT_PROJECTION, selection, selectionArgs, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public static int updateById(Context context, Uri baseUri, long id, ContentValues values) {
        return context.getContentResolver().update(ContentUris.withAppendedId(baseUri, id), values, null, null);
    }

    public static int delete(Context context, Uri baseUri, long id) {
        return context.getContentResolver().delete(ContentUris.withAppendedId(baseUri, id), null, null);
    }

    /**
     * Asks the provider for at most limit rows.
     */
    public static Uri appendLimit(Uri uri, int limit) {
        return uri.buildUpon().appendQueryParameter("limit", Integer.toString(limit)).build();
    }

    /**
     * The addresses of every account on this device.
     */
    public static List<String> getFavoriteAddresses(Context context) {
        List<String> addresses = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(Uri.parse(BASE_URI + "/account"), new String[] {"emailAddress"},
                null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    addresses.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return addresses;
    }

    public static int deleteSubjectLine(Context context, long subjectLineId, long accountId) {
        return context.getContentResolver().delete(SUBJECT_LINE_URI, "_id=? AND accountKey=?",
                new String[] {Long.toString(subjectLineId), Long.toString(accountId)});
    }

    public static final Uri SUBJECT_LINE_URI = Uri.parse(BASE_URI + "/subjectline");

    /**
     * A message: a row of the Message table. Its body (text, html ...) and attachments are
     * carried along in memory but stored in the Body and Attachment tables. flags bits: 4 meeting
     * request, 8 meeting cancellation, 0x1000000 recurring meeting.
     */
    public static class EmailMessage2 extends Account2 {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/message");
        /** Writes of the sync side: no copy is kept for upsync. */
        public static final Uri SYNCED_CONTENT_URI = Uri.parse(BASE_URI + "/syncedMessage");
        /** The server's state of messages changed locally since the last sync. */
        public static final Uri UPDATED_CONTENT_URI = Uri.parse(BASE_URI + "/updatedMessage");
        /** The server's state of messages deleted locally since the last sync. */
        public static final Uri DELETED_CONTENT_URI = Uri.parse(BASE_URI + "/deletedMessage");
        public static final Uri NOTIFIER_URI = Uri.parse(PROVIDER_BASE_URI + "/message");

        /**
         * The order of this array is the read contract of loadFromCursor; address lists sit at
         * 14 (from) to 18 (reply-to).
         */
        public static final String[] CONTENT_PROJECTION = new String[] {
            "_id", "displayName", "timeStamp", "subject", "flagRead", "flagLoaded", "flagFavorite",
            "flagAttachment", "flags", "syncServerId", "clientId", "messageId", "mailboxKey", "accountKey",
            "fromList", "toList", "ccList", "bccList", "replyToList", "syncServerTimeStamp", "meetingInfo",
            "snippet", "protocolSearchInfo", "threadTopic", "conversationId", "numUploadRetries", "icsFileMeeting",
            "forwardedMeetingServerId", "forwardedMeetingCalendarId", "flagSnoozed", "snoozeTime",
            "flagInlineAttachments", "flagImportant", "flagSavedAsFile", "contentExpiryTime", "rightsManagementInfo",
            "flagFullDownloadState", "SMIMEEncrypted", "SMIMESigned", "SMIMESignatureVerified", "SMIMESignatureKey",
            "flagMimeLoaded", "sentByList", "messageNotified", "flagSourceBodySavedAsFile", "inviteResponse",
            "syncedDraftState", "sendingState", "forwardedMeetingInstanceId", "searchFrom", "searchToCcBcc",
            "searchSubject", "alreadyWarnedExternalAttachments", "mtdPhishingState", "alreadyShownNetworkImages"
        };

        /**
         * The sync side's view of a message: 4 flagRead, 6 flagFavorite, 9 mailboxKey, 11 syncServerId and
         * 21 syncedDraftState, compared with EmailMessageUtils.SYNC_FIELDS of its updated copy.
         */
        public static final String[] SYNC_STATE_PROJECTION = new String[] {
            "_id", "displayName", "timeStamp", "subject", "flagRead", "flagLoaded", "flagFavorite",
            "flagAttachment", "flags", "mailboxKey", "accountKey", "syncServerId", "clientId", "messageId",
            "fromList", "toList", "ccList", "bccList", "replyToList", "syncServerTimeStamp", "meetingInfo",
            "syncedDraftState"
        };

        public String displayName;
        public long timeStamp;
        public String subject;
        public boolean flagRead;
        public int flagLoaded;
        public boolean flagFavorite;
        public boolean flagAttachment;
        public int flags;
        public String serverId;
        public String clientId;
        public String messageId;
        public long mailboxKey;
        public long accountKey;
        public String fromList;
        public String toList;
        public String ccList;
        public String bccList;
        public String replyToList;
        public long syncServerTimeStamp;
        public String meetingInfo;
        public String snippet;
        public String protocolSearchInfo;
        public String threadTopic;
        /** Set by the provider's conversation triggers; never written from here. */
        public long conversationId;
        public int numUploadRetries;
        public int icsFileMeeting;
        public String forwardedMeetingServerId;
        public long forwardedMeetingCalendarId;
        public boolean flagSnoozed;
        public long snoozeTime;
        public boolean flagInlineAttachments;
        public int importance = 1;
        public int flagSavedAsFile;
        public long contentExpiryTime;
        public String rightsManagementInfo;
        public int fullDownloadState;
        public boolean smimeEncrypted;
        public boolean smimeSigned;
        public boolean smimeSignatureVerified;
        public String signerFingerprint;
        public int flagMimeLoaded;
        public String sentBy;
        /** 0 until the new-mail notification has shown the message, 2 after (the column's default marks older rows) */
        public int notified;
        public int flagSourceSavedAsFile;
        public int inviteResponse;
        public int syncedDraftState;
        public int sendingState;
        public String forwardedMeetingInstanceId;
        public String searchFrom;
        public String searchToCcBcc;
        public String searchSubject;
        public boolean alreadyWarnedExternalAttachments;
        public int phishingState;
        public boolean alreadyShownNetworkImages;

        // Carried with the message, stored elsewhere
        public transient String text;
        public transient String html;
        public transient String textReply;
        public transient String htmlReply;
        public transient String introText;
        public transient long sourceKey;
        public transient ArrayList<CalendarAttachment> attachments;
        // What the sync parsers found in the MIME body
        public transient boolean hasTextBody;
        public transient boolean hasHtmlBody;
        /** 5: the S/MIME content could not be decrypted or read */
        public transient int smimeStatus;
        /** 1 while only part of the MIME body is loaded */
        public transient int flagMimePartial;
        /** The form of the body the parser kept: 1 plain text */
        public transient int bodyType;

        public EmailMessage2() {
            contentUri = CONTENT_URI;
        }

        public static EmailMessage2 getMessageById(Context context, long id) {
            return Account2.loadContentById(context, EmailMessage2.class, CONTENT_URI, CONTENT_PROJECTION, id);
        }

        /**
         * The messages grouped by one column (for counts per value), at most limit groups.
         */
        public static Uri buildUri(int limit, String groupByColumn) {
            return appendLimit(CONTENT_URI.buildUpon().appendQueryParameter("groupBy", groupByColumn).build(), limit);
        }

        /**
         * One column of the message, or -1 when there is no such message.
         */
        public static long getColumnLong(Context context, long messageId, String column) {
            Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, messageId),
                    new String[] {column}, null, null, null);
            if (c == null) {
                return -1;
            }
            try {
                return c.moveToFirst() ? c.getLong(0) : -1;
            } finally {
                c.close();
            }
        }

        public boolean isMeetingRequest() {
            return (flags & 4) != 0;
        }

        /**
         * The message comes from the address of its own account.
         */
        public boolean isSentByMe() {
            ContactPair from = ContactPair.parseFirst(fromList);
            return from != null && from.getAddress().equalsIgnoreCase(
                    EmailAccount.getEmailAddressById(AppContext.getInstance(), accountKey));
        }

        /**
         * An invite that came as a calendar file rather than as a meeting request: it is answered
         * without a comment, and no event of the synced calendar stands behind it to link to.
         */
        public boolean isSimpleInvite() {
            return icsFileMeeting != 0;
        }

        /**
         * A meeting request the account's user organized but did not send: a counter proposal
         * (the sync sets 0x20000000).
         */
        public boolean isCounterProposal() {
            return (flags & 0x20000000) != 0;
        }

        public boolean isMeetingCancellation() {
            return (flags & 8) != 0;
        }

        public boolean hasCalendarInvite() {
            return (flags & 0xc) != 0;
        }

        /**
         * The messages of a mail list: those of a mailbox, or of a combined view (-2 the inboxes,
         * -3 unread, -4 flagged, -7 important, -8 snoozed) of the account, or of every account when
         * the account is -1 or the all-accounts id; narrowed to one conversation unless it is -1.
         */
        public static String buildBaseSelection(Context context, long accountId, long mailboxId, long conversationId) {
            StringBuilder sb = new StringBuilder();
            if (mailboxId >= 0) {
                sb.append("mailboxKey=").append(mailboxId);
            } else {
                String mailboxes = mailboxId == -2L ? "type=0" : "type not in (3,4,6,7,8)";
                if (accountId > 0 && accountId != 1152921504606846976L) {
                    mailboxes += " and accountKey=" + accountId;
                }
                sb.append("mailboxKey in (select _id from Mailbox where ").append(mailboxes).append(')');
                if (mailboxId == -3L) {
                    sb.append(" and flagRead=0");
                } else if (mailboxId == -4L) {
                    sb.append(" and flagFavorite=1");
                } else if (mailboxId == -7L) {
                    sb.append(" and flagImportant=2");
                } else if (mailboxId == -8L) {
                    sb.append(" and flagSnoozed=1");
                }
            }
            if (conversationId != -1L) {
                sb.append(" and conversationId=").append(conversationId);
            }
            return sb.toString();
        }

        /**
         * The messages of the list that failed to go out (their upload was retried).
         */
        public static String buildOutboxSelection(Context context, long accountId, long mailboxId, long conversationId) {
            return buildBaseSelection(context, accountId, mailboxId, conversationId) + " and numUploadRetries>0";
        }

        /**
         * Only part of the body was downloaded.
         */
        public boolean isPartiallyLoaded() {
            return flagLoaded == 2;
        }

        /**
         * A message deleted locally that is still being sent (sendingState 1): its deletion waits.
         */
        public static boolean isPending(Context context, long id) {
            Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(DELETED_CONTENT_URI, id),
                    new String[] {"sendingState"}, null, null, null);
            if (c == null) {
                return false;
            }
            try {
                return c.moveToFirst() && c.getInt(0) == 1;
            } finally {
                c.close();
            }
        }

        /**
         * Adds the operations that store the message (an insert for a new one, else an update), its
         * body and its attachments to ops; the body and the attachments of a new message take its id
         * from the insert's result.
         */
        public void addSaveOps(ArrayList<ContentProviderOperation> ops) {
            boolean isNew = !isSaved();
            int messageIndex = ops.size();
            // The list's preview comes from the text, else from the HTML
            snippet = SnippetBuilder.build(text != null ? text : html);
            if (isNew) {
                ops.add(ContentProviderOperation.newInsert(SYNCED_CONTENT_URI).withValues(toContentValues()).build());
            } else {
                ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(SYNCED_CONTENT_URI, id))
                        .withValues(toContentValues()).build());
            }
            ContentValues body = new ContentValues();
            if (flagSavedAsFile == 0) {
                body.put("textContent", text);
                body.put("htmlContent", html);
            }
            body.put("textReply", textReply);
            body.put("htmlReply", htmlReply);
            body.put("introText", introText);
            if (sourceKey != 0) {
                body.put("sourceMessageKey", sourceKey);
            }
            if (isNew) {
                ops.add(ContentProviderOperation.newInsert(MessageBodies.CONTENT_URI).withValues(body)
                        .withValueBackReference("messageKey", messageIndex).build());
            } else {
                body.put("messageKey", id);
                ops.add(ContentProviderOperation.newDelete(MessageBodies.CONTENT_URI)
                        .withSelection("messageKey=?", new String[] {Long.toString(id)}).build());
                ops.add(ContentProviderOperation.newInsert(MessageBodies.CONTENT_URI).withValues(body).build());
            }
            if (attachments != null) {
                for (CalendarAttachment att : attachments) {
                    att.accountKey = accountKey;
                    // An attachment already stored (its file written under its id) is linked, not inserted again
                    ContentProviderOperation.Builder b = att.isSaved()
                            ? ContentProviderOperation.newUpdate(att.getUri())
                            : ContentProviderOperation.newInsert(CalendarAttachment.CONTENT_URI).withValues(att.toContentValues());
                    if (isNew) {
                        b.withValueBackReference("messageKey", messageIndex);
                    } else {
                        b.withValue("messageKey", id);
                    }
                    ops.add(b.build());
                }
            }
        }

        /**
         * Inserts the message with its body and its attachments in one batch and takes the ids the
         * provider gave them. A stored message cannot be inserted again.
         */
        @Override
        public Uri save(Context context) {
            if (isSaved()) {
                throw new UnsupportedOperationException();
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            addSaveOps(ops);
            try {
                ContentProviderResult[] results = context.getContentResolver().applyBatch(AUTHORITY, ops);
                id = ContentUris.parseId(results[0].uri);
                for (int i = 0; attachments != null && i < attachments.size(); i++) {
                    if (results[i + 2].uri != null) {
                        attachments.get(i).id = ContentUris.parseId(results[i + 2].uri);
                    }
                }
                return getUri();
            } catch (RemoteException | OperationApplicationException e) {
                return null;
            }
        }

        @Override
        public void loadFromCursor(Cursor c) {
            contentUri = CONTENT_URI;
            id = c.getLong(0);
            displayName = c.getString(1);
            timeStamp = c.getLong(2);
            subject = c.getString(3);
            flagRead = c.getInt(4) == 1;
            flagLoaded = c.getInt(5);
            flagFavorite = c.getInt(6) == 1;
            flagAttachment = c.getInt(7) == 1;
            flags = c.getInt(8);
            serverId = c.getString(9);
            clientId = c.getString(10);
            messageId = c.getString(11);
            mailboxKey = c.getLong(12);
            accountKey = c.getLong(13);
            fromList = c.getString(14);
            toList = c.getString(15);
            ccList = c.getString(16);
            bccList = c.getString(17);
            replyToList = c.getString(18);
            syncServerTimeStamp = c.getLong(19);
            meetingInfo = c.getString(20);
            snippet = c.getString(21);
            protocolSearchInfo = c.getString(22);
            threadTopic = c.getString(23);
            conversationId = c.getLong(24);
            numUploadRetries = c.getInt(25);
            icsFileMeeting = c.getInt(26);
            forwardedMeetingServerId = c.getString(27);
            forwardedMeetingCalendarId = c.getLong(28);
            flagSnoozed = c.getInt(29) == 1;
            snoozeTime = c.getLong(30);
            flagInlineAttachments = c.getInt(31) == 1;
            importance = c.getInt(32);
            flagSavedAsFile = c.getInt(33);
            contentExpiryTime = c.getLong(34);
            rightsManagementInfo = c.getString(35);
            fullDownloadState = c.getInt(36);
            smimeEncrypted = c.getInt(37) == 1;
            smimeSigned = c.getInt(38) == 1;
            smimeSignatureVerified = c.getInt(39) == 1;
            signerFingerprint = c.getString(40);
            flagMimeLoaded = c.getInt(41);
            sentBy = c.getString(42);
            notified = c.getInt(43);
            flagSourceSavedAsFile = c.getInt(44);
            inviteResponse = c.getInt(45);
            syncedDraftState = c.getInt(46);
            sendingState = c.getInt(47);
            forwardedMeetingInstanceId = c.getString(48);
            searchFrom = c.getString(49);
            searchToCcBcc = c.getString(50);
            searchSubject = c.getString(51);
            alreadyWarnedExternalAttachments = c.getInt(52) == 1;
            phishingState = c.getInt(53);
            alreadyShownNetworkImages = c.getInt(54) == 1;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("displayName", displayName);
            cv.put("timeStamp", timeStamp);
            cv.put("subject", subject);
            cv.put("flagRead", flagRead ? 1 : 0);
            cv.put("flagLoaded", flagLoaded);
            cv.put("flagFavorite", flagFavorite ? 1 : 0);
            cv.put("flagAttachment", flagAttachment ? 1 : 0);
            cv.put("flags", flags);
            cv.put("syncServerId", serverId);
            cv.put("clientId", clientId);
            cv.put("messageId", messageId);
            cv.put("mailboxKey", mailboxKey);
            cv.put("accountKey", accountKey);
            cv.put("fromList", fromList);
            cv.put("toList", toList);
            cv.put("ccList", ccList);
            cv.put("bccList", bccList);
            cv.put("replyToList", replyToList);
            cv.put("syncServerTimeStamp", syncServerTimeStamp);
            cv.put("meetingInfo", meetingInfo);
            cv.put("snippet", snippet);
            cv.put("protocolSearchInfo", protocolSearchInfo);
            cv.put("threadTopic", threadTopic);
            cv.put("numUploadRetries", numUploadRetries);
            cv.put("icsFileMeeting", icsFileMeeting);
            cv.put("forwardedMeetingServerId", forwardedMeetingServerId);
            cv.put("forwardedMeetingCalendarId", forwardedMeetingCalendarId);
            cv.put("flagSnoozed", flagSnoozed ? 1 : 0);
            cv.put("snoozeTime", snoozeTime);
            cv.put("flagInlineAttachments", flagInlineAttachments ? 1 : 0);
            cv.put("flagImportant", importance);
            cv.put("flagSavedAsFile", flagSavedAsFile);
            cv.put("contentExpiryTime", contentExpiryTime);
            cv.put("rightsManagementInfo", rightsManagementInfo);
            cv.put("flagFullDownloadState", fullDownloadState);
            cv.put("SMIMEEncrypted", smimeEncrypted ? 1 : 0);
            cv.put("SMIMESigned", smimeSigned ? 1 : 0);
            cv.put("SMIMESignatureVerified", smimeSignatureVerified ? 1 : 0);
            cv.put("SMIMESignatureKey", signerFingerprint);
            cv.put("flagMimeLoaded", flagMimeLoaded);
            cv.put("sentByList", sentBy);
            cv.put("messageNotified", notified);
            cv.put("flagSourceBodySavedAsFile", flagSourceSavedAsFile);
            cv.put("inviteResponse", inviteResponse);
            cv.put("syncedDraftState", syncedDraftState);
            cv.put("sendingState", sendingState);
            cv.put("forwardedMeetingInstanceId", forwardedMeetingInstanceId);
            // The columns the list's text search reads: the addresses and the subject as stored
            cv.put("searchFrom", fromList);
            cv.put("searchToCcBcc", Stream.of(toList, ccList, bccList).filter(Objects::nonNull)
                    .collect(Collectors.joining(", ")));
            cv.put("searchSubject", subject);
            cv.put("alreadyWarnedExternalAttachments", alreadyWarnedExternalAttachments ? 1 : 0);
            cv.put("mtdPhishingState", phishingState);
            cv.put("alreadyShownNetworkImages", alreadyShownNetworkImages ? 1 : 0);
            return cv;
        }
    }

    /**
     * An attachment of a message (messageKey) or of a calendar event (eventKey): a row of the
     * Attachment table. contentUri names where its data can be read.
     */
    public static class CalendarAttachment extends Account2 {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/attachment");
        /** Append a message id to list that message's attachments. */
        public static final Uri MESSAGE_ID_URI = Uri.parse(BASE_URI + "/attachment/message");
        /** The attachments of a calendar event: EVENT_ID_URI/&lt;event id&gt;. */
        public static final Uri EVENT_ID_URI = Uri.parse(BASE_URI + "/attachment/event");

        public static final String[] CONTENT_PROJECTION = new String[] {
            "_id", "fileName", "mimeType", "size", "contentId", "contentUri", "messageKey", "location", "encoding",
            "content", "flags", "content_bytes", "accountKey", "uiState", "uiDestination", "uiDownloadedSize",
            "cachedFile", "eventKey", "protectedFile", "ewsAttachmentType"
        };

        public String fileName;
        public String mimeType;
        public long size;
        public String contentId;
        /** Where the attachment's data is read from; hides the row's table URI of Account2. */
        public String contentUri;
        public long messageKey;
        public String location;
        public String encoding;
        public String content;
        public int flags;
        public byte[] contentBytes;
        public long accountKey;
        public int uiState;
        public int uiDestination;
        public int uiDownloadedSize;
        public String cachedFile;
        public long eventKey;
        public int protectedFile;
        public int ewsAttachmentType;

        public CalendarAttachment() {
            super.contentUri = CONTENT_URI;
        }

        public void setContentUri(String contentUri) {
            this.contentUri = contentUri;
        }

        public static CalendarAttachment restoreAttachmentWithId(Context context, long id) {
            return Account2.loadContentById(context, CalendarAttachment.class, CONTENT_URI, CONTENT_PROJECTION, id);
        }

        public static CalendarAttachment[] restoreAttachmentsWithMessageId(Context context, long messageId) {
            return query(context, "messageKey=?", new String[] {Long.toString(messageId)});
        }

        /**
         * The attachments of a calendar event.
         */
        public static CalendarAttachment[] restoreAttachments(Context context, long eventId) {
            return query(context, "eventKey=?", new String[] {Long.toString(eventId)});
        }

        private static CalendarAttachment[] query(Context context, String selection, String[] selectionArgs) {
            Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs,
                    "_id");
            if (c == null) {
                return new CalendarAttachment[0];
            }
            try {
                CalendarAttachment[] attachments = new CalendarAttachment[c.getCount()];
                for (int i = 0; c.moveToNext(); i++) {
                    attachments[i] = Account2.restoreContent(c, CalendarAttachment.class);
                }
                return attachments;
            } finally {
                c.close();
            }
        }

        /**
         * The message the attachment belongs to, or -1.
         */
        public static long lookupMessageId(Context context, long attachmentId) {
            Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, attachmentId),
                    new String[] {"messageKey"}, null, null, null);
            if (c == null) {
                return -1;
            }
            try {
                return c.moveToFirst() ? c.getLong(0) : -1;
            } finally {
                c.close();
            }
        }

        public static int deleteAllMessageAttachments(Context context, long messageId) {
            return context.getContentResolver().delete(ContentUris.withAppendedId(MESSAGE_ID_URI, messageId), null,
                    null);
        }

        @Override
        public void loadFromCursor(Cursor c) {
            super.contentUri = CONTENT_URI;
            id = c.getLong(0);
            fileName = c.getString(1);
            mimeType = c.getString(2);
            size = c.getLong(3);
            contentId = c.getString(4);
            contentUri = c.getString(5);
            messageKey = c.getLong(6);
            location = c.getString(7);
            encoding = c.getString(8);
            content = c.getString(9);
            flags = c.getInt(10);
            contentBytes = c.getBlob(11);
            accountKey = c.getLong(12);
            uiState = c.getInt(13);
            uiDestination = c.getInt(14);
            uiDownloadedSize = c.getInt(15);
            cachedFile = c.getString(16);
            eventKey = c.getLong(17);
            protectedFile = c.getInt(18);
            ewsAttachmentType = c.getInt(19);
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("fileName", fileName);
            cv.put("mimeType", mimeType);
            cv.put("size", size);
            cv.put("contentId", contentId);
            cv.put("contentUri", contentUri);
            cv.put("messageKey", messageKey);
            cv.put("location", location);
            cv.put("encoding", encoding);
            cv.put("content", content);
            cv.put("flags", flags);
            cv.put("content_bytes", contentBytes);
            cv.put("accountKey", accountKey);
            cv.put("uiState", uiState);
            cv.put("uiDestination", uiDestination);
            cv.put("uiDownloadedSize", uiDownloadedSize);
            cv.put("cachedFile", cachedFile);
            cv.put("eventKey", eventKey);
            cv.put("protectedFile", protectedFile);
            cv.put("ewsAttachmentType", ewsAttachmentType);
            return cv;
        }
    }

    /**
     * The body of a message (messageKey): a row of the Body table, in the provider's body
     * database.
     */
    public static class MessageBodies extends Account2 {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/body");

        public static final String[] CONTENT_PROJECTION = new String[] {
            "_id", "messageKey", "htmlContent", "textContent", "htmlReply", "textReply", "sourceMessageKey",
            "introText", "quotedTextStartPos"
        };

        public long messageKey;
        public String html;
        public String text;
        public String htmlReply;
        public String textReply;
        public long sourceKey;
        public String introText;
        public int quotedTextStartPos;

        public MessageBodies() {
            contentUri = CONTENT_URI;
        }

        /**
         * The body of the message, or null.
         */
        public static MessageBodies load(Context context, long messageId) {
            Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, "messageKey=?",
                    new String[] {Long.toString(messageId)}, null);
            if (c == null) {
                return null;
            }
            try {
                return c.moveToFirst() ? Account2.restoreContent(c, MessageBodies.class) : null;
            } finally {
                c.close();
            }
        }

        public static long lookupBodyIdWithMessageId(Context context, long messageId) {
            MessageBodies body = load(context, messageId);
            return body == null ? -1 : body.id;
        }

        /**
         * Writes the body of the message; a message without a body row gets one.
         */
        public static int updateBodyByMessageId(Context context, long messageId, ContentValues values) {
            int updated = context.getContentResolver().update(CONTENT_URI, values, "messageKey=?",
                    new String[] {Long.toString(messageId)});
            if (updated == 0) {
                values.put("messageKey", messageId);
                context.getContentResolver().insert(CONTENT_URI, values);
                updated = 1;
            }
            return updated;
        }

        public static String getPlainBody(Context context, long messageId) {
            MessageBodies body = load(context, messageId);
            return body == null ? null : body.text;
        }

        public static String getHtmlBody(Context context, long messageId) {
            MessageBodies body = load(context, messageId);
            return body == null ? null : body.html;
        }

        @Override
        public void loadFromCursor(Cursor c) {
            contentUri = CONTENT_URI;
            id = c.getLong(0);
            messageKey = c.getLong(1);
            html = c.getString(2);
            text = c.getString(3);
            htmlReply = c.getString(4);
            textReply = c.getString(5);
            sourceKey = c.getLong(6);
            introText = c.getString(7);
            quotedTextStartPos = c.getInt(8);
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("messageKey", messageKey);
            cv.put("htmlContent", html);
            cv.put("textContent", text);
            cv.put("htmlReply", htmlReply);
            cv.put("textReply", textReply);
            cv.put("sourceMessageKey", sourceKey);
            cv.put("introText", introText);
            cv.put("quotedTextStartPos", quotedTextStartPos);
            return cv;
        }
    }

    /**
     * Server certificates the user accepted (status 1) or rejected (3), or that wait for a
     * decision (2): the Untrustedservercert table.
     */
    public static class CertStore {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/untrustedservercert");

        /**
         * The accepted certificates: subject name and DER data.
         */
        public static List<Pair<String, byte[]>> load(Context context) {
            List<Pair<String, byte[]>> certs = new ArrayList<Pair<String, byte[]>>();
            Cursor c = context.getContentResolver().query(CONTENT_URI, new String[] {"commonName", "certData"},
                    "status=?", new String[] {"1"}, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        certs.add(new Pair<String, byte[]>(c.getString(0), c.getBlob(1)));
                    }
                } finally {
                    c.close();
                }
            }
            return certs;
        }

        /**
         * Whether the user has decided on this certificate, accepting or rejecting it.
         */
        public static boolean isAccepted(Context context, X509Certificate cert) throws CertificateEncodingException {
            byte[] data = cert.getEncoded();
            Cursor c = context.getContentResolver().query(CONTENT_URI, new String[] {"certData", "status"},
                    "commonName=?", new String[] {cert.getSubjectDN().getName()}, null);
            if (c == null) {
                return false;
            }
            try {
                while (c.moveToNext()) {
                    int status = c.getInt(1);
                    if (Arrays.equals(data, c.getBlob(0)) && (status == 1 || status == 3)) {
                        return true;
                    }
                }
                return false;
            } finally {
                c.close();
            }
        }

        /**
         * Records the decision on the certificate; a null certificate records nothing.
         */
        public static void save(Context context, X509Certificate cert, int status) throws CertificateEncodingException {
            if (cert == null) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("commonName", cert.getSubjectDN().getName());
            cv.put("certData", cert.getEncoded());
            cv.put("status", status);
            if (context.getContentResolver().update(CONTENT_URI, cv, "commonName=?",
                    new String[] {cert.getSubjectDN().getName()}) == 0) {
                context.getContentResolver().insert(CONTENT_URI, cv);
            }
        }
    }

    /**
     * Host names that did not match their server certificate, with the user's decision: 1
     * accepted, 2 waiting, 3 rejected (the Unverifiedhostname table). Names are kept in lower case.
     */
    public static class HostnameStore {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/unverifiedhostname");

        /**
         * Records the status of each name of the comma-separated list; a null list records nothing.
         */
        public static void store(Context context, String hostNames, int status) {
            if (hostNames == null) {
                return;
            }
            for (String name : hostNames.split(",")) {
                String hostName = name.trim().toLowerCase(Locale.ENGLISH);
                if (hostName.isEmpty()) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("hostName", hostName);
                cv.put("status", status);
                if (context.getContentResolver().update(CONTENT_URI, cv, "hostName=?", new String[] {hostName}) == 0) {
                    context.getContentResolver().insert(CONTENT_URI, cv);
                }
            }
        }

        /**
         * Whether the user has decided on the name, accepting or rejecting it.
         */
        public static boolean isAccepted(Context context, String hostName) {
            Cursor c = context.getContentResolver().query(CONTENT_URI, Account2.ID_PROJECTION,
                    "hostName=? AND (status=1 OR status=3)", new String[] {hostName.trim().toLowerCase(Locale.ENGLISH)},
                    null);
            if (c == null) {
                return false;
            }
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        }

        /**
         * The accepted names.
         */
        public static List<String> load(Context context) {
            List<String> names = new ArrayList<String>();
            Cursor c = context.getContentResolver().query(CONTENT_URI, new String[] {"hostName"}, "status=?",
                    new String[] {"1"}, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        names.add(c.getString(0));
                    }
                } finally {
                    c.close();
                }
            }
            return names;
        }
    }

    /**
     * The threads of a mailbox, kept up to date by the provider's triggers: the Conversation table.
     */
    public static class Conversation {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/conversation");
    }
}
