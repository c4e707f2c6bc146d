/*
 * Throws ArithmeticException when a rounding mode of UNNECESSARY meets a value that needs
 * rounding.
 */
package unnamed;

/**
 * Checks for rounding arithmetic.
 */
public final class RoundingChecks {

    public static void checkRoundingUnnecessary(boolean condition) {
        if (!condition) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }
}
