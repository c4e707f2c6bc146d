package unnamed;

/**
 * Read-only view of a name, a key and HttpParameters settings.
 */
public interface Descriptor {

    String getName();

    HttpParameters getSettings();

    String getKey();
}
