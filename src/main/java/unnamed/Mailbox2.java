package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A folder of an account: a row of the Mailbox table. Types below 64 hold mail: 0 inbox, 1 user
 * folder, 3 drafts, 4 outbox, 5 sent, 6 trash, 7 junk. permissionFlags carries the delegate's
 * folder rights: 1 no full read, 4 no create, 2 delete own items only, 0x10 no delete, 8 edit own
 * items only, 0x20 no edit.
 */
public class Mailbox2 extends Account2 {

    public static final Uri CONTENT_URI = Uri.parse(Account2.BASE_URI + "/mailbox");
    public static final Uri NOTIFIER_URI = Uri.parse(Account2.PROVIDER_BASE_URI + "/mailbox");

    /**
     * The order of this array is the read contract of loadFromCursor; callers also read type at
     * 5, syncKey at 7 and permissionFlags at 28.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
        "_id", "displayName", "serverId", "parentServerId", "accountKey", "type", "delimiter", "syncKey",
        "syncLookback", "syncInterval", "syncTime", "unreadCount", "flagVisible", "flags", "visibleLimit",
        "syncStatus", "parentKey", "messageCount", "lastTouchedTime", "uiSyncStatus", "uiLastSyncResult",
        "lastNotifiedMessageKey", "lastNotifiedMessageCount", "totalCount", "lastSeenMessageKey",
        "userEnabledAutoSync", "ignoreBgSyncRestrictions", "syncLookbackChanged", "permissionFlags",
        "ewsFolderSyncKey", "filterFlags"
    };

    /**
     * Id and server id only.
     */
    public static final String[] PROJECTION = new String[] {"_id", "serverId"};

    public static final String[] TYPE_PROJECTION = new String[] {"type"};

    public String displayName;
    public String serverId;
    public String parentServerId;
    public long accountKey;
    public int type;
    public int delimiter;
    public String syncKey;
    public int syncLookback;
    public int syncInterval;
    public long syncTime;
    public int unreadCount;
    public boolean flagVisible = true;
    public int flags;
    public int visibleLimit;
    public String syncStatus;
    public long parentKey;
    public int messageCount;
    public long lastTouchedTime;
    public int uiSyncStatus;
    public int uiLastSyncResult;
    public long lastNotifiedMessageKey;
    public int lastNotifiedMessageCount;
    public int totalCount;
    public long lastSeenMessageKey;
    public boolean userEnabledAutoSync;
    public boolean ignoreBgSyncRestrictions;
    public boolean syncLookbackChanged;
    public int permissionFlags;
    public String ewsFolderSyncKey;
    public int filterFlags;

    public Mailbox2() {
        contentUri = CONTENT_URI;
    }

