/*
 * Recomputes per-message attachment flags from the calendar attachment table and writes them back
 * to email message rows when handleAction receives "Init". updateAttachmentFlags reads every
 * attachment row and folds the rows into one bit mask per message key: content-id rows set one bit
 * and the other rows set another. It then builds an update only for messages that have the
 * content-id bit and applies these as content provider batches. The result is stored in
 * MailPreferences: success clears the update-required flag and marks the update done, and failure
 * sets both the other way.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttachmentFlagUpdater extends ActivationService {

    public static final String TAG = AttachmentFlagUpdater.class.getSimpleName();
    /**
     * The column order here fixes the COL_* indices below, so the two must change together.
     */
    public static final String[] ATTACHMENT_PROJECTION = { "_id", "contentId",
                    "messageKey" };

    public static int COL_ID = 0;
    public static int COL_CONTENT_ID = 1;
    public static int COL_MESSAGE_KEY = 2;

    public AttachmentFlagUpdater(String name) {
        super(name);
    }

    @Override
    public void handleAction(Message message, String action) {

        // Only the "Init" action starts the update; any other action is ignored.
        if ("Init".equals(action)) {
            updateAttachmentFlags();
        }
    }

    /**
     * Runs synchronously on the calling thread after renaming that thread and raising its
     * priority, then waits five seconds before querying. An interrupt during the wait is only
     * logged, and the update carries on.
     */
    public final void updateAttachmentFlags() {
        Context context = AppContext.getContext();
        Thread.currentThread().setName(TAG);
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        try {
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
            FileLogger.logError(TAG, e);
        }
        FileLogger.logInfo(TAG, "Started running updateAttachmentFlag alarm service in a separate thread");
        // No selection, so every attachment row is returned.
        Cursor csr = context.getContentResolver().query(Account2.CalendarAttachment.CONTENT_URI, ATTACHMENT_PROJECTION,
                        null, null, null);
        Map<Long, Long> messageAttachmentFlagsMap = new HashMap<Long, Long>();
                try {
                    FileLogger.logInfo(TAG, "Total attachments for which flags are to updated: " + csr.getCount());
                    long flags;
                    String contentId = null;
                    long msgKey;
                    while (csr.moveToNext()) {
                        contentId = csr.getString(COL_CONTENT_ID);
                        msgKey = csr.getLong(COL_MESSAGE_KEY);
                        // A message key seen for the first time starts from 1L, so each stored
                        // mask also has the low bit set. The checks further down test only the two
                        // type bits. Example: one content-id row and one plain row for the same
                        // key end as 1 | 0x2000000 | 0x4000000.
                        if (messageAttachmentFlagsMap.containsKey(msgKey)) {
                            flags = messageAttachmentFlagsMap.get(msgKey);
                        } else {
                            flags = 1L;
                        }

                        // attachments with a content id are inline, the rest are regular
                        if (!TextUtils.isEmpty(contentId)) {
                            flags |= 0x2000000L;
                        } else {
                            flags |= 0x4000000L;
                        }

                        // Repeated message keys are OR-ed into a single map entry, so the map
                        // holds one mask per message.
                        messageAttachmentFlagsMap.put(msgKey, flags);
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading a row throws.
                    csr.close();
                }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Long msgKey : messageAttachmentFlagsMap.keySet()) {
            long flag = messageAttachmentFlagsMap.get(msgKey);
            ContentValues cv = new ContentValues();
            // Only masks with the content-id bit produce an operation, and masks with just the
            // other bit are skipped. If both bits are set, only flagInlineAttachments is set to 1.
            // If only the content-id bit is set, flagAttachment is also cleared to 0.
            if ((flag & 0x2000000L) > 0) {
                if ((flag & 0x4000000L) > 0) {
                    cv.put("flagInlineAttachments", 1);
                } else {
                    FileLogger.logUpgrade(TAG, " MMessageKey: " + msgKey + " with only inline attacments ");
                    cv.put("flagInlineAttachments", 1);
                    cv.put("flagAttachment", 0);
                }
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI);
                builder.withSelection("_id=?", new String[] { Long.toString(msgKey) });
                builder.withValues(cv);
                ops.add(builder.build());
            }
        }
        boolean status = false;
        // With nothing to update the method returns here and leaves both preferences unchanged.
        if (ops.size() < 1) return;
        try {
            FileLogger.logInfo(TAG, "number of update attachment flag operations: " + ops.size());
            // Fewer than 300 operations go in a single batch. Otherwise they are sent in slices of
            // 300: 650 operations become slices [0,300), [300,600) and [600,650).
            if(ops.size()< 300) {
                ContentProviderResult[] batchResult = context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", ops);
                FileLogger.logInfo(TAG, "update result size: " + batchResult.length);
            }
            else {
                // apply the operations in batches of 300
                int counter = 0;
                int size = ops.size();
                while(counter < size){

                    // y is the exclusive end of the slice. When it would reach or pass size, the
                    // else branch takes the remainder and ends the loop.
                    int y = counter + 300;
                    if(y < size) {
                        // subList is only a view and applyBatch takes an ArrayList, so each slice
                        // is copied into its own list.
                        final ArrayList<ContentProviderOperation> subop = new ArrayList<ContentProviderOperation>(ops.subList(counter,y));
                        final ContentProviderResult[] result = context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", subop);
                        FileLogger.logInfo(TAG, "update result size: "+result.length);
                        counter = y;
                    }else {
                        final ArrayList<ContentProviderOperation> subop = new ArrayList<ContentProviderOperation>(ops.subList(counter,size));
                        final ContentProviderResult[] result = context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", subop);
                        FileLogger.logInfo(TAG, "update result size: "+result.length);
                        counter = size;
                    }
                }
            }

            FileLogger.logInfo(TAG, "updating attachment flag succeeded");
            FileLogger.logUpgrade(TAG, "updating attachment flag succeeded");
            // Reached only if every batch returned without throwing. A failure in a later slice
            // leaves earlier slices applied but still records failure below.
            status = true;
        } catch (final Exception e) {
            FileLogger.logError(TAG, e, "error while updating attachment flag");
            FileLogger.logUpgrade(TAG, "error while updating attachment flag", e);
        }
        MailPreferences emailAccountPreference = MailPreferences.getInstance(context);
        if(status){
            emailAccountPreference.setUpdateAttachmentRequired(false);
            emailAccountPreference.setAttachmentFlagUpdateDone(true);
        }else {
            emailAccountPreference.setUpdateAttachmentRequired(true);
            emailAccountPreference.setAttachmentFlagUpdateDone(false);
        }
    }

}
