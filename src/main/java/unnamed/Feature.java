package unnamed;

/**
 * An on/off feature of a FeatureSet: whether it is on, and the bit it holds in the set.
 */
public interface Feature {

    boolean isEnabled();

    int getMask();
}
