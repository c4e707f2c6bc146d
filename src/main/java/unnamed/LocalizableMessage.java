package unnamed;

import java.util.Locale;

/**
 * A message of an exception or a review result; its text is its "text" entry.
 */
public class LocalizableMessage extends LocalizedResource {

    public LocalizableMessage(String resource, String id, Object[] arguments) {
        super(id, resource, arguments);
    }

    public LocalizableMessage(String resource, String id) {
        super(id, resource);
    }

    public String localize(Locale locale) {
        return resolve("text", locale, null);
    }
}
