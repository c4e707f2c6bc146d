/*
 * Apache HttpClient attribute handler that copies the value of a Set-Cookie "comment" attribute
 * onto the cookie being built.
 */
package unnamed;

import org.apache.http.cookie.CommonCookieAttributeHandler;
import org.apache.http.cookie.SetCookie;
import org.apache.http.impl.cookie.AbstractCookieAttributeHandler;
import org.apache.http.util.Args;

/**
 * Cookie attribute handler for Set-Cookie comment attribute.
 */
public class CookieCommentHandler extends AbstractCookieAttributeHandler implements CommonCookieAttributeHandler {

    @Override
    public void parse(final SetCookie cookie, final String value) {
        // A null cookie is rejected with IllegalArgumentException; the value is stored unchanged,
        // even when null.
        Args.notNull(cookie, "Cookie");
        cookie.setComment(value);
    }

    @Override
    public String getAttributeName() {
        return "comment";
    }

}