    /**
     * Reads the mailbox's row again; a mailbox whose row is gone keeps its fields.
     */
    public void refresh(Context context) {
        Mailbox2 stored = getMailboxById(context, id);
        if (stored != null) {
            Cursor c = context.getContentResolver().query(getUri(), CONTENT_PROJECTION, null, null, null);
            try {
                if (c != null && c.moveToFirst()) {
                    loadFromCursor(c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    public static Mailbox2 getMailboxById(Context context, long id) {
        return Account2.loadContentById(context, Mailbox2.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    /**
     * A new local mailbox of the account (not yet stored); the search results mailbox is hidden.
     */
    public static Mailbox2 createOfType(long accountId, int type, String displayName) {
        Mailbox2 mailbox = new Mailbox2();
        mailbox.accountKey = accountId;
        mailbox.type = type;
        mailbox.displayName = displayName;
        mailbox.flagVisible = type != 8;
        return mailbox;
    }

    /**
     * The first mailbox of the account with this type, or null.
     */
    public static Mailbox2 findMailbox(Context context, long accountId, int type) {
        return findFirst(context, "accountKey=? AND type=?",
                new String[] {Long.toString(accountId), Integer.toString(type)});
    }

    /**
     * The mailbox of the account with this server (folder) id, or null.
     */
    public static Mailbox2 findByFolderId(Context context, long accountId, String serverId) {
        return findFirst(context, "accountKey=? AND serverId=?", new String[] {Long.toString(accountId), serverId});
    }

    private static Mailbox2 findFirst(Context context, String selection, String[] selectionArgs) {
        Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, "_id");
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? Account2.restoreContent(c, Mailbox2.class) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The id of the first mailbox of the account with this type, or -1.
     */
    public static long findMailboxIdOfType(Context context, long accountId, int type) {
        Cursor c = context.getContentResolver().query(CONTENT_URI, Account2.ID_PROJECTION, "accountKey=? AND type=?",
                new String[] {Long.toString(accountId), Integer.toString(type)}, "_id");
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * The type of the mailbox, or -1 when there is no such mailbox.
     */
    public static int getMailboxType(Context context, long mailboxId) {
        Cursor c = context.getContentResolver().query(android.content.ContentUris.withAppendedId(CONTENT_URI, mailboxId),
                TYPE_PROJECTION, null, null, null);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * The filter the user set on the mailbox's list (its filterFlags), or 0 when there is no such
     * mailbox.
     */
    public static int getSearchScope(Context context, long mailboxId) {
        Cursor c = context.getContentResolver().query(android.content.ContentUris.withAppendedId(CONTENT_URI, mailboxId),
                new String[] {"filterFlags"}, null, null, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Whether a list of this mailbox type can be searched and filtered: all but the outbox and
     * the search results.
     */
    public static boolean isSpecialType(int type) {
        return type >= 0 && type != 4 && type != 8;
    }

    /**
     * Whether the list of the mailbox can be refreshed from the server: a mailbox of the account
     * that the server holds (not the outbox).
     */
    public static boolean isSyncable(Context context, EmailAccount account, long mailboxId) {
        Mailbox2 mailbox = getMailboxById(context, mailboxId);
        return mailbox != null && mailbox.accountKey == account.id && mailbox.type != 4;
    }

    /**
     * A list entry's message was answered (replied to; the sync sets 0x40000).
     */
    public static boolean isMarked(int flags) {
        return (flags & 0x40000) != 0;
    }

    /**
     * A list entry's message is restricted: its content may not be forwarded on (0x800000).
     */
    public static boolean isLocked(int flags) {
        return (flags & 0x800000) != 0;
    }

    public static boolean isReadable(int permissionFlags) {
        return (permissionFlags & 1) == 0;
    }

    /**
     * Messages in drafts and the outbox are not acted on (reply, forward ...) from the viewer.
     */
    public static boolean showsActions(int type) {
        return type != 3 && type != 4;
    }

    public boolean canRead() {
        return isReadable(permissionFlags);
    }

    public boolean allowsDelete() {
        return (permissionFlags & 0x10) == 0;
    }

    /**
     * Mail is moved out of the inbox, user folders, trash and junk only.
     */
    public boolean allowsMove() {
        return (type == 0 || type == 1 || type == 6 || type == 7) && allowsDelete();
    }

    public boolean allowsFlag() {
        return type != 3 && type != 4 && (permissionFlags & 0x20) == 0;
    }

    public boolean allowsMarkRead() {
        return allowsFlag();
    }

    @Override
    public void loadFromCursor(Cursor c) {
        contentUri = CONTENT_URI;
        id = c.getLong(0);
        displayName = c.getString(1);
        serverId = c.getString(2);
        parentServerId = c.getString(3);
        accountKey = c.getLong(4);
        type = c.getInt(5);
        delimiter = c.getInt(6);
        syncKey = c.getString(7);
        syncLookback = c.getInt(8);
        syncInterval = c.getInt(9);
        syncTime = c.getLong(10);
        unreadCount = c.getInt(11);
        flagVisible = c.getInt(12) == 1;
        flags = c.getInt(13);
        visibleLimit = c.getInt(14);
        syncStatus = c.getString(15);
        parentKey = c.getLong(16);
        messageCount = c.getInt(17);
        lastTouchedTime = c.getLong(18);
        uiSyncStatus = c.getInt(19);
        uiLastSyncResult = c.getInt(20);
        lastNotifiedMessageKey = c.getLong(21);
        lastNotifiedMessageCount = c.getInt(22);
        totalCount = c.getInt(23);
        lastSeenMessageKey = c.getLong(24);
        userEnabledAutoSync = c.getInt(25) == 1;
        ignoreBgSyncRestrictions = c.getInt(26) == 1;
        syncLookbackChanged = c.getInt(27) == 1;
        permissionFlags = c.getInt(28);
        ewsFolderSyncKey = c.getString(29);
        filterFlags = c.getInt(30);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("displayName", displayName);
        cv.put("serverId", serverId);
        cv.put("parentServerId", parentServerId);
        cv.put("accountKey", accountKey);
        cv.put("type", type);
        cv.put("delimiter", delimiter);
        cv.put("syncKey", syncKey);
        cv.put("syncLookback", syncLookback);
        cv.put("syncInterval", syncInterval);
        cv.put("syncTime", syncTime);
        cv.put("unreadCount", unreadCount);
        cv.put("flagVisible", flagVisible ? 1 : 0);
        cv.put("flags", flags);
        cv.put("visibleLimit", visibleLimit);
        cv.put("syncStatus", syncStatus);
        cv.put("parentKey", parentKey);
        cv.put("messageCount", messageCount);
        cv.put("lastTouchedTime", lastTouchedTime);
        cv.put("uiSyncStatus", uiSyncStatus);
        cv.put("uiLastSyncResult", uiLastSyncResult);
        cv.put("lastNotifiedMessageKey", lastNotifiedMessageKey);
        cv.put("lastNotifiedMessageCount", lastNotifiedMessageCount);
        cv.put("totalCount", totalCount);
        cv.put("lastSeenMessageKey", lastSeenMessageKey);
        cv.put("userEnabledAutoSync", userEnabledAutoSync ? 1 : 0);
        cv.put("ignoreBgSyncRestrictions", ignoreBgSyncRestrictions ? 1 : 0);
        cv.put("syncLookbackChanged", syncLookbackChanged ? 1 : 0);
        cv.put("permissionFlags", permissionFlags);
        cv.put("ewsFolderSyncKey", ewsFolderSyncKey);
        cv.put("filterFlags", filterFlags);
        return cv;
    }
}
