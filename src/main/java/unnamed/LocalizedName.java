package unnamed;

import java.util.Locale;

/**
 * Resolves its resource for a given locale by calling LocalizedResource.resolve with null for the
 * other two arguments.
 */
public class LocalizedName extends LocalizedResource {
    public LocalizedName(String id, String resourceId) {
        super(id, resourceId);
    }

    public String toLocalizedString(Locale locale) {
        return resolve(null, locale, null);
    }
}
