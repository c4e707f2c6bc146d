package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

/**
 * What the message view knows about an attachment and what it may do with it: files of blocked
 * types are not loaded, saved or shared (their info explains why), protected files are opened
 * only in the app.
 */
public class AttachmentInfo {

    public long attachmentId;
    public long messageId;
    public long accountId;
    public String fileName;
    public String mimeType;
    public long size;
    /** The address of the account the message belongs to. */
    public String emailAddress;
    /** Why the attachment can't be used (1: its type is blocked), or 0. */
    public int infoType;
    public boolean canLoad;
    public boolean canSave;
    public boolean canShare;
    /** Neither the server nor the device keeps the attachment's data. */
    public boolean notSaved;
    public boolean downloaded;
    public boolean saved;

    public AttachmentInfo(Context context, Account2.CalendarAttachment attachment, String accountEmail) {
        attachmentId = attachment.id;
        messageId = attachment.messageKey;
        accountId = attachment.accountKey;
        fileName = attachment.fileName;
        mimeType = AttachmentUtils.getMimeType(attachment.fileName, attachment.mimeType);
        size = attachment.size;
        emailAddress = accountEmail;
        String extension = AttachmentUtils.getExtension(attachment.fileName);
        boolean blocked = Arrays.asList(AttachmentUtils.BLOCKED_EXTENSIONS).contains(extension)
                || Arrays.asList(AttachmentUtils.APK_EXTENSIONS).contains(extension);
        infoType = blocked ? 1 : 0;
        canLoad = !blocked;
        canSave = canLoad && attachment.protectedFile == 0;
        canShare = canSave;
        notSaved = attachment.location == null && attachment.contentUri == null && attachment.contentBytes == null;
    }

    public AttachmentInfo(Context context, AttachmentInfo other) {
        attachmentId = other.attachmentId;
        messageId = other.messageId;
        accountId = other.accountId;
        fileName = other.fileName;
        mimeType = other.mimeType;
        size = other.size;
        emailAddress = other.emailAddress;
        infoType = other.infoType;
        canLoad = other.canLoad;
        canSave = other.canSave;
        canShare = other.canShare;
        notSaved = other.notSaved;
        downloaded = other.downloaded;
        saved = other.saved;
    }

    /**
     * Opens the attachment's data (of the account's attachment store) through the app's document
     * viewer delegator, which hands it to the agent's secure viewer.
     */
    public Intent createViewIntent(Context context, long accountId) {
        Intent intent = new Intent("com.zalrenex.maas360.android.email.MaaS360DocumentViewerDelegator.VIEW_ACTION");
        intent.setPackage(context.getPackageName());
        intent.setDataAndType(createShareUri(context, accountId), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public Uri createShareUri(Context context, long accountId) {
        return AttachmentUtils.getAttachmentUri(accountId, attachmentId);
    }
}
