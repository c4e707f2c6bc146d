/*
 * Base for adapters that pull a mailbox folder's changes from an Exchange Web Services account and
 * record them locally. A subclass supplies sync, applyChange and needsResync. handleChanges passes
 * each change of one SyncFolderItems result to applyChange, stores the more-changes flag, adjusts
 * the mailbox's sync interval, and tells the caller whether to loop again. The mailbox's syncKey
 * holds the folder sync state: setSyncKey writes it to both the field and the stored row, and
 * resetSyncState clears it. parseAttachments turns an item's attachments into local attachment
 * records, and getAndroidTimeZone maps the server's Windows zone names to Java zones.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrenex.maas360.exchange.ExchangeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.Sensitivity;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.ComplexPropertyCollection;
import microsoft.exchange.webservices.data.property.complex.ItemAttachment;
import microsoft.exchange.webservices.data.sync.Change;
import microsoft.exchange.webservices.data.sync.ChangeCollection;
import microsoft.exchange.webservices.data.sync.ItemChange;
import microsoft.exchange.webservices.data.util.TimeZoneUtils;

public abstract class ExchangeSyncSource extends BatchOperation {

    /**
     * Supplies the sync lock and stopped state used by getLock, isClosed and the mailbox write in
     * handleChanges.
     */
    public EwsSyncService account;
    /**
     * Whether the last SyncFolderItems said more changes wait
     */
    public boolean moreChanges;
    /**
     * Loaded only when the account's policyKey is nonzero, and null otherwise.
     */
    public SyncOptions cache;

    public abstract boolean sync(microsoft.exchange.webservices.data.core.ExchangeService exchangeService) throws Exception;

    /**
     * Log tag for every FileLogger call in this class.
     */
    public static final String TAG = "C0";

    /**
     * Pairs a list of changed items with the property set they should be loaded with.
     */
    public class ChangeBatch {
        public List<Item> items;
        public PropertySet propertySet;

        public List<Item> getItems() {
            return this.items;
        }

        public PropertySet getPropertySet() {
            return this.propertySet;
        }

        public ChangeBatch(List<Item> items, PropertySet propertySet) {
            this.items = items;
            this.propertySet = propertySet;
        }
    }

    /**
     * The cache lookup reads emailAccount and context, so the superclass constructor must have set
     * them from account before that line runs.
     */
    public ExchangeSyncSource(EwsSyncService account) {
        super(account);
        this.account = account;
        if (this.emailAccount.policyKey != 0L)
            this.cache =  SyncOptions.forAccount(this.context, this.emailAccount.id);
    }

    /**
     * Returns an empty list when the item has no attachments or reading them throws
     * ServiceLocalException. A failure on one attachment is logged and the loop goes on with the
     * rest. When msg is null, S/MIME types are kept, the age check is skipped, and no message
     * flags are set.
     */
    public static ArrayList<Account2.CalendarAttachment> parseAttachments(EwsSyncService account,SyncOptions options,
                                                                          Item item, Account2.EmailMessage2 msg) {
        ComplexPropertyCollection complexPropertyCollection = null;
        try {
            complexPropertyCollection = item.getAttachments();
        } catch (ServiceLocalException e) {
        }
        ArrayList<Account2.CalendarAttachment> atts = new ArrayList<Account2.CalendarAttachment>();
        if (null == complexPropertyCollection || complexPropertyCollection.getCount() == 0)
            return atts;
        List<Attachment> attachmentList =
                (List<Attachment>) complexPropertyCollection.getItems();
        for (Attachment attachment : attachmentList) {
            try {
                String attachmentName = attachment.getName();
                //Decode attachment name
                if (!TextUtils.isEmpty(attachmentName))
                    attachmentName = HeaderDecoder.decodeText(attachmentName);

                String attachmentId = attachment.getId();
                // The MIME type is guessed from the decoded name; the server's content type is
                // stored separately below as mimeType.
                String mimeType = MimeTypes.mimeTypeOf(attachmentName);
                //Ignore Smime attachment. They are multipart-encrypted/signed attachments.
                if (null != msg && (
                        "application/pkcs7-mime".equals(mimeType) ||
                                "application/pkcs7-signature".equals(mimeType)
                                || "application/x-pkcs7-mime".equals(mimeType) ||
                                "application/x-pkcs7-signature".equals(mimeType)))
                    continue;

                // Attachments missing a name or an id are dropped without logging.
                if (!TextUtils.isEmpty(attachmentName) && !TextUtils.isEmpty(attachmentId)) {
                    Account2.CalendarAttachment calendarAttachment = new Account2.CalendarAttachment();
                    calendarAttachment.fileName = attachmentName;
                    calendarAttachment.location = attachmentId;
                    // ewsAttachmentType 1 marks an attached Exchange item, and 0 any other
                    // attachment.
                    if (attachment instanceof ItemAttachment) {
                        calendarAttachment.ewsAttachmentType = 1;
                    } else {
                        calendarAttachment.ewsAttachmentType = 0;
                    }

                    calendarAttachment.encoding = "base64";
                    calendarAttachment.size = attachment.getSize();
                    calendarAttachment.mimeType = attachment.getContentType();
                    calendarAttachment.accountKey = account.account.id;
                    boolean isInline = attachment.getIsInline();
                    String contentID = attachment.getContentId();
                    // Any non-empty content id makes the attachment inline, whatever getIsInline
                    // returned, and the id is stored without angle brackets.
                    if (!TextUtils.isEmpty(contentID))
                        isInline = true;
                    if (isInline && !TextUtils.isEmpty(contentID))
                        calendarAttachment.contentId = MessageSyncHelper.stripAngleBrackets(contentID);

                    // With loadAll set, every attachment gets flags 0x200|0x10. Otherwise only
                    // those larger than a positive maxSize get them: maxSize 1000 and size 1500
                    // sets the flags, while maxSize 0 never does.
                    if (null != options) {
                        if (options.loadAll == false) {
                            if (options.maxSize > 0 && calendarAttachment.size > options.maxSize)
                                calendarAttachment.flags = 0x200 | 0x10;
                        } else
                            calendarAttachment.flags = 0x200 | 0x10;
                    }
                    // Adds 0x10 for messages older than 30 days, which is 30*24*60*60*1000 =
                    // 2,592,000,000 ms. That value exceeds the int range, so the long literals are
                    // needed.
                    if (null != msg && msg.timeStamp != 0 && ((System.currentTimeMillis() - msg.timeStamp) > 30L * 24L * 60L * 60L * 1000L)) {
                        calendarAttachment.flags |= 0x10;
                    }
                    atts.add(calendarAttachment);
                    // Inline attachments set flagInlineAttachments on the message and all others
                    // set flagAttachment; neither flag is ever cleared here.
                    if (null != msg) {
                        if (isInline) {
                            if (!msg.flagInlineAttachments)
                                msg.flagInlineAttachments = true;
                        } else {
                            if (!msg.flagAttachment)
                                msg.flagAttachment = true;
                        }
                    }
                }
            } catch (Exception ex) {
                // Logs the raw name from the server, not the decoded one.
                FileLogger.logError(TAG, ex, "Exception in parsing attachment: ", attachment.getName());
            }
        }
        return atts;
    }

    /**
     * The zone of a Windows time zone id the server names (e.g. "Pacific Standard Time"); an id
     * that is already a zone's own stands for that zone. Null when no zone has it.
     */
    public static TimeZone getAndroidTimeZone(String windowsId) {
        if (windowsId == null) {
            return null;
        }
        // Returns the first Olson zone whose Windows name matches, so map iteration order decides
        // the result when several zones share one Windows name.
        for (Map.Entry<String, String> entry : TimeZoneUtils.createOlsonTimeZoneToMsMap().entrySet()) {
            if (windowsId.equals(entry.getValue())) {
                return TimeZone.getTimeZone(entry.getKey());
            }
        }
        TimeZone zone = TimeZone.getTimeZone(windowsId);
        // TimeZone.getTimeZone falls back to GMT for an unknown id, so comparing the ids turns
        // that fallback into null.
        return zone.getID().equals(windowsId) ? zone : null;
    }

    /**
     * Sets the in-memory mailbox and its stored row together so that getSyncKey matches the
     * database; a null value clears the key.
     */
    public final void setSyncKey(String newValue) {
        ContentValues values = new ContentValues();
        values.put("syncKey", newValue);
        mailbox.syncKey = newValue;
        mailbox.update(context, values);
    }

    /**
     * handleChanges takes this same lock before writing the mailbox row.
     */
    public Object getLock() {
        return account.getSyncLock();
    }

    public boolean isClosed() {
        return account.isStopped();
    }

    /**
     * The default ignores its argument and returns an empty, mutable list.
     */
    public List<ChangeBatch> getChanges(ChangeCollection<ItemChange> Items) throws Exception {
        return new ArrayList<>();
    }

    /**
     * Puts the non-null items of all changes into a single batch using getPropertySet(). Null
     * input or no items gives an empty list rather than an empty batch, and getMaxItems is not
     * applied here.
     */
    public List<ChangeBatch> collectItems(ChangeCollection<ItemChange> Items) throws Exception {
        List<ChangeBatch> changeBatches = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        if (null != Items) {
            for (ItemChange itemChange : Items) {
                if (null != itemChange.getItem())
                    items.add(itemChange.getItem());
            }
        }
        if (items.size() > 0)
            changeBatches.add(new ChangeBatch(items, getPropertySet()));
        return changeBatches;
    }

    /**
     * Builds a new property set of first-class properties on each call.
     */
    public PropertySet getPropertySet() {
        return new PropertySet(BasePropertySet.FirstClassProperties);
    }

    public abstract void applyChange(Change change) throws Exception;

    /**
     * Default item limit of 25; subclasses may override it.
     */
    public int getMaxItems() {
        return 25;
    }

    /**
     * A null item gives false, and so does an exception while reading sensitivity, which is
     * logged.
     */
    public boolean isPrivate(Item item) {
        boolean isPrivate = false;
        try {
            if (null != item && item.getSensitivity() == Sensitivity.Private)
                isPrivate = true;
        } catch (Exception ex) {
            FileLogger.logError(TAG, ex);
        }
        return isPrivate;
    }

    /**
     * Applies the changes in order and returns true when more changes are waiting or needsResync
     * asks for another pass. With null Items, nothing is applied and the moreChanges field keeps
     * its old value.
     */
    public boolean handleChanges(ChangeCollection<? extends Change> Items, Object... data) throws Exception {
        // Saved so that a change made by applyChange, or by the -2 to -3 step below, can be
        // detected.
        int oldSyncInterval = mailbox.syncInterval;
        ContentValues cv = new ContentValues();
        boolean dataChanged = false;
        boolean moreChanges = false;
        if (null != Items) {
            // Counts any received change as new data, whatever its kind.
            dataChanged = (Items.getCount() > 0);
            for (Change change : Items)
                applyChange(change);
            moreChanges = Items.getMoreChangesAvailable();
            this.moreChanges = moreChanges;
        }
        // A mailbox interval of -2 always becomes -3 here, which then counts as an interval change
        // below.
        if (mailbox.syncInterval == -2)
            mailbox.syncInterval = -3;
        FileLogger.logInfo(TAG, "moreAvailable=" + moreChanges + " changesReceived=" + dataChanged);
        boolean commitNeedResync = false;
        if (null != Items) {
            commitNeedResync = needsResync(Items.getSyncState());
        }

        boolean needPingChange = false;
        boolean abortAccountSyncs = false;
        // Either the mailbox interval moved and the new value is saved, or changes arrived while
        // the account interval is -2 and this mailbox's interval is positive. In the second case
        // only the stored row gets -3, mailbox.syncInterval keeps its value, and the account's
        // other syncs are stopped.
        if (mailbox.syncInterval != oldSyncInterval) {
            needPingChange = true;
            cv.put("syncInterval", mailbox.syncInterval);
        } else if (dataChanged && emailAccount.syncInterval == -2 && mailbox.syncInterval > 0) {
            FileLogger.logDebug(TAG, "Changes found to ping loop mailbox " + mailbox.displayName + ": will ping.");
            needPingChange = true;
            abortAccountSyncs = true;
            cv.put("syncInterval", -3);
        }

        if (needPingChange) {
            // Skips the write if the account stopped while this thread waited for the lock.
            synchronized (account.getSyncLock()) {
                if (!account.isStopped())
                    mailbox.update(context, cv);
            }
        }

        // Runs after the lock is released.
        if (abortAccountSyncs) {
            FileLogger.logDebug(TAG, "Aborting account syncs due to mailbox change to ping...");
            ExchangeService.stopAccountSync(emailAccount.id);
        }

        FileLogger.logInfo(TAG, "MoreAvailable=" + moreChanges
                + " commitNeedResync=" + commitNeedResync);

        return moreChanges || commitNeedResync; // Loop again while more changes are available or the sync state needs a resync.
    }

    /**
     * Judges the returned sync state; its result joins moreChanges to decide whether handleChanges
     * asks for another pass.
     */
    public abstract boolean needsResync(String syncState) throws IOException;

    @Override
    public Object getStatus() {
        return mailbox.syncStatus;
    }

    /**
     * The folder's sync state from the last SyncFolderItems.
     */
    @Override
    public String getSyncKey() {
        return mailbox.syncKey;
    }

    @Override
    public boolean isMoreAvailable() {
        return moreChanges;
    }

    /**
     * Returns the same flag as isMoreAvailable, which is false before any handleChanges run.
     */
    @Override
    public boolean isMoreFlagSet() {
        return moreChanges;
    }

    /**
     * The next sync starts from the whole folder again.
     */
    @Override
    public void resetSyncState() {
        setSyncKey(null);
    }

    /**
     * The adapters that keep local bookkeeping between syncs settle it here; the base keeps none.
     */
    @Override
    public void cleanup() {
    }
}
