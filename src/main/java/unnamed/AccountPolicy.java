package unnamed;

import android.content.Context;

/**
 * The calendar sync window the server's policy allows. The window values are the EAS filter types
 * 4 (two weeks) to 7 (six months), and 0 (all); the settings offer the first (limit - 3) of them.
 */
public class AccountPolicy {

    /**
     * The largest filter type the default account's policy allows (maxCalendarLookback: 7 offers
     * the four windows up to six months, down to 4 for two weeks only), or 8 (all five windows)
     * when the policy sets no limit.
     */
    public static int getSyncWindowLimit(Context context) {
        SyncOptions policy = SyncOptions.forAccount(context, EmailAccount.getDefaultAccountId(context));
        if (policy == null || policy.calendarLookback == 0) {
            return 8;
        }
        return Math.max(policy.calendarLookback, 4);
    }
}
