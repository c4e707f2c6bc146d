package unnamed;

/**
 * Cookie attribute handler for Set-Cookie comment attribute.
 */
public class CookieCommentHandler extends BaseCookieHandler implements CookieAttributeHandler {

    @Override
    public void setComment(final MutableCookie cookie, final String value) {
        // A null cookie is rejected, but a null comment value is passed through.
        ArgChecks.notNull(cookie, "Cookie");
        cookie.setComment(value);
    }

    @Override
    public String getAttributeName() {
        return "comment";
    }

}
