/*
 * Handles a cookie's expires attribute by parsing its value against the configured date patterns
 * and storing the resulting date as the cookie's expiry date.
 */
package unnamed;

import java.util.Date;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.cookie.CommonCookieAttributeHandler;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.cookie.SetCookie;
import org.apache.http.impl.cookie.AbstractCookieAttributeHandler;
import org.apache.http.util.Args;

public class ExpiresAttributeHandler extends AbstractCookieAttributeHandler implements CommonCookieAttributeHandler {

    public final String[] datePatterns;

    /**
     * Creates the handler.
     *
     * @param datePatterns array of patterns for date parsing
     */
    public ExpiresAttributeHandler(final String[] datePatterns) {
        super();
        // The array must be non-null; it is stored as given and consulted on every parse.
        Args.notNull(datePatterns, "Array of date patterns");
        this.datePatterns = datePatterns;
    }

    /**
     * Parses date value.
     *
     * @see DateUtils#parseDate(String, String[])
     */
    @Override
    public void parse(final SetCookie cookie, final String value) throws MalformedCookieException {
        Args.notNull(cookie, "Cookie");
        // A missing value and an unparseable value both raise MalformedCookieException, so the
        // cookie's expiry changes only on success.
        if (value == null) {
            throw new MalformedCookieException("Missing value for 'expires' attribute");
        }
        // A null result means none of the patterns matched the value.
        final Date expiry = DateUtils.parseDate(value, this.datePatterns);
        if (expiry == null) {
            throw new MalformedCookieException("Invalid 'expires' attribute: "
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
