/*
 * Keeps a separate cookie store for each account and chooses one from an account ID bound to the
 * calling thread, so the cookie calls on any instance use the store of the account the current
 * thread set. All instances share one static map from account ID to store, and stores are created
 * on first access. A store kept under ID -1 can later be cleared or handed over to a real account
 * ID.
 */
package unnamed;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

public class AccountCookieJar implements CookieRepository {

    public static final String TAG = AccountCookieJar.class.getSimpleName();

    /**
     * Every instance shares this map, and each access synchronizes on it because HashMap is not
     * thread-safe.
     */
    public static final Map<Long, BasicCookieStore> accountCookies = new HashMap<>();

    public static final ThreadLocal<Long> accountIdHolder = new ThreadLocal<>();

    public static void setAccountIdForCurrentThread(long accountId) {
        FileLogger.logDebug(TAG, "setAccountIdForCurrentThread accountId=" + accountId);

        synchronized (accountIdHolder) {
            accountIdHolder.set(accountId);
        }
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = getCookieStore().getCookies();
        FileLogger.logDebug(TAG, "getCookies: " + cookies.size() + " cookies");
        return cookies;
    }

    @Override
    public void addCookie(Cookie cookie) {
        FileLogger.logDebug(TAG, "Add cookie");
        getCookieStore().addCookie(cookie);
    }

    @Override
    public boolean clearExpired(Date now) {
        FileLogger.logDebug(TAG, "clearExpired: " + now);
        return getCookieStore().clearExpired(now);
    }

    public void clearCookies(long accountId) {
        FileLogger.logDebug(TAG, "clearCookies accountId=" + accountId);

        synchronized (accountCookies) {
            accountCookies.remove(accountId);
        }
    }

    public void clearValidationCookies() {
        FileLogger.logDebug(TAG, "clearValidationCookies");

        // This uses the same -1 key that moveCookies hands over, so after a move there is nothing
        // left here to remove.
        clearCookies(-1L);
    }

    public final BasicCookieStore getCookieStore() {
        long accountId;
        synchronized (accountIdHolder) {
            Long accountIdFromHolder = accountIdHolder.get();
            // A thread that never set an ID gets key Long.MIN_VALUE, so all such threads share one
            // store under -9223372036854775808.
            accountId = accountIdFromHolder == null ? Long.MIN_VALUE : accountIdFromHolder;
        }

        synchronized (accountCookies) {
            BasicCookieStore accountCookie = accountCookies.get(accountId);
            if (accountCookie == null) {
                FileLogger.logDebug(TAG, "Created new cookie store for account ID " + accountId);
                accountCookie = new BasicCookieStore();
                accountCookies.put(accountId, accountCookie);
            }
            return accountCookie;
        }
    }

    // cookies stored under account ID -1 are handed over to the real account
    public void moveCookies(long realAccountId) {
        synchronized (accountCookies) {
            // The same store object is re-keyed rather than copied, and any store already under
            // realAccountId is replaced.
            BasicCookieStore cookie = accountCookies.get(-1L);
            if (cookie != null) {
                accountCookies.put(realAccountId, cookie);
                accountCookies.remove(-1L);
                FileLogger.logDebug(TAG, "Moved cookies to realAccountId " + realAccountId);
            } else {
                FileLogger.logDebug(TAG, "No cookies found to move to realAccountId " + realAccountId);
            }
        }
    }
}
