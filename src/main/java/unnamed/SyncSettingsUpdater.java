package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Stores an account's policy: the account's Policy row takes the new values (a row is created
 * when the account has none) and the account keeps the server's security sync key.
 */
public class SyncSettingsUpdater {

    public static void applySettings(Context context, long accountId, SyncOptions policy, String securitySyncKey) {
        long policyKey = 0;
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId), new String[] {"policyKey"},
                null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    policyKey = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        if (policyKey > 0) {
            policy.id = policyKey;
            policy.update(context, policy.toContentValues());
        } else {
            policy.id = -1L;
            policy.save(context);
        }
        ContentValues cv = new ContentValues();
        cv.put("policyKey", policy.id);
        cv.put("securitySyncKey", securitySyncKey);
        context.getContentResolver().update(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId), cv,
                null, null);
    }
}
