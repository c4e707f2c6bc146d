/*
 * Maps one email account row of a content provider to a Java object and back: loadFromCursor fills
 * the fields from a cursor built with PROJECTION, toContentValues supplies the values for inserts,
 * and a Parcel writer and constructor carry a subset of the fields between components. Static
 * helpers query the provider for single columns, all accounts, the default account or an inbox,
 * while instance methods persist single settings through update(), which clears isDefault on every
 * other row when a row is made the default. Authentication failure and sync error counters are
 * throttled by time stamps kept in the same row. The last part matches accounts and pending
 * configurations against policy account entries, handing each non-generic policy entry to at most
 * one account per call, in list order.
 */
package unnamed;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrenex.maas360.android.apppolicy.models.PIMPersona;
import com.zalrenex.maas360.emailcommon.batterysaver.BatterySaverInfo;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;
import com.zalrenex.maas360.emailcommon.logonhours.LogonHoursInfo;
import com.zalrenex.maas360.emailcommon.pendingconfiguration.PendingConfigurationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Public fields are read and written directly by callers as well as through the accessors.
 * Changing a field in memory does not store it: only save(), update() and the methods that take a
 * Context and call update() write to the provider.
 */
public final class EmailAccount extends Account2 implements Parcelable {
    public static final String LOG_TAG = "o2";

    private static final String PRIVATE_PATH_PART = "/account";
    /**
     * Both constructors and loadFromCursor set this as contentUri, and the bulk queries and
     * updates below use it with or without an appended row id.
     */
    public static final Uri ACCOUNT_URI = Uri.parse(Account2.BASE_URI + PRIVATE_PATH_PART);
    public static final Uri ACCOUNT_ID_ADD_TO_FIELD_URI = Uri.parse(Account2.BASE_URI + "/accountIdAddToField");
    public static final Uri RESET_NEW_MESSAGE_COUNT_URI = Uri.parse(Account2.BASE_URI + "/resetNewMessageCount");
    public static final Uri PROVIDER_ACCOUNT_URI = Uri.parse(Account2.PROVIDER_BASE_URI + PRIVATE_PATH_PART);
    /**
     * getDefaultAccountId queries this URI and reads column 0 of the first row as the id.
     */
    public static final Uri DEFAULT_ACCOUNT_URI = Uri.parse(Account2.BASE_URI + "/account/default");
    
    /**
     * The order of this array is the read contract. Each CONTENT_*_COLUMN index below is a
     * position in it, so adding or moving a column here means changing its index too.
     */
    public static final String[] PROJECTION = new String[] {
        "_id", "displayName", "emailAddress", "syncKey", "syncLookback", "syncInterval",
        "hostAuthKeyRecv", "hostAuthKeySend", "flags", "isDefault", "compatibilityUuid",
        "senderName", "ringtoneUri", "protocolVersion", "newMessageCount", "securitySyncKey",
        "signature", "policyKey", "notifiedMessageId", "notifiedMessageCount",
        "calendarSyncLookback", "serverName", "policySignature", "maxAttachmentAutoLoadSizeOnWifi",
        "maxAttachmentAutoLoadSizeOnSlowNetwork", "maxAttachmentAutoLoadSizeOnFastNetwork",
        "maxAttachmentAutoLoadSizeOnRoaming", "rightsManagementInfo", "lastAuthFailureTime", "consecutiveAuthFailures",
        "batterySaverInfo", "notifyOnNewEmail", "favoriteSettings", "favoriteRingtoneUri",
        "favoriteVibrate", "ringtoneTitle","favoriteRingtoneTitle", "smimeSettings", "flagsExtra", "ewsUrl","lastSyncTime",
        "errorCount", "lastErrorTime", "delegateParentId",
        "defaultReminderTimeMins", "resetFlags", "nextEwsContactGroupsSyncTime",
        "pendingConfigurationInfo", "logonHoursInfo", "subjectSettings", "subjectRingtoneUri",
        "subjectVibrate", "subjectRingtoneTitle","userFullName","draftSyncEnabled", "addSelfToBcc","favoritePersistent","subjectPersistent"
    };
    
    public static final String[] ID_TYPE_PROJECTION = new String[] {
        "_id", "type"
    };

    /**
     * getEmailAddressById reads column 0 of this projection, so the address must stay first.
     */
    public static final String[] EMAIL_PROJECTION = new String[] {
        "emailAddress"
    };
    
    /**
     * clearFlag32ForPolicyAccounts and hasFlag32Set read flags by index 1 and the id by index 0,
     * so the order here is fixed.
     */
    public static final String[] ID_FLAGS_PROJECTION = new String[] {
        "_id", "flags"
    };
    
    /**
     * Every CONTENT_*_COLUMN value below is valid only for a cursor queried with PROJECTION;
     * loadFromCursor reads each one by index, with no lookup by name.
     */
    private static final int CONTENT_ID_COLUMN = 0;
    
    private static final int CONTENT_DISPLAY_NAME_COLUMN = 1;
    
    private static final int CONTENT_EMAIL_ADDRESS_COLUMN = 2;
    private static final int CONTENT_SYNC_KEY_COLUMN = 3;
    private static final int CONTENT_SYNC_LOOKBACK_COLUMN = 4;
    private static final int CONTENT_SYNC_INTERVAL_COLUMN = 5;
    private static final int CONTENT_HOST_AUTH_KEY_RECV_COLUMN = 6;
    private static final int CONTENT_HOST_AUTH_KEY_SEND_COLUMN = 7;
    private static final int CONTENT_FLAGS_COLUMN = 8;
    private static final int CONTENT_IS_DEFAULT_COLUMN = 9;
    private static final int CONTENT_COMPATIBILITY_UUID_COLUMN = 10;
    private static final int CONTENT_SENDER_NAME_COLUMN = 11;
    private static final int CONTENT_RINGTONE_URI_COLUMN = 12;
    private static final int CONTENT_PROTOCOL_VERSION_COLUMN = 13;
    private static final int CONTENT_NEW_MESSAGE_COUNT_COLUMN = 14;
    private static final int CONTENT_SECURITY_SYNC_KEY_COLUMN = 15;
    private static final int CONTENT_SIGNATURE_COLUMN = 16;
    private static final int CONTENT_POLICY_KEY_COLUMN = 17;
    private static final int CONTENT_NOTIFIED_MESSAGE_ID_COLUMN = 18;
    private static final int CONTENT_NOTIFIED_MESSAGE_COUNT_COLUMN = 19;
    private static final int CONTENT_CALENDAR_SYNC_LOOKBACK_COLUMN = 20;
    private static final int CONTENT_SERVER_NAME_COLUMN = 21;
    private static final int CONTENT_POLICY_SIGNATURE_COLUMN = 22;
    private static final int CONTENT_MAX_AUTO_LOAD_SIZE_ON_WIFI_COLUMN = 23;
    private static final int CONTENT_MAX_AUTO_LOAD_SIZE_ON_SLOW_NETWORK_COLUMN = 24;
    private static final int CONTENT_MAX_AUTO_LOAD_SIZE_ON_FAST_NETWORK_COLUMN = 25;
    private static final int CONTENT_MAX_AUTO_LOAD_SIZE_ON_ROAMING_COLUMN = 26;
    private static final int CONTENT_RIGHTSMANAGEMENT_INFO_COLUMN = 27;
    private static final int CONTENT_LAST_AUTH_FAILURE_TIME_COLUMN = 28;
    private static final int CONTENT_CONSECUTIVE_AUTH_FAILURES_COLUMN = 29;
    private static final int CONTENT_BATTERY_SAVER_INFO_COLUMN = 30;
    private static final int CONTENT_NOTIFY_ON_NEW_EMAIL_COLUMN = 31;
    private static final int CONTENT_FAVORITE_SETTINGS_COLUMN = 32;
    private static final int CONTENT_FAVORITE_RINGTONE_URI_COLUMN = 33;
    private static final int CONTENT_FAVORITE_VIBRATE_COLUMN = 34;
    private static final int CONTENT_RINGTONE_TITLE_COLUMN = 35;
    private static final int CONTENT_FAVORITE_RINGTONE_TITLE_COLUMN = 36;
    private static final int CONTENT_SMIME_SETTINGS_COLUMN = 37;
    private static final int CONTENT_FLAGS_EXTRA_COLUMN = 38;
    private static final int CONTENT_EWS_URL_COLUMN = 39;
    private static final int CONTENT_LAST_SYNC_TIME_COLUMN = 40;
    private static final int CONTENT_ERROR_COUNT_COLUMN = 41;
    private static final int CONTENT_LAST_ERROR_TIME_COLUMN = 42;
    private static final int CONTENT_DELEGATE_PARENT_ID_COLUMN = 43;
    private static final int CONTENT_DEFAULT_REMINDER_TIME_MINS_COLUMN = 44;
    private static final int CONTENT_RESET_FLAGS_COLUMN = 45;
    private static final int CONTENT_NEXT_EWS_CONTACT_GROUP_SYNC_TIME_COLUMN = 46;
    private static final int CONTENT_PENDING_CONFIG_INFO_COLUMN = 47;
    private static final int CONTENT_LOGON_HOURS_INFO_COLUMN = 48;
    private static final int CONTENT_SUBJECT_SETTINGS_COLUMN = 49;
    private static final int CONTENT_SUBJECT_RINGTONE_URI_COLUMN = 50;
    private static final int CONTENT_SUBJECT_VIBRATE_COLUMN = 51;
    private static final int CONTENT_SUBJECT_RINGTONE_TITLE_COLUMN = 52;
    private static final int CONTENT_USER_FULL_NAME = 53;
    private static final int CONTENT_DRAFT_SYNC_ENABLED_COLUMN = 54;
    private static final int CONTENT_ADD_SELF_TO_BCC_COLUMN = 55;
    private static final int CONTENT_FAVORITE_PERSISTENT_COLUMN = 56;
    private static final int CONTENT_SUBJECT_PERSISTENT_COLUMN=57;

    
    public String displayName;
    public String emailAddress;
    public String syncKey;
    public int syncLookback;
    /**
     * Starts at -2; isUnstableNetworkCustomized and isInBatterySaverPeak both test for exactly -2.
     */
    public int syncInterval;
    public long hostAuthKeyRecv;
    public long hostAuthKeySend;
    /**
     * Bit field read in several places: bits 2 and 3 hold the security mode (getSecurityMode), bit
     * 1 << 5 is tested by isOnHold and cleared by clearFlag32ForPolicyAccounts, and 0x80 decides
     * requiresDownloadPrompt.
     */
    public int flags;
    public boolean isDefault;
    public String compatibilityUuid;
    public String senderName;
    public String ringtoneUri;
    public String favoriteRingtoneUri;
    public String subjectRingtoneUri;
    public boolean favoritePersistent;
    public boolean subjectPersistent;
    public int notifyOnNewEmail;
    public boolean favoriteSettings;
    public boolean subjectSettings;
    public boolean favoriteVibrate;
    public boolean subjectVibrate;
    public String protocolVersion;
    public int newMessageCount;
    public String securitySyncKey;
    public long policyKey;
    public long notifiedMessageId;
    public int notifiedMessageCount;
    public String signature;
    public int calendarSyncLookback;
    public String serverName;
    public String policySignature;
    public int maxAttachmentAutoLoadSizeOnWifi;
    public int maxAttachmentAutoLoadSizeOnSlowNetwork;
    public int maxAttachmentAutoLoadSizeOnFastNetwork;
    public int maxAttachmentAutoLoadSizeOnRoaming;
    public String rightsManagementInfo;
    /**
     * Milliseconds from System.currentTimeMillis(); 0 after resetAuthFailures, which makes the
     * next failure's time difference large enough to count.
     */
    public long lastAuthFailureTime;
    /**
     * reportAuthFailure never raises this past 3, and hasExceededAuthFailures is true at exactly
     * 3.
     */
    public int consecutiveAuthFailures;
    /**
     * JSON text, parsed on each call by BatterySaverInfo.fromJson in isInBatterySaverPeak rather
     * than cached.
     */
    public String batterySaverInfo;
    public String ringtoneTitle;
    public String favoriteRingtoneTitle;
    public String subjectRingtoneTitle;
    public String smimeSettings;
    /**
     * Bits 1, 2 and 4 are read by hasFlagsExtraBit1/2/4 and written by the matching setters, which
     * store the whole value.
     */
    public int flagsExtra;
    public String ewsUrl;
    public long lastSyncTime;
    /**
     * Raised by incrementErrorCount at most once per 60 seconds, so hasExcessiveErrors needs a run
     * of failures spread over time, not a burst.
     */
    public int errorCount;
    public long lastErrorTime;
    /**
     * Any value above 0 makes this account a delegate (hasDelegateParent); the value 1 also makes
     * isDelegatedToReservedId true, since 1 is the id isReservedId treats as reserved.
     */
    public long delegateParentId;
    public int defaultReminderTimeMins;
    /**
     * Bits 1 to 16 (mask 0x1F) count for hasResetFlags; bit 1024 is not counted there but keeps
     * clearAllResetFlags from zeroing the row.
     */
    public int resetFlags;
    public long nextEwsContactGroupsSyncTime;
    public String pendingConfigurationInfo;
    /**
     * JSON text turned into LogonHoursInfo on each call of isLogonRestricted and
     * isWithinLogonTolerance.
     */
    public String logonHoursInfo;
    public String userFullName;
    public boolean draftSyncEnabled;
    public boolean addSelfToBcc;

