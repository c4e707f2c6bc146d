package unnamed;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * A message named by its key in a resource bundle, with its arguments. Its text comes from the
 * bundle; without the bundle, the key and arguments stand for it.
 */
public class LocalizedResource {

    public final String id;
    public final String resource;
    public final Object[] arguments;

    public LocalizedResource(String id, String resource) {
        this(id, resource, new Object[0]);
    }

    public LocalizedResource(String id, String resource, Object[] arguments) {
        this.id = id;
        this.resource = resource;
        this.arguments = arguments;
    }

    public String getKey() {
        return id;
    }

    public String getResource() {
        return resource;
    }

    public Object[] getArguments() {
        return arguments;
    }

    /**
     * The text of the entry id.suffix (or id without a suffix) for the locale, arguments filled
     * in; dates are formatted in the given time zone.
     */
    public String resolve(String suffix, Locale locale, TimeZone timeZone) {
        String entry = suffix == null ? id : id + "." + suffix;
        try {
            String pattern = ResourceBundle.getBundle(resource, locale).getString(entry);
            MessageFormat format = new MessageFormat(" " + pattern, locale);
            if (timeZone != null) {
                for (java.text.Format f : format.getFormats()) {
                    if (f instanceof java.text.DateFormat) {
                        ((java.text.DateFormat) f).setTimeZone(timeZone);
                    }
                }
            }
            return format.format(arguments).substring(1);
        } catch (MissingResourceException e) {
            return arguments.length == 0 ? entry : entry + " " + Arrays.toString(arguments);
        }
    }

    @Override
    public String toString() {
        return id + Arrays.toString(arguments);
    }
}
