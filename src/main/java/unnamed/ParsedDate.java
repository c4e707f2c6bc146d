/*
 * A field value that holds a date parsed from its body text, together with the factory that builds
 * it. The factory trims the body and parses it via DateValue. On a DateFormatException it logs at
 * debug level and stores the exception instead of a date, so a field is produced either way with
 * exactly one of date or error set.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Date;

public class ParsedDate extends ValueField {
    public static class DateFieldFactory implements FieldFactory {
        public static Logger LOG = LoggerFactory.getLogger(DateFieldFactory.class);

        @Override // unnamed.FieldFactory
        public ValueField parse(String name, String body, String raw) {
            Date date;
            DateFormatException error;
            // StringUtils.trim keeps a null body as null.
            String trim = StringUtils.trim(body);
            try {
                date = DateValue.parse(trim).getDate();
                error = null;
            } catch (DateFormatException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Parsing value '" + trim + "': " + e.getMessage());
                }
                date = null;
                error = e;
            }
            // The stored body is the trimmed text, while raw is kept as given.
            return new ParsedDate(name, trim, raw, date, error);
        }
    }

    public Date date;
    public DateFormatException error;

    public ParsedDate(String name, String body, String raw, Date date, DateFormatException dateFormatException) {
        super(name, body, raw);
        this.date = date;
        this.error = dateFormatException;
    }

    public Date getDate() {
        return this.date;
    }
}