    /**
     * Transient data (not saved to or restored from provider)
     */
    public transient AccountConfig incomingServer;
    public transient AccountConfig outgoingServer;
    /**
     * save() checks this together with the two server fields and isDefault to choose between the
     * plain base-class insert and the batch insert.
     */
    public transient SyncOptions policyState;
    public transient Account systemAccount;
    /** A mailbox id remembered for the account; it no longer holds once the account's id changes. */
    public transient Long mailboxId;

    /**
     * Applied to the incoming server's flags in matchesPolicyAccount: bit 0 set is compared with
     * the policy's SSL setting.
     */
    private final int SSL_FLAGS_MASK = 1;
    
    /**
     * Defaults for a new, unsaved account; save() writes them all through toContentValues, while
     * loadFromCursor replaces every one with stored values.
     */
    public EmailAccount() {
        contentUri = ACCOUNT_URI;
        syncInterval = -2;
        syncLookback = 2;
        calendarSyncLookback = 5;
        flags = 1;
        // A fresh random value per new object, so two unsaved accounts never share it;
        // getIdByCompatibilityUuid finds the stored row by this string.
        compatibilityUuid = UUID.randomUUID().toString();
        ringtoneUri = "content://settings/system/notification_sound";
        favoriteRingtoneUri = "content://settings/system/notification_sound";
        subjectRingtoneUri= "content://settings/system/notification_sound";
        notifyOnNewEmail = 1;
        favoriteSettings = false;
        favoriteVibrate = false;
        favoritePersistent=false;
        subjectPersistent=false;
        // 0x19000 is 102400; the three other network cases start at -1 instead.
        maxAttachmentAutoLoadSizeOnWifi = 0x19000;

        maxAttachmentAutoLoadSizeOnSlowNetwork = -1;

        maxAttachmentAutoLoadSizeOnFastNetwork = -1;

        maxAttachmentAutoLoadSizeOnRoaming = -1;

        // Stored and parcelled like any other field; nothing in this class reads it.
        defaultReminderTimeMins = 10;
    }


    
    public static long getIdByAccountKey(final Context context, final long accountKey) {
        // Passes the key and the column name accountKey to Account2.EmailMessage2.getColumnLong;
        // getAccountByKey treats a result of -1 as no match.
        return Account2.EmailMessage2.getColumnLong(context, accountKey, "accountKey");
    }

    public static long getIdByCompatibilityUuid(Context context, String compatibilityId) {
        // Reads column 0 of the first row whose compatibilityUuid equals the argument, passing -1L
        // as the fallback; if several rows share the value, the provider's row order decides which
        // id comes back.
        return CollectionUtils.getFirstRowLong(context,
                ACCOUNT_URI, Account2.ID_PROJECTION,
                "compatibilityUuid =?",
                new String[] { compatibilityId },
                null,
                0,
                -1L);
    }
    
    public static EmailAccount getAccountById(Context context, long accountId) {
        // Loads the row with the full PROJECTION, so every field, including the JSON strings, is
        // filled.
        return Account2.loadContentById(context, EmailAccount.class, ACCOUNT_URI, PROJECTION, accountId);
    }

    /**
     * Returns all accounts.
     * @param context
     */
    public static List<EmailAccount> getAllAccounts(Context context)
    {
        List<EmailAccount> accounts = new ArrayList<EmailAccount>();
        Cursor c = null;
        try {
            // No selection or sort, so every row comes back in the provider's default order; each
            // row gets its own new instance.
            c = context.getContentResolver().query(ACCOUNT_URI, PROJECTION, null, null, null);
            // A null cursor makes moveToNext throw, which the catch below logs, so the method then
            // returns an empty list instead of failing.
            while (c.moveToNext()) {
                final EmailAccount account = new EmailAccount();
                account.loadFromCursor(c);
                accounts.add(account);
            }
        }
        catch (Exception e) {
            // Any failure while reading is only logged; rows read before it stay in the returned
            // list, so a partial list is possible.
            FileLogger.logError(LOG_TAG, e);
        } finally {
            if ( c != null)
                c.close();
        }
        return accounts;
    }

