/*
 * Parses a signed offset into milliseconds once in the constructor and formats it back, adding a
 * seconds part only when it is nonzero.
 */
package unnamed;

import java.io.Serializable;

/**
 * A UTC offset: +HHMM or -HHMM, optionally with seconds.
 */
public class UtcOffsetValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The offset in milliseconds. */
    public final long offset;

    public UtcOffsetValue(String value) {
        String v = value.trim();
        // Surrounding whitespace is trimmed first; the sign must be present and the digits must
        // number four or six.
        if (!v.matches("[+-]\\d{4}(\\d{2})?")) {
            throw new IllegalArgumentException("Invalid UTC offset [" + value + "]");
        }
        // For -0530: 5 * 3600000 + 30 * 60000 = 19800000, negated below to -19800000.
        long millis = Integer.parseInt(v.substring(1, 3)) * 3600000L + Integer.parseInt(v.substring(3, 5)) * 60000L;
        if (v.length() == 7) {
            millis += Integer.parseInt(v.substring(5, 7)) * 1000L;
        }
        this.offset = v.charAt(0) == '-' ? -millis : millis;
    }

    public final long getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        long abs = Math.abs(offset);
        StringBuilder b = new StringBuilder(offset < 0 ? "-" : "+");
        b.append(String.format("%02d%02d", abs / 3600000L, abs / 60000L % 60));
        // Seconds are written only when the offset isn't a whole minute, so +053045 comes back
        // unchanged but +053000 comes back as +0530.
        if (abs % 60000L != 0) {
            b.append(String.format("%02d", abs / 1000L % 60));
        }
        return b.toString();
    }
}
