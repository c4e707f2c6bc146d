/*
 * Sends queued outgoing mail for one mailbox through Exchange Web Services. runSyncLoop walks the
 * mailbox's unsent rows, loads pending forwarded attachments, and calls sendMessage for each row.
 * sendMessage checks the account state and uses the message flags to pick sendReply, sendForward
 * or sendNewMessage. A reply or forward binds to the original server item and falls back to a new
 * message if that fails. sendNewEmail and sendResponse add the body and attachments, or S/MIME
 * content, then send the message and remove the local attachment files, body files and message
 * row. Each send method returns a number that runSyncLoop maps to syncResult.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.Importance;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceObjectPropertyException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceVersionException;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.response.ResponseMessage;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.MimeContent;

import unnamed.Account2.EmailMessage2;

public class EwsOutboxService extends EwsSyncService
{
    /**
     * Log tag; the FileLogger calls in this class pass this same value, mostly as the literal.
     */
    public static final String TAG = "Vy";

    public EwsOutboxService(final Context context, final Mailbox2 mailbox) {
        super(context, mailbox);
    }

    /**
     * Takes each attachment's cachedFile as a URI and deletes the file named by its filePath query
     * parameter. Attachments with an empty cachedFile or no such parameter are skipped, and a
     * failed delete is ignored. A null array throws NullPointerException from the loop.
     */
    public final void deleteAttachmentFiles(final Account2.CalendarAttachment[] attachments) {
        for (final Account2.CalendarAttachment attachment : attachments) {
            final String cacheUri = attachment.cachedFile;
            if (!TextUtils.isEmpty(cacheUri)) {
                final Uri uri = Uri.parse(cacheUri);
                if (uri != null) {
                    final String queryParameter = uri.getQueryParameter("filePath");
                    if (queryParameter != null) {
                        new File(queryParameter).delete();
                    }
                }
            }
        }
    }

    /**
     * The body row matched by messageKey gives a source key. That key is parsed as the row id of
     * another message, whose syncServerId is returned. Returns null when either lookup finds no
     * row; a non-numeric key throws NumberFormatException.
     */
    public final String findServerId(final EmailMessage2 emailMessage2) {
        final String[] queryFirstRow = CollectionUtils.queryFirstRow(this.context, Account2.MessageBodies.CONTENT_URI, EmailMessageUtils.SOURCE_KEY_PROJECTION, "messageKey=?", new String[] { Long.toString(emailMessage2.id) });
        if (queryFirstRow != null) {
            final String[] queryRowById = CollectionUtils.queryRowById(this.context, EmailMessage2.CONTENT_URI, Long.parseLong(queryFirstRow[0]), "syncServerId");
            if (queryRowById != null) {
                return queryRowById[0];
            }
        }
        return null;
    }

    /**
     * Replaces every attachment on emailMessage with those in array. An attachment with flag
     * 0x1000 set is added only when includeQuoted is true. When forResponse is true, attachments with flag 0x100 set
     * are skipped. Example: flags 0x1100 with includeQuoted=true and forResponse=false is added, but with forResponse=true it is
     * skipped.
     */
    public final void addAttachments(final EmailMessage emailMessage, final Account2.CalendarAttachment[] array, final boolean includeQuoted, final boolean forResponse) throws Exception {
        // Existing attachments are cleared first, so the list ends up holding only the entries
        // kept from the array, and a second call does not add duplicates.
        emailMessage.getAttachments().clear();
        for (final Account2.CalendarAttachment attachment : array) {
            final int flags = attachment.flags;
            if (((flags & 0x1000) == 0x0 || includeQuoted) && (!forResponse || (flags & 0x100) == 0x0)) {
                Attachment attachment2;
                // Bytes already held in memory are attached directly; otherwise the content is
                // read from a stream.
                if (attachment.contentBytes != null) {
                    attachment2 = emailMessage.getAttachments().addFileAttachment(attachment.fileName, attachment.contentBytes);
                }
                else {
                    InputStream openInputStream = null;
                    // The cached copy is tried first. If it cannot be opened, the
                    // FileNotFoundException is only logged and contentUri is used below.
                    final String cacheUri = attachment.cachedFile;
                    if (!TextUtils.isEmpty(cacheUri)) {
                        final Uri cachedUri = Uri.parse(cacheUri);
                        try {
                            openInputStream = this.context.getContentResolver().openInputStream(cachedUri);
                        }
                        catch (FileNotFoundException ex) {
                            FileLogger.logDebug("Vy", "Failed to load cached file, falling back to: ", attachment.contentUri);
                        }
                    }
                    // Reached when cachedFile is empty or failed to open. A failure to open
                    // contentUri is not caught here and goes to the caller.
                    if (openInputStream == null) {
                        final Uri contentUri = Uri.parse(attachment.contentUri);
                        openInputStream = this.context.getContentResolver().openInputStream(contentUri);
                    }
                    // The whole stream is read into memory before attaching, and finally closes it
                    // whether reading or attaching succeeds or fails.
                    try {
                        attachment2 = emailMessage.getAttachments().addFileAttachment(attachment.fileName, readAllBytes(openInputStream));
                    }
                    finally {
                        if (openInputStream != null) {
                            openInputStream.close();
                        }
                    }
                }
                // A non-null contentId makes the attachment inline under that id.
                if (attachment.contentId != null) {
                    attachment2.setIsInline(true);
                    attachment2.setContentId(attachment.contentId);
                }
            }
        }
    }

    /**
     * Copies the stream into a byte array in 8192-byte chunks until read returns -1. The stream
     * stays open, and the caller closes it.
     */
    private static byte[] readAllBytes(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * HTML is used in preference to plain text. When both are empty, the message body is left
     * unset.
     */
    public final void addBody(final EmailMessage emailMessage, final EmailMessage2 emailMessage2) throws Exception {
        final Account2.MessageBodies load = Account2.MessageBodies.load(this.context, emailMessage2.id);
        if (!TextUtils.isEmpty(load.html)) {
            emailMessage.setBody(new MessageBody(BodyType.HTML, load.html));
        }
        else if (!TextUtils.isEmpty(load.text)) {
            emailMessage.setBody(new MessageBody(BodyType.Text, load.text));
        }
    }

    /**
     * HTML is chosen over text as in addBody, and bit 0x20000 decides where it goes. When the bit
     * is clear (includeQuoted), the text becomes the body prefix, placed ahead of the original on
     * the server. When it is set, the text replaces the whole body.
     */
    public final void addResponseBody(final ResponseMessage responseMessage, final EmailMessage2 emailMessage2) throws Exception {
        final boolean includeQuoted = (emailMessage2.flags & 0x20000) == 0x0;
        final Account2.MessageBodies load = Account2.MessageBodies.load(this.context, emailMessage2.id);
        if (!TextUtils.isEmpty(load.html)) {
            if (includeQuoted) {
                responseMessage.setBodyPrefix(new MessageBody(BodyType.HTML, load.html));
            }
            else {
                responseMessage.setBody(new MessageBody(BodyType.HTML, load.html));
            }
        }
        else if (!TextUtils.isEmpty(load.text)) {
            if (includeQuoted) {
                responseMessage.setBodyPrefix(new MessageBody(BodyType.Text, load.text));
            }
            else {
                responseMessage.setBody(new MessageBody(BodyType.Text, load.text));
            }
        }
    }

    /**
     * EmailWriter writes the stored message into memory, with includeQuoted taken from bit
     * 0x20000. SmimeUtils then rewrites those bytes into a second buffer, and the result becomes
     * the item's MIME content with UTF-8 as its charset.
     */
    public final void addMimeContent(final EmailMessage emailMessage, final EmailMessage2 emailMessage2) throws Exception {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final boolean includeQuoted = (emailMessage2.flags & 0x20000) == 0x0;
        EmailWriter.writeTo(this.context, emailMessage2.id, byteArrayOutputStream, false, true, false, false, includeQuoted);
        byteArrayOutputStream.close();
        final ByteArrayInputStream in = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        SmimeUtils.signAndEncryptTo(this.context, this.account, emailMessage2, in, out);
        out.close();
        final byte[] toByteArray = out.toByteArray();
        final MimeContent mimeContent = new MimeContent("UTF-8", toByteArray);
        emailMessage.setMimeContent(mimeContent);
    }

    /**
     * Replaces the response's subject and its To, Cc and Bcc lists with the local values, clearing
     * each list first so the addresses the server proposed are dropped. Any exception is logged
     * and swallowed, so sending goes ahead and the lists may be only partly filled.
     */
    public final void populateRecipients(final ResponseMessage responseMessage, final EmailMessage2 emailMessage2) {
        try {
            responseMessage.setSubject(emailMessage2.subject);
            responseMessage.getToRecipients().clear();
            for (final EmailAddress emailAddress : ContactPair.toEmailAddresses(emailMessage2.toList)) {
                responseMessage.getToRecipients().add(emailAddress);
            }
            responseMessage.getCcRecipients().clear();
            for (final EmailAddress emailAddress2 : ContactPair.toEmailAddresses(emailMessage2.ccList)) {
                responseMessage.getCcRecipients().add(emailAddress2);
            }
            responseMessage.getBccRecipients().clear();
            for (final EmailAddress emailAddress3 : ContactPair.toEmailAddresses(emailMessage2.bccList)) {
                responseMessage.getBccRecipients().add(emailAddress3);
            }
        }
        catch (Exception ex) {
            FileLogger.logError("Vy", ex, "Exception in populating response message");
        }
    }

    /**
     * A body error is logged and the message is still sent; an attachment or MIME content error is
     * logged and passed to the caller, so nothing is sent. Local cleanup runs only after
     * sendAndSaveCopy returns. If the send throws,
     * the files and the row stay in place.
     */
    public final void sendNewEmail(final EmailMessage emailMessage, final EmailMessage2 emailMessage2) throws Exception {
        // Attachments are loaded before the branch so that the same array serves for cleanup after
        // the send on either path.
        final Account2.CalendarAttachment[] forMessage = Account2.CalendarAttachment.restoreAttachmentsWithMessageId(this.context, emailMessage2.id);
        final boolean includeQuoted = (emailMessage2.flags & 0x20000) == 0x0;
        // Plain messages get their body and attachments field by field; signed or encrypted ones
        // are sent as a single MIME content instead.
        if (!emailMessage2.smimeSigned && !emailMessage2.smimeEncrypted) {
            try {
                this.addBody(emailMessage, emailMessage2);
            }
            catch (Exception ex) {
                FileLogger.logError("Vy", ex, "Exception in populating email body");
            }
            try {
                // With forResponse false, flag 0x100 excludes nothing here, unlike in sendResponse.
                this.addAttachments(emailMessage, forMessage, includeQuoted, false);
            }
            catch (Exception ex2) {
                FileLogger.logError("Vy", ex2, "Exception in populating attachments");
                throw ex2;
            }
        }
        else {
            try {
                this.addMimeContent(emailMessage, emailMessage2);
            }
            catch (Exception ex3) {
                FileLogger.logError("Vy", ex3, "Exception in populating mime content");
                throw ex3;
            }
        }
        emailMessage.sendAndSaveCopy();
        this.deleteAttachmentFiles(forMessage);
        EmailBodyStore.deleteBodyFiles(this.context, emailMessage2.accountKey, emailMessage2.id);
        // Deleting the row takes it out of the outbox query that runSyncLoop runs.
        this.contentResolver.delete(ContentUris.withAppendedId(EmailMessage2.CONTENT_URI, emailMessage2.id), null, null);
    }

    /**
     * The original's server id is bound with only its id loaded, and a forward is created from it.
     * If there is no server id, or binding or createForward fails, the message goes out through
     * sendNewMessage instead.
     */
    public final int sendForward(final ExchangeService service, final EmailMessage2 emailMessage2) {
        EmailMessage bind = null;
        final String serverId = this.findServerId(emailMessage2);
        ResponseMessage forward = null;
        if (serverId != null) {
            try {
                bind = EmailMessage.bind(service, new ItemId(serverId), new PropertySet(BasePropertySet.IdOnly));
                forward = bind.createForward();
            }
            catch (Exception ex) {
                FileLogger.logError("Vy", ex, "Exception in binding to original message");
            }
        }
        if (forward == null) {
            return this.sendNewMessage(service, emailMessage2);
        }
        this.populateRecipients(forward, emailMessage2);
        // On success the send is reported with requestSend(-1, subject, 0) and 0 is returned. Any
        // failure is passed to handleUploadFailure with code 34 and returns 34, which runSyncLoop
        // treats as "continue with the next row".
        try {
            this.sendResponse(forward, emailMessage2);
            EmailMessageUtils.requestSend(-1L, emailMessage2.subject, 0);
            return 0;
        }
        catch (Exception ex2) {
            EmailMessageUtils.handleUploadFailure(this.context, this.account, emailMessage2, emailMessage2.id, 34, true);
            FileLogger.logError("Vy", ex2);
            return 34;
        }
    }

    /**
     * Reports the send with requestSend before anything else and returns 16 when the row no longer
     * exists. Too many auth failures record upload failure 32 and return 22; restricted logon
     * records and returns 38. Otherwise the flags choose the path.
     */
    public final int sendMessage(final long messageId, final ExchangeService service) throws IOException {
        EmailMessageUtils.requestSend(messageId, null, 1);
        final EmailMessage2 restoreById = EmailMessage2.getMessageById(this.context, messageId);
        if (restoreById == null) {
            return 16;
        }
        if (this.account.hasExceededAuthFailures(this.context)) {
            FileLogger.logInfo("Vy", "401 error so not sending message");
            EmailMessageUtils.handleUploadFailure(this.context, this.account, restoreById, messageId, 32, true);
            return 22;
        }
        if (this.account.isLogonRestricted()) {
            FileLogger.logInfo("Vy", "Logon restricted so not sending message");
            EmailMessageUtils.handleUploadFailure(this.context, this.account, restoreById, messageId, 38, true);
            return 38;
        }
        final int flags = restoreById.flags;
        final boolean isReply = (flags & 0x1) != 0x0;
        final boolean isForward = (flags & 0x2) != 0x0;
        final boolean includeQuoted = (flags & 0x20000) == 0x0;
        final boolean inlineResponse = (flags & 0x8000000) != 0x0;
        // Example: flags 0x1 (0x20000 and 0x8000000 clear) go to sendReply, while 0x20001 or
        // 0x8000001 fall through to sendNewMessage. With both 0x1 and 0x2 set, the reply test
        // wins.
        if (isReply && includeQuoted && !inlineResponse) {
            return this.sendReply(service, restoreById);
        }
        if (isForward && includeQuoted && !inlineResponse) {
            return this.sendForward(service, restoreById);
        }
        return this.sendNewMessage(service, restoreById);
    }

    /**
     * Builds a new server item from the local row: subject, From when an address parses, all To,
     * Cc and Bcc addresses, and High importance only when importance is 2. sendNewEmail then fills
     * the item and sends it. Any exception gives handleUploadFailure with 34 and a return of 34.
     */
    public final int sendNewMessage(final ExchangeService service, final EmailMessage2 emailMessage2) {
        try {
            final EmailMessage emailMessage3 = new EmailMessage(service);
            emailMessage3.setSubject(emailMessage2.subject);
            final EmailAddress single = ContactPair.parseSingle(emailMessage2.fromList);
            if (single != null) {
                emailMessage3.setFrom(single);
            }
            for (final EmailAddress emailAddress : ContactPair.toEmailAddresses(emailMessage2.toList)) {
                emailMessage3.getToRecipients().add(emailAddress);
            }
            for (final EmailAddress emailAddress2 : ContactPair.toEmailAddresses(emailMessage2.ccList)) {
                emailMessage3.getCcRecipients().add(emailAddress2);
            }
            for (final EmailAddress emailAddress3 : ContactPair.toEmailAddresses(emailMessage2.bccList)) {
                emailMessage3.getBccRecipients().add(emailAddress3);
            }
            if (emailMessage2.importance == 2) {
                emailMessage3.setImportance(Importance.High);
            }
            this.sendNewEmail(emailMessage3, emailMessage2);
            EmailMessageUtils.requestSend(-1L, emailMessage2.subject, 0);
            return 0;
        }
        catch (Exception ex) {
            EmailMessageUtils.handleUploadFailure(this.context, this.account, emailMessage2, emailMessage2.id, 34, true);
            FileLogger.logError("Vy", ex);
            return 34;
        }
    }

    /**
     * Works like sendForward but builds the response with createReply(false), which does not reply
     * to all. populateRecipients then replaces its recipients anyway.
     */
    public final int sendReply(final ExchangeService service, final EmailMessage2 emailMessage2) {
        EmailMessage bind = null;
        final String serverId = this.findServerId(emailMessage2);
        ResponseMessage reply = null;
        if (serverId != null) {
            try {
                bind = EmailMessage.bind(service, new ItemId(serverId), new PropertySet(BasePropertySet.IdOnly));
                reply = bind.createReply(false);
            }
            catch (Exception ex) {
                FileLogger.logError("Vy", ex, "Exception in binding to original message");
            }
        }
        if (reply == null) {
            return this.sendNewMessage(service, emailMessage2);
        }
        this.populateRecipients(reply, emailMessage2);
        try {
            this.sendResponse(reply, emailMessage2);
            EmailMessageUtils.requestSend(-1L, emailMessage2.subject, 0);
            return 0;
        }
        catch (Exception ex2) {
            EmailMessageUtils.handleUploadFailure(this.context, this.account, emailMessage2, emailMessage2.id, 34, true);
            FileLogger.logError("Vy", ex2);
            return 34;
        }
    }

    /**
     * The response is saved first because addAttachments and addMimeContent take the EmailMessage
     * that save returns. That saved item then receives the account's address as From, is written
     * back with update and sent with a copy kept.
     */
    public final void sendResponse(final ResponseMessage responseMessage, final EmailMessage2 emailMessage2) throws Exception {
        final Account2.CalendarAttachment[] forMessage = Account2.CalendarAttachment.restoreAttachmentsWithMessageId(this.context, emailMessage2.id);
        final boolean includeQuoted = (emailMessage2.flags & 0x20000) == 0x0;
        EmailMessage save;
        if (!emailMessage2.smimeSigned && !emailMessage2.smimeEncrypted) {
            try {
                this.addResponseBody(responseMessage, emailMessage2);
            }
            catch (Exception ex) {
                // A body failure is only logged, so the response can still go out without the new
                // text.
                FileLogger.logError("Vy", ex, "Exception in populating email body");
            }
            save = responseMessage.save();
            // With forResponse true, attachments with flag 0x100 set are left out of responses.
            if (forMessage.length > 0) {
                // addAttachments clears the saved item's attachment list first; when the array is
                // empty the list is left as saved.
                try {
                    this.addAttachments(save, forMessage, includeQuoted, true);
                }
                catch (Exception ex2) {
                    FileLogger.logError("Vy", ex2, "Exception in adding attachments");
                    throw ex2;
                }
            }
        }
        else {
            save = responseMessage.save();
            try {
                this.addMimeContent(save, emailMessage2);
            }
            catch (Exception ex3) {
                FileLogger.logError("Vy", ex3, "Exception in populating mime content");
                throw ex3;
            }
        }
        save.setFrom(new EmailAddress(this.account.emailAddress));
        // update writes the local changes to the saved item on the server before it is sent,
        // resolving conflicts automatically.
        save.update(ConflictResolutionMode.AutoResolve);
        save.sendAndSaveCopy();
        this.deleteAttachmentFiles(forMessage);
        EmailBodyStore.deleteBodyFiles(this.context, emailMessage2.accountKey, emailMessage2.id);
        this.contentResolver.delete(ContentUris.withAppendedId(EmailMessage2.CONTENT_URI, emailMessage2.id), null, null);
    }

    /**
     * Sends every message in this mailbox whose sendingState is not 1, in cursor order. An
     * attachment marked for download is loaded first; messages with attachments still unloaded
     * wait for a later pass. Results 22, 38, 23 and 21 stop the loop
     * with syncResult 2, 6, 4 and 3; any other result moves on to the next row. An IOException
     * gives 1 and any other exception gives 3.
     */
    @Override
    public int runSyncLoop(final ExchangeSyncSource syncAdapterBase, final ExchangeService service) {
        // Reset so that a value from an earlier run cannot carry into this one.
        this.syncResult = 0;
        try {
            // Selects only rows in this mailbox whose sendingState is not 1. A row deleted after a
            // successful send is absent on the next run.
            final Cursor query = this.context.getContentResolver().query(EmailMessage2.CONTENT_URI, EmailMessage2.ID_PROJECTION, "mailboxKey=? and (sendingState!=1)", new String[] { Long.toString(this.mailbox.id) }, (String)null);
            try {
                while (query.moveToNext()) {
                    final long messageId = query.getLong(0);
                    // A row id of 0 is skipped.
                    if (messageId != 0L) {
                        for (final Account2.CalendarAttachment attachment : Account2.CalendarAttachment.restoreAttachmentsWithMessageId(this.context, messageId)) {
                            // One the compose screen asked for (flag 4: a forwarded message's, not downloaded) is
                            // loaded first, from the original's item, as the account's task takes a queued download.
                            if ((attachment.flags & 4) != 0 && attachment.contentUri == null) {
                                // messageKey on this in-memory attachment is set to the body's
                                // sourceKey before it is wrapped for the downloader.
                                attachment.messageKey = Account2.MessageBodies.load(this.context, messageId).sourceKey;
                                new EwsAttachmentDownloader(this, service, new AccountInfo(attachment)).downloadAttachment();
                            }
                        }
                        // Checked after the download attempt, so a message whose download
                        // succeeded can be sent in this same pass.
                        if (CollectionUtils.hasUnloadedAttachments(this.context, messageId)) {
                            FileLogger.logWarning("Vy", "Message " + messageId + " has unloaded attachments, not sending yet.");
                        }
                        else {
                            final int sendMessage = this.sendMessage(messageId, service);
                            if (sendMessage == 22) {
                                this.syncResult = 2;
                                break;
                            }
                            if (sendMessage == 38) {
                                this.syncResult = 6;
                                break;
                            }
                            if (sendMessage == 23) {
                                this.syncResult = 4;
                                // Result 23 also calls the provisioning hook for this account
                                // before the loop stops.
                                com.zalrenex.maas360.exchange.ExchangeService.onProvisioningRequired(this.context, this.account.id, false, true);
                                break;
                            }
                            if (sendMessage == 21) {
                                this.syncResult = 3;
                                break;
                            }
                        }
                    }
                }
            }
            finally {
                query.close();
            }
        }
        catch (IOException ex) {
            // An IOException that escapes the query or a send ends the pass with 1. Other
            // exceptions are logged and give 3, and the finally block logs the status in every
            // case.
            this.syncResult = 1;
        }
        catch (Exception ex2) {
            FileLogger.logError("Vy", ex2, "Exception caught in EwsOutboxService");
            this.syncResult = 3;
        }
        finally {
            FileLogger.logInfo("Vy", "Sync finished, status=" + this.syncResult);
        }
        return this.syncResult;
    }

    /**
     * Runs one outbox sync on the calling thread. It returns early if stopped or not due, waits on
     * the account's sync latch, tags the thread's network traffic for the account, and stores the
     * result of performSync. A TransferException maps through handleUnauthorized and an
     * IOException to 1; other exceptions are logged and leave syncResult as it was.
     */
    @Override
    public void run() {
        try {
        if (this.isStopped()) {
            return;
        }
        if (!this.shouldSync()) {
            return;
        }
        EasSyncTask.awaitSyncLatch(this.account);
        try {
            TrafficStats.setThreadStatsTag(TrafficTags.forAccount(this.context, this.account));
            this.syncResult = this.performSync(null);

        }
        catch (TransferException ex) {
            FileLogger.logWarning("Vy", ex, "Caught authentication error");
            this.syncResult = this.handleUnauthorized();
        }
        catch (IOException ex2) {
            this.handleIOException(ex2, this.mailbox.id, true);
            FileLogger.logWarning("Vy", ex2, "Caught IOException");
            this.syncResult = 1;
        }
        catch (Exception ex3) {
            FileLogger.logWarning("Vy", ex3, "Uncaught exception in EwsOutboxService");
        }
        finally {
            // Once past the early returns, every attempt reports the end of the sync, logs the
            // outcome and calls kick, whatever the outcome.
            com.zalrenex.maas360.exchange.ExchangeService.onSyncFinished(this);
            if (!this.stopped) {
                FileLogger.logInfo("Vy", "Sync finished");
                if (this.syncResult == 3) {
                    FileLogger.logWarning("Vy", "Sync ended due to an exception.");
                }
            }
            else {
                FileLogger.logInfo("Vy", "Stopped sync finished.");
            }
            com.zalrenex.maas360.exchange.ExchangeService.kick("sync finished");
        }
        }
        catch (ProcessingException2 ue) {
            // A ProcessingException2 from anywhere above, including the finally block, ends the
            // run with only this log line.
            FileLogger.logError(TAG, "EmailProvider unavailable; sync ended prematurely");
        }
    }
}