    /**
     * Compares addresses ignoring case and returns the first match in list order; a null address
     * or a null list returns null.
     */
    public static EmailAccount findByEmailAddress(String emailAddress, List<EmailAccount> accounts) {
        if (emailAddress != null && accounts != null) {
            for (EmailAccount account : accounts) {
                if (account.emailAddress.equalsIgnoreCase(emailAddress)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan comparing ids; the first account with the id wins, and a null list gives null.
     */
    public static EmailAccount findById(long accountId, List<EmailAccount> accounts) {
        if (accounts != null) {
            for (EmailAccount account : accounts) {
                if (account.id == accountId) {
                    return account;
                }
            }
        }
        return null;
    }
    
    public int getFlags() {
        return flags;
    }

    public int getSecurityMode() {
        // Masks bits 2 and 3 and shifts them down, so the result is 0 to 3; for flags 5 (binary
        // 0101), 5 & 0xc is 4, and 4 >> 2 gives mode 1.
        return (flags & 0xc) >> 2;
    }

    public void setSecurityMode(int securityMode) {
        // Shift binds before &, and & before |, so this is ((mode << 2) & 0xc) | (flags & ~0xc).
        // With flags 5 and mode 2: 8 & 12 is 8, 5 & ~12 is 1, giving 9. Modes above 3 lose their
        // upper bits: mode 5 becomes 20 & 12, which is 4, read back as 1.
        flags = securityMode << 2 & 0xc | flags & ~0xc;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
        
    public String getRingtoneUri() {
        return ringtoneUri;
    }

    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSubjectVibrate(boolean subjectVibrate){
        this.subjectVibrate=subjectVibrate;
    }

    public boolean isSubjectVibrate(){
        return subjectVibrate;
    }

    public void setSubjectPersistent(boolean subjectPersistent){
        this.subjectPersistent=subjectPersistent;
    }

    public boolean isSubjectPersistent(){
        return subjectPersistent;
    }

    public int getNotifyOnNewEmail() {
        return notifyOnNewEmail;
    }

    public void setNotifyOnNewEmail(int notifyOnNewEmail){
        this.notifyOnNewEmail = notifyOnNewEmail;
    }
    
    public boolean isFavoriteSettings() {
        return favoriteSettings;
    }

    public void setFavoriteSettings(boolean favoriteSettings){
        this.favoriteSettings = favoriteSettings;
    }

    public boolean isSubjectSettings() {
        return subjectSettings;
    }

    public void setSubjectSettings(boolean subjectSettings){
        this.subjectSettings = subjectSettings;
    }

    public boolean isFavoriteVibrate() {
        return favoriteVibrate;
    }

    public void setFavoriteVibrate(boolean favoriteVibrate){
        this.favoriteVibrate = favoriteVibrate;
    }

    public boolean getFavoritePersistent(){
     return favoritePersistent;
    }
    public void setFavoritePersistent(boolean favoritePersistent){
       this.favoritePersistent=favoritePersistent;
        }

    public String getFavoriteRingtoneUri() {
        return favoriteRingtoneUri;
    }

    public void setFavoriteRingtoneUri(String favoriteRingtoneUri){
        this.favoriteRingtoneUri = favoriteRingtoneUri;
    }

    public String getSubjectRingtoneUri() {
        return subjectRingtoneUri;
    }

    public void setSubjectRingtoneUri(String subjectRingtoneUri){
        this.subjectRingtoneUri = subjectRingtoneUri;
    }


    public String getRingtoneTitle() {
        return  ringtoneTitle;
    }

    public void setRingtoneTitle(String  ringtoneTitle){
        this.ringtoneTitle =  ringtoneTitle;
    }

    public String getFavoriteRingtoneTitle() {
        return  favoriteRingtoneTitle;
    }

    public void setFavoriteRingtoneTitle(String  favoriteRingtoneTitle){
        this.favoriteRingtoneTitle =  favoriteRingtoneTitle;
    }

    public String getSubjectRingtoneTitle() {
        return  subjectRingtoneTitle;
    }

    public void setSubjectRingtoneTitle(String  subjectRingtoneTitle){
        this.subjectRingtoneTitle =  subjectRingtoneTitle;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
    
    public String getPolicySignature() {
        return policySignature;
    }

    public void setPolicySignature(String policySignature) {
        this.policySignature = policySignature;
    }
    
    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getMaxAttachmentAutoLoadSizeOnWifi() {
        return maxAttachmentAutoLoadSizeOnWifi;
    }

    public void setMaxAttachmentAutoLoadSizeOnWifi(int maxAutoloadSize) {
        this.maxAttachmentAutoLoadSizeOnWifi = maxAutoloadSize;
    }
    
    public int getMaxAttachmentAutoLoadSizeOnSlowNetwork() {
        return maxAttachmentAutoLoadSizeOnSlowNetwork;
    }

    public void setMaxAttachmentAutoLoadSizeOnFastNetwork(int maxAutoloadSize) {
        this.maxAttachmentAutoLoadSizeOnFastNetwork = maxAutoloadSize;
    }

    public int getMaxAttachmentAutoLoadSizeOnFastNetwork() {
        return maxAttachmentAutoLoadSizeOnFastNetwork;
    }

    public int getMaxAttachmentAutoLoadSizeOnRoaming() {
        return maxAttachmentAutoLoadSizeOnRoaming;
    }

    public void setMaxAttachmentAutoLoadSizeOnRoaming(int maxAutoloadSize) {
        this.maxAttachmentAutoLoadSizeOnRoaming = maxAutoloadSize;
    }
    /**
     * If there are errors at the account level, this returns the time of the most recent one.
     * The value returned is a millisecond value as returned by System.currentTimeMillis();
     */
    public long getLastErrorTime() {
        return lastErrorTime;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public int getSyncInterval() {
        return syncInterval;
    }

    public int getSyncLookback() {
        return syncLookback;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * Always updates the field; the provider row is written only when isSaved() is true, and then
     * only the lastSyncTime column.
     */
    public void setLastSyncTime(Context context, long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        if (isSaved()) {
            ContentValues cv = new ContentValues();
            cv.put("lastSyncTime", lastSyncTime);
            update(context, cv);
        }
    }

    public void setSyncInterval(int syncInterval) {
        this.syncInterval = syncInterval;
    }

    public void setSyncLookback(int syncLookback) {
        this.syncLookback = syncLookback;
    }

    public int getCalendarSyncLookback() {
        return calendarSyncLookback;
    }

    public void setCalendarSyncLookback(int calendarSyncLookback) {
        this.calendarSyncLookback = calendarSyncLookback;
    }

    public int getConsecutiveAuthFailures() {
        return consecutiveAuthFailures;
    }

    public String getFullSignature() {
        // Both parts null or empty gives an empty string before any concatenation happens.
        if (TextUtils.isEmpty(signature) && TextUtils.isEmpty(policySignature))
            return "";
        // Null parts become empty strings and trim() removes the separator when one side is empty:
        // signature "Hi" with no policy signature gives "Hi\n\n", trimmed to "Hi"; no signature
        // with policy signature "P" gives "P". Leading or trailing blanks inside the parts are
        // trimmed as well.
        return (((signature == null) ? "" : signature) + "\n\n"
                + ((policySignature == null) ? "" : policySignature)).trim();
    }
    public static boolean existsById(final Context context, final long id) {
        // Uses the getFirstRowLong overload without a fallback value and treats a null result as
        // no row with that id.
        return CollectionUtils.getFirstRowLong(context, 
                ACCOUNT_URI, Account2.ID_PROJECTION,
                "_id =?",
                new String[] { Long.toString(id) },
                null,
                0) != null;
    }

    public static long getDefaultAccountId(final Context context) {
        // The cursor may be null, which the checks below handle by returning -1.
        Cursor c = context.getContentResolver().query(DEFAULT_ACCOUNT_URI,
                Account2.ID_PROJECTION,
                null,
                null,
                null);
        try {
            if (c != null && c.moveToFirst()) {
                // Column 0 of ID_PROJECTION holds the id; only the first row is read.
                return c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // -1 means no default row was found; getDefaultAccount passes it on to getAccountById
        // unchanged.
        return -1;
    }

    /**
     * Returns the main inbox id for the account specified.
     * @param context A context.
     * @param accountId The account id for which to retrieve the inbox.
     * @return The main inbox id for the account specified, or -1 if none.
     */
    public static long getInboxIdForAccount(final Context context, final long accountId) {
            // Selects mailboxes of type 0 that belong to the account and takes column 0 of the
            // first row, with -1L passed as the fallback.
            return CollectionUtils.getFirstRowLong(context, 
                    Mailbox2.CONTENT_URI, Account2.ID_PROJECTION,
                    "type = 0 AND accountKey =?",
                    new String[] { Long.toString(accountId) },
                    null,
                    0,
                    -1L);
    }


    /** Returns the email address of the account with the given id.
     * @param context A context.
     * @return The email address, or null if none was found.
     */
    public static String getEmailAddressById(final Context context, final long accountId) {
        // Addresses the row by appending the id to ACCOUNT_URI instead of using a selection, and
        // reads column 0 of EMAIL_PROJECTION.
        return CollectionUtils.getFirstRowString(context,
                ContentUris.withAppendedId(ACCOUNT_URI, accountId),
                EMAIL_PROJECTION,
                null /* selection */,
                null /* selectionArgs */,
                null /* sortOrder */,
                0);
    }


    public static String getIncomingHostNameById (final Context context, long accountId) {
        // Loads the whole account only to follow its hostAuthKeyRecv; a missing account gives
        // null.
        EmailAccount account = getAccountById(context, accountId);
        String hostName = null;
        if ( account != null ) {
            hostName = account.getIncomingHostName(context);
        }        
        return hostName;
    }
    public String getIncomingHostName(Context context) {
        // Loads the server row on every call and does not fill the cached incomingServer field; a
        // missing server row gives null.
        AccountConfig server = AccountConfig.loadById(context, this.hostAuthKeyRecv);
        String hostName = null;
        if (server != null) {
            hostName = server.address;
        }
        return hostName;        
    }
    
    public static boolean isValidId(long acctId) {
        // Rejects zero, negative ids and one large fixed value, so an id can be non-negative yet
        // still invalid.
        return (acctId > 0L) && (acctId != 1152921504606846976L);
    }
    
    public boolean isReservedId() {
        // Id 1 is treated as reserved here and excluded from policy matching in
        // findMatchingPolicyAccount.
        return id == 1L;
    }
    
    public boolean isDelegatedToReservedId() {
        return delegateParentId == 1L;
    }
    
    public static boolean hasDelegateWithEmail(String emailAddress, List<EmailAccount> emailAccounts) {
        // Addresses compare ignoring case, and an empty address on either side never matches. The
        // result is true only if some account with that address has a delegate parent, not just
        // any account with it.
        for (EmailAccount account:emailAccounts) {
            if ( !TextUtils.isEmpty(account.emailAddress)
                    && !TextUtils.isEmpty(emailAddress)
                    && emailAddress.equalsIgnoreCase(account.emailAddress) ) {
                if ( account.hasDelegateParent()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasReservedAccountWithEmail(String emailAddress, List<EmailAccount> emailAccounts) {
        // Same address rules as hasDelegateWithEmail, but the match must be the account with the
        // reserved id 1.
        for (EmailAccount account:emailAccounts) {
            if ( !TextUtils.isEmpty(account.emailAddress)
                    && !TextUtils.isEmpty(emailAddress)
                    && emailAddress.equalsIgnoreCase(account.emailAddress) ) {
                if ( account.isReservedId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns whether the given account has a policy key, is on a roaming mobile network
     * and its sync options require manual sync while roaming.
     */
    public static boolean isManualSyncRequiredWhileRoaming(Context context, long accountId) {
        // Each check returns false as soon as it fails: no account, then no policy key, then no
        // mobile network, then not roaming, then no sync options. Wi-Fi and having no active
        // network both give false.
        EmailAccount account = getAccountById(context, accountId);
        if (account == null) {
            return false;
        }
        // A policyKey of 0 or less means no policy applies, so roaming never forces manual sync
        // for that account.
        if (account.policyKey <= 0L) {
            return false;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // network type 0 is mobile data
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (!activeNetworkInfo.isRoaming()) {
                return false;
            }
            // The sync options are loaded only after the network checks pass, so the cheaper
            // checks run first.
            SyncOptions syncOptions = SyncOptions.forAccount(context, accountId);
            if (syncOptions == null) {
                return false;
            }
            return syncOptions.manualSyncOnRoaming;
        }
        return false;
    }


    public AccountConfig getIncomingServer(Context context) {
        // Lazy cache: the server is loaded once and reused. A key of 0 means no stored server and
        // yields an empty AccountConfig; if loadById yields null, the field stays null and the
        // next call loads again.
        if (incomingServer == null) {
            if (hostAuthKeyRecv != 0) {
                incomingServer = AccountConfig.loadById(context, hostAuthKeyRecv);
            } else {
                incomingServer = new AccountConfig();
            }
        }
        return incomingServer;
    }

    public AccountConfig getOutgoingServer(Context context) {
        // Same caching rules as getIncomingServer, for hostAuthKeySend.
        if (outgoingServer == null) {
            if (hostAuthKeySend != 0) {
               outgoingServer = AccountConfig.loadById(context, hostAuthKeySend);
            } else {
                outgoingServer = new AccountConfig();
            }
        }
        return outgoingServer;
    }

    @Override
    public Uri save(Context context) {

        // save() only inserts; once the row exists, changes must go through update().
        if (isSaved()) {
            throw new UnsupportedOperationException();
        } else {
            // With no servers to insert, no default to claim and policyState set, the plain
            // single-row insert of the base class is enough.
            if (incomingServer == null && outgoingServer == null && !isDefault &&
                    policyState != null) {
                return super.save(context);
            } else {
                // Batch order: incoming server insert, outgoing server insert, clearing of
                // isDefault on all rows, then the account insert. accountIndex counts the
                // operations before the account, so it is the position of the account's result.
                ArrayList<ContentProviderOperation> ops =
                        new ArrayList<ContentProviderOperation>();
                int incomingIndex = -1;
                int outgoingIndex = -1;
                int accountIndex = 0;
                if (incomingServer != null) {
                    ops.add(ContentProviderOperation
                            .newInsert(incomingServer.contentUri)
                            .withValues(incomingServer.toContentValues()).build());
                    // The incoming server, when present, is always the first operation, hence
                    // index 0.
                    incomingIndex = 0;
                    accountIndex++;
                }
                if (outgoingServer != null) {
                    ops.add(ContentProviderOperation
                            .newInsert(outgoingServer.contentUri)
                            .withValues(outgoingServer.toContentValues()).build());
                    // Takes the current count as its position (0 with no incoming server, 1 with
                    // one) and then counts itself.
                    outgoingIndex = accountIndex++;
                }
                // Clearing isDefault on every row before inserting this one leaves the new account
                // as the only default once the batch is applied.
                if (isDefault) {
                    accountIndex++;
                    ContentValues cv = new ContentValues();
                    cv.put("isDefault", 0);
                    ops.add(ContentProviderOperation.newUpdate(EmailAccount.ACCOUNT_URI)
                            .withValues(cv).build());
                }

                ContentValues cv = null;
                if ((incomingIndex >= 0) || (outgoingIndex >= 0)) {
                    cv = new ContentValues();
                    if (incomingIndex >= 0) {
                        // The value put here is the index of an earlier operation, not an id:
                        // withValueBackReferences replaces it with the id from that operation's
                        // result, so the account row stores the new server ids within the same
                        // batch.
                        cv.put("hostAuthKeyRecv", incomingIndex);
                    }
                    if (outgoingIndex >= 0) {
                        cv.put("hostAuthKeySend", outgoingIndex);
                    }
                }
                ContentProviderOperation.Builder b =
                        ContentProviderOperation.newInsert(contentUri);
                b.withValues(this.toContentValues());
                if (cv != null) {
                    b.withValueBackReferences(cv);
                }
                ops.add(b.build());
                try {
                    ContentProviderResult[] results =
                            context.getContentResolver()
                            .applyBatch("com.zalrenex.maas360.email.provider", ops);
                    if (incomingIndex >= 0) {
                        // Copies the generated server ids back into this object and its server
                        // objects, so later calls see the stored keys without a reload.
                        hostAuthKeyRecv = parseIdFromUri(
                                results[incomingIndex].uri);
                        incomingServer.id = hostAuthKeyRecv;
                    }
                    if (outgoingIndex >= 0) {
                        hostAuthKeySend = parseIdFromUri(
                                results[outgoingIndex].uri);
                        outgoingServer.id = hostAuthKeySend;
                    }
                    // Uses accountIndex rather than the last position, which matches because the
                    // account insert is always added last.
                    Uri res = results[accountIndex].uri;
                    this.id = parseIdFromUri(res);
                    return res;
                } catch (RemoteException e) {
                    return null;
                } catch (OperationApplicationException e) {
                    return null;
                }
            }
        }
    }

    public final long parseIdFromUri(Uri u) {
        // Takes the second path segment as the id, for a URI shaped like .../account/12 whose
        // first segment is the table name. A non-numeric segment throws NumberFormatException;
        // fewer than two segments throws IndexOutOfBoundsException.
        return Long.parseLong(u.getPathSegments().get(1));
    }


    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("displayName", displayName);
        cv.put("emailAddress", emailAddress);
        cv.put("syncKey", syncKey);
        cv.put("syncLookback", syncLookback);
        cv.put("syncInterval", syncInterval);
        // Carries the current server keys; save() overrides these two with back references when it
        // inserts the servers in the same batch.
        cv.put("hostAuthKeyRecv", hostAuthKeyRecv);
        cv.put("hostAuthKeySend", hostAuthKeySend);
        cv.put("flags", flags);
        cv.put("isDefault", isDefault);
        cv.put("compatibilityUuid", compatibilityUuid);
        cv.put("senderName", senderName);
        cv.put("ringtoneUri", ringtoneUri);
        cv.put("protocolVersion", protocolVersion);
        cv.put("newMessageCount", newMessageCount);
        cv.put("securitySyncKey", securitySyncKey);
        cv.put("signature", signature);
        cv.put("policyKey", policyKey);
        cv.put("notifiedMessageId", notifiedMessageId);
        cv.put("notifiedMessageCount", notifiedMessageCount);
        cv.put("calendarSyncLookback", calendarSyncLookback);
        cv.put("serverName", serverName);
        cv.put("policySignature", policySignature);
        cv.put("maxAttachmentAutoLoadSizeOnWifi", maxAttachmentAutoLoadSizeOnWifi);
        cv.put("maxAttachmentAutoLoadSizeOnSlowNetwork", maxAttachmentAutoLoadSizeOnSlowNetwork);
        cv.put("maxAttachmentAutoLoadSizeOnFastNetwork", maxAttachmentAutoLoadSizeOnFastNetwork);
        cv.put("maxAttachmentAutoLoadSizeOnRoaming", maxAttachmentAutoLoadSizeOnRoaming);
        cv.put("rightsManagementInfo", rightsManagementInfo);
        cv.put("lastAuthFailureTime", lastAuthFailureTime);
        cv.put("consecutiveAuthFailures", consecutiveAuthFailures);
        cv.put("batterySaverInfo", batterySaverInfo);
        cv.put("favoriteRingtoneUri", favoriteRingtoneUri);
        cv.put("notifyOnNewEmail", notifyOnNewEmail);
        cv.put("favoriteVibrate", favoriteVibrate ? 1 : 0);
        cv.put("favoriteSettings", favoriteSettings ? 1 : 0);
        cv.put("ringtoneTitle", ringtoneTitle);
        cv.put("favoriteRingtoneTitle", favoriteRingtoneTitle);
        cv.put("subjectRingtoneUri", subjectRingtoneUri);
        cv.put("subjectVibrate", subjectVibrate ? 1 : 0);
        cv.put("subjectSettings", subjectSettings ? 1 : 0);
        cv.put("subjectRingtoneTitle", subjectRingtoneTitle);
        cv.put("smimeSettings", smimeSettings);
        cv.put("flagsExtra", flagsExtra);
        cv.put("ewsUrl", ewsUrl);
        cv.put("lastSyncTime", lastSyncTime);
        cv.put("errorCount", errorCount);
        cv.put("lastErrorTime", lastErrorTime);
        cv.put("delegateParentId", delegateParentId);
        cv.put("defaultReminderTimeMins", defaultReminderTimeMins);
        cv.put("resetFlags", resetFlags);
        cv.put("nextEwsContactGroupsSyncTime", nextEwsContactGroupsSyncTime);
        cv.put("pendingConfigurationInfo", pendingConfigurationInfo);
        cv.put("logonHoursInfo", logonHoursInfo);
        cv.put("userFullName", userFullName);
        cv.put("draftSyncEnabled", draftSyncEnabled);
        cv.put("addSelfToBcc", addSelfToBcc);
        cv.put("favoritePersistent", favoritePersistent ? 1 : 0);
        cv.put("subjectPersistent", subjectPersistent ? 1 : 0);
        return cv;
    }
    
    @Override
    public int update(Context context, ContentValues cv) {
        // Setting isDefault to true becomes a two-step batch: clear isDefault on all rows, then
        // apply the given values to this row, so that at most one row stays default. Setting it to
        // false, or any other change, takes the single-row path of the base class.
        if (cv.containsKey("isDefault") && cv.getAsBoolean("isDefault")) {
            ArrayList<ContentProviderOperation> ops =
                    new ArrayList<ContentProviderOperation>();
            ContentValues cv2 = new ContentValues();
            cv2.put("isDefault", false);
            ops.add(ContentProviderOperation
                    .newUpdate(EmailAccount.ACCOUNT_URI).withValues(cv2).build());
            ops.add(ContentProviderOperation
                    .newUpdate(ContentUris.withAppendedId(ACCOUNT_URI, id))
                    .withValues(cv).build());
            try {
                context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", ops);
                // Returns 1 after a successful batch whatever the number of rows the provider
                // changed; failures return 0 and are not logged.
                return 1;
            } catch (RemoteException e) {
            } catch (OperationApplicationException e) {
            }
            return 0;
        } else {
            return super.update(context, cv);
        }
    }

    public void reloadFromDatabase(Context context) {
        // Queries this object's own row with PROJECTION so loadFromCursor's indexes hold.
        Cursor c = context.getContentResolver().query(getUri(),
                EmailAccount.PROJECTION, null, null, null);
        try {
            // If the row is gone, moveToFirst fails and the first getLong in loadFromCursor
            // throws; the catch logs it and the fields keep their old values, since id is read
            // first.
            c.moveToFirst();
            loadFromCursor(c);
        }
        catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    public void reportAuthFailure(Context context) {
        // Reloading first means the counters include failures recorded by other instances of the
        // same account.
        reloadFromDatabase(context);
        long now = System.currentTimeMillis();
        long diff = now - lastAuthFailureTime;
        FileLogger.logInfo(LOG_TAG, "reporting authentication failed; current failures "
                + consecutiveAuthFailures + " diff=" + diff);

        // Counts a failure only below the cap of 3 and when the last one was more than 5 s ago, or
        // when the clock went backwards (diff < 0). Example: 1 failure at t=10000 ms; a report at
        // 12000 (diff 2000) is ignored, one at 16000 (diff 6000) raises it to 2.
        if (consecutiveAuthFailures < 3
                && (diff > 5000L || diff <0) ) {
            ContentValues cv = new ContentValues();
            consecutiveAuthFailures = consecutiveAuthFailures+ 1;
            cv.put("consecutiveAuthFailures", consecutiveAuthFailures);
            lastAuthFailureTime = now;
            cv.put("lastAuthFailureTime", lastAuthFailureTime);
            update(context, cv);
        }

    }

    public boolean hasExceededAuthFailures(Context context) {
        // The context is not used; the check reads only the in-memory counter, which
        // reportAuthFailure refreshes from the database.
        return consecutiveAuthFailures >= 3;
    }

    /**
     * Resets consecutive auth failures
     */
    public void resetAuthFailures(Context context) {
        FileLogger.logInfo(LOG_TAG, "reset authentication failed");

        ContentValues cv = new ContentValues();
        // Both the counter and the time are zeroed, so the next reportAuthFailure counts right
        // away.
        consecutiveAuthFailures = 0;
        cv.put("consecutiveAuthFailures", consecutiveAuthFailures);
        lastAuthFailureTime = 0;
        cv.put("lastAuthFailureTime", lastAuthFailureTime);
        update(context, cv);
    }

    public boolean hasExcessiveErrors() {
        // Strictly above 30: since incrementErrorCount adds at most one per minute, 31 counted
        // errors need 30 gaps of over 60 s, more than half an hour of failures.
        return errorCount > 30;
    }

    /**
     * Resets error count
     */
    public void resetErrorCount(Context context) {
        // The field resets even for an unsaved account; only a saved one writes the column.
        this.errorCount = 0;

        if (isSaved()) {
            ContentValues cv = new ContentValues();
            cv.put("errorCount", this.errorCount);
            update(context, cv);
        }
    }

    public void incrementErrorCount(Context context) {
        long now = System.currentTimeMillis();
        // lastErrorTime is 0 on a fresh account, so the first error always counts.
        long diff = now - lastErrorTime;

        // Errors closer than one minute apart count once. Example: errors at 0 s, 30 s and 90 s
        // raise the count twice, at 0 s and 90 s; the 30 s one is only logged.
        if (diff > 60000L) {
            FileLogger.logInfo(LOG_TAG, "Incrementing account error count: " + this.errorCount);
            this.errorCount++;
            this.lastErrorTime = now;

            if (isSaved()) {
                ContentValues cv = new ContentValues();
                cv.put("errorCount", this.errorCount);
                cv.put("lastErrorTime", this.lastErrorTime);
                update(context, cv);
            }
        } else {
            FileLogger.logInfo(LOG_TAG, "Last error was only " + (int) (diff / 1000) + "s ago so not incrementing error count");
        }
    }

    /**
     * Returns the current error count
     */
    public int getErrorCount() {
        return errorCount;
    }

    /**
     * Clear the error count if the last error is more than an hour old
     * @param context
     */
    public void clearStaleErrorCount(Context context) {
        long now = System.currentTimeMillis();
        long diff = now - lastErrorTime;

        // More than one hour since the last counted error clears the count; an account that never
        // had an error (lastErrorTime 0) also passes this check and writes a zero count.
        if (diff > 3600000L) {
            FileLogger.logInfo(LOG_TAG, "Clearing account error count: " + getErrorCount(), " as last error time is past threshold");
            resetErrorCount(context);
        }
    }
    
    /**
     * Clears all reset flags of this account.
     */
    public void clearAccountResetFlags(Context context) {
        FileLogger.logInfo(LOG_TAG, "Clearing reset flags for account: " + id);
        // Zeroes every bit, including 1024, which clearAllResetFlags leaves alone.
        resetFlags = 0;

        ContentValues cv = new ContentValues();
        cv.put("resetFlags", resetFlags);
        update(context, cv);
    }

    @Override
    public void loadFromCursor(Cursor c) {
        // The cursor must already be on a row and must come from a query with PROJECTION; every
        // value is read by fixed index. contentUri is reset so the object addresses this table
        // whatever it held before.
        id = c.getLong(CONTENT_ID_COLUMN);
        contentUri = ACCOUNT_URI;
        displayName = c.getString(CONTENT_DISPLAY_NAME_COLUMN);
        emailAddress = c.getString(CONTENT_EMAIL_ADDRESS_COLUMN);
        syncKey = c.getString(CONTENT_SYNC_KEY_COLUMN);
        syncLookback = c.getInt(CONTENT_SYNC_LOOKBACK_COLUMN);
        syncInterval = c.getInt(CONTENT_SYNC_INTERVAL_COLUMN);
        hostAuthKeyRecv = c.getLong(CONTENT_HOST_AUTH_KEY_RECV_COLUMN);
        hostAuthKeySend = c.getLong(CONTENT_HOST_AUTH_KEY_SEND_COLUMN);
        flags = c.getInt(CONTENT_FLAGS_COLUMN);
        // Booleans count as true only when the stored integer is exactly 1; 2 or -1 read as false.
        isDefault = c.getInt(CONTENT_IS_DEFAULT_COLUMN) == 1;
        compatibilityUuid = c.getString(CONTENT_COMPATIBILITY_UUID_COLUMN);
        senderName = c.getString(CONTENT_SENDER_NAME_COLUMN);
        ringtoneUri = c.getString(CONTENT_RINGTONE_URI_COLUMN);
        favoriteRingtoneUri = c.getString(CONTENT_FAVORITE_RINGTONE_URI_COLUMN);
        notifyOnNewEmail = c.getInt(CONTENT_NOTIFY_ON_NEW_EMAIL_COLUMN);
        protocolVersion = c.getString(CONTENT_PROTOCOL_VERSION_COLUMN);
        newMessageCount = c.getInt(CONTENT_NEW_MESSAGE_COUNT_COLUMN);
        securitySyncKey = c.getString(CONTENT_SECURITY_SYNC_KEY_COLUMN);
        signature = c.getString(CONTENT_SIGNATURE_COLUMN);
        policyKey = c.getLong(CONTENT_POLICY_KEY_COLUMN);
        notifiedMessageId = c.getLong(CONTENT_NOTIFIED_MESSAGE_ID_COLUMN);
        notifiedMessageCount = c.getInt(CONTENT_NOTIFIED_MESSAGE_COUNT_COLUMN);
        calendarSyncLookback = c.getInt(CONTENT_CALENDAR_SYNC_LOOKBACK_COLUMN);
        serverName = c.getString(CONTENT_SERVER_NAME_COLUMN);
        policySignature = c.getString(CONTENT_POLICY_SIGNATURE_COLUMN);
        maxAttachmentAutoLoadSizeOnWifi = c.getInt(CONTENT_MAX_AUTO_LOAD_SIZE_ON_WIFI_COLUMN);
        maxAttachmentAutoLoadSizeOnSlowNetwork = c.getInt(CONTENT_MAX_AUTO_LOAD_SIZE_ON_SLOW_NETWORK_COLUMN);
        maxAttachmentAutoLoadSizeOnFastNetwork = c.getInt(CONTENT_MAX_AUTO_LOAD_SIZE_ON_FAST_NETWORK_COLUMN);
        maxAttachmentAutoLoadSizeOnRoaming = c.getInt(CONTENT_MAX_AUTO_LOAD_SIZE_ON_ROAMING_COLUMN);
        rightsManagementInfo = c.getString(CONTENT_RIGHTSMANAGEMENT_INFO_COLUMN);
        lastAuthFailureTime = c.getLong(CONTENT_LAST_AUTH_FAILURE_TIME_COLUMN);
        consecutiveAuthFailures = c.getInt(CONTENT_CONSECUTIVE_AUTH_FAILURES_COLUMN);
        batterySaverInfo = c.getString(CONTENT_BATTERY_SAVER_INFO_COLUMN);
        favoriteVibrate = c.getInt(CONTENT_FAVORITE_VIBRATE_COLUMN) == 1;
        favoriteSettings = c.getInt(CONTENT_FAVORITE_SETTINGS_COLUMN) == 1;
        ringtoneTitle = c.getString(CONTENT_RINGTONE_TITLE_COLUMN);
        favoriteRingtoneTitle = c.getString(CONTENT_FAVORITE_RINGTONE_TITLE_COLUMN);
        smimeSettings = c.getString(CONTENT_SMIME_SETTINGS_COLUMN);
        flagsExtra = c.getInt(CONTENT_FLAGS_EXTRA_COLUMN);
        ewsUrl = c.getString(CONTENT_EWS_URL_COLUMN);
        lastSyncTime = c.getLong(CONTENT_LAST_SYNC_TIME_COLUMN);
        errorCount = c.getInt(CONTENT_ERROR_COUNT_COLUMN);
        lastErrorTime = c.getLong(CONTENT_LAST_ERROR_TIME_COLUMN);
        delegateParentId = c.getLong(CONTENT_DELEGATE_PARENT_ID_COLUMN);
        defaultReminderTimeMins = c.getInt(CONTENT_DEFAULT_REMINDER_TIME_MINS_COLUMN);
        resetFlags = c.getInt(CONTENT_RESET_FLAGS_COLUMN);
        nextEwsContactGroupsSyncTime = c.getLong(CONTENT_NEXT_EWS_CONTACT_GROUP_SYNC_TIME_COLUMN);
        pendingConfigurationInfo = c.getString(CONTENT_PENDING_CONFIG_INFO_COLUMN);
        logonHoursInfo = c.getString(CONTENT_LOGON_HOURS_INFO_COLUMN);
        userFullName=c.getString(CONTENT_USER_FULL_NAME);
        subjectSettings=c.getInt(CONTENT_SUBJECT_SETTINGS_COLUMN)==1;
        subjectRingtoneUri = c.getString(CONTENT_SUBJECT_RINGTONE_URI_COLUMN);
        subjectVibrate=c.getInt(CONTENT_SUBJECT_VIBRATE_COLUMN)==1;
        subjectRingtoneTitle=c.getString(CONTENT_SUBJECT_RINGTONE_TITLE_COLUMN);
        draftSyncEnabled = c.getInt(CONTENT_DRAFT_SYNC_ENABLED_COLUMN) == 1;
        addSelfToBcc = c.getInt(CONTENT_ADD_SELF_TO_BCC_COLUMN) == 1;
        favoritePersistent = c.getInt(CONTENT_FAVORITE_PERSISTENT_COLUMN) == 1;
        subjectPersistent=c.getInt(CONTENT_SUBJECT_PERSISTENT_COLUMN)==1;
    }

    /**
     * Orders policy entries by how much they specify: a user name scores 10 and a domain 1, so
     * name and domain (11) comes before name only (10), then domain only (1), then neither (0).
     * Higher scores sort first, and equal scores compare as 0, so Collections.sort keeps their
     * list order.
     */
    public static class AccountComparator implements Comparator<PIMPersona.AdditionalMailAccount> {

        @Override
        public int compare(PIMPersona.AdditionalMailAccount lhs, PIMPersona.AdditionalMailAccount rhs) {
            boolean lhsUserNameEmpty = TextUtils.isEmpty(lhs.getUserName());
            boolean rhsUserNameEmpty = TextUtils.isEmpty(rhs.getUserName());

            int lhsCount = TextUtils.isEmpty(lhs.getUserDomain()) ? 0 : 1;
            lhsCount += lhsUserNameEmpty ? 0 : 10;

            int rhsCount = TextUtils.isEmpty(rhs.getUserDomain()) ? 0 : 1;
            rhsCount += rhsUserNameEmpty ? 0 : 10;

            if (lhsCount > rhsCount) {
                return -1;
            } else if (rhsCount > lhsCount) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Clears the 1 << 5 bit in the flags of every account that has a policy key. All other bits are retained.
     * @param context A context to get a ContentResolver.
     */
    public static void clearFlag32ForPolicyAccounts(final Context context) {
         ContentResolver cr = context.getContentResolver();

         // Only rows with a non-zero policy key are read; the other accounts keep bit 1 << 5 set.
         Cursor c = cr.query(EmailAccount.ACCOUNT_URI, ID_FLAGS_PROJECTION,
                 "policyKey IS NOT NULL AND policyKey!=0", null, null);
         try {

             while (c.moveToNext()) {
                 // Index 1 is flags and index 0 the id in ID_FLAGS_PROJECTION.
                 int flags = c.getInt(1);
                 if ((flags & (1 << 5)) != 0) {
                     ContentValues cv = new ContentValues();
                     // Clears just that bit: flags 37 (32 + 5) becomes 5. Rows without the bit are
                     // not written.
                     cv.put("flags", flags & ~(1 << 5));
                     long accountId = c.getLong(0);
                     cr.update(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId),
                                 cv, null, null);
                 }
             }
         } finally {
             c.close();
         }
     }

    /**
     * Sets resetFlags to 0 on every account that does not have the 1 << 10 bit set.
     * @param context A context to get a ContentResolver.
     */
    public static void clearAllResetFlags(final Context context) {
        ContentValues cv = new ContentValues();
        cv.put("resetFlags", 0);
        // The bit test runs in the provider's SQL, so one update covers all rows. Example:
        // resetFlags 3 becomes 0, while 1025 (1024 + 1) is kept whole, low bits included.
        context.getContentResolver().update(ACCOUNT_URI, cv, "(resetFlags & 1024) == 0", null);
    }

    /**
     * Checks if the given account has flag 1 << 5 set in its flags.
     * @param context A context to get a ContentResolver.
     * @return {@code true} if the account has the flag 1 << 5 set in its flags,
     *         {@code false} otherwise.
     */
    public static boolean hasFlag32Set(final Context context, final long accountId) {
        final Uri uri = ContentUris.withAppendedId(ACCOUNT_URI, accountId);
        // Reads index 1 (flags) of the row for this id with 0L as the fallback, so a missing
        // account reports the bit as clear.
        long flags = CollectionUtils.getFirstRowLong(context, uri, ID_FLAGS_PROJECTION,
                null, null, null, 1, 0L);
        return (flags & (1 << 5)) != 0;
    }

    /**
     * Returns the mailboxes of this account, optionally restricted to the given types
     * and to mailboxes without a parent.
     */
    public List<Mailbox2> getMailboxes(Context context, Integer[] types, boolean topLevelOnly) {
        List<Mailbox2> mailboxes = new ArrayList<Mailbox2>();
        Cursor c = null;
        try {
            // Fetches every mailbox of the account and filters in memory, so the types and
            // topLevelOnly filters do not shrink the query.
            c = context.getContentResolver().query(Mailbox2.CONTENT_URI, Mailbox2.CONTENT_PROJECTION,
                    "accountKey=?", new String[]{String.valueOf(id)}, null);
            while (c.moveToNext()) {
                final Mailbox2 mailbox = new Mailbox2();
                mailbox.loadFromCursor(c);
                // A null types array accepts all types. With topLevelOnly, mailboxes with a
                // parentKey of 1 or more are skipped, so only those with parentKey 0 or below
                // remain.
                if ((types != null && !ArrayUtils.contains(types, mailbox.type))
                        || (topLevelOnly && mailbox.parentKey >= 1L)) {
                    continue;
                }
                mailboxes.add(mailbox);
            }
        }
        catch (Exception e) {
            // As in getAllAccounts, a failure is logged and the mailboxes read up to that point
            // are returned.
            FileLogger.logError(LOG_TAG, e);
        } finally {
            if ( c != null)
                c.close();
        }
        return mailboxes;
    }

    public List<EmailAccount> getDelegates(Context context) {
        List<EmailAccount> delegates=new ArrayList<EmailAccount>();
        Cursor c = null;
        try {
            // Delegates are the rows whose delegateParentId is this account's id; for an unsaved
            // account the id is whatever the object holds.
            c = context.getContentResolver().query(ACCOUNT_URI, PROJECTION, "delegateParentId=?",
                    new String[]{String.valueOf(id)},null);
            while (c.moveToNext()) {
                final EmailAccount account = new EmailAccount();
                account.loadFromCursor(c);
                delegates.add(account);
            }
        }
        catch (Exception e) {
            FileLogger.logError(LOG_TAG, e);
        } finally {
            if ( c != null)
                c.close();
        }
		return delegates;
    }

    public static EmailAccount getDefaultAccount(final Context context) {
        // Two provider queries: the default id first, then the full row.
        return getAccountById(context, getDefaultAccountId(context));
    }

    public EmailAccount getDelegateParent(Context context) {
        // No query is made when delegateParentId is 0 or below; null then means no parent.
        return hasDelegateParent() ? getAccountById(context, delegateParentId) : null;
    }

    /**
     * Indicates from the server name whether this is an EWS account.
     * @return true is it is an EWS account otherwise false
     */
    public boolean isEwsAccount() {
        // Compares serverName with two fixed names, exactly and case-sensitively; null or any
        // other name means false.
        return serverName != null
                && (serverName.equals("MaaS360_Microsoft_EWS_Office365")
                        || serverName.equals("MaaS360_Microsoft_EWS_ExchangeOnPrem"));
    }
    /**
     * Returns whether logon is restricted, by the battery saver for a saved account,
     * otherwise by the logon hours policy.
     * @return true if logon hours restriction is in place.
     */
    public boolean isLogonRestricted() {
        if (isSaved()) {
            // For a saved account only the handler thread's state for this id decides, and the
            // stored logon hours JSON is not read.
            return BatterySaverHandlerThread.isRestricted(this.id);
        }
        // For an unsaved account the JSON decides; when fromJson yields null the answer is not
        // restricted.
        LogonHoursInfo logonHoursInfo = LogonHoursInfo.fromJson(this.logonHoursInfo);
        if (logonHoursInfo != null) {
            return logonHoursInfo.isLogonRestricted();
        }
        return false;
    }

    public boolean isWithinLogonTolerance() {
        // When fromJson yields null, the account is not within the tolerance.
        LogonHoursInfo logonHoursInfo = LogonHoursInfo.fromJson(this.logonHoursInfo);
        if (logonHoursInfo != null) {
            return logonHoursInfo.isLogonWithinRestrictTolerance();
        }
        return false;
    }

    /**
     * The account pushes (sync interval -2) and the app's unstable network detection is on (the
     * setting that took over the battery saver's show-unstable-network flag).
     */
    public boolean isUnstableNetworkCustomized(Context context) {
        return getSyncInterval() == -2 && MailPreferences.getInstance(context).isUnstableNetworkDetectionEnabled();
    }

    /**
     * The network was found unstable: the account's syncs kept failing for over half an hour.
     */
    public boolean isUnstableNetworkBannerEnabled() {
        return hasExcessiveErrors();
    }

    public boolean isInBatterySaverPeak(Context context) {
        // The JSON is parsed before the three conditions, even when the sync interval is not -2.
        // All three must hold: push interval, battery saver enabled in the app preferences, and a
        // current peak in the parsed info.
        BatterySaverInfo batterySaverInfo = BatterySaverInfo.fromJson(this.batterySaverInfo);
        return getSyncInterval() == -2 && MailPreferences.getInstance(context).isBatterySaverEnabled()
                && batterySaverInfo.isCurrentlyInPeak();
    }

    /**
     * Start-up upkeep once the database is open: accounts with a policy leave the hold, and reset
     * requests lapse unless marked to survive a restart (bit 1 << 10).
     */
    public static void initialize(Context context) {
        // Both steps are bulk provider updates that do not depend on each other, so their order
        // does not change the result.
        clearFlag32ForPolicyAccounts(context);
        clearAllResetFlags(context);
    }

    public boolean hasTrashMailbox() {
        // Uses the app-wide context from AppContext rather than a passed one, and looks for a
        // mailbox of type 6 of this account; -1 means none.
        return Mailbox2.findMailboxIdOfType(AppContext.getInstance(), id, 6) != -1;
    }

    /**
     * Without server-side forwarding (flag 0x80) a message must be downloaded whole before it is
     * forwarded or replied to with its content.
     */
    public boolean requiresDownloadPrompt() {
        // Example: flags 0x81 has the 0x80 bit set, so no prompt; flags 0x01 needs one.
        return (flags & 0x80) == 0;
    }

    public boolean hasDelegateParent() {
        // Only positive ids count, so 0 and negative values mean a stand-alone account.
        return delegateParentId > 0;
    }

    /**
     * An account is on hold while bit 1 << 5 of flags is set: the same bit that
     * clearFlag32ForPolicyAccounts clears.
     */
    public boolean isOnHold() {
        // Example: flags 0x21 (32 + 1) is on hold; after clearFlag32ForPolicyAccounts it becomes
        // 0x01 and is not.
        return (flags & (1 << 5)) != 0;
    }

    public static EmailAccount getAccountByKey(Context context, long id) {
        // Two lookups: getIdByAccountKey first, then the full account row; -1 stops before the
        // second query and returns null.
        long accountId = getIdByAccountKey(context, id);
        if(accountId != -1L)
        return getAccountById(context, accountId);
        return null;
    }

    public boolean hasFlagsExtraBit1() {
        return (this.flagsExtra & 1) != 0;
    }

    public boolean hasFlagsExtraBit2() {
        return (this.flagsExtra & 2) != 0;
    }

    public boolean hasFlagsExtraBit4() {
        return (this.flagsExtra & 4) != 0;
    }

    public void setFlagsExtraBit1(Context context, boolean set) {
        // Sets or clears one bit and keeps the others: flagsExtra 5 with set=false becomes 4, with
        // set=true stays 5. Only saved accounts write the column, and the whole value is written.
        this.flagsExtra = set ? this.flagsExtra | 1 : this.flagsExtra & ~1;
        if (isSaved()) {
            ContentValues cv = new ContentValues();
            cv.put("flagsExtra", flagsExtra);
            update(context, cv);
        }
    }

    public void setFlagsExtraBit2(Context context, boolean set) {
        // Same pattern for bit 2: flagsExtra 5 with set=true becomes 7.
        this.flagsExtra = set ? this.flagsExtra | 2 : this.flagsExtra & ~2;
        if (isSaved()) {
            ContentValues cv = new ContentValues();
            cv.put("flagsExtra", flagsExtra);
            update(context, cv);
        }
    }

    public void setFlagsExtraBit4(Context context, boolean set) {
        // Same pattern for bit 4: flagsExtra 7 with set=false becomes 3.
        this.flagsExtra = set ? this.flagsExtra | 4 : this.flagsExtra & ~4;
        if (isSaved()) {
            ContentValues cv = new ContentValues();
            cv.put("flagsExtra", flagsExtra);
            update(context, cv);
        }
    }

    public boolean hasResetFlags() {
        // Equivalent to (resetFlags & 0x1F) != 0: resetFlags 1024 alone gives false, 1025 gives
        // true.
        return (hasResetFlagBit1() || hasResetFlagBit2() || hasResetFlagBit4() || hasResetFlagBit8() || hasResetFlagBit16());
    }

    public boolean hasResetFlagBit1() {
        return (this.resetFlags & 1) != 0;
    }

    public boolean hasResetFlagBit2() {
        return (this.resetFlags & 2) != 0;
    }

    public boolean hasResetFlagBit4() {
        return (this.resetFlags & 4) != 0;
    }

    public boolean hasResetFlagBit8() {
        return (this.resetFlags & 8) != 0;
    }

    public boolean hasResetFlagBit16() {
        return (this.resetFlags & 0x10) != 0;
    }

    public boolean isNonEwsAccount() {
        return !isEwsAccount();
    }

    /**
     * Set the ews url of this account to {@code ewsUrl}.
     */
    public void setEwsUrl(Context context, String ewsUrl) {
        this.ewsUrl = ewsUrl;

        // Stored only for a saved account, and only the ewsUrl column is written.
        if (isSaved()) {
            ContentValues cv = new ContentValues();
            cv.put("ewsUrl", ewsUrl);
            update(context, cv);
        }
    }

    /**
     * Updates delegates using the provided {@link ContentValues}.
     * @throws UnsupportedOperationException if accountId is unsaved.
     */
    public int updateDelegates(Context context, ContentValues contentValues) {

        // Delegates are found by this account's id, so an unsaved account has no id to match and
        // is refused.
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }

        final ContentResolver contentResolver = context.getContentResolver();
        // One bulk update of every row whose delegateParentId is this id; the return value is the
        // provider's count of changed rows, 0 when there are no delegates.
        final int numDelegateAccountsUpdated = contentResolver.update(ACCOUNT_URI,
                contentValues, "delegateParentId=?", new String[]{String.valueOf(id)});
        return numDelegateAccountsUpdated;
    }
    public boolean isAddSelfToBcc() {
        return addSelfToBcc;
    }

    public void setAddSelfToBcc(boolean addSelfToBcc) {
        // Changes memory only; nothing is stored until toContentValues is written by save or the
        // value is passed to update().
        this.addSelfToBcc = addSelfToBcc;
    }

    public boolean isDraftSyncEnabled() {
        return draftSyncEnabled;
    }

    public void setDraftSyncEnabled(boolean draftSyncEnabled) {
        // Memory only, like setAddSelfToBcc.
        this.draftSyncEnabled = draftSyncEnabled;
    }


    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        // The write order here is the wire format: the Parcel constructor reads the same fields in
        // the same order and types, so a field added or moved here must change there in the same
        // place.
        dest.writeLong(id);
        dest.writeString(emailAddress);
        dest.writeString(syncKey);
        dest.writeInt(syncLookback);
        dest.writeInt(syncInterval);
        dest.writeLong(hostAuthKeyRecv);
        dest.writeLong(hostAuthKeySend);
        dest.writeInt(flags);
        // isDefault travels as a byte while the later booleans travel as ints; the reader uses
        // readByte and readInt to match.
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(compatibilityUuid);
        dest.writeString(senderName);
        dest.writeString(ringtoneUri);
        dest.writeString(protocolVersion);
        dest.writeInt(newMessageCount);
        dest.writeString(securitySyncKey);
        dest.writeString(signature);
        dest.writeLong(policyKey);
        dest.writeInt(calendarSyncLookback);
        dest.writeString(policySignature);
        // A presence byte comes before each optional server: 1 followed by the server's own parcel
        // data, or a bare 0. The reader depends on this byte to know whether server data follows.
        if (incomingServer != null) {
            dest.writeByte((byte) 1);
            incomingServer.writeToParcel(dest, parcelableFlags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (outgoingServer != null) {
            dest.writeByte((byte) 1);
            outgoingServer.writeToParcel(dest, parcelableFlags);
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(rightsManagementInfo);
        dest.writeLong(lastAuthFailureTime);
        dest.writeInt(consecutiveAuthFailures);
        dest.writeString(batterySaverInfo);
        dest.writeInt(notifyOnNewEmail);
        // Written as an int, 1 or 0, so the reader's readInt() == 1 gives back the boolean.
        if (favoriteSettings)
        dest.writeInt(1);
        else
            dest.writeInt(0);
        dest.writeString(favoriteRingtoneUri);
        if (favoriteVibrate)
        dest.writeInt(1);
        else
            dest.writeInt(0);
        dest.writeString(ringtoneTitle);
        dest.writeString(favoriteRingtoneTitle);
      if (subjectSettings)
          dest.writeInt(1);
      else
          dest.writeInt(0);
        dest.writeString(subjectRingtoneUri);
        if (subjectVibrate)
            dest.writeInt(1);
        else
            dest.writeInt(0);
        dest.writeString(subjectRingtoneTitle);
        dest.writeString(smimeSettings);
        dest.writeInt(flagsExtra);
        dest.writeString(ewsUrl);
        dest.writeLong(lastSyncTime);
        dest.writeLong(delegateParentId);
        dest.writeInt(defaultReminderTimeMins);
        dest.writeString(serverName);
        dest.writeInt(resetFlags);
        dest.writeLong(nextEwsContactGroupsSyncTime);
        dest.writeString(pendingConfigurationInfo);
        dest.writeString(logonHoursInfo);
        dest.writeString(userFullName);
        dest.writeInt(draftSyncEnabled ? 1 : 0);
        dest.writeInt(addSelfToBcc ? 1 : 0);
    }

    /**
     * Does not call the no-argument constructor, so fields the parcel does not carry keep Java
     * defaults (null, 0, false) rather than the defaults set there.
     */
    public EmailAccount(Parcel source) {
		contentUri = ACCOUNT_URI;
        id = source.readLong();
        emailAddress = source.readString();
        syncKey = source.readString();
        syncLookback = source.readInt();
        syncInterval = source.readInt();
        hostAuthKeyRecv = source.readLong();
        hostAuthKeySend = source.readLong();
        flags = source.readInt();
        isDefault = (source.readByte() == 1);
        compatibilityUuid = source.readString();
        senderName = source.readString();
        ringtoneUri = source.readString();
        protocolVersion = source.readString();
        newMessageCount = source.readInt();
        securitySyncKey = source.readString();
        signature = source.readString();
        policyKey = source.readLong();
        calendarSyncLookback = source.readInt();
        policySignature = source.readString();
        // Servers are rebuilt only when their presence byte is 1; a 0 leaves the field null, and
        // getIncomingServer or getOutgoingServer may load them later.
        incomingServer = null;
        if (source.readByte() == 1) {
            incomingServer = new AccountConfig(source);
        }
        outgoingServer = null;
        if (source.readByte() == 1) {
            outgoingServer = new AccountConfig(source);
        }
        rightsManagementInfo = source.readString();
        lastAuthFailureTime = source.readLong();
        consecutiveAuthFailures = source.readInt();
        batterySaverInfo = source.readString();
        notifyOnNewEmail = source.readInt();
        favoriteSettings = (source.readInt() == 1);
        favoriteRingtoneUri = source.readString();
        favoriteVibrate = (source.readInt() == 1);
        ringtoneTitle = source.readString();
        favoriteRingtoneTitle = source.readString();
        subjectSettings = (source.readInt() == 1);
        subjectRingtoneUri = source.readString();
        subjectVibrate = (source.readInt() == 1);
        subjectRingtoneTitle = source.readString();
        smimeSettings = source.readString();
        flagsExtra = source.readInt();
        ewsUrl=source.readString();
        lastSyncTime = source.readLong();
        delegateParentId = source.readLong();
        defaultReminderTimeMins = source.readInt();
        serverName = source.readString();
        resetFlags = source.readInt();
        nextEwsContactGroupsSyncTime = source.readLong();
        pendingConfigurationInfo = source.readString();
        logonHoursInfo = source.readString();
        userFullName = source.readString();
        draftSyncEnabled = source.readInt()==1;
        addSelfToBcc = source.readInt() == 1;
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, which reads
     * the fields in write order.
     */
    public static final Parcelable.Creator<EmailAccount> CREATOR = new Parcelable.Creator<EmailAccount>() {
        public EmailAccount createFromParcel(Parcel in) {
            return new EmailAccount(in);
        }

        public EmailAccount[] newArray(int size) {
            return new EmailAccount[size];
        }
    };

    
    @Override
    public String toString() {
        // 91 is only the initial capacity; longer text still fits.
        StringBuilder sb = new StringBuilder(91);
        sb.append('[');
        // The incoming address and its colon appear only when the server object and its address
        // are set, so the result is "[A::E:S]" with address A, and "[:E:S]" without one; null
        // email or sender leave their slots empty.
        if (incomingServer != null && incomingServer.address != null) {
            sb.append(incomingServer.address);
            sb.append(':');
        }
        sb.append(':');
        if (emailAddress != null) {
            sb.append(emailAddress);
        }
        sb.append(':');
        if (senderName != null) {
            sb.append(senderName);
        }
        sb.append(']');
        return sb.toString();
    }


    
    public final boolean matchesPolicyAccount(Context context, PIMPersona.AdditionalMailAccount policy) {
		// Called for its side effect: it fills incomingServer, which the checks below read
		// directly.
		getIncomingServer(context);
		// The policy host may carry a scheme; compare only what follows "//"
		String serverAddress = policy.getHost();
		if (!TextUtils.isEmpty(serverAddress) && (serverAddress.startsWith("http://") || serverAddress.startsWith("https://"))) {
			serverAddress = serverAddress.substring(serverAddress.indexOf("//") + 2);
		}
		String username = policy.getUserName();
		String domain = policy.getUserDomain();
		// The incoming user name may be given as "domain\\user"
		String incomingUsername = incomingServer.userName;
		String incomingDomain = "";
		if (incomingUsername.contains("\\")) {
			String[] parts = incomingUsername.split("\\\\");
			if (parts != null && parts.length == 2) {
				incomingDomain = parts[0];
				incomingUsername = parts[1];
			}
		}
		// The incoming side counts as certificate authentication whenever a client certificate is
		// set.
		boolean incomingUseCertAuth = (incomingServer.clientCert != null);
		boolean policyUseCertAuth = policy.isCertAuth();
		String incomingCertName = incomingServer.certAlias;
		String policyCertName = policy.getIdCertMail();
		// Empty policy fields act as wildcards for email, domain and user name. The email
		// comparison is case-sensitive, unlike findByEmailAddress.
		boolean match = emailAddress.equals(policy.getEmailAddress())
				|| TextUtils.isEmpty(policy.getEmailAddress());
		match = match && (incomingDomain.equals(domain)
				|| TextUtils.isEmpty(domain));
		match = match && (incomingUsername.equals(username)
				|| TextUtils.isEmpty(username));
		// Server address, SSL bit, use of certificate authentication and certificate name must all
		// match exactly; TextUtils.equals treats two null names as equal.
		match = match && incomingServer.address.equals(serverAddress);
		match = match && ((incomingServer.flags & SSL_FLAGS_MASK) != 0) == policy.isSsl();
		match = match && incomingUseCertAuth == policyUseCertAuth;
		match = match && TextUtils.equals(incomingCertName, policyCertName);
		return match;
	}

    /**
     * Get the policy account that best matches the pending configuration
     * @param policies
     * @param pending
     * @return the best matching policy account, or null if none matches
     */
    public static PIMPersona.AdditionalMailAccount findBestPendingMatch(List<PIMPersona.AdditionalMailAccount> policies, PendingConfigurationInfo pending) {
        // A null list or a null pending configuration returns null before anything is logged.
        if (policies == null || pending == null) {
            return null;
        }

        List<PIMPersona.AdditionalMailAccount> remainingPolicies = new ArrayList<PIMPersona.AdditionalMailAccount>(
                policies);
        List<PIMPersona.AdditionalMailAccount> matchedPolicies = new ArrayList<PIMPersona.AdditionalMailAccount>();

        // Each entry is tested with matchesPendingInfo; the matches keep their list order.
        for (PIMPersona.AdditionalMailAccount existingPolicy : remainingPolicies) {
            if (matchesPendingInfo(pending, existingPolicy)) {
                matchedPolicies.add(existingPolicy);
            }
        }

        if (matchedPolicies.size() > 1) {
            FileLogger.logDebug(LOG_TAG, "Pending info: ", pending.toString() + " matches multiple policy accounts: " + matchedPolicies.toString());
            // With several matches, the most specific entry comes first (see AccountComparator),
            // and entries of equal score keep their list order.
            Collections.sort(matchedPolicies, new AccountComparator());
        }

        if (matchedPolicies.size() >= 1) {
            FileLogger.logDebug(LOG_TAG, "Pending info: ", pending.toString(), " best match: " + matchedPolicies.get(0));
            // The first entry after sorting is the best match.
            return matchedPolicies.get(0);
        } else {
            FileLogger.logDebug(LOG_TAG, "Pending info: ", pending.toString(), " has no match.");
        }
        return null;
    }

    /**
     * Finds the policy account matching this account. Policy accounts matched by the pending
     * configuration or by another account are not offered to the following accounts.
     * @return the policy account matching this account, or null if none matches
     */
    public PIMPersona.AdditionalMailAccount findMatchingPolicyAccount(Context context, List<EmailAccount> accounts,
            List<PIMPersona.AdditionalMailAccount> policies) {
        // Works on a copy, so removing assigned entries does not change the caller's list.
        if (policies != null && accounts != null) {
            List<PIMPersona.AdditionalMailAccount> remainingPolicies = new ArrayList<PIMPersona.AdditionalMailAccount>(
                    policies);
            PIMPersona.AdditionalMailAccount pendingMatch = findBestPendingMatch(remainingPolicies,
                    PendingConfigurationInfo.getPendingConfigurationInfo(context));
            // The entry claimed by the pending configuration is taken out of the pool first;
            // generic entries stay, so they can also match the existing accounts.
            if (pendingMatch != null && !pendingMatch.isGeneric()) {
                remainingPolicies.remove(pendingMatch);
            }
            // Accounts are served in list order and each one takes its best match from what is
            // left, so an earlier account can claim an entry this one would have matched. Example:
            // accounts A then B both match only P1, which is not generic; A takes P1 and B gets
            // null.
            for (EmailAccount account : accounts) {
                List<PIMPersona.AdditionalMailAccount> matchedPolicies = new ArrayList<PIMPersona.AdditionalMailAccount>();
                for (PIMPersona.AdditionalMailAccount policy : remainingPolicies) {
                    // Delegate accounts and the reserved id never match, so they take no entry
                    // from the pool.
                    if (!account.hasDelegateParent() && !account.isReservedId()
                            && account.matchesPolicyAccount(context, policy)) {
                        matchedPolicies.add(policy);
                    }
                }
                if (matchedPolicies.size() > 1) {
                    FileLogger.logDebug(LOG_TAG, "Account id=" + account.id + " info=" + account.toString()
                            + " matches multiple policy accounts: " + matchedPolicies.toString());
                    Collections.sort(matchedPolicies, new AccountComparator());
                }
                if (matchedPolicies.size() >= 1) {
                    FileLogger.logDebug(LOG_TAG, "Account id=" + account.id + " info=" + account.toString()
                            + " best match: " + matchedPolicies.get(0));
                    PIMPersona.AdditionalMailAccount bestMatch = matchedPolicies.get(0);
                    // Stops as soon as this account's turn comes; if this account is not in the
                    // list, no entry is returned.
                    if (account.id == id) {
                        return bestMatch;
                    }
                    // Non-generic entries go to one account only; generic ones stay available to
                    // the accounts that follow.
                    if (!bestMatch.isGeneric()) {
                        remainingPolicies.remove(bestMatch);
                    }
                    continue;
                }
                FileLogger.logDebug(LOG_TAG, "Account id=" + account.id + " info=" + account.toString() + "has no match.");
            }
        }
        return null;
    }

	/**
	 * Determines whether the pending configuration matches the policy.
	 * 
	 * @param pending
	 * @param policy
	 *            Additional mail account object on phone
	 * @return true if they match
	 */
	public static boolean matchesPendingInfo(PendingConfigurationInfo pending,
			PIMPersona.AdditionalMailAccount policy) {
		String policyHost = policy.getHost();
		// Strips an http or https scheme the same way matchesPolicyAccount does, so both matchers
		// compare the same host form.
		if (!TextUtils.isEmpty(policyHost) && (policyHost.startsWith("http://") || policyHost.startsWith("https://"))) {
			policyHost = policyHost.substring(policyHost.indexOf("//") + 2);
		}
		String userName = policy.getUserName();
		String userDomain = policy.getUserDomain();
		String incomingUsername = pending.mUserName;
		String incomingDomain = pending.mDomain;
		// A missing pending domain becomes empty, so it matches only an empty policy domain, which
		// acts as a wildcard anyway.
		if (incomingDomain == null) {
			incomingDomain = "";
		}
		// Certificate authentication on the pending side is read from the exact auth type text
		// "CERTIFICATE", case included.
		boolean incomingUseCertAuthentication = "CERTIFICATE".equals(pending.mAuthType);
		boolean policyUseCertAuthentication = policy.isCertAuth();
		String incomingCertName = pending.mCertAlias;
		String policyCertName = policy.getIdCertMail();
		// Email, domain and user name rules are the same as in matchesPolicyAccount: empty policy
		// values act as wildcards and the email comparison is case-sensitive.
		boolean match = pending.mEmailAddress.equals(policy.getEmailAddress())
				|| TextUtils.isEmpty(policy.getEmailAddress());
		match = match && (incomingDomain.equals(userDomain)
				|| TextUtils.isEmpty(userDomain));
		match = match && (incomingUsername.equals(userName)
				|| TextUtils.isEmpty(userName));
		match = match && pending.mServerAddress.equals(policyHost);
		// Unlike matchesPolicyAccount, an SSL mismatch is accepted when either side uses
		// certificate authentication. The next line still requires both sides to agree on
		// certificate authentication.
		match = match && (pending.mSsl == policy.isSsl()
				|| incomingUseCertAuthentication || policyUseCertAuthentication);
		match = match && incomingUseCertAuthentication == policyUseCertAuthentication;
		// Certificate names must be equal, with two nulls counting as equal, so an entry without
		// certificate authentication needs no alias on either side.
		match = match && TextUtils.equals(incomingCertName, policyCertName);
		return match;
	}

}
