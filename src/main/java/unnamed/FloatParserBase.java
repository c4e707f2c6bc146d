package unnamed;

/**
 * Parses a floating-point literal as Java writes it (sign, NaN, Infinity, decimal digits with an
 * optional exponent, or 0x hex digits with a binary p exponent, and an optional f/F/d/D suffix)
 * into significand and exponent, and leaves the rounding to the subclass: parseLower for decimal
 * literals, parseUpper for hexadecimal ones.
 */
public abstract class FloatParserBase {

    /**
     * Significant digits kept in the long significand; later ones are dropped.
     */
    public static final int MAX_DIGITS = 18;

    public abstract long nanBits();

    public abstract long negativeInfinityBits();

    public abstract long positiveInfinityBits();

    /**
     * The value mantissa * 10^exponent; inexact when nonzero digits were dropped, truncatedDigits
     * of them in all.
     */
    public abstract long parseLower(CharSequence s, int off, int end, boolean negative, long mantissa, int exponent, boolean inexact, int truncatedDigits);

    /**
     * The value mantissa * 2^exponent, with the same meaning of inexact and truncatedDigits.
     */
    public abstract long parseUpper(CharSequence s, int off, int end, boolean negative, long mantissa, int exponent, boolean inexact, int truncatedDigits);

    /**
     * @return the bits of the value of s[off, off + len), or -1 when it is not a literal
     */
    public long parse(CharSequence s, int off, int len) {
        int end = off + len;
        if (off < 0 || len < 0 || end > s.length()) {
            return -1;
        }
        while (off < end && s.charAt(off) <= ' ') {
            off++;
        }
        while (end > off && s.charAt(end - 1) <= ' ') {
            end--;
        }
        int i = off;
        boolean negative = false;
        if (i < end && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            negative = s.charAt(i) == '-';
            i++;
        }
        if (end - i == 3 && "NaN".contentEquals(s.subSequence(i, end))) {
            return nanBits();
        }
        if (end - i == 8 && "Infinity".contentEquals(s.subSequence(i, end))) {
            return negative ? negativeInfinityBits() : positiveInfinityBits();
        }
        // A hex literal ends in its p exponent, so a trailing f or d there is a suffix as well.
        if (end > i && "fFdD".indexOf(s.charAt(end - 1)) >= 0
                && (!isHex(s, i, end) || indexOfExponent(s, i, end, 'p') >= 0)) {
            end--;
        }
        boolean hex = isHex(s, i, end);
        int radix = hex ? 16 : 10;
        int bitsPerDigit = hex ? 4 : 1;
        int maxDigits = hex ? 15 : MAX_DIGITS;
        if (hex) {
            i += 2;
        }
        int exponentAt = indexOfExponent(s, i, end, hex ? 'p' : 'e');
        if (hex && exponentAt < 0) {
            return -1;
        }
        int digitsEnd = exponentAt < 0 ? end : exponentAt;
        long mantissa = 0;
        int exponent = 0;
        int digits = 0;
        int kept = 0;
        int truncatedDigits = 0;
        boolean inexact = false;
        boolean point = false;
        for (int j = i; j < digitsEnd; j++) {
            char c = s.charAt(j);
            if (c == '.' && !point) {
                point = true;
                continue;
            }
            int digit = Character.digit(c, radix);
            if (digit < 0 || c > 127) {
                return -1;
            }
            digits++;
            if (mantissa == 0 && digit == 0) {
                // Leading zeros add no significant digit.
                exponent -= point ? bitsPerDigit : 0;
            } else if (kept < maxDigits) {
                mantissa = mantissa * radix + digit;
                kept++;
                exponent -= point ? bitsPerDigit : 0;
            } else {
                truncatedDigits++;
                inexact |= digit != 0;
                exponent += point ? 0 : bitsPerDigit;
            }
        }
        if (digits == 0) {
            return -1;
        }
        if (exponentAt >= 0) {
            int j = exponentAt + 1;
            boolean negativeExponent = false;
            if (j < end && (s.charAt(j) == '-' || s.charAt(j) == '+')) {
                negativeExponent = s.charAt(j) == '-';
                j++;
            }
            if (j == end) {
                return -1;
            }
            int explicit = 0;
            for (; j < end; j++) {
                int digit = s.charAt(j) - '0';
                if (digit < 0 || digit > 9) {
                    return -1;
                }
                // Past this the value is zero or infinite whatever the digits.
                explicit = Math.min(explicit * 10 + digit, 100000);
            }
            exponent += negativeExponent ? -explicit : explicit;
        }
        return hex
                ? parseUpper(s, off, end, negative, mantissa, exponent, inexact, truncatedDigits)
                : parseLower(s, off, end, negative, mantissa, exponent, inexact, truncatedDigits);
    }

    public static boolean isHex(CharSequence s, int i, int end) {
        return end - i > 2 && s.charAt(i) == '0' && (s.charAt(i + 1) == 'x' || s.charAt(i + 1) == 'X');
    }

    public static int indexOfExponent(CharSequence s, int i, int end, char marker) {
        for (int j = i; j < end; j++) {
            if (Character.toLowerCase(s.charAt(j)) == marker) {
                return j;
            }
        }
        return -1;
    }
}
