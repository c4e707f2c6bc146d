/*
 * Converts a parsed decimal or hex form into float bits for FloatParserBase. Each conversion hook
 * first tries the fast FloatMath path. A NaN from that path means it gave no answer, so the
 * original characters are parsed again by Float.parseFloat. Every result is a float's raw int bits
 * widened to long.
 */
package unnamed;

public class FloatBitsParser
        extends FloatParserBase
{
    /**
     * Raw int bits widen to long by sign extension, so a cast back to int restores them exactly.
     */
    @Override
    public long nanBits()
    {
        return Float.floatToRawIntBits(Float.NaN);
    }

    @Override
    public long negativeInfinityBits()
    {
        return Float.floatToRawIntBits(Float.NEGATIVE_INFINITY);
    }

    @Override
    public long positiveInfinityBits()
    {
        return Float.floatToRawIntBits(Float.POSITIVE_INFINITY);
    }

    @Override
    public long parseLower(CharSequence s, int off, int end, boolean negative, long mantissa, int exponent, boolean inexact, int truncatedDigits)
    {
        float f = FloatMath.lowerToFloat(negative, mantissa, exponent, inexact, truncatedDigits);
        // The fast path's NaN is not returned as a value. The characters from off up to end are
        // reparsed instead, so the platform parser decides the result.
        if (Float.isNaN(f))
        {
            f = Float.parseFloat(s.subSequence(off, end).toString());
        }
        return Float.floatToRawIntBits(f);
    }

    @Override
    public long parseUpper(CharSequence s, int off, int end, boolean negative, long mantissa, int exponent, boolean inexact, int truncatedDigits)
    {
        float f = FloatMath.upperToFloat(negative, mantissa,
                exponent, inexact, truncatedDigits);
        // Same fallback as parseLower: a NaN from upperToFloat sends the exact substring to
        // Float.parseFloat.
        if (Float.isNaN(f))
        {
            f = Float.parseFloat(s.subSequence(off, end).toString());
        }
        return Float.floatToRawIntBits(f);
    }
}
