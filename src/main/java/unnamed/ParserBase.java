package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads a Sync response for one collection: the collection's status and new sync key, then hands
 * its Commands (the server's changes) to commandsParser and its Responses (the answers to the
 * client's changes) to responsesParser, and commits what they collected in one go.
 */
public abstract class ParserBase extends WbxmlParser {

    public final SyncCommand adapter;
    public final EasSyncTask service;
    public final Mailbox2 mailbox;
    public final EmailAccount account;
    /**
     * Whether the response said MoreAvailable
     */
    public boolean moreFlag;

    public ParserBase(InputStream in, SyncCommand adapter) throws IOException {
        super(in);
        this.adapter = adapter;
        this.service = adapter.service;
        this.mailbox = adapter.mailbox;
        this.account = adapter.account;
    }

    public ParserBase(WbxmlParser parser, SyncCommand adapter) throws IOException {
        super(parser);
        this.adapter = adapter;
        this.service = adapter.service;
        this.mailbox = adapter.mailbox;
        this.account = adapter.account;
    }

    public abstract void commandsParser() throws IOException, ProtocolException;

    public abstract void responsesParser() throws IOException;

    public abstract boolean commit() throws IOException;

    public boolean hasMoreFlag() {
        return moreFlag;
    }

    /**
     * Returns whether another Sync should follow: the server has more, or the sync key was reset.
     */
    public boolean parse() throws IOException, ProtocolException {
        boolean moreAvailable = false;
        if (nextTag(START_DOCUMENT) != 5) {
            throw new ParserError(name + ": not a Sync response");
        }
        while (nextTag(START_DOCUMENT) != END_DOCUMENT) {
            if (tag == 28 || tag == 15) {
                // Collections and Collection: one collection is synced at a time
                continue;
            } else if (tag == 14) {
                int status = getValueInt();
                if (status == 3) {
                    // The server lost the sync key: start again from "0" without the local data
                    FileLogger.logWarning(name, "Bad sync key for " + mailbox.displayName + "; resetting");
                    mailbox.syncKey = "0";
                    adapter.resetSyncState();
                    moreAvailable = true;
                } else if (status == 7) {
                    // Conflicting change: the server's version wins and comes with the next sync
                    service.upsyncFailed = true;
                    moreAvailable = true;
                } else if (status == 8 || status == 12) {
                    // The folder is gone or the hierarchy changed
                    com.zalrenex.maas360.exchange.ExchangeService.resetFolderSync(service.context, service.account.id, false, true);
                    throw new IOException("Folder hierarchy changed (status " + status + ")");
                } else if (status != 1) {
                    throw new ProtocolException(status);
                }
            } else if (tag == 22) {
                commandsParser();
            } else if (tag == 6) {
                responsesParser();
            } else if (tag == 20) {
                moreFlag = true;
                moreAvailable = true;
            } else if (tag == 11) {
                if ("0".equals(adapter.getSyncKey())) {
                    moreAvailable = true;
                }
                mailbox.syncKey = getValue();
            } else {
                skipTag();
            }
        }
        commit();
        if (!service.isStopped()) {
            // The next sync of the mailbox starts from the key on its row (the tasks side commits
            // its key to the tasks provider alone)
            ContentValues cv = new ContentValues();
            cv.put("syncKey", mailbox.syncKey);
            mailbox.update(service.context, cv);
        }
        return moreAvailable;
    }

    /**
     * Reads the attachment element the parser stands on (Email's 133 or AirSyncBase's 1103) into
     * an attachment of msg; one without a name or a file reference is dropped. With the policy's
     * options, attachments over its size limit (or all, with loadAll) wait for a user request, as
     * do those of messages older than 30 days.
     */
    public void parseAttachmentEntry(ArrayList<Account2.CalendarAttachment> atts, int emailTag, SyncOptions options,
            long timeStamp, Account2.EmailMessage2 msg) throws IOException {
        int endTag = tag;
        String fileName = null;
        String location = null;
        String contentId = null;
        long size = 0;
        boolean isInline = false;
        while (nextTag(endTag) != END) {
            switch (tag) {
                case 135:
                case 1105:
                    location = getValue();
                    break;
                case 144:
                case 1104:
                    fileName = getValue();
                    break;
                case 136:
                case 1100:
                    size = getValueInt();
                    break;
                case 1109:
                    isInline = getValueInt() == 1;
                    break;
                case 1107:
                    contentId = getValue();
                    break;
                default:
                    skipTag();
            }
        }
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(location)) {
            return;
        }
        Account2.CalendarAttachment attachment = new Account2.CalendarAttachment();
        attachment.fileName = fileName;
        attachment.location = location;
        attachment.size = size;
        attachment.encoding = "base64";
        attachment.accountKey = account.id;
        int dot = fileName.lastIndexOf('.');
        attachment.mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
        if (attachment.mimeType == null) {
            attachment.mimeType = "application/octet-stream";
        }
        if (isInline && !TextUtils.isEmpty(contentId)) {
            attachment.contentId = contentId.replaceAll("^<|>$", "");
        }
        if (options != null && (options.loadAll || (options.maxSize > 0 && size > options.maxSize))) {
            attachment.flags = 0x200 | 0x10;
        }
        if (timeStamp != 0 && System.currentTimeMillis() - timeStamp > 30L * 24L * 60L * 60L * 1000L) {
            attachment.flags |= 0x10;
        }
        atts.add(attachment);
        if (isInline) {
            msg.flagInlineAttachments = true;
        } else {
            msg.flagAttachment = true;
        }
    }
}
