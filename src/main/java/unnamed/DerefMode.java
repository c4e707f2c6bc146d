/*
 * Enumerates four alias dereferencing modes, each pairing an integer code with a short text label.
 */
package unnamed;

public enum DerefMode {
    NEVER_DEREF_ALIASES(0, "never"),
    DEREF_IN_SEARCHING(1, "searching"),
    DEREF_FINDING_BASE_OBJ(2, "finding"),
    DEREF_ALWAYS(3, "always");

    /**
     * Maps codes 0 to 3 to their constants, so 2 gives DEREF_FINDING_BASE_OBJ; any other value,
     * such as 4 or -1, throws IllegalArgumentException instead of returning null.
     */
    public static DerefMode fromValue(int value) {
        switch (value) {
            case 0:
                return NEVER_DEREF_ALIASES;
            case 1:
                return DEREF_IN_SEARCHING;
            case 2:
                return DEREF_FINDING_BASE_OBJ;
            case 3:
                return DEREF_ALWAYS;
            default:
                throw new IllegalArgumentException("Unknown derefmode " + value);
        }
    }

    public int value;

    public String label;

    DerefMode(int _val, String _label) {
        this.value = _val;
        this.label = _label;
    }

    public int getValue() {
        return this.value;
    }

}
