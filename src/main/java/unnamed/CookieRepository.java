package unnamed;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Holds the cookies that the server set.
 */
public interface CookieRepository {

    void addCookie(Cookie cookie);

    List<Cookie> getCookies();

    boolean clearExpired(Date date);
}
