package unnamed;

/**
 * Fast paths from a parsed significand and exponent to a float. Each returns NaN when it cannot
 * settle the value exactly; the caller then parses the literal the slow way.
 */
public final class FloatMath {

    /**
     * Powers of ten that a float holds exactly.
     */
    public static final float[] POWERS_OF_TEN = {
            1e0f, 1e1f, 1e2f, 1e3f, 1e4f, 1e5f, 1e6f, 1e7f, 1e8f, 1e9f, 1e10f
    };

    /**
     * A decimal literal, mantissa * 10^exponent. When both the mantissa and the power of ten are
     * exact floats, one multiplication or division rounds the value correctly.
     */
    public static float lowerToFloat(boolean negative, long mantissa, int exponent, boolean inexact, int truncatedDigits) {
        if (mantissa == 0 && !inexact) {
            return negative ? -0f : 0f;
        }
        if (inexact || mantissa > (1L << 24) || exponent < -10 || exponent > 10) {
            return Float.NaN;
        }
        float value = exponent < 0 ? mantissa / POWERS_OF_TEN[-exponent] : mantissa * POWERS_OF_TEN[exponent];
        return negative ? -value : value;
    }

    /**
     * A hexadecimal literal, mantissa * 2^exponent: exact when the mantissa fits the 24 bits of a
     * float and the result is a normal float.
     */
    public static float upperToFloat(boolean negative, long mantissa, int exponent, boolean inexact, int truncatedDigits) {
        if (mantissa == 0 && !inexact) {
            return negative ? -0f : 0f;
        }
        if (inexact || mantissa > (1L << 24) || exponent < -300 || exponent > 300) {
            return Float.NaN;
        }
        float value = Math.scalb((float) mantissa, exponent);
        if (Float.isInfinite(value) || Math.abs(value) < Float.MIN_NORMAL) {
            return Float.NaN;
        }
        return negative ? -value : value;
    }
}
