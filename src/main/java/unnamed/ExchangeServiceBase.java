package unnamed;

/**
 * What the Exchange connections of the app share: the cookie store that keeps the server's
 * cookies per account (see AccountCookieJar).
 */
public class ExchangeServiceBase {

    public static final AccountCookieJar cookieStore = new AccountCookieJar();

    public static CookieRepository getCookieStore() {
        return cookieStore;
    }
}
