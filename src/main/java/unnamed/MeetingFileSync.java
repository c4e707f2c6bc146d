/*
 * Processes one calendar attachment of a meeting message. The constructor loads the attachment
 * record, its account and its message; the other methods report progress and write results back.
 * parseMeetingInfo reads an ICS stream into a meeting-info entry, stores it on the message,
 * deletes the attachment row and sets synced. Called after that, saveAndFinish skips the
 * attachment-row update because synced is set; otherwise it records the attachment's URI, state
 * and size. Progress calls go to a remote callback proxy, and RemoteException is dropped so
 * reporting never stops the work.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class MeetingFileSync {

    public static final String TAG = "j0";

    public final long parentId;
    public final long itemKey;
    public final long fileId;
    public final EmailAccount mailboxHelper;
    public final long meetingId;
    public final Account2.EmailMessage2 meetingInfo;
    public final Uri contentUri;
    public final Account2.CalendarAttachment eventRecord;

    public boolean synced;
    public int size;
    public final EasSyncTask syncSession;
    public final Context context;
    public final ContentResolver contentResolver;

    public MeetingFileSync (EasSyncTask easSyncTask, AccountInfo accountInfo) {
        this.syncSession = easSyncTask;
        this.context = easSyncTask.context;
        this.contentResolver = easSyncTask.contentResolver;
        this.eventRecord = accountInfo.calendarAttachment;
        this.itemKey = this.eventRecord.id;
        this.size = (int) this.eventRecord.size;
        // The attachment's accountKey serves as the account id for the lookup below and for the
        // attachment URI.
        this.fileId  = this.eventRecord.accountKey;
        this.mailboxHelper = EmailAccount.getAccountById(context, this.fileId);
        this.meetingId = this.eventRecord.messageKey;
        this.meetingInfo = Account2.EmailMessage2.getMessageById(context, this.meetingId);
        this.contentUri = AttachmentUtils.getAttachmentUri(this.fileId, this.itemKey);
        this.parentId = this.eventRecord.eventKey;
    }

    public void updateState(int state) {
        try {
            // updateState reports a fixed 1 in the third argument with state in the fourth, while
            // updateStatus below puts status third and 0 fourth.
            ExchangeService.getCallbackProxy().onMessageUpdate(meetingId, itemKey, 1, state, size,
                    eventRecord.fileName);
        } catch (RemoteException e) {}
    }

    public void updateStatus(int status) {
        try {
            ExchangeService.getCallbackProxy().onMessageUpdate(meetingId, itemKey, status, 0, size,
                    eventRecord.fileName);
        } catch (RemoteException e) {}
    }

    public void saveAndFinish() {
        if (!synced) {
            ContentValues values = new ContentValues();
            values.put("contentUri", contentUri.toString());
            values.put("uiState", 3);
            values.put("size", size);
            // The result of queueing the download is stored as the protectedFile flag.
            boolean queued = AttachmentUtils.queueDownload(null, null, eventRecord.accountKey, itemKey);
            values.put("protectedFile", queued);
            eventRecord.update(context, values);
        }
        updateStatus(0);
    }

    public void parseMeetingInfo(InputStream in) throws IOException, IcsParseException {
        // Meeting info already on the message means this stream was handled before, so parsing
        // stops with an exception instead of overwriting it.
        if (meetingInfo.meetingInfo != null) {
            throw new IcsParseException(TAG + ": don't parse it as we have already synced meeting info", 0);
        }

        MeetingRequestParser parser = new MeetingRequestParser(in);
        String itemUid = parser.parseMeetingRequest();
        ICalBuilder.ICalBuilderEntry entry = new ICalBuilder.ICalBuilderEntry(itemUid);

        String description = parser.getSequence();
        if (!TextUtils.isEmpty(description)) {
            entry.addProperty("DESCRIPTION", description);
        }

        ContentValues values = new ContentValues();
        Map<String, Boolean> rsvpMap = parser.getRsvpMap();
        String accountEmail = syncSession.account.emailAddress;
        // If the account's address has no entry, the response is recorded as 0.
        boolean rsvpValue = rsvpMap.containsKey(accountEmail) ? rsvpMap.get(accountEmail) : Boolean.FALSE;
        entry.addProperty("RESPONSE", rsvpValue ? "1" : "0");

        meetingInfo.meetingInfo = entry.toString();
        values.put("meetingInfo", meetingInfo.meetingInfo);
        // Sets the bit with value 4 and keeps the others, so flags 1 becomes 5.
        meetingInfo.flags |= 4;

        // The count is taken before the delete below, so it still includes this attachment. A
        // count of 1 means no other attachments remain after removal.
        int attachmentCount = Account2.CalendarAttachment.restoreAttachmentsWithMessageId(context, meetingId).length;
        if (attachmentCount == 1) {
            meetingInfo.flagAttachment = false;
        }

        values.put("flags", meetingInfo.flags);
        values.put("flagAttachment", meetingInfo.flagAttachment);
        values.put("icsFileMeeting", true);

        Uri deleteUri = ContentUris.withAppendedId(Account2.CalendarAttachment.CONTENT_URI, itemKey);
        contentResolver.delete(deleteUri, null, null);
        synced = true;
        meetingInfo.update(context, values);
    }
}
