/*
 * Downloads one calendar attachment over EWS into the record's content URI, encrypting the written
 * bytes with a newly created cipher config. downloadAttachment first checks that there is an
 * owning item and that authentication and logon allow it. It then finds the attachment through
 * bindAttachment and branches on the record's ewsAttachmentType. File attachments are streamed to
 * storage, or, for a text/calendar file on a meeting message, parsed as meeting info. Item
 * attachments are saved as MIME and renamed to .eml. While bytes are written, a keep-alive thread
 * calls updateState(0) every ten seconds, and the cleanup that reports the final status interrupts
 * it.
 */
package unnamed;

import android.content.ContentValues;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.ItemAttachment;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MimeContent;

public class EwsAttachmentDownloader extends MeetingFileSync {
    public static final String TAG = "Ly";
    public final ExchangeService exchangeService;

    public EwsAttachmentDownloader(EwsSyncService service, ExchangeService exchangeService, AccountInfo info) {
        super(service, info);
        this.exchangeService = exchangeService;
    }

    /**
     * The attachment with the id among the attachments of its item (the meeting message, else the
     * calendar event), as the server lists them.
     */
    public Attachment bindAttachment(String attachmentId) throws Exception {
        // A meeting message is bound by its server id. Otherwise the _sync_id column of the parent
        // event row is read from the calendar events table, taking the first returned value.
        String itemId = this.meetingInfo != null ? this.meetingInfo.serverId : CollectionUtils.queryRowById(this.context,
                CalendarProviderUris.EventsTable.CONTENT_URI, this.parentId, "_sync_id")[0];
        // Only the Attachments property is requested for the owning item.
        Item owner = Item.bind(this.exchangeService, new ItemId(itemId), new PropertySet(ItemSchema.Attachments));
        for (Attachment attachment : owner.getAttachments()) {
            if (attachmentId.equals(attachment.getId())) {
                return attachment;
            }
        }
        // If no attachment id matches, this throws FileNotFoundException, which
        // downloadAttachment's catch turns into status 17.
        throw new FileNotFoundException(attachmentId);
    }

