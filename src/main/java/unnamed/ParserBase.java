package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a Sync response for one collection: the collection's status and new sync key, then hands
 * its Commands (the server's changes) to commandsParser and its Responses (the answers to the
 * client's changes) to responsesParser, and commits what they collected in one go.
 */
public abstract class ParserBase extends WbxmlParser {

    public final SyncCommand adapter;
    public final EasSyncTask service;
    public final Mailbox2 mailbox;
    /**
     * Whether the response said MoreAvailable
     */
    public boolean moreFlag;

    public ParserBase(InputStream in, SyncCommand adapter) throws IOException {
        super(in);
        this.adapter = adapter;
        this.service = adapter.service;
        this.mailbox = adapter.mailbox;
    }

    public ParserBase(WbxmlParser parser, SyncCommand adapter) throws IOException {
        super(parser);
        this.adapter = adapter;
        this.service = adapter.service;
        this.mailbox = adapter.mailbox;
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
        return moreAvailable;
    }
}
