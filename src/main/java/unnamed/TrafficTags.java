package unnamed;

import android.content.Context;

/**
 * The network traffic tags of an account's connections: the account in the low bits, the kind of
 * transfer in the high ones (EasSyncTask adds the collection's kind).
 */
public class TrafficTags {
    public static final int ACCOUNT_MASK = 0xFFFF;
    public static final int ATTACHMENT = 0x20000;

    public static int forAccount(Context context, EmailAccount account) {
        return (int) (account.id & ACCOUNT_MASK);
    }

    /**
     * The tag of an attachment download for the account.
     */
    public static int syncTag(Context context, EmailAccount account) {
        return forAccount(context, account) | ATTACHMENT;
    }
}
