package unnamed;

/**
 * Marks the constructor of the settings that their outer class calls.
 */
public final class SettingsHolder {
}
