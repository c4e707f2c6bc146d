/*
 * performSync first brings the folder list up to date with syncFolders, then loops: it waits for
 * the network, sends one Ping built from pushMailboxes, and starts a manual sync for each changed
 * folder the reply names. syncFolders posts FolderSync with the folder key stored on the account
 * and reads the reply tag by tag. Added and updated folders go to saveFolder, which uses
 * mailboxType to map the folder type and creates or renames the mailbox together with its
 * calendar, contact, task or note folder. deleteFolder removes those folders, the messages and the
 * mailbox. The new key is stored only after the whole reply has been read, and both Ping and
 * FolderSync turn a 401 or a retry code into the same exceptions. MailboxRequest supplies the
 * request for a mailbox with no items, whose sync key for type 68 is the account's folder key.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The sync task of an EAS account's own mailbox (type 68): it keeps the account's folders in step
 * with the server (FolderSync) and then pings the server for the push folders, starting a sync of
 * each folder the server reports changed, until it is stopped.
 */
public class ActiveSyncMailboxSync extends ReaderOptions {
    public static final String TAG = "EasAccount";
    /**
     * Counted in seconds: ping sends it as the heartbeat and waits (480 + 20) * 1000 = 500000 ms
     * for the reply.
     */
    public static final int DEFAULT_HEARTBEAT = 480;

    /**
     * Replaced by the value that a HeartbeatIntervalException carries, and kept for every later
     * Ping of this task.
     */
    public int heartbeat = DEFAULT_HEARTBEAT;

    public ActiveSyncMailboxSync(Context context, Mailbox2 mailbox) {
        super(context, mailbox);
    }

    @Override
    public BatchOperation createRequest(Mailbox2 mailbox) {
        // The account mailbox syncs no items of its own, so the request only supplies the folder
        // key and status.
        return new MailboxRequest(this);
    }

    /**
     * FolderSync until the hierarchy is current, then Ping until stopped.
     */
    @Override
    public int performSync(BatchOperation request) throws IOException, ProtocolException {
        syncFolders();
        // Runs only after the first FolderSync has completed.
        releaseSyncLatch(account);
        while (!stopped) {
            // Ends the task with 1 when no network comes, not 0 as for a normal stop.
            if (!waitForNetwork()) {
                return 1;
            }
            List<String> changed = new ArrayList<>();
            try {
                int pingStatus = ping(pushMailboxes(), changed);
                // 0 arises only when pushMailboxes is empty: the account is off peak or
                // logon-restricted, or it has no push folders.
                if (pingStatus == 0) {
                    // Nothing to ping: come back when the service is kicked
                    return 0;
                }
            } catch (FolderSyncRequiredException e) {
                // After a resync the loop pings again with the refreshed mailbox list.
                syncFolders();
                continue;
            } catch (HeartbeatIntervalException e) {
                // The next Ping sends the server's interval and waits that interval plus 20 s.
                heartbeat = e.heartbeat;
                continue;
            }
            for (String serverId : changed) {
                // A server id with no local mailbox, for example a folder whose type mailboxType
                // rejects, is skipped.
                Mailbox2 box = Mailbox2.findByFolderId(context, account.id, serverId);
                if (box != null) {
                    ExchangeService.startManualSync(box.id, 1, null);
                }
            }
        }
        return 0;
    }

