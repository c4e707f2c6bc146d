package unnamed;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cookie handler that keeps a separate cookie list for each account ID and picks the list from the
 * calling thread's account. Account -1 holds validation cookies until they are moved to a real
 * account.
 */
public class CookieStoreManager extends CookieManager {

    public static final String tag = CookieStoreManager.class.getSimpleName();

    public static final Map<Long, List<HttpCookie>> cookieStores = new HashMap<>();
    public static final ThreadLocal<Long> accountIdHolder = new ThreadLocal<>();

    /**
     * This is thread-local, so it affects only the calling thread's later get and put calls.
     */
    public static void setCurrentAccountId(long accountId) {
        synchronized (accountIdHolder){
            accountIdHolder.set(accountId);
        }
    }

    /**
     * The caller must hold the lock on cookieStore. Matching is by exact, case-sensitive name
     * only, so a cookie with the same name but another domain or path is also replaced.
     */
    public final void addOrReplaceCookie(List<HttpCookie> cookieStore, HttpCookie cookie) {
        FileLogger.logDebug(tag, "Processing cookie: " + cookie.getName());

        Iterator<HttpCookie> it = cookieStore.iterator();
        while (it.hasNext()) {
            HttpCookie existing = it.next();
            if (existing.getName().equals(cookie.getName())) {
                it.remove();
            }
        }
        cookieStore.add(cookie);
    }

    public void clearCookies(long accountId) {
        FileLogger.logDebug(tag, "clearCookies accountId=" + accountId);
        synchronized (cookieStores) {
            cookieStores.remove(accountId);
        }
    }

    public void clearAllCookies() {
        // This removes only the store keyed by -1. Stores of other accounts are kept.
        clearCookies(-1L);
    }

    public final List<HttpCookie> currentCookieStore() {
        // The account ID associated with the current thread is the key of its cookie store.
        // Threads without an account ID share the store keyed by Long.MIN_VALUE.
        Long key;
        synchronized (accountIdHolder) {
            key = accountIdHolder.get();
        }
        if (key == null) {
            key = Long.MIN_VALUE;
        }

        List<HttpCookie> cookieStore;
        synchronized (cookieStores){
            cookieStore = cookieStores.get(key);
            if (cookieStore == null) {
                cookieStore = new ArrayList<>();
                cookieStores.put(key, cookieStore);
            }
        }
        FileLogger.logDebug(tag, "Associated current thread with cookie store for account ID " + key);

        return cookieStore;
    }

    // NOTE: Any method which uses currentCookieStore() synchronizes on the returned
    // cookie store (the list itself) before touching its contents.

    public void moveValidationCookies(long realAccountId) {
        FileLogger.logDebug(tag, "moveValidationCookiesToRealAccount realAccountId=" + realAccountId);

        // The get, put and remove run under the map lock, so no thread can create a new -1 store
        // between them. Any store already held by realAccountId is overwritten.
        synchronized (cookieStores){
            List<HttpCookie> validation = cookieStores.get(-1L);
            if (validation != null) {
                // Re-key the validation cookie store (account ID -1) to the real account.
                cookieStores.put(realAccountId, validation);
                cookieStores.remove(Long.valueOf(-1L));
                FileLogger.logDebug(tag, "Moved " + validation.size() + " cookies to realAccountId " + realAccountId);
            } else {
                FileLogger.logDebug(tag, "No cookies found to move to realAccountId " + realAccountId);
            }
        }
    }

    @Override public CookieStore getCookieStore() {
        // Cookies are kept per account rather than in a java.net.CookieStore, so none is exposed.
        return null;
    }

    @Override public void setCookiePolicy(CookiePolicy cookiePolicy){
        // Cookie policies are ignored.
    }

