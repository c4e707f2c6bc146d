/*
 * Checks inclusive ranges and does int arithmetic that throws instead of silently wrapping.
 */
package unnamed;

/**
 * Range and overflow checks for field arithmetic.
 */
public final class FieldChecks {

    public static void verifyValueBounds(DateTimeField field, int value, int lowerBound, int upperBound) {
        // Both bounds are inclusive. A value of 13 with bounds 1 and 12 throws, and 12 passes.
        if (value < lowerBound || value > upperBound) {
            throw new IllegalArgumentException("Value " + value + " for " + field.getClass().getSimpleName()
                    + " must be in the range [" + lowerBound + ',' + upperBound + ']');
        }
    }

    public static int safeToInt(long value) {
        // Throws ArithmeticException when the long is outside the int range.
        return Math.toIntExact(value);
    }

    public static int safeAdd(int a, int b) {
        return Math.addExact(a, b);
    }
}
