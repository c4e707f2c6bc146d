/*
 * Final class whose constructor accepts a SettingsHolder and ignores it.
 */
package unnamed;

public final class Settings2 {

    public Settings2(SettingsHolder sField) {
    }
}
