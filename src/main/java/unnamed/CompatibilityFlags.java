package unnamed;

/**
 * Relaxed-parsing switches, read from system properties of the same name.
 */
public final class CompatibilityFlags {

    public static boolean isEnabled(String key) {
        return Boolean.getBoolean(key);
    }
}
