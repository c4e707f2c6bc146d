package unnamed;

import java.util.Date;

public class ExpiresAttributeHandler extends CookieAttributeHandlerBase implements CookieAttributeHandler {

    public final String[] datePatterns;

    /**
     * Creates the handler.
     *
     * @param datePatterns array of patterns for date parsing
     */
    public ExpiresAttributeHandler(final String[] datePatterns) {
        super();
        Args.notNull(datePatterns, "Array of date patterns");
        this.datePatterns = datePatterns;
    }

    /**
     * Parses date value.
     *
     * @see DateUtils#parseDate(String, String[])
     */
    @Override
    public void parse(final MutableCookie cookie, final String value) throws CookieFormatException {
        Args.notNull(cookie, "Cookie");
        if (value == null) {
            throw new CookieFormatException("Missing value for 'expires' attribute");
        }
        final Date expiry = DateUtils.parseDate(value, this.datePatterns);
        if (expiry == null) {
            throw new CookieFormatException("Invalid 'expires' attribute: "
                    + value);
        }
        cookie.setExpiryDate(expiry);
    }

    /**
     * Returns {@code expires}.
     */
    @Override
    public String getAttributeName() {
        return "expires";
    }

}
