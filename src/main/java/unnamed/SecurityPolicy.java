package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Keeps each account's policy: the account's Policy row, its security sync key and its hold flag
 * (bit 1 << 5 of the account's flags).
 */
public class SecurityPolicy {
    public static SecurityPolicy instance;

    public final Context context;

    public SecurityPolicy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SecurityPolicy getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityPolicy(context);
        }
        return instance;
    }

    /**
     * Turns the security flags that old accounts kept in their own row into a Policy row. Those
     * flags held only device rules (password, lock, encryption, wipe), which the Policy columns this
     * app reads do not carry; the row records that a policy was applied.
     */
    public static SyncOptions fromSecurityFlags(long securityFlags) {
        SyncOptions policy = new SyncOptions();
        policy.policyApplied = securityFlags != 0;
        return policy;
    }

    /**
     * The account's Policy row takes the new values (a row is created when the account has none)
     * and the account keeps the server's security sync key.
     */
    public void savePolicy(long accountId, SyncOptions policy, String securitySyncKey) {
        long policyKey = getPolicyKey(accountId);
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

    /**
     * Deletes the account's Policy row and forgets its security sync key.
     */
    public void removePolicy(long accountId) {
        long policyKey = getPolicyKey(accountId);
        if (policyKey > 0) {
            context.getContentResolver().delete(ContentUris.withAppendedId(SyncOptions.CONTENT_URI, policyKey), null,
                    null);
        }
        ContentValues cv = new ContentValues();
        cv.put("policyKey", 0);
        cv.putNull("securitySyncKey");
        context.getContentResolver().update(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId), cv,
                null, null);
    }

    /**
     * A policy counts once the agent's settings have been applied to it.
     */
    public boolean isValid(SyncOptions policy) {
        return policy != null && policy.policyApplied;
    }

    /**
     * Puts the account on hold, or releases it.
     */
    public static void setFlag(Context context, long accountId, boolean onHold) {
        EmailAccount account = EmailAccount.getAccountById(context, accountId);
        if (account == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("flags", onHold ? account.flags | (1 << 5) : account.flags & ~(1 << 5));
        account.update(context, cv);
    }

    private long getPolicyKey(long accountId) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId),
                new String[] {"policyKey"}, null, null, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
