/*
 * Turns one raw header into a field object. It unfolds continuation lines, splits the name from
 * the body at the first colon, and picks a factory by the lowercased name. Names without a factory
 * become plain ValueFields that keep their text.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parses a raw header field ("Name: body", possibly folded) into its field object: dates and
 * single mailboxes are parsed, other fields keep their text.
 */
public final class FieldParser {

    public static final Map<String, FieldFactory> FACTORIES = new HashMap<>();

    static {
        FieldFactory date = new ParsedDate.DateFieldFactory();
        FACTORIES.put("date", date);
        FACTORIES.put("resent-date", date);
        FieldFactory mailbox = new ParsedValue.Factory();
        FACTORIES.put("sender", mailbox);
        FACTORIES.put("resent-sender", mailbox);
    }

    public static ValueField parse(String rawField) {
        // Removes a line break only when the next line starts with a space or tab, so "Subject:
        // a\r\n b" becomes "Subject: a b".
        String unfolded = rawField.replaceAll("\r?\n(?=[ \t])", "");
        int colon = unfolded.indexOf(':');
        // A missing colon (-1) or an empty name (colon at 0) is rejected.
        if (colon < 1) {
            throw new IllegalArgumentException("Invalid field in string: " + rawField);
        }
        String name = unfolded.substring(0, colon).trim();
        String body = unfolded.substring(colon + 1);
        // Only one leading space is dropped, so any further indentation stays in the body.
        if (body.startsWith(" ")) {
            body = body.substring(1);
        }
        // Lowercasing lets "Date", "DATE" and "date" share one factory. The raw text is passed on
        // unchanged.
        FieldFactory factory = FACTORIES.get(name.toLowerCase(Locale.ROOT));
        return factory != null ? factory.parse(name, body, rawField) : new ValueField(name, body, rawField);
    }
}
