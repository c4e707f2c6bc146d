package com.zalrenex.maas360.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BackgroundExecutor;
import unnamed.EmailAccount;

/**
 * The sizes up to which attachments download by themselves, in bytes, as the settings list offers
 * them: -1 never (what the policy sets when it does not allow auto-download), then 100 KB, 500 KB,
 * 1 MB, 5 MB and any size. The entries of attachment_auto_download_limit_entries and _values are
 * in the same order.
 */
public class AttachmentLimitHelper {

    public static final int[] limitValues = {-1, 102400, 512000, 1048576, 5242880, Integer.MAX_VALUE};

    /**
     * The entry for a limit: the largest one not above it, so that a limit the policy set between
     * two entries shows as the smaller.
     */
    public static int getIndex(int limit) {
        int index = 0;
        for (int i = 0; i < limitValues.length; i++) {
            if (limitValues[i] <= limit) {
                index = i;
            }
        }
        return index;
    }

    public static CharSequence getSummary(Context context, int limit) {
        return context.getResources().getTextArray(R.array.attachment_auto_download_limit_entries)[getIndex(limit)];
    }

    public static String getValue(Context context, int limit) {
        return context.getResources().getStringArray(R.array.attachment_auto_download_limit_values)[getIndex(limit)];
    }

    public static void saveAccount(Context context, final EmailAccount account) {
        final Context appContext = context.getApplicationContext();
        final ContentValues cv = new ContentValues();
        cv.put("maxAttachmentAutoLoadSizeOnWifi", account.getMaxAttachmentAutoLoadSizeOnWifi());
        cv.put("maxAttachmentAutoLoadSizeOnFastNetwork", account.getMaxAttachmentAutoLoadSizeOnFastNetwork());
        cv.put("maxAttachmentAutoLoadSizeOnRoaming", account.getMaxAttachmentAutoLoadSizeOnRoaming());
        BackgroundExecutor.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                account.update(appContext, cv);
            }
        });
    }
}
