/*
 * Keeps local email state in step with the server and turns raw MIME content into message fields
 * and attachment rows. fetchItemsInBatches binds server items in groups of at most MAX_BATCH_SIZE.
 * processPendingChanges then runs three steps in a fixed order on one shared change list: write
 * the upsynced flags, drop changes whose message has changed again, and delete the update rows for
 * the changes that are left. processMimePart and processMultipart call each other to walk a MIME
 * tree. They fill the body text or HTML, save attachments as encrypted files and record the S/MIME
 * signature and decryption results on the message.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.response.GetItemResponse;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.ItemId;

import unnamed.Account2.CalendarAttachment;
import unnamed.Account2.EmailMessage2;
import unnamed.Account2.MessageBodies;

public class MessageSyncHelper {
   /**
    * Upper bound on the number of ids sent in one bindToItems call; fetchItemsInBatches sends a
    * batch when it reaches this size.
    */
   private static final int MAX_BATCH_SIZE = 20;
    
    public static final String LOG_TAG = MessageSyncHelper.class.getSimpleName();    
    /**
     * Optional leading '<', a captured run of characters other than '>', and an optional trailing
     * '>'. For example, "<img1@host>" becomes "img1@host". A string with a '>' in its middle, such
     * as "a>b", or an empty string does not match, so replaceAll returns it unchanged.
     */
    public static final Pattern QUOTED_ID_PATTERN = Pattern.compile("^<?([^>]+)>?$");
    
    /**
     * Base type for a pending local change. messageKey is both the id appended to the update URI
     * and the key that removePendingChange matches on.
     */
    public abstract static class MessageChange {
        public long messageKey;
    }
    
    /**
     * Carries only the key. applyFlagUpdates builds no update for it, but applyDeletions still
     * deletes its update row.
     */
    public static class RemovalChange extends MessageChange {
        public RemovalChange(long messageKey) {
            this.messageKey = messageKey;
        }
    }
    
    public static class ReadFlagChange extends MessageChange {
        /**
         * Value written to the flagRead column of the message's update row.
         */
        public int flagRead;
        
        public ReadFlagChange(long messageKey, int flagRead) {
            this.messageKey = messageKey;
            this.flagRead = flagRead;
        }
    }
    
    public static class FavoriteFlagChange extends MessageChange {
        /**
         * Value written to the flagFavorite column of the message's update row.
         */
        public int flagFavorite;
        
        public FavoriteFlagChange(long messageKey, int flagFavorite) {
            this.messageKey = messageKey;
            this.flagFavorite = flagFavorite;
        }
    }
    
    /**
     * Fills result and itemMap as it goes, so items from batches already bound stay in them if a
     * later bindToItems call throws. An empty id list makes no server call. For example, 45 ids
     * are sent as batches of 20, 20 and 5.
     */
    public static void fetchItemsInBatches(ExchangeService exchangeService, ArrayList<ItemId> itemIds, Map<String,Item> itemMap, ArrayList<Item> result, PropertySet propertySet) throws Exception {
        ArrayList<ItemId> batch = new ArrayList<ItemId>();
                
        Iterator<ItemId> idIterator = itemIds.iterator();
        while (idIterator.hasNext()) {
            ItemId itemId = idIterator.next();
            batch.add(itemId);
            
            // Keeps collecting while more ids remain and the batch holds at most 19 ids. After the
            // 20th id is added the size is 20, the test fails and the batch is sent; the last id
            // always sends whatever is left.
            if (idIterator.hasNext() && batch.size() <= MAX_BATCH_SIZE - 1) {
                continue;
            }
            
            Iterator<GetItemResponse> resultIterator = exchangeService.bindToItems(batch, propertySet).iterator();
            while (resultIterator.hasNext()) {
                GetItemResponse x = resultIterator.next();
                Item item = x.getItem();
                // Responses that carry no item are skipped, so result and itemMap hold only items
                // that were actually bound.
                if (item == null) {
                    continue;
                }
                result.add(item);
                // Keyed by the item's unique id. If the same item comes back twice, the map keeps
                // the later one while result gets both.
                itemMap.put(item.getId().getUniqueId(), item);
            }
            
            // The batch list is reused for the next group, so it must be emptied after each send.
            batch.clear();
        }
    }

    /**
     * Builds one update per ReadFlagChange or FavoriteFlagChange, against that message's row under
     * UPDATED_CONTENT_URI, and applies them all in one batch. Any other change type adds nothing.
     * This runs before verifyPendingChanges, which reads those same update rows.
     */
    public static void applyFlagUpdates(ContentResolver cr, List<MessageChange> matches) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        
        for (MessageChange item : matches) {
            if (item instanceof ReadFlagChange) {
                operations.add(ContentProviderOperation
                    .newUpdate(ContentUris.withAppendedId(EmailMessage2.UPDATED_CONTENT_URI, item.messageKey))
                    .withValue("flagRead", ((ReadFlagChange)item).flagRead)
                    .build());
            }
            else if (item instanceof FavoriteFlagChange) {
                operations.add(ContentProviderOperation
                    .newUpdate(ContentUris.withAppendedId(EmailMessage2.UPDATED_CONTENT_URI, item.messageKey))
                    .withValue("flagFavorite", ((FavoriteFlagChange)item).flagFavorite)
                    .build());
            }
        }
        
        applyBatchOperations(cr, operations);
    }

    /**
     * Removes from the given changes every message whose local state still differs from what was
     * upsynced (read or favorite flag, mailbox, or a draft changed again), so that it will be upsynced again.
     */
    
    public static void verifyPendingChanges(ContentResolver cr, Mailbox2 mailbox, List<MessageChange> matches) {
        // Reads every update row of this mailbox and looks up the message row with the same id.
        // Update-row columns 4, 6 and 9 are compared with the message's current read flag,
        // favorite flag and mailbox key. Any difference removes every change for that message, so
        // its update row survives applyDeletions and the change is upsynced again.
        Cursor idCursor = cr.query(EmailMessage2.UPDATED_CONTENT_URI, EmailMessage2.SYNC_STATE_PROJECTION, "mailboxKey=" + mailbox.id, null, null);
        
        try {
            while (idCursor.moveToNext()) {
                long messageId = idCursor.getLong(0);
                Cursor messageCursor = cr.query(ContentUris.withAppendedId(EmailMessage2.CONTENT_URI, messageId), EmailMessageUtils.SYNC_FIELDS, null, null, null);
                
                try {
                    // If the message row is gone, nothing is compared. The continue still runs the
                    // inner finally, so this message cursor is closed.
                    if (!messageCursor.moveToFirst()) continue;
    
                    String serverId = messageCursor.getString(2); // EmailMessageUtils.SYNC_FIELDS index 2
                    // Messages with no server id are left alone, so their changes stay in the
                    // list.
                    if (serverId == null) continue;
    
                    long mailboxKey = messageCursor.getLong(1); // EmailMessageUtils.SYNC_FIELDS index 1
    
                    int newFavorite = messageCursor.getInt(3); // EmailMessageUtils.SYNC_FIELDS index 3
                    int oldFavorite = idCursor.getInt(6);
                    
                    if (newFavorite != oldFavorite) {
                        FileLogger.logInfo(LOG_TAG, "[Sync / Send] After upsync, pending favorite flag change still present on message id=" + messageId + " serverId=" + serverId + " newFlag=" + newFavorite + ", will need upsync");
                        // Several checks can match the same message. A second removal finds
                        // nothing and leaves the list unchanged.
                        removePendingChange(matches, messageId);
                    }
                    
                    int newRead = messageCursor.getInt(0);
                    int oldRead = idCursor.getInt(4);
                    
                    if (newRead != oldRead) {
                        FileLogger.logInfo(LOG_TAG, "[Sync / Send] After upsync, pending Read flag change still present on message id=" + messageId + " serverId=" + serverId + " newRead=" + newRead + ", will need upsync");
                        removePendingChange(matches, messageId);
                    }
                    
                    if (mailboxKey != idCursor.getLong(9)) {
                        FileLogger.logInfo(LOG_TAG, "[Sync / Send] After upsync, pending move still present on message id=" + messageId + " serverId=" + serverId + " newMailbox=" + mailbox + ", will need upsync");
                        removePendingChange(matches, messageId);
                    }
                    
                    // This check runs only when mailbox.type is 3, and it fires when column 21 of
                    // the update row is 0.
                    if (mailbox.type == 3 && idCursor.getInt(21) == 0) {
                        // the draft was modified while upsync was occurring, so make sure it will be upsynced again
                        FileLogger.logInfo(LOG_TAG, "[Sync / Send] After upsync, the draft id=" + messageId + " serverId=" + serverId + " was changed again by the user, will need upsync");
                        removePendingChange(matches, messageId);
                    }
    
                } finally {
                    messageCursor.close();
                }
            }
        } finally {
            // The nested finally blocks close the per-message cursor on every loop pass and the
            // outer cursor once the loop ends or throws.
            idCursor.close();
        }
    }
    
    /**
     * Removes every entry with the given key, not only the first. The iterator's remove is used
     * because removing from the list inside a for-each loop would throw
     * ConcurrentModificationException.
     */
    public static void removePendingChange(List<MessageChange> matches, long messageKey) {
        Iterator<MessageChange> matchIterator = matches.iterator();
        while (matchIterator.hasNext()) {
            if (matchIterator.next().messageKey == messageKey) {
                matchIterator.remove();
            }
        }
    }
    
    /**
     * Sends all operations to the provider as a single applyBatch. A TransactionTooLargeException,
     * raised when the batch is too big for one binder call, hands the same list to
     * EmailMessageUtils.applyBatch. Any other failure is only logged, so callers carry on without
     * knowing that nothing was applied.
     */
    public static void applyBatchOperations(ContentResolver cr, ArrayList<ContentProviderOperation> operations) {
        try {
            cr.applyBatch("com.zalrenex.maas360.email.provider", operations);
        } catch (TransactionTooLargeException txExc) {
            FileLogger.logWarning(LOG_TAG, "Transaction failed on updated messages; retrying...");
            EmailMessageUtils.applyBatch(cr, operations);
        } catch (Exception exc) {
            FileLogger.logError(LOG_TAG, exc);
        }
    }
    
    /**
     * Every remaining change, whatever its type, yields one delete of its messageKey row, unless
     * the message's read or favorite flag or mailbox changed after verifyPendingChanges checked it
     * (the user moved it meanwhile): that change stays pending for the next upsync.
     */
    public static void applyDeletions(ContentResolver cr, List<MessageChange> matches) {
        // For each change the selection keeps the row in place when the message with the same _id
        // has a server id and differs from the update row in read flag, favorite flag or mailbox
        // key. For example, an update row with flagRead 1 and a message with flagRead 0 make NOT
        // EXISTS false, so that row is kept.
        ArrayList<ContentProviderOperation> deletions = new ArrayList<ContentProviderOperation>();
        for (MessageChange item : matches) {
            deletions.add(ContentProviderOperation
                .newDelete(ContentUris.withAppendedId(EmailMessage2.UPDATED_CONTENT_URI, item.messageKey))
                .withSelection("NOT EXISTS (SELECT 1 FROM Message m WHERE m._id=Message_Updates._id AND m.syncServerId"
                        + " IS NOT NULL AND (m.flagRead!=Message_Updates.flagRead OR m.flagFavorite!=Message_Updates"
                        + ".flagFavorite OR m.mailboxKey!=Message_Updates.mailboxKey))", null)
                .build());
        }
    
        applyBatchOperations(cr, deletions);
    }
    
    /**
     * The order matters. The flag updates must land first, because verifyPendingChanges reads
     * those rows and removes entries from matches, and applyDeletions deletes only what is still
     * in matches.
     */
    public static void processPendingChanges(ContentResolver contentResolver, Mailbox2 mailbox, List<MessageChange> matches) {
        applyFlagUpdates(contentResolver, matches);
        verifyPendingChanges(contentResolver, mailbox, matches);
        applyDeletions(contentResolver, matches);
    }
    
    /**
     * Sets smimeSigned before anything can fail. verifySmimeSignature records its outcome on the
     * message instead of throwing, so the signed content part is parsed even when the signature
     * does not verify.
     */
    public static void processSignedData(Context context, EmailAccount account, EmailMessage2 message, MimePart part, boolean isPreview) throws IOException, MessagingException, HandshakeException, MimeDecodeException {
        message.smimeSigned = true;
        SignedMimeData data = new SignedMimeData(new RequestContextBuilder().build(), part);
        verifySmimeSignature(context, message, data);
        processMimePart(context, account, message, data.getMimePart(), isPreview);
    }

    /**
     * Reads the whole part into memory and first tries to parse it as enveloped data. If that
     * fails, the part is handled as signed data. If either path fails, smimeStatus is set to 5 and
     * the text is replaced with the decryption-failed string; any exception raised here ends the
     * same way.
     */
    public static void decryptSmimePart(Context context, EmailAccount account, EmailMessage2 message, MimePart part, boolean isPreview) {
        message.smimeEncrypted = true;
        try {
            byte[] encryptedBody = IoUtils.readAllBytes((ContentStream)part.getContent());
            try {
                // The parser is built only to see whether the bytes are enveloped data; the object
                // itself is not kept.
                new EnvelopedDataParser(encryptedBody);
            }
            catch (Exception e) {
                FileLogger.logError(LOG_TAG, "Couldn't process as encrypted part, trying as signed part");
                try {
                    processSignedData(context, account, message, part, isPreview);
                }
                catch (Exception ex) {
                    message.smimeStatus = 5;
                    message.text = context.getString(R.string.smime_message_decryption_failed);
                }
                // Returning here keeps the decrypt path from running after the signed-data
                // fallback.
                return;
            }
            CipherOutput result = SmimeUtils.decrypt(context, account, encryptedBody);
            if (result != null) {
                // The decrypted content goes back through processMimePart, so nested body,
                // signature or attachment parts fill the same message.
                processMimePart(context, account, message, result, isPreview);
            } else {
                message.smimeStatus = 5;
                message.text = context.getString(R.string.smime_message_decryption_failed);
            }
        }
        catch (Exception e) {
            message.smimeStatus = 5;
            message.text = context.getString(R.string.smime_message_decryption_failed);
            FileLogger.logWarning(LOG_TAG, e);
        }
    }
    
    /**
     * Each field is set only from the first value of its header, and headers that are absent leave
     * the field as it was. A null input changes nothing. On a MailException the fields set before
     * the failure stay set, and the failure is only logged.
     */
    public static void parseMimeHeaders(EmailMessage2 msg, CipherInput mimeMessage) {
        if (mimeMessage == null) return;
        
        try {
            String[] subjectHeaders = mimeMessage.getHeader("Subject");
            if (subjectHeaders != null && subjectHeaders.length > 0) {
                msg.subject = HeaderDecoder.decodeText(subjectHeaders[0]);
            }
            
            String[] toHeaders = mimeMessage.getHeader("To");
            if (toHeaders != null && toHeaders.length > 0) {
                msg.toList = HeaderDecoder.decodeAddress(toHeaders[0]);
            }
            
            String[] ccHeaders = mimeMessage.getHeader("CC");
            if (ccHeaders != null && ccHeaders.length > 0) {
                msg.ccList = HeaderDecoder.decodeAddress(ccHeaders[0]);
            }
            
            String[] bccHeaders = mimeMessage.getHeader("BCC");
            if (bccHeaders != null && bccHeaders.length > 0) {
                msg.bccList = HeaderDecoder.decodeAddress(bccHeaders[0]);
            }
            
            String[] replyToHeaders = mimeMessage.getHeader("Reply-to");
            if (replyToHeaders != null && replyToHeaders.length > 0) {
                msg.replyToList = HeaderDecoder.decodeAddress(replyToHeaders[0]);
            }
            
            String[] fromHeaders = mimeMessage.getHeader("From");
            if (fromHeaders != null && fromHeaders.length > 0) {
                msg.fromList = HeaderDecoder.decodeAddress(fromHeaders[0]);
                ContactPair[] pairs = ContactPair.parseList(msg.fromList);
                // Only the first contact is kept. For "A <a@x>, B <b@x>" fromList becomes the
                // string form of the first pair.
                msg.fromList = pairs[0].toString();
            }
            else {
                String[] senderHeaders = mimeMessage.getHeader("Sender");
                if (senderHeaders != null && senderHeaders.length > 0) {
                    msg.fromList = HeaderDecoder.decodeAddress(senderHeaders[0]);
                    ContactPair[] pairs = ContactPair.parseList(msg.fromList);
                    msg.fromList = pairs[0].toString();
                }
            }
            
            String[] dateHeaders = mimeMessage.getHeader("Date");
            if (dateHeaders != null && dateHeaders.length > 0) {
                String dateHeader = HeaderDecoder.decodeText(dateHeaders[0]);
                // The header name is put back in front because the parser expects a full header
                // line and not just the value.
                ParsedDate field = (ParsedDate)FieldParser.parse("Date: " + dateHeader);
                msg.timeStamp = field.getDate().getTime();
            }
        }
        catch (MailException exc) {
            FileLogger.logError(LOG_TAG, exc, "Exception in reading MIME headers");
        }
    }
    
    /**
     * Returns null when the Content-ID header is absent or its first value is empty. Otherwise it
     * strips the angle brackets, so "<logo@x>" becomes "logo@x".
     */
    public static String getContentId(MimePart part) {
        String[] contentIdHeaders = part.getHeader("Content-ID");
        if (contentIdHeaders != null && contentIdHeaders.length > 0 && !TextUtils.isEmpty(contentIdHeaders[0])) {
            return stripAngleBrackets(contentIdHeaders[0]);
        }
        
        return null;
    }
    
    public static String stripAngleBrackets(String s) {
        if (s != null) {
            return QUOTED_ID_PATTERN.matcher(s).replaceAll("$1");
        }
        else {
            return null;
        }
    }
    
    /**
     * "text/html; charset=utf-8" becomes "text/html". For "; charset=x" the trimmed prefix is
     * empty, so the input is returned unchanged; a null or empty input is returned as it is.
     */
    public static String stripContentTypeParams(String contentType) {
        if (TextUtils.isEmpty(contentType)) return contentType;
        
        if (contentType.contains(";")) {
            String x = contentType.substring(0, contentType.indexOf(";")).trim();
            if (!TextUtils.isEmpty(x)) {
                return x;
            }
        }
        
        return contentType;
    }    
    
    /**
     * The order of the checks decides what a part becomes: first it is classed as an attachment,
     * an inline attachment or neither, then it is tried as a text body, HTML body, multipart,
     * S/MIME container and finally saved content. Message state from earlier parts, such as
     * hasHtmlBody, changes how later parts are handled.
     */
    public static void processMimePart(Context context, EmailAccount account, EmailMessage2 msg, MimePart part, boolean isPreview) throws IOException, MessagingException, HandshakeException, MimeDecodeException {
        if (part == null) return;
        
        // All headers are read and joined only when verbose logging is on.
        if (FileLogger.isVerboseEnabled()) {
            Enumeration p = part.getAllHeaders();
            StringBuffer temp = new StringBuffer();
            while (p.hasMoreElements()) {
                MailHeader header = (MailHeader)p.nextElement();
                temp.append("[Header name=" + header.getName() + " value=" + header.getValue() + "]");
            }
            FileLogger.logDebug(LOG_TAG, "MIME part headers: ", temp.toString());
        }
        
        String contentType = null;
        String contentId = null;
        String fileName = null;
        String contentDisposition = null;
        
        // If one getter throws, the values read before it are kept and the rest stay null, which
        // the code below treats as absent.
        try {
            contentType = part.getContentType();
            contentId = getContentId(part);
            fileName = part.getFileName();
            contentDisposition = part.getDisposition();
        } catch (Exception exc) {
            FileLogger.logError(LOG_TAG, exc);
        }
        
        FileLogger.logInfo(LOG_TAG, "Processing MIME part contentType=", contentType, " disposition=", contentDisposition, " fileName=", fileName, " contentId=", contentId);        
        contentType = stripContentTypeParams(contentType);

        boolean isInlineAttachment = false;
        boolean isAttachment = false;

        // An "attachment" disposition always makes an attachment. An "inline" disposition or a
        // Content-ID makes an inline attachment when there is a content id, and otherwise a plain
        // attachment.
        if ("attachment".equalsIgnoreCase(contentDisposition)) {
            isAttachment = true;
            fileName = generateAttachmentFileName(msg, fileName, contentType, contentId);
        } else if ("inline".equalsIgnoreCase(contentDisposition) || !TextUtils.isEmpty(contentId)) {
            // inline part, or a part that has a contentId
            fileName = generateAttachmentFileName(msg, fileName, contentType, contentId);

            if (TextUtils.isEmpty(contentId)) {
                isAttachment = true;
            } else {
                isInlineAttachment = true;
            }

            // An inline HTML part becomes the body only while the message has no HTML body. Later
            // inline HTML parts stay inline attachments.
            if (part.isMimeType("text/html") && !msg.hasHtmlBody
                    && ("inline".equalsIgnoreCase(contentDisposition) || !TextUtils.isEmpty(contentId))) {
                FileLogger.logWarning(LOG_TAG, "Warning: this is a HTML inline body part and the message has no HTML body yet. It will be treated as the body, unless it is replaced by a non-inline HTML body part.");
                isInlineAttachment = false;
                isAttachment = false;
            }
        }
        
        // Plain text becomes the body only while there is no HTML body. A later text part with no
        // attachment role matches no other branch and is dropped.
        if (!(isAttachment || isInlineAttachment) && part.isMimeType("text/plain") && !msg.hasHtmlBody) {
            msg.text = (String)part.getContent();
            msg.hasTextBody = true;
        } else if (!(isAttachment || isInlineAttachment) && part.isMimeType("text/html")) {
            // HTML wins over text: it clears any text set earlier, and a later HTML body part
            // overwrites this one.
            msg.html = (String)part.getContent();
            msg.hasHtmlBody = true;
            msg.text = null;
        } else if (part.isMimeType("multipart/signed")) {
            // The signature is checked only for PKCS#7 signature types, but the children are
            // processed in every case.
            if (part.getContentType().contains("application/pkcs7-signature") || part.getContentType().contains("application/x-pkcs7-signature")) {
                verifySignedMultipart(context, msg, part);
            } else {
                FileLogger.logInfo(LOG_TAG, "Cannot verify non-PKCS signature. ContentType=" + part.getContentType());
            }
            processMultipart(context, account, msg, (MimeMultipart)part.getContent(), isPreview);
        } else if (part.isMimeType("multipart/*")) {
            processMultipart(context, account, msg, (MimeMultipart)part.getContent(), isPreview);
        } else if (part.isMimeType("application/pkcs7-mime") || part.isMimeType("application/x-pkcs7-mime")) {
            // "signed-data" in the content type sends the part to signature handling; any other
            // PKCS#7 MIME part is treated as encrypted.
            if (part.getContentType().contains("signed-data")) {
                processSignedData(context, account, msg, part, isPreview);
            } else {
                decryptSmimePart(context, account, msg, part, isPreview);
            }
        } else if (!part.isMimeType("application/pkcs7-signature") && !part.isMimeType("application/x-pkcs7-signature")) {
            if (isInlineAttachment) {
                saveMimeAttachment(context, account, msg, fileName, contentType, part.getInputStream(), true, contentId, isPreview);
            } else if (isAttachment) {
                saveMimeAttachment(context, account, msg, fileName, contentType, part.getInputStream(), false, null, isPreview);
            }
        }
    }

    
    /**
     * Children are processed in order, which matters because the choice of body depends on what
     * earlier parts set on the message.
     */
    public static void processMultipart(Context context, EmailAccount account, EmailMessage2 msg, MimeMultipart multipartBody, boolean isPreview) throws IOException, MessagingException, HandshakeException, MimeDecodeException {
        if (multipartBody == null) return;
            
        for (int i = 0; i < multipartBody.getCount(); i++) {
            processMimePart(context, account, msg, multipartBody.getBodyPart(i), isPreview);
        }
      
    }
    
    /**
     * Only checks the signature. The caller processes the signed children itself.
     */
    public static void verifySignedMultipart(Context context, EmailMessage2 msg, MimePart part) throws IOException, MessagingException, HandshakeException {
        msg.smimeSigned = true;
        SignedMimeData data = new SignedMimeData(new RequestContextBuilder().build(), (MimeMultipart)part.getContent());
        verifySmimeSignature(context, msg, data);
    }
    
    /**
     * When no file name is given, the content id is used; failing that, "ATT_" plus one more than
     * the number of attachments already on the message. For example, two saved attachments and no
     * name or id give "ATT_3", followed by "." and any extension that MimeTypes.extensionOf
     * returns for the content type.
     */
    public static String generateAttachmentFileName(EmailMessage2 msg, String originalFileName, String contentType, String contentId) {
        // This code should set the appropriate extension on the filename, if it is missing.
        String fileName = originalFileName;
        String generatedFileName = null;

        // if the filename is missing, use the MIME part's ContentId as the filename. If this is empty, use the
        // message's attachment count to generate a filename.
        if (TextUtils.isEmpty(fileName)) {
            if (!TextUtils.isEmpty(contentId)) {
                generatedFileName = contentId;
            } else {
                // A message with no attachment list counts as 0, which gives "ATT_1".
                int attachmentCount = (msg.attachments != null) ? msg.attachments.size() : 0;
                generatedFileName = "ATT_" +  (attachmentCount + 1);
            }

            // if we have a Content-Type, try to find an extension for it.
            String extension = MimeTypes.extensionOf(contentType);
            if (!TextUtils.isEmpty(extension)) {
                generatedFileName = generatedFileName + "." + extension;
            }

            fileName = generatedFileName;
        }

        // encode the file name
        String encodedFileName = HeaderDecoder.encodeText(fileName);
        // trimTrailing is applied only to names that contain a dot.
        if (encodedFileName.contains(".")) {
            encodedFileName = StringUtils3.trimTrailing(encodedFileName, null);
        }
        fileName = encodedFileName;

        return fileName;
    }
    
    /**
     * The steps depend on each other. The row is saved first so that it has an id, the id names
     * the file URI, the content is written through an encrypting stream, and the cipher config is
     * stored under that URI. The row is then updated with the URI, size and protectedFile flag,
     * and finally the attachment is added to the message and the message's flag is set.
     */
    public static void saveMimeAttachment(Context context, EmailAccount account, EmailMessage2 msg, String fileName, String mimeType, InputStream inputStream, boolean isInline, String contentId, boolean isPreview) throws IOException {
        // this is a placeholder object that will be saved to the DB. This gets
        // updated with the right details after its content has been written.
        CalendarAttachment attachment = new CalendarAttachment();
        attachment.fileName = fileName;
        attachment.mimeType = mimeType;
        attachment.encoding = "base64";
        // Without an account, the row and the download queue both get account key 0.
        long accountKey = attachment.accountKey = (account != null) ? account.id : 0;
        attachment.flags = 3;

        if (!TextUtils.isEmpty(contentId)) {
            attachment.contentId = stripAngleBrackets(contentId);
        }

        // An id of -1 means the message has no row yet, so the attachment row is saved without a
        // messageKey.
        if (msg.id != -1) {
            // we have an existing message ID, so link the attachment to it.
            attachment.messageKey = msg.id;
        }

        // save the attachment into the DB to generate an ID (for the attachment file).
        attachment.save(context);

        // write the part's content to the attachment file
        Uri fileUri = AttachmentUtils.getAttachmentUri(attachment.accountKey, attachment.id);
        // The URI is built from the id that exists only after save, and it is stored on the object
        // before the row is updated below.
        attachment.contentUri = fileUri.toString();
        OutputStream out = context.getContentResolver().openOutputStream(fileUri);

        // Each attachment gets its own config, which is saved under this file's URI so the file
        // can be read back later.
        CipherConfig secureData = KeyManager.createConfig();
        long fileSize;
        try {
            OutputStreamBase dispatcher = new OutputStreamBase(out, secureData);
            // fileSize is the byte count that copy reports for the content passed into the
            // encrypting stream.
            fileSize = IoUtils.copy(inputStream, dispatcher);
            dispatcher.flush();
            dispatcher.close();
        } finally {
            // Both the output and the input stream are closed even if the copy throws; the
            // exception still reaches the caller.
            out.close();
            inputStream.close();
        }

        KeyManager.saveConfig(fileUri.toString(), KeyScope.EMAIL, secureData);
        attachment.size = fileSize;        
        
        FileLogger.logDebug(LOG_TAG, "Saved MIME attachment: " + attachment.toString());
        
        boolean mustDownloadCommand = AttachmentUtils.queueDownload(null, null, accountKey, attachment.id);

        ContentValues cv = new ContentValues();
        cv.put("contentUri", attachment.contentUri);
        cv.put("size", attachment.size);
        // The boolean returned by queueDownload is stored as protectedFile.
        cv.put("protectedFile", mustDownloadCommand);
        attachment.update(context, cv);

        // The list is created on first use, which also changes the count that
        // generateAttachmentFileName uses for the next unnamed part.
        if (msg.attachments == null) {
            msg.attachments = new ArrayList<CalendarAttachment>();
        }
        msg.attachments.add(attachment);

        // set the attachment state of the message.
        if (isInline) {
            msg.flagInlineAttachments = true;
        } else {
            msg.flagAttachment = true;
        }
    }
 
    /**
     * Returns true when at least one MessageBodies row has this id as its sourceMessageKey; only
     * the first row is checked.
     */
    public static boolean hasSourceMessage(ContentResolver cr, long messageId) {
        Cursor attachmentCursor = cr.query(MessageBodies.CONTENT_URI, Account2.ID_PROJECTION, "sourceMessageKey=?", new String[] { Long.toString(messageId)}, null);
        try {
            return attachmentCursor.moveToFirst();
        }
        finally {
            attachmentCursor.close();
        }
    }
        
    /**
     * Every certificate carried in the signed data is added to the store. The signer is then
     * checked against the first From address, so fromList must already be parsed. With no From
     * address the verified flag is left unchanged; any exception sets it to false.
     */
    public static void verifySmimeSignature(Context context, EmailMessage2 msg, SignedMimeData data) {
        try {
            CertValidity.SignerCheckResult result = null;
            CollectionSource certStore = data.getCertificates();
            SignedDocument signerInfo = data.getSignerInfo();
            SmimeCertificateStore store = ContextSingleton.getInstance(context);
            Iterator i = certStore.query(null).iterator();
            while (i.hasNext()) {
                X509CertificateHolder x509 = (X509CertificateHolder)i.next();                
                // The "BC" provider is requested only when the code is not running on Android.
                CertificateConverter converter = (Platform.isAndroid() ? new CertificateConverter() : new CertificateConverter().setProvider("BC"));
                X509Certificate certificate = converter.convert(x509);
                StoredCertificate cert = new StoredCertificate(certificate);
                store.addEntry(cert);
            }
            ContactPair fromAddress = ContactPair.parseFirst(msg.fromList);
            if (fromAddress != null) {
                result = CertValidity.verifySignerCertificate(signerInfo, certStore, fromAddress.getAddress());
                // The signer's fingerprint is recorded whenever a certificate was found, even if
                // validation failed.
                if (result.certificate != null) {
                    StoredCertificate signerCert = new StoredCertificate(result.certificate);
                    msg.signerFingerprint = signerCert.getFingerprint();
                }

                if (!result.valid) {
                    FileLogger.logWarning(LOG_TAG, "SMIME signature failed validation.");
                }

                msg.smimeSignatureVerified = result.valid;
            }
            else {
                FileLogger.logError(LOG_TAG, "Cannot determine FROM address for signed message.");
            }
        }
        catch (Exception e) {
            FileLogger.logWarning(LOG_TAG, e, "Exception in verifying SMIME signature");
            msg.smimeSignatureVerified = false;
        }
    }
        
    /**
     * Removes the mailbox's update rows, deleted-message rows and message rows, then clears the
     * sync task's request queue and deletes the mailbox's attachments for this account.
     */
    public static void deleteMailboxData(Context context, EmailAccount account, Mailbox2 mailbox, EasSyncTask syncTask) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(EmailMessage2.UPDATED_CONTENT_URI, "mailboxKey=" + mailbox.id, null);
        cr.delete(EmailMessage2.DELETED_CONTENT_URI, "mailboxKey=" + mailbox.id, null);
        cr.delete(EmailMessage2.CONTENT_URI, "mailboxKey=" + mailbox.id, null);

        syncTask.clearRequestQueue();
        AttachmentUtils.deleteMailboxAttachments(context, account.id, mailbox.id);
    }

}
