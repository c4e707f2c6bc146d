package unnamed;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import java.net.CookieHandler;

/**
 * What the Exchange side needs to know about an account: its protocol version and what the
 * version allows; the FilterType values of a Sync's lookback; the process-wide cookie handling.
 */
public class ExchangeUtils {
    public static final String FILTER_SENT_ONE_DAY = "1";
    public static final String FILTER_SENT_3_DAYS = "2";
    public static final String FILTER_SENT_ONE_WEEK = "3";
    public static final String FILTER_SENT_TWO_WEEK = "4";
    public static final String FILTER_SENT_ONE_MONTH = "5";
    /**
     * The lookback chosen from the server's item estimates
     */
    public static final String FILTER_SENT_AUTO = "auto";

    public static final String ACCOUNT_TYPE = "com.zalrenex.maas360.exchange";

    /**
     * The server's cookies are kept per account: the default cookie handler is installed once.
     */
    public static synchronized void initialize(Context context) {
        if (!(CookieHandler.getDefault() instanceof CookieStoreManager)) {
            CookieHandler.setDefault(new CookieStoreManager());
        }
    }

    /**
     * Forgets the accepted certificates read so far, so the next connection reads them again.
     */
    public static synchronized void clearCaches(Context context) {
        EasSyncTask.acceptedCertStore = null;
        EasSyncTask.reloadAcceptedCerts(context);
    }

    /**
     * The ActiveSync version ("14.1"); 2.5, the oldest, when the account has none.
     */
    public static Double parseProtocolVersion(String version) {
        if (version == null) {
            return 2.5;
        }
        try {
            return Double.parseDouble(version.trim());
        } catch (NumberFormatException e) {
            return 2.5;
        }
    }

    /**
     * Whether the account syncs with an Exchange server (ActiveSync or Web Services).
     */
    public static boolean isExchangeAccount(EmailAccount account) {
        return account != null && (account.isEwsAccount() || account.protocolVersion != null);
    }

    public static boolean supportsMeetingCancel(EmailAccount account) {
        return account.isEwsAccount() || parseProtocolVersion(account.protocolVersion) >= 14.0;
    }

    public static boolean canProposeNewTime(EmailAccount account) {
        return account.isEwsAccount() || parseProtocolVersion(account.protocolVersion) >= 16.0;
    }

    /**
     * Protected (IRM) mail comes over ActiveSync from protocol 14.1 on.
     */
    public static boolean isRightsManagementEnabled(EmailAccount account) {
        return !account.isEwsAccount() && parseProtocolVersion(account.protocolVersion) >= 14.1;
    }

    public static boolean isCalendarEnabled(EmailAccount account) {
        return ContentResolver.getIsSyncable(new Account(account.emailAddress, ACCOUNT_TYPE), "com.zalrenex.maas360.calendar") > 0;
    }

    public static boolean shouldSyncContactGroups(EmailAccount account) {
        return ContentResolver.getIsSyncable(new Account(account.emailAddress, ACCOUNT_TYPE), "com.zalrenex.maas360.providers.contacts") > 0;
    }
}
