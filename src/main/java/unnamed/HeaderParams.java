package unnamed;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;

/**
 * Reads a parameter of a header value such as Content-Disposition.
 */
public final class HeaderParams {

    /**
     * For "attachment; filename=\"a.pdf\"" and "filename" gives "a.pdf". Null when the header or
     * the parameter is missing.
     */
    public static String getParameter(String headerValue, String name) {
        if (headerValue == null) {
            return null;
        }
        for (HeaderElement element : BasicHeaderValueParser.parseElements(headerValue, null)) {
            NameValuePair parameter = element.getParameterByName(name);
            if (parameter != null) {
                return parameter.getValue();
            }
        }
        return null;
    }
}
