package unnamed;

import java.text.Collator;

/**
 * The collator that orders names (recents, contacts) in the device's language.
 */
public class CollatorProvider {
    public static Collator collator;

    public static synchronized Collator getCollator() {
        if (collator == null) {
            collator = Collator.getInstance();
            collator.setStrength(Collator.SECONDARY);
        }
        return collator;
    }
}
