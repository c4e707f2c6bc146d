/*
 * Sends the outbox messages of one mailbox to an Exchange ActiveSync server, one at a time.
 * performSync walks the mailbox's message rows and hands each id to sendMessage, then reports the
 * returned status through the exchange callback proxy. sendMessage writes the message's MIME to a
 * cache file, signing or encrypting it when the message asks for that. From protocol 14.0 it wraps
 * the MIME in WBXML; before that it posts the raw MIME with query parameters. A success deletes
 * the row, while a failed status or HTTP error raises the row's upload retry count, and auth and
 * provisioning responses throw and end the sync.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;

/**
 * The sync task of an EAS account's outbox: it sends each message waiting there (SendMail, or
 * SmartReply/SmartForward when it answers or forwards a message the server has, so the server adds
 * the original), asks the server to keep a copy in Sent Items, and removes the sent message.
 */
public class ActiveSyncOutboxService extends ReaderOptions {
    public static final String TAG = "EasOutbox";
    /**
     * Sixty seconds in milliseconds, passed with every send POST.
     */
    public static final int SEND_TIMEOUT = 60 * 1000;

    public ActiveSyncOutboxService(Context context, Mailbox2 mailbox) {
        super(context, mailbox);
    }

    @Override
    public BatchOperation createRequest(Mailbox2 mailbox) {
        return new ActiveSyncMailboxSync.MailboxRequest(this);
    }

    @Override
    public int performSync(BatchOperation request) throws IOException, ProtocolException {
        // Only the ids of rows whose mailboxKey is this mailbox's id are read. Each message is
        // loaded again in sendMessage, so a row deleted in between yields 0 there.
        Cursor c = contentResolver.query(Account2.EmailMessage2.CONTENT_URI, Account2.ID_PROJECTION,
                "mailboxKey=?", new String[]{Long.toString(mailbox.id)}, null);
        if (c == null) {
            return 0;
        }
        try {
            // The stop flag is checked before each message, so a stop lets the current send finish
            // but starts no further one.
            while (c.moveToNext() && !stopped) {
                long messageId = c.getLong(0);
                enqueueRequest(new FolderEvent(messageId));
                // Returns 0 on success or 34 on a handled failure. An exception thrown here leaves
                // the loop and skips clearRequestQueue, though finally still closes the cursor.
                int code = sendMessage(messageId);
                try {
                    ExchangeService.getCallbackProxy().reportItemStatus(messageId, code);
                } catch (android.os.RemoteException e) {
                    // The callbacks are in this process
                }
            }
        } finally {
            c.close();
        }
        clearRequestQueue();
        return 0;
    }

