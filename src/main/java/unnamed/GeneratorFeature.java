package unnamed;

/**
 * Set of on/off feature flags, each with a default state and a bit mask.
 */
public enum GeneratorFeature implements FeatureFlag {
    CAN_WRITE_BINARY_NATIVELY(false),
    CAN_WRITE_FORMATTED_NUMBERS(false);

    /**
     * Whether feature is enabled or disabled by default.
     */
    public final boolean defaultEnabled;

    public final int bitMask;
    
    private GeneratorFeature(boolean defaultState) {
        defaultEnabled = defaultState;
        // One bit per constant by position: CAN_WRITE_BINARY_NATIVELY is 1,
        // CAN_WRITE_FORMATTED_NUMBERS is 2. Reordering constants changes stored masks, and an int
        // holds at most 32 of them.
        bitMask = (1 << ordinal());
    }

    @Override
    public boolean isEnabledByDefault() {
        return defaultEnabled;
    }
    
    @Override
    public int getMask() {
        return bitMask;
    }
}
