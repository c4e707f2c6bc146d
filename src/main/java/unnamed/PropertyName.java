/*
 * Interns iCalendar names. forName upper-cases its argument and returns the one instance kept in
 * NAMES under that key, creating and storing it first if it is absent. Lookups that differ only in
 * case therefore give the same object, which is what makes == comparison work. The constants below
 * are created through forName while the class initializes.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of iCalendar components and properties. {@link #forName} gives the same instance for the
 * same name, so names compare with ==.
 */
public final class PropertyName {

    /**
     * Declared before the constants because static fields initialize in source order; if it came
     * after them, forName would find NAMES still null.
     */
    public static final Map<String, PropertyName> NAMES = new HashMap<String, PropertyName>();

    public static final PropertyName VCALENDAR = forName("VCALENDAR");
    public static final PropertyName CONTACT = forName("CONTACT");
    public static final PropertyName ATTACH = forName("ATTACH");
    public static final PropertyName COMMENT = forName("COMMENT");
    public static final PropertyName DESCRIPTION = forName("DESCRIPTION");
    public static final PropertyName PRIORITY = forName("PRIORITY");
    public static final PropertyName SEQUENCE = forName("SEQUENCE");
    public static final PropertyName STATUS = forName("STATUS");
    public static final PropertyName GEO = forName("GEO");

    public final String name;

    private PropertyName(String name) {
        this.name = name;
    }

    /**
     * Synchronized, so two threads asking for a new name cannot each create and store a different
     * instance.
     */
    public static synchronized PropertyName forName(String name) {
        // The key is upper-cased first, so "geo" and "GEO" share one entry; the stored name is the
        // upper-cased key, not the argument as given.
        String key = name.toUpperCase();
        PropertyName n = NAMES.get(key);
        if (n == null) {
            n = new PropertyName(key);
            NAMES.put(key, n);
        }
        return n;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