    /**
     * Sends one message; returns 0 when the server took it, else the failure's status.
     */
    public int sendMessage(long messageId) throws IOException, ProtocolException {
        Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
        // A message that no longer exists counts as done and reports 0.
        if (message == null) {
            return 0;
        }
        Account2.MessageBodies body = Account2.MessageBodies.load(context, messageId);
        Account2.EmailMessage2 source = null;
        // A source is looked up only when the body names one and the message has flag 1 or flag 2
        // set.
        if (body != null && body.sourceKey > 0 && (message.flags & 3) != 0) {
            source = Account2.EmailMessage2.getMessageById(context, body.sourceKey);
        }
        boolean smime = message.smimeSigned || message.smimeEncrypted;
        // a signed or encrypted message goes whole: the server can't add the original inside it
        boolean smartSend = !smime && source != null && source.serverId != null && protocolVersion >= 12.0;
        // With smartSend, flags 3 give SmartForward because 3 & 2 is nonzero, and flags 1 give
        // SmartReply; without smartSend the command is always SendMail.
        String cmd = !smartSend ? "SendMail" : (message.flags & 2) != 0 ? "SmartForward" : "SmartReply";
        // the server holds the original where its row in the updated table says, until its move went up
        long sourceMailbox = source == null ? -1 : CollectionUtils.getFirstRowLong(context,
                ContentUris.withAppendedId(Account2.EmailMessage2.UPDATED_CONTENT_URI, source.id),
                new String[] {"mailboxKey"}, null, null, null, 0, source.mailboxKey);
        for (Account2.CalendarAttachment attachment : Account2.CalendarAttachment.restoreAttachmentsWithMessageId(context, messageId)) {
            // one the compose screen asked for (flag 4: a forwarded message's, not downloaded) is fetched first
            if ((attachment.flags & 4) != 0 && attachment.contentUri == null) {
                loadAttachment(attachment.id);
            }
        }
        // The MIME goes through a cache file so its length is known for the WBXML opaque block;
        // the outer finally deletes the file on every path.
        File tmp = File.createTempFile("eas_", "tmp", context.getCacheDir());
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                // For S/MIME the plain MIME is buffered in memory first, and the signer reads it
                // from that buffer and writes its output to the file.
                ByteArrayOutputStream mime = smime ? new ByteArrayOutputStream() : null;
                EmailWriter.writeTo(context, messageId, smime ? mime : out, smartSend, true, false, false, (message.flags & 0x20000) == 0);
                if (smime) {
                    // signed and/or encrypted as it was composed, as the EWS outbox does
                    SmimeUtils.signAndEncryptTo(context, account, message, new ByteArrayInputStream(mime.toByteArray()), out);
                }
            } finally {
                out.close();
            }
            byte[] data;
            InputStream in = new FileInputStream(tmp);
            try {
                if (protocolVersion >= 14.0) {
                    // The outer tag follows the command: 1349 for SendMail, 1350 for SmartForward
                    // and 1351 for SmartReply, the same three tags that readStatus descends into.
                    int tag = !smartSend ? 1349 : cmd.equals("SmartForward") ? 1350 : 1351;
                    WbxmlWriter s = new WbxmlWriter();
                    // The value joins the message id and the current time, so each attempt sends a
                    // different string, such as SendMail-42 followed by the millisecond clock.
                    s.start(tag).data(1361, "SendMail-" + messageId + "-" + System.currentTimeMillis()).tag(1352);
                    if (smartSend) {
                        s.start(1355).data(1356, mailboxServerId(sourceMailbox)).data(1357, source.serverId).end();
                    }
                    // The opaque length is taken from the file on disk, which holds the signed or
                    // encrypted output when S/MIME applies.
                    s.start(1360).opaque(in, (int) tmp.length()).end().end().done();
                    data = s.toByteArray();
                } else {
                    data = IOUtils.toByteArray(in);
                    // Before 14.0 the Sent Items request and the original's ids travel as URL
                    // query parameters on the command, so the POST body is the bare MIME.
                    cmd += "&SaveInSent=T";
                    if (smartSend) {
                        cmd += "&ItemId=" + java.net.URLEncoder.encode(source.serverId, "UTF-8")
                                + "&CollectionId=" + java.net.URLEncoder.encode(mailboxServerId(sourceMailbox), "UTF-8");
                    }
                }
            } finally {
                in.close();
            }
            HttpResult result = sendHttpClientPost(cmd, data, SEND_TIMEOUT);
            try {
                int code = result.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // An empty 200 reply counts as status 1, which is success.
                    int sendStatus = result.hasNoContent() ? 1 : readStatus(result.getInputStream());
                    if (sendStatus == 1) {
                        FileLogger.logInfo(TAG, "Sent message " + messageId);
                        contentResolver.delete(ContentUris.withAppendedId(Account2.EmailMessage2.CONTENT_URI, messageId), null, null);
                        return 0;
                    }
                    FileLogger.logWarning(TAG, "Send of message " + messageId + " failed with status " + sendStatus);
                } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new TransferException();
                } else if (HttpResult.isRetryWithCode(code)) {
                    throw new ProtocolException(ProtocolException.Status.NEEDS_PROVISIONING);
                } else {
                    FileLogger.logWarning(TAG, "Send of message " + messageId + " failed with HTTP " + code);
                }
            } finally {
                result.close();
            }
        } finally {
            tmp.delete();
        }
        // This is reached only after a failed status or an unhandled HTTP code, because thrown
        // errors leave the method before the retry count is raised.
        ContentValues cv = new ContentValues();
        cv.put("numUploadRetries", message.numUploadRetries + 1);
        contentResolver.update(ContentUris.withAppendedId(Account2.EmailMessage2.CONTENT_URI, messageId), cv, null, null);
        return 34;
    }

    /**
     * The Status of a ComposeMail response (1 when it has none).
     */
    public int readStatus(InputStream in) throws IOException {
        if (in == null) {
            return 1;
        }
        // The first byte is peeked and then pushed back, so an empty body returns 1 before any
        // parser is built and the parser still sees the whole stream.
        PushbackInputStream pushback = new PushbackInputStream(in);
        int first = pushback.read();
        if (first < 0) {
            return 1;
        }
        pushback.unread(first);
        WbxmlParser parser = new WbxmlParser(pushback);
        int sendStatus = 1;
        // The tags from 1349 to 1351 are entered rather than skipped so a status nested inside
        // them is reached. The last 1362 read wins, and without one the result stays 1.
        while (parser.nextTag(WbxmlParser.START_DOCUMENT) != WbxmlParser.END_DOCUMENT) {
            if (parser.tag == 1362) {
                sendStatus = parser.getValueInt();
            } else if (parser.tag < 1349 || parser.tag > 1351) {
                parser.skipTag();
            }
        }
        return sendStatus;
    }
}
