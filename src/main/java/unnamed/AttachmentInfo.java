package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What a message view knows of one attachment: its file, and what the account's policy lets the
 * user do with it. infoType is 0 when nothing is held back, 1 when the policy keeps the file from
 * being shared (the info dialog explains it).
 */
public class AttachmentInfo {
    public final long id;
    public final long messageId;
    public final long accountKey;
    public final String name;
    public final String contentType;
    public final long size;
    public final String emailAddress;
    public final boolean canLoad;
    public final boolean canSave;
    public final boolean canShare;
    public final int infoType;
    public boolean downloaded;
    /** Set when a download was cancelled, cleared when one starts. */
    public boolean saved;
    /** The file could not be stored on the device. */
    public boolean notSaved;

    public AttachmentInfo(Context context, Account2.CalendarAttachment attachment, String emailAddress) {
        id = attachment.id;
        messageId = attachment.messageKey;
        accountKey = attachment.accountKey;
        name = attachment.fileName;
        contentType = attachment.mimeType;
        size = attachment.size;
        this.emailAddress = emailAddress;
        SyncOptions options = SyncOptions.forMessage(context, messageId);
        // Every attachment can be fetched and kept in the app's store; the policy decides whether
        // it may leave the app.
        canLoad = true;
        canSave = true;
        canShare = options == null || !options.restrictAttachmentSharing;
        infoType = canShare ? 0 : 1;
    }

    public AttachmentInfo(Context context, AttachmentInfo other) {
        id = other.id;
        messageId = other.messageId;
        accountKey = other.accountKey;
        name = other.name;
        contentType = other.contentType;
        size = other.size;
        emailAddress = other.emailAddress;
        canLoad = other.canLoad;
        canSave = other.canSave;
        canShare = other.canShare;
        infoType = other.infoType;
        downloaded = other.downloaded;
        saved = other.saved;
        notSaved = other.notSaved;
    }

    /**
     * The attachment's file in the attachment provider, kept under its account.
     */
    public Uri createShareUri(Context context, long accountId) {
        return AttachmentUtils.getAttachmentUri(accountId, id);
    }

    /**
     * An intent that views the attachment's file.
     */
    public Intent createViewIntent(Context context, long accountId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(createShareUri(context, accountId), contentType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }
}
