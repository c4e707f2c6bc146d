/*
 * Reads a WBXML fetch response for one stored message, extracts its body, and writes the body,
 * flags and metadata back to the email provider in one content-provider batch. parseEmail loads
 * the message row and walks the top-level tags. It hands each body container to parseMessageBody,
 * which passes each nested element to saveMessageBody. The same EmailMessage2 instance is mutated
 * along that whole path. The status is checked only after every tag has been consumed, so body
 * writes are applied before a non-1 status raises ProtocolException.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.zalrenex.maas360.emailcommon.handlerthreads.RightsManagementHandlerThread;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses a fetched message from the server and stores its body
 * and flags in the email provider.
 */
public class MailSyncParser extends WbxmlParser {

    public static final String TAG = MailSyncParser.class.getSimpleName();

    public ReaderOptions account;
    public Context context;

    /**
     * Row id of the message whose body is being fetched; parseEmail loads the row with it.
     */
    public long messageId;


    /**
     * Create a parser for the given message
     * @param context
     * @param account
     * @param in
     * @param messageId
     * @throws IOException
     */
    public MailSyncParser(Context context , ReaderOptions account, InputStream in , long messageId) throws IOException {
        // The superclass reads WBXML tags from this stream, and every parse method here consumes
        // it in order.
        super(in);
        this.account = account;
        this.messageId = messageId;
        this.context = context;

    }
    /**
     * Parses the message and throws if the returned status is not 1.
     */
    public boolean parseEmail() throws IOException, ProtocolException {
        // The status defaults to 1 (success), so a response without a status tag passes the final
        // check.
        int res = 1;
        // The response must open with tag 1285; any other first tag means the stream is not this
        // kind of response.
        if (nextTag(0) != 1285) {
            throw new IOException();
        }
        Account2.EmailMessage2 em = Account2.EmailMessage2.getMessageById(context, messageId);
        // flagLoaded is set before parsing so that the value later queued in saveMessageBody
        // writes the message as loaded.
        em.flagLoaded = 1;
        // 3 marks the end tag
        while (nextTag(0) != 3) {
            switch (tag) {
                case 1293: // status code
                    // If the status tag repeats, the last value read is the one checked after the
                    // loop.
                    res = getValueInt();
                    break;
                case 1294:
                    parseMessageBody(em);
                    break;
                default:
                    skipTag();
            }
        }
        // Checked only after the loop, so any body batch has already been applied when this
        // throws.
        if (res != 1) {
            throw new ProtocolException(res);
        }
        // Callers always get false when no exception is thrown.
        return false;
    }

    public final void parseMessageBody(Account2.EmailMessage2 em) throws IOException {

        // Reads child tags until nextTag returns 3, the end marker; only 1286 children are handed
        // on, and all others are skipped whole.
        while (nextTag(1294) != 3) {
            if (tag == 1286) {
                saveMessageBody(em);
            } else
                skipTag();
        }
    }

    public final void saveMessageBody(Account2.EmailMessage2 em ) throws IOException {

        while (nextTag(1286) != 3) {
            if (tag == 1291) {
                // A new adapter is built for each body element; its SyncResponseParser wraps this
                // parser, so it continues reading from the same stream position and fills em's
                // fields.
                EmailSyncAdapter2 adapter = new EmailSyncAdapter2(account);
                EmailSyncAdapter2.SyncResponseParser workerThread = adapter.new SyncResponseParser(this, adapter);
                workerThread.parseEmailBody(em, tag, true);

                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                // When em.id is -1, no updates are queued, and the batch below is still applied
                // with an empty list.
                if (em.id != -1) {
                    String sourceKeys[] = { Long.toString(em.id)};

                    // Bodies longer than 400000 chars are saved to a file and truncated to 10000 chars
                    if ( (em.html != null && em.html.length() > 400000) || (em.html == null && em.text != null && em.text.length() > 400000)) {
                        // The full body is written to the file before truncation, so the file
                        // keeps the whole content. For example, 500000 characters of HTML are
                        // stored in the file, flagged 1, and cut to the first 10000 characters for
                        // the database. Text is considered only when html is null.
                        EmailBodyStore.saveBody(account.context, em);
                        if( em.html != null){
                            // 1 records that the HTML body went to the file.
                            em.flagSavedAsFile = 1;
                            em.html = em.html.substring(0, 10000);
                        }
                        else{
                            // 2 records that the plain-text body went to the file.
                            em.flagSavedAsFile = 2;
                            em.text = em.text.substring(0, 10000);
                        }
                    } else {
                        // Set to 0 explicitly so the written column matches this body rather than
                        // any earlier value on the object.
                        em.flagSavedAsFile = 0;
                    }

                    // The snippet source is taken after truncation, so for large bodies the
                    // snippet comes from at most 10000 characters.
                    String snippetSource = em.text;
                    if (snippetSource == null){
                        // Fall back to the html content when there is no text content
                        snippetSource = em.html;
                    }
                    /*
                     * Build a snippet to display in the conversation list
                     */
                    String snippet = SnippetBuilder.build(snippetSource);
                    // Each column gets its own update operation with the same selection. Message
                    // rows are matched on _id and body rows on messageKey, and all operations are
                    // applied together in list order by the batch below.
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("flagSavedAsFile", em.flagSavedAsFile).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.MessageBodies.CONTENT_URI).withSelection("messageKey=?", sourceKeys).withValue("textContent", em.text).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.MessageBodies.CONTENT_URI).withSelection("messageKey=?", sourceKeys).withValue("htmlContent", em.html).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("flagLoaded", em.flagLoaded).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("snippet", snippet).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("rightsManagementInfo", em.rightsManagementInfo).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("SMIMEEncrypted", em.smimeEncrypted).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("SMIMESigned", em.smimeSigned).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("SMIMESignatureVerified", em.smimeSignatureVerified).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("SMIMESignatureKey", em.signerFingerprint).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("flagAttachment", em.flagAttachment).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("flagInlineAttachments", em.flagInlineAttachments).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("flagMimeLoaded", em.flagMimeLoaded).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("inviteResponse", em.inviteResponse).build());
                    operations.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection("_id=?", sourceKeys).withValue("mtdPhishingState", em.phishingState).build());

                    // A refresh is requested only when the message carries rights-management info
                    // and the account has that feature enabled; this happens before the batch is
                    // applied.
                    if(em.rightsManagementInfo != null) {
                        if( ExchangeUtils.isRightsManagementEnabled( account.account ) ) {
                            RightsManagementHandlerThread.requestRefresh() ;
                        }
                    }

                }
                // Batch failures are logged and rethrown as IOException, so the caller sees the failure.
                try {
                    // The authority string must match the email provider's authority, or the batch
                    // cannot be delivered.
                    adapter.contentResolver.applyBatch("com.zalrenex.maas360.email.provider", operations);
                } catch (RemoteException e) {
                    FileLogger.logError(TAG, "remote exception while doing content provider operation "+e.getMessage());
                    throw new IOException("remote exception while doing content provider operation", e);
                }catch (OperationApplicationException e) {
                    FileLogger.logError(TAG, "exception while doing content provider operation "+e.getMessage());
                    throw new IOException("exception while doing content provider operation", e);
                }
            }else if (tag == 984) {
                // Kept only on the in-memory message; no provider update for it is queued in this
                // element.
                em.protocolSearchInfo = getValue();
            }

            else {
                    // Unrecognized children inside the body element are skipped together with
                    // their contents.
                    skipTag();
            }
         }
    }
}
