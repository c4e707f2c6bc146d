/*
 * Integer division and base-2 logarithm that round by a RoundingMode instead of truncating.
 * divideRounded takes Java's truncated quotient and remainder, then decides from the signs and the
 * remainder's size whether to step the quotient one unit away from zero. log2Rounded gets the
 * floor or ceiling log from leading-zero counts. In UNNECESSARY mode an inexact result is passed
 * to RoundingChecks.
 */
package unnamed;

import java.math.RoundingMode;

public final class IntRoundingMath {
    public static int divideRounded(int dividend, int divisor, RoundingMode mode) {
        // Throws NullPointerException for a null mode before any arithmetic.
        mode.getClass();
        if (divisor == 0) {
            throw new ArithmeticException("/ by zero");
        }
        int quot = dividend / divisor;
        int rem = dividend - (divisor * quot); // equal to dividend % divisor

        if (rem == 0) {
            return quot;
        }

        // -1 if the signs of dividend and divisor differ, 1 otherwise
        int signum = 1 | ((dividend ^ divisor) >> (Integer.SIZE - 1));
        boolean increment;
        switch (mode) {
            case UNNECESSARY:
                RoundingChecks.checkRoundingUnnecessary(rem == 0);
                // fall through
            case DOWN:
                increment = false;
                break;
            case UP:
                increment = true;
                break;
            case CEILING:
                increment = signum > 0;
                break;
            case FLOOR:
                increment = signum < 0;
                break;
            case HALF_EVEN:
            case HALF_DOWN:
            case HALF_UP:
                int absRem = Math.abs(rem);
                int cmpRemToHalfDivisor = absRem - (Math.abs(divisor) - absRem);
                // subtracting two nonnegative ints can't overflow
                // cmpRemToHalfDivisor has the same sign as compare(abs(rem), abs(divisor) / 2).
                if (cmpRemToHalfDivisor == 0) { // exactly on the half mark
                    // For 7 / 2, quot is 3 and the comparison is 0, so HALF_UP and HALF_EVEN (3 is
                    // odd) give 4, while HALF_DOWN keeps 3.
                    increment =
                            (mode == RoundingMode.HALF_UP
                                    | (mode == RoundingMode.HALF_EVEN & (quot & 1) != 0));
                } else {
                    increment = cmpRemToHalfDivisor > 0; // closer to the UP value
                }
                break;
            default:
                throw new AssertionError();
        }
        // quot + signum moves one unit away from zero: for -7 / 2, quot is -3, rem -1 and signum
        // -1, so UP or FLOOR gives -4 while DOWN or CEILING keeps -3.
        return increment ? quot + signum : quot;
    }

    public static int log2Rounded(int x, RoundingMode rm) {
        // Zero and negative x fall through to the IllegalArgumentException below.
        if (0x0000 < x) {
            int leadingZeros;

            switch (rm) {
                case UNNECESSARY:
                    boolean isPowerOf2 = (((x - 1) & x) == 0x0000);
                    RoundingChecks.checkRoundingUnnecessary(isPowerOf2);
                    // fall through
                case DOWN:
                case FLOOR:
                    // Floor log: for x = 10 there are 28 leading zeros, so 31 - 28 = 3.
                    return (0x0020 - 1) - Integer.numberOfLeadingZeros(x);

                case UP:
                case CEILING:
                    // Ceiling log via x - 1: for x = 10, 32 - 28 = 4; for x = 8, the count on 7 is
                    // 29, so an exact power stays at 3.
                    return 0x0020 - Integer.numberOfLeadingZeros(x - 1);

                case HALF_DOWN:
                case HALF_UP:
                case HALF_EVEN:

                    leadingZeros = (Integer.numberOfLeadingZeros(x));
                    // Adds 1 to the floor log when x exceeds the constant shifted right by
                    // leadingZeros: the difference's sign bit, moved to bit 0 by the unsigned
                    // shift, is that increment.
                    return (0x0020 - 1) - leadingZeros +
                            ((((0xB504F333 >>> leadingZeros) - ((x)))) >>> (0x0020 - 1));
                default:
                    throw new AssertionError();
            }
        }
        String message = "x (0) must be > 0";
        throw new IllegalArgumentException(message);
    }
}
