/*
 * Defines five priority levels, each with a fixed numeric value and a display name chosen from
 * that value.
 */
package unnamed;

/**
 * Priority levels with their display names.
 */
public enum Priority {

    UNSPECIFIED(-1),
    LOW(1),
    NORMAL(2),
    HIGH(3),
    IMMEDIATE(4);

    public final int value;

    Priority(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        switch (value) {
            case -1:
                return "Unspecified";
            case 1:
                return "Low";
            case 2:
                return "Normal";
            case 3:
                return "High";
            case 4:
                return "Immediate";

            // Unreachable for these constants, since each value has its own case.
            default:
                return "";
        }
    }
}