    /**
     * Returns an immutable {@code Map} containing an "Cookie" header with the cookies of the
     * current cookie store that match the domain and path of {@code uri}.  If there are no
     * matching cookies, an empty map is returned.  Expired cookies are removed from the store.
     */
    @Override public Map<String, List<String>> get(URI uri, Map<String, List<String>> map) {
        List<HttpCookie> cookieStore = currentCookieStore();

        Map<String, List<String>> cookieMap;
        synchronized (cookieStore) {
            if (cookieStore.size() > 0) {
                StringBuffer cookieString = new StringBuffer();
                Iterator<HttpCookie> it = cookieStore.iterator();
                while (it.hasNext()) {
                    HttpCookie cookie = it.next();

                    // Expired cookies are pruned only here, when the store is read.
                    if (cookie.hasExpired()) {
                        FileLogger.logDebug(tag, "Cookie expired: " + cookie.getName());
                        it.remove();
                        continue;
                    }

                    if (!cookieMatches(cookie, uri)) {
                        continue;
                    }

                    // Cookies are joined with a "; " separator, so the cookies a=1 and b=2 give
                    // "a=1; b=2".
                    if (cookieString.length() != 0) {
                        cookieString.append("; ");
                    }
                    cookieString.append(cookie.toString());
                }
                cookieMap = cookieString.length() != 0
                        ? Collections.singletonMap("Cookie", Collections.singletonList(cookieString.toString()))
                        : Collections.<String, List<String>>emptyMap();
            } else {
                cookieMap = Collections.emptyMap();
            }

            FileLogger.logDebug(tag, "get uri = " + uri + " cookieMap=" + cookieMap.keySet());

            return cookieMap;
        }
    }

    private static boolean cookieMatches(HttpCookie cookie, URI uri) {
        String host = uri.getHost();
        String domain = cookie.getDomain();
        if (host == null || domain == null) {
            return false;
        }
        // A domain covers the host and its subdomains, with or without a leading dot: example.com
        // and .example.com both match mail.example.com.
        String bare = domain.startsWith(".") ? domain.substring(1) : domain;
        if (!host.equalsIgnoreCase(bare)
                && !host.toLowerCase(Locale.ENGLISH).endsWith("." + bare.toLowerCase(Locale.ENGLISH))) {
            return false;
        }
        String path = uri.getPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        return cookie.getPath() == null || path.startsWith(cookie.getPath());
    }

    /**
     * Parses the "Set-Cookie" entries present in the provided {@code Map} and adds them to the
     * cookie store, overwriting any existing cookies with the same name.  Any cookie with the name
     * "LLN2TravelerCookie" will be updated to have zero {@link HttpCookie#getVersion version}.
     */
    @Override public void put(URI uri, Map<String, List<String>> map) {
        List<HttpCookie> cookieStore = currentCookieStore();

        synchronized (cookieStore) {
            FileLogger.logDebug(tag, "put uri=" + uri + " responseHeaders=" + map.keySet());

            // Read the headers from a copy of the response header map.
            map = new HashMap<>(map);

            // The lookup is case-sensitive, so only a key spelled exactly "Set-Cookie" is read.
            List<String> set_cookies = map.get("Set-Cookie");
            if (set_cookies != null && !set_cookies.isEmpty()) {
                for (String set_cookie : set_cookies) {
                    // A header value that HttpCookie.parse rejects is logged and skipped. The
                    // remaining Set-Cookie values are still stored.
                    try {
                        List<HttpCookie> cookies = HttpCookie.parse(set_cookie);
                        if (cookies != null) {
                            for (HttpCookie cookie : cookies) {
                                if (cookie != null) {
                                    // A cookie without a Domain attribute belongs to the host it came from.
                                    if (cookie.getDomain() == null) {
                                        cookie.setDomain(uri.getHost());
                                    }
                                    if ("LLN2TravelerCookie".equals(cookie.getName())) {
                                        // With version 0, toString emits the plain name=value form
                                        // in the Cookie header and not the quoted version 1 form.
                                        cookie.setVersion(0);
                                    }
                                }
                                addOrReplaceCookie(cookieStore, cookie);
                            }
                        }
                    }
                    catch (Exception e) {
                        FileLogger.logError(tag, e);
                    }
                }
            }
        }
    }
}
