package unnamed;

/**
 * An on/off feature with its default state and its bit in a feature mask.
 */
public interface FeatureFlag {

    boolean isEnabledByDefault();

    int getMask();
}
