package unnamed;

/**
 * Configuration for a key to be generated.
 */
public interface ConfigBase {
}
