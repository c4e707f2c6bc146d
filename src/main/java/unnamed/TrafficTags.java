package unnamed;

import android.content.Context;

/**
 * The tags the sync threads give their network traffic (TrafficStats.setThreadStatsTag): the
 * account id in the low 16 bits and the Exchange bit; attachment downloads add their own bit, and
 * the mailbox types add theirs from bit 18 up (EasSyncTask).
 */
public final class TrafficTags {
    public static final int ACCOUNT_MASK = 0xffff;
    public static final int ATTACHMENT = 1 << 16;
    public static final int EXCHANGE = 1 << 17;

    public static int forAccount(Context context, Account2 account) {
        return (int) (account.id & ACCOUNT_MASK) | EXCHANGE;
    }

    public static int create(Context context, Account2 account) {
        return forAccount(context, account);
    }

    /**
     * The tag while an attachment is downloaded.
     */
    public static int syncTag(Context context, Account2 account) {
        return forAccount(context, account) | ATTACHMENT;
    }

    /**
     * The account's own tag again, once the attachment is downloaded.
     */
    public static int restoreTag(Context context, Account2 account) {
        return forAccount(context, account);
    }
}