    /**
     * The mailboxes synced by push, whose changes the account's Ping waits for: none while the
     * battery saver is off peak or the logon hours restrict the account.
     */
    public List<Mailbox2> pushMailboxes() {
        List<Mailbox2> boxes = new ArrayList<>();
        // The empty list makes ping return 0, so performSync ends with 0.
        if (BatterySaverHandlerThread.isOffPeak(account.id) || account.isLogonRestricted()) {
            return boxes;
        }
        // syncInterval -2 marks push folders. The account mailbox (68) is left out, and so is any
        // folder without a server id, because each pinged folder is named by its server id.
        Cursor c = contentResolver.query(Mailbox2.CONTENT_URI, Mailbox2.CONTENT_PROJECTION,
                "accountKey=? AND syncInterval=? AND type<>68 AND serverId IS NOT NULL",
                new String[]{Long.toString(account.id), "-2"}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    boxes.add(Account2.restoreContent(c, Mailbox2.class));
                }
            } finally {
                c.close();
            }
        }
        return boxes;
    }

    /**
     * One Ping for the mailboxes: returns 2 with the server ids of the changed folders in
     * changed, 1 when the heartbeat passed without changes, 0 when there was nothing to ping.
     */
    public int ping(List<Mailbox2> boxes, List<String> changed)
            throws IOException, ProtocolException, FolderSyncRequiredException, HeartbeatIntervalException {
        // No request is sent for an empty list.
        if (boxes.isEmpty()) {
            return 0;
        }
        WbxmlWriter s = new WbxmlWriter();
        // The heartbeat is written once. Each mailbox then adds its server id and the class from
        // itemClass inside the inner element.
        s.start(837).data(840, Integer.toString(heartbeat)).start(841);
        for (Mailbox2 box : boxes) {
            s.start(842).data(843, box.serverId).data(844, itemClass(box.type)).end();
        }
        // The two ends close the inner element and the root, in that order.
        s.end().end().done();
        manageConnectionLock(true, true, true);
        // The read timeout is 20 s longer than the heartbeat, so an answer sent when the heartbeat
        // runs out still arrives in time.
        HttpResult result = sendHttpClientPost("Ping", s.toByteArray(), (heartbeat + 20) * 1000);
        try {
            int code = result.getResponseCode();
            // 401 means credentials, a retry code means provisioning, and any other non-200 code
            // becomes an IOException.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new TransferException();
            } else if (HttpResult.isRetryWithCode(code)) {
                throw new ProtocolException(ProtocolException.Status.NEEDS_PROVISIONING);
            } else if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Ping failed with HTTP " + code);
            }
            PingResponseReader reader = new PingResponseReader(result.getInputStream(), this);
            boolean changes = reader.readPingResponse();
            // The changed ids are copied even when the reader found no changes.
            changed.addAll(reader.getChangedFiles());
            return changes ? 2 : 1;
        } finally {
            // Closed in every case, including when one of the exceptions above is thrown.
            result.close();
        }
    }

    /**
     * Types 66 and 72 both give Contacts. Any type not listed, 71 included, falls back to Email.
     */
    public static String itemClass(int mailboxType) {
        switch (mailboxType) {
            case 65:
                return "Calendar";
            case 66:
            case 72:
                return "Contacts";
            case 67:
                return "Tasks";
            default:
                return "Email";
        }
    }

    /**
     * The app's mailbox type for an ActiveSync folder type, or -1 for folders the app keeps none of.
     */
    public static int mailboxType(int folderType) {
        // For example, folder types 1 and 12 both give 1, and 8 and 13 both give 65. An unlisted
        // type such as 11 gives -1.
        switch (folderType) {
            case 1:
            case 12:
                return 1;
            case 2:
                return 0;
            case 3:
                return 3;
            case 4:
                return 6;
            case 5:
                return 5;
            case 6:
                return 4;
            case 7:
            case 15:
                return 67;
            case 8:
            case 13:
                return 65;
            case 9:
                return 66;
            case 14:
                return 72;
            case 10:
            case 17:
                return 71;
            default:
                return -1;
        }
    }

    /**
     * FolderSync from the account's folder key until the server has no more changes; new folders
     * become mailboxes, deleted ones go with their mail.
     */
    public void syncFolders() throws IOException, ProtocolException {
        // With no key stored, "0" is sent and the server returns the whole hierarchy.
        String key = account.syncKey == null ? "0" : account.syncKey;
        WbxmlWriter s = new WbxmlWriter();
        s.start(470).data(466, key).end().done();
        HttpResult result = sendHttpClientPost("FolderSync", s.toByteArray(), COMMAND_TIMEOUT);
        try {
            int code = result.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new TransferException();
            } else if (HttpResult.isRetryWithCode(code)) {
                throw new ProtocolException(ProtocolException.Status.NEEDS_PROVISIONING);
            } else if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("FolderSync failed with HTTP " + code);
            }
            WbxmlParser parser = new WbxmlParser(result.getInputStream());
            // The reply must begin with the same root tag as the request.
            if (parser.nextTag(WbxmlParser.START_DOCUMENT) != 470) {
                throw new WbxmlParser.ParserError("Not a FolderSync response");
            }
            String newKey = key;
            while (parser.nextTag(WbxmlParser.START_DOCUMENT) != WbxmlParser.END_DOCUMENT) {
                if (parser.tag == 460) {
                    int folderStatus = parser.getValueInt();
                    // For key "abc" the method stores "0" and runs once more with "0". If that
                    // reply also gives 9, the key is already "0" and the method returns, so it
                    // cannot recurse without end. The outer call returns without reading the rest
                    // of the reply or updating the hierarchy.
                    if (folderStatus == 9) {
                        // The server forgot the folder key: start over from the whole hierarchy
                        FileLogger.logWarning(TAG, "Bad folder sync key; syncing all folders again");
                        saveFolderKey("0");
                        if (!"0".equals(key)) {
                            syncFolders();
                        }
                        return;
                    } else if (folderStatus != 1) {
                        // Any status other than 1 and 9 aborts the sync, leaving the old key
                        // stored.
                        throw new ProtocolException(folderStatus);
                    }
                } else if (parser.tag == 466) {
                    // The key is only held here. An error later in the reply leaves the previous
                    // key stored.
                    newKey = parser.getValue();
                } else if (parser.tag == 463 || parser.tag == 465) {
                    // Both tags go to saveFolder, each as its own end tag. A known server id is
                    // updated and a new one is created.
                    saveFolder(parser, parser.tag);
                } else if (parser.tag == 464) {
                    deleteFolder(parser);
                } else if (parser.tag != 462) {
                    parser.skipTag();
                }
            }
            // Saved before the hierarchy pass, which reads the mailboxes that this reply stored.
            saveFolderKey(newKey);
            // The folders' parents and flags, and the collections under Deleted Items marked deleted
            MailboxUtilities.updateFolderHierarchy(context, "accountKey=?", Long.toString(account.id));
            MailboxUtilities.syncFolderTypes(context, account);
        } finally {
            result.close();
        }
    }

    /**
     * Sets both the in-memory account and its provider row, so later requests in this task use the
     * new key.
     */
    public void saveFolderKey(String key) {
        account.syncKey = key;
        ContentValues cv = new ContentValues();
        cv.put("syncKey", key);
        contentResolver.update(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, account.id), cv, null, null);
    }

    public void saveFolder(WbxmlParser parser, int endTag) throws IOException {
        String serverId = null;
        String parentId = null;
        String name = null;
        int folderType = 0;
        // Reads the folder's child tags until the element named by endTag closes. Unknown children
        // are skipped.
        while (parser.nextTag(endTag) != WbxmlParser.END) {
            switch (parser.tag) {
                case 455:
                    name = parser.getValue();
                    break;
                case 456:
                    serverId = parser.getValue();
                    break;
                case 457:
                    parentId = parser.getValue();
                    break;
                case 458:
                    folderType = parser.getValueInt();
                    break;
                default:
                    parser.skipTag();
            }
        }
        // Parent "0" means top level and is stored as null.
        if ("0".equals(parentId)) {
            parentId = null;
        }
        // For a known folder only the name and the parent change, and the folder type in the reply
        // is ignored. Every collection manager is told of the change, whatever the mailbox type.
        Mailbox2 box = Mailbox2.findByFolderId(context, account.id, serverId);
        if (box != null) {
            ContentValues cv = new ContentValues();
            cv.put("displayName", name);
            cv.put("parentServerId", parentId);
            box.update(context, cv);
            CalendarEvents.updateCalendarFolder(context, account.emailAddress, serverId, name, box.permissionFlags);
            ContactFolderManager.updateFolder(context, account.emailAddress, serverId, name, parentId,
                    box.permissionFlags);
            TaskFolderUtils.updateFolder(context, account.emailAddress, serverId, name, parentId);
            NoteFolderManager.updateFolder(context, account.emailAddress, serverId, name, parentId);
            return;
        }
        int type = mailboxType(folderType);
        // Folders of a type that maps to -1 are not stored.
        if (type < 0) {
            return;
        }
        box = new Mailbox2();
        box.displayName = name;
        box.serverId = serverId;
        box.parentServerId = "0".equals(parentId) ? null : parentId;
        box.accountKey = account.id;
        box.type = type;
        // A new mailbox starts with key "0", and its lookback is -1.
        box.syncKey = "0";
        box.syncLookback = -1;
        // ActiveSync syncs mail and tasks (the app has no ActiveSync calendar or contacts adapter)
        box.syncInterval = type == 0 || type == 67 ? -2 : -1;
        // The mail folders are shown, the collections hidden
        box.flagVisible = type < 64;
        // Saved before the collection folder is made from it.
        box.save(context);
        // The flag is true only for folder type 8, not for 13, the other type mapped to 65. The
        // contacts, tasks and notes calls below follow the same pattern.
        if (type == 65) {
            CalendarEvents.createFolder(context, account, box, folderType == 8);
        } else if (type == 66 || type == 72) {
            ContactFolderManager.upsertFolder(context, account, box, folderType == 9);
        } else if (type == 67) {
            TaskFolderUtils.createFolderIfMissing(this, account, box, folderType == 7);
        } else if (type == 71) {
            NoteFolderManager.createFolder(this, account, box, folderType == 10);
            // Notes also call Type71SyncAdapter.createAccount for the account.
            Type71SyncAdapter.createAccount(contentResolver, account);
        }
    }

    public void deleteFolder(WbxmlParser parser) throws IOException {
        // Reads the deleted folder element until tag 464 closes. A server id without a local
        // mailbox is ignored.
        while (parser.nextTag(464) != WbxmlParser.END) {
            if (parser.tag == 456) {
                Mailbox2 box = Mailbox2.findByFolderId(context, account.id, parser.getValue());
                if (box != null) {
                    CalendarEvents.deleteCalendarEvents(context, account.emailAddress, box.serverId);
                    ContactFolderManager.deleteFolder(context, account.emailAddress, box.serverId);
                    TaskFolderUtils.deleteFolder(context, account.emailAddress, box.serverId);
                    NoteFolderManager.deleteFolder(context, account.emailAddress, box.serverId);
                    // The mailbox's messages are deleted before its row.
                    contentResolver.delete(Account2.EmailMessage2.CONTENT_URI, "mailboxKey=?", new String[]{Long.toString(box.id)});
                    contentResolver.delete(ContentUris.withAppendedId(Mailbox2.CONTENT_URI, box.id), null, null);
                }
            } else {
                parser.skipTag();
            }
        }
    }

    /**
     * The request of a mailbox that syncs no collection of items: the account mailbox (the folder
     * hierarchy, keyed by the account's folder key) and the outbox.
     */
    public static class MailboxRequest extends BatchOperation {

        public MailboxRequest(ReaderOptions task) {
            super(task);
        }

        @Override
        public Object getStatus() {
            return ((ReaderOptions) service).currentStatus();
        }

        @Override
        public String getSyncKey() {
            // The account mailbox (68) keys on the account's folder key and every other mailbox on
            // its own key. A null key gives "0".
            String key = mailbox.type == 68 ? account.syncKey : mailbox.syncKey;
            return key == null ? "0" : key;
        }

        @Override
        public boolean isMoreAvailable() {
            // Each request is a single round, with nothing left to fetch.
            return false;
        }

        @Override
        public void resetSyncState() {
            // For the account mailbox the reset is stored in the provider. For any other mailbox
            // only the in-memory field becomes "0".
            if (service instanceof ActiveSyncMailboxSync) {
                ((ActiveSyncMailboxSync) service).saveFolderKey("0");
            } else {
                mailbox.syncKey = "0";
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public Intent getSyncStartedIntent() {
            // This request announces no sync start, progress or end. The two methods below also
            // return null.
            return null;
        }

        @Override
        public Intent getSyncInProgressIntent() {
            return null;
        }

        @Override
        public Intent getSyncDoneIntent() {
            return null;
        }

        @Override
        public boolean isMoreFlagSet() {
            return false;
        }
    }
}