    public void downloadAttachment() {
        // Status 0 leads to saveAndFinish. Status -1 marks the meeting-info path, which has
        // already reported its own status. Any other value is passed to updateStatus after
        // cleanup.
        int status = 0;
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug(TAG, "[EWS-EAS-Calendar] downloading attachment id=" +
                    this.eventRecord.id + " name=", this.eventRecord.fileName,
                    " size=" + this.eventRecord.size);
        } else {
            FileLogger.logInfo(TAG, "[EWS-EAS-Calendar] requesting attachment download id=" +
                    this.eventRecord.id + " size=" + this.eventRecord.size);
        }
        // With neither a meeting message nor a parent event (parentId 0), there is no item to
        // bind, so status 16 is reported before any network work.
        if (this.meetingInfo == null && this.parentId == 0) {
            updateStatus(16);
            return;
        } else if (mailboxHelper.hasExceededAuthFailures(this.context)) {
            FileLogger.logInfo(TAG, "[EWS-EAS-Calendar] 401 authentication error so not loading attachments");
            updateStatus(22);
            return;
        } else if (mailboxHelper.isLogonRestricted()) {
            FileLogger.logInfo(TAG, "[EWS-EAS-Calendar] logon is restricted so not loading attachments");
            updateStatus(38);
            return;
        } else {
            updateState(0);
            CipherConfig e;
            KeepAliveThread keepAlive;
            // The config and thread are created before any stream is opened, so a failure here
            // reports status 32 with nothing to close.
            try {
                e = KeyManager.createConfig();
                keepAlive = new KeepAliveThread();
            } catch (Exception e1) {
                FileLogger.logError(TAG, e1);
                updateStatus(32);
                return;
            }
            OutputStream outputStream = null;
            CountingOutputStream cos = null;
            try {
                switch (this.eventRecord.ewsAttachmentType) {
                    case 0:
                        // location holds the attachment id given to bindAttachment. If the bound
                        // attachment is not a FileAttachment, the cast throws ClassCastException,
                        // which the generic catch below turns into status 32.
                        FileAttachment fileAtach = (FileAttachment) bindAttachment(this.eventRecord.location);
                        // Only a text/calendar file on a meeting message takes the parsing path.
                        // Every other file attachment is streamed straight to contentUri, and the
                        // break skips the parsing code.
                        if (this.meetingInfo == null ||
                                !"text/calendar".equalsIgnoreCase(this.eventRecord.mimeType)) {
                            keepAlive.start();
                            outputStream = this.contentResolver.openOutputStream(this.contentUri);
                            cos = new CountingOutputStream(outputStream, e);
                            fileAtach.load(cos);
                            // size is the total of the counts passed to the counting stream's
                            // array write, taken before the streams are closed.
                            this.size = CountingOutputStream.getCount(cos);
                            break;
                        }
                        try {
                            // load() with no stream keeps the content in memory, so it can be
                            // parsed and, if parsing fails, copied out again without another
                            // request.
                            fileAtach.load();
                            parseMeetingInfo(new ByteArrayInputStream(fileAtach.getContent()));
                            updateStatus(0);
                            // Setting -1 keeps the cleanup from reporting a status again or saving
                            // a file, since updateStatus(0) has already been issued here.
                            status = -1;
                        } catch (Exception e2) {
                            FileLogger.logError(TAG, e2,
                                    "Failed to parse ICS attachment, treating as standard attachment");
                            // If the ICS bytes fail to parse, they are stored as an ordinary
                            // attachment from the content already loaded.
                            keepAlive.start();
                            outputStream = this.contentResolver.openOutputStream(this.contentUri);
                            cos = new CountingOutputStream(outputStream, e);
                            IoUtils.copy(new ByteArrayInputStream(fileAtach.getContent()), cos);
                            this.size = CountingOutputStream.getCount(cos);
                        }
                        break;
                    case 1:
                        MimeContent mimeContent;
                        ItemAttachment ia = (ItemAttachment) bindAttachment(this.eventRecord.location);
                        // Loading the MimeContent property lets the embedded item be written out
                        // as a raw RFC 822 message.
                        ia.load(new PropertySet(ItemSchema.MimeContent));
                        Item item = ia.getItem();
                        // Only embedded email messages are handled. A missing item or any other
                        // item kind ends with status 32 and nothing written.
                        if (item == null || !(item instanceof EmailMessage)) {
                            FileLogger.logError(TAG, "Unknown EWS ItemAttachment item: " + item);
                            status = 32;
                            break;
                        }
                        mimeContent = item.getMimeContent();
                        if (mimeContent != null) {
                            keepAlive.start();
                            ByteArrayInputStream in = new ByteArrayInputStream(mimeContent.getContent());
                            outputStream = this.contentResolver.openOutputStream(this.contentUri);
                            cos = new CountingOutputStream(outputStream, e);
                            IoUtils.copy(in, cos);
                            this.size = CountingOutputStream.getCount(cos);
                            this.eventRecord.mimeType = "message/rfc822";
                            // For example, a record named Invite becomes Invite.eml with mimeType
                            // message/rfc822, and both values are written back to the stored
                            // record.
                            this.eventRecord.fileName = this.eventRecord.fileName + ".eml";
                            ContentValues values = new ContentValues();
                            values.put("mimeType", this.eventRecord.mimeType);
                            values.put("fileName", this.eventRecord.fileName);
                            this.eventRecord.update(this.context, values);
                            break;
                        }
                        FileLogger.logError(TAG, "MIME was null for ItemAttachment item: " + item);
                        status = 32;
                        break;
                    default:
                        FileLogger.logError(TAG, "Unknown EWS attachment type: " + this.eventRecord.ewsAttachmentType);
                        status = 32;
                        break;
                }
            } catch (FileNotFoundException e3) {
                FileLogger.logError(TAG, "Can't get EWS attachment; write file not found?");
                status = 17;
            } catch (Exception e4) {
                FileLogger.logError(TAG, e4);
                status = 32;
            } catch (Throwable th) {
                try {
                    keepAlive.interrupt();
                    if (cos != null) {
                        cos.flush();
                        cos.close();
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    updateStatus(32);
                    throw th;
                } catch (Exception e5) {
                    FileLogger.logError(TAG, e5);
                    updateStatus(32);
                    return;
                }
            }
            // Cleanup runs after every path that reached the switch. It stops the keep-alive
            // thread, then flushes and closes the counting stream before the underlying stream.
            try {
                keepAlive.interrupt();
                if (cos != null) {
                    cos.flush();
                    cos.close();
                }
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (status == 0) {
                    FileLogger.logInfo(TAG, "EWS Attachment download complete");
                    // The cipher config is saved under the content URI string with the EMAIL scope
                    // only after a successful write, before the record is finished.
                    KeyManager.saveConfig(this.contentUri.toString(), KeyScope.EMAIL, e);
                    saveAndFinish();
                    return;
                }
                if (status != -1) {
                    updateStatus(status);
                }
            } catch (Exception e5) {
                FileLogger.logError(TAG, e5);
                updateStatus(32);
            }
        }
    }

    /**
     * Forwards array writes to OutputStreamBase together with the cipher config and adds each
     * write's count to a running total. getCount reads that total.
     */
    public static class CountingOutputStream extends OutputStreamBase {
        private int bytesWritten;

        public CountingOutputStream(OutputStream os, CipherConfig cipherConfig) {
            super(os, cipherConfig);
        }

        public static int getCount(CountingOutputStream countingStream) {
            return countingStream.bytesWritten;
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            this.bytesWritten += count;
            super.write(buffer, offset, count);
        }
    }

    /**
     * Inner class, so it can call the enclosing downloader's updateState. It exits when
     * interrupted, whether the interrupt arrives during sleep or between iterations.
     */
    private class KeepAliveThread extends Thread {

        @Override
        public void run() {
            while (!Thread.interrupted()) {
                try {
                    Thread.sleep(10000);
                    updateState(0);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
