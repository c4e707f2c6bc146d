package unnamed;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parameters of a MIME header value ("; name=value" pairs), names compared without case.
 */
public class ParameterList {

    public static final String MIME_SPECIALS = "()<>@,;:\\\"\t []/?=";

    /** Lower-case names to values, in the order read */
    public final Map<String, String> list = new LinkedHashMap<String, String>();

    public ParameterList(String s) throws HeaderParseException {
        HeaderTokenizer h = new HeaderTokenizer(s, MIME_SPECIALS);
        for (HeaderTokenizer.Token tk = h.next(); tk.getType() != HeaderTokenizer.Token.EOF; tk = h.next()) {
            if (tk.getType() != ';') {
                throw new HeaderParseException("Expected ';', got \"" + tk.getValue() + "\"");
            }
            tk = h.next();
            if (tk.getType() == HeaderTokenizer.Token.EOF) {
                // A ';' that ends the value
                break;
            }
            if (tk.getType() != HeaderTokenizer.Token.ATOM) {
                throw new HeaderParseException("Expected parameter name, got \"" + tk.getValue() + "\"");
            }
            String name = tk.getValue().toLowerCase(Locale.ENGLISH);
            tk = h.next();
            if (tk.getType() != '=') {
                throw new HeaderParseException("Expected '=', got \"" + tk.getValue() + "\"");
            }
            tk = h.next();
            if (tk.getType() != HeaderTokenizer.Token.ATOM && tk.getType() != HeaderTokenizer.Token.QUOTEDSTRING) {
                throw new HeaderParseException("Expected parameter value, got \"" + tk.getValue() + "\"");
            }
            list.put(name, tk.getValue());
        }
    }

    public String get(String name) {
        return list.get(name.trim().toLowerCase(Locale.ENGLISH));
    }

    /**
     * The parameters as "; name=value" pairs, folded before a pair that would pass column 76;
     * used is the length of the header line before them.
     */
    public String format(int used) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : list.entrySet()) {
            String pair = entry.getKey() + "=" + quote(entry.getValue());
            sb.append("; ");
            used += 2;
            if (used + pair.length() > 76) {
                sb.append("\r\n\t");
                used = 8;
            }
            sb.append(pair);
            used += pair.length();
        }
        return sb.toString();
    }

    /**
     * A value as it may stand in a header: quoted, with '"' and '\' escaped, when it is empty or
     * holds white space, a control character or a MIME special.
     */
    public static String quote(String value) {
        boolean plain = !value.isEmpty();
        for (int i = 0; i < value.length() && plain; i++) {
            char c = value.charAt(i);
            plain = c > ' ' && c < 0177 && MIME_SPECIALS.indexOf(c) < 0;
        }
        if (plain) {
            return value;
        }
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
