/*
 * Wraps a value field with the first mailbox address parsed from its text, or with the parse
 * exception when parsing fails. Factory builds instances from a name, the raw text and a media
 * type.
 */
package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// A value field whose text is parsed into an item, keeping the parse error if parsing fails.
public class ParsedValue extends ValueField {
    /**
     * Null when parsing failed or produced no items.
     */
    public final MailboxAddress parsedValue;
    public final LocatedParseException parseError;

    public ParsedValue(String name, String valueText, String mediaType, MailboxAddress item, LocatedParseException e) {
        super(name, valueText, mediaType);
        parsedValue = item;
        parseError = e;
    }

    public static class Factory implements FieldFactory {
        public static Logger LOG = LoggerFactory.getLogger(Factory.class);
        @Override
        public ValueField parse(String name, String valueText, String mediaType) {
            MailboxAddress parsedValue = null;
            LocatedParseException parseError = null;
            try {
                ValueParser parser = ValueParser.create(valueText);
                SnapshotList list = parser.parse();
                // An empty result leaves both parsedValue and parseError null.
                if (list.size() > 0) {
                    parsedValue = list.get(0);
                }
            } catch (LocatedParseException e) {
                // The exception is stored rather than rethrown, so building a field never fails on
                // bad text, and the raw text is still kept.
                parseError = e;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Parsing value '" + valueText + "': " + e.getMessage());
                }
            }
            return new ParsedValue(name, valueText, mediaType, parsedValue, parseError);
        }
    }
}
