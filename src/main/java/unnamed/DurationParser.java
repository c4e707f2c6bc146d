/*
 * Turns a signed RFC 2445 duration text into a millisecond count, stored in millis and read back
 * through getMillis. parse reads the text once, gathering digits into a pending number and
 * applying it when a unit letter arrives. At the end it scales the summed seconds by SECOND and
 * the sign.
 */
package unnamed;

/**
 * Reads an RFC 2445 duration ("P1D", "PT1H30M", "-P2W", "P1DT12H", "PT3600S") into milliseconds.
 */
public class DurationParser {
    public static final long SECOND = 1000L;

    /**
     * Set only at the end of a successful parse, so a throwing call leaves the previous result, or
     * 0 before any parse.
     */
    public long millis;

    public void parse(String value) throws DurationParseException {
        // Three characters is the shortest valid form, as in "P1D"; null and anything shorter are
        // refused before any charAt call.
        if (value == null || value.length() < 3) {
            throw new DurationParseException("Not a duration: " + value);
        }
        int i = 0;
        int sign = 1;
        if (value.charAt(0) == '-' || value.charAt(0) == '+') {
            sign = value.charAt(0) == '-' ? -1 : 1;
            i++;
        }
        if (value.charAt(i++) != 'P') {
            throw new DurationParseException("Duration must start with P: " + value);
        }
        long total = 0;
        // -1 means no digits since the last unit, which tells a unit with no number apart from a
        // number of zero.
        long number = -1;
        boolean time = false;
        for (; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                // Digits build the number left to right: for "30" the 3 gives 3, then the 0 gives
                // 30.
                number = (number < 0 ? 0 : number * 10) + (c - '0');
                continue;
            }
            // T only switches the meaning of M from months to minutes; it adds nothing itself.
            if (c == 'T') {
                time = true;
                continue;
            }
            if (number < 0) {
                throw new DurationParseException("Missing number in " + value);
            }
            switch (c) {
                case 'W':
                    total += number * 7 * 24 * 3600;
                    break;
                case 'D':
                    total += number * 24 * 3600;
                    break;
                case 'H':
                    total += number * 3600;
                    break;
                case 'M':
                    // Before T an M means months, which have no fixed length in seconds. Worked:
                    // "PT1H30M" gives 3600 + 1800 = 5400 seconds, so millis is 5,400,000.
                    if (!time) {
                        throw new DurationParseException("Months are not a duration: " + value);
                    }
                    total += number * 60;
                    break;
                case 'S':
                    total += number;
                    break;
                default:
                    throw new DurationParseException("Unknown unit " + c + " in " + value);
            }
            // Clearing the number makes a second unit letter straight after this one fail as a
            // missing number.
            number = -1;
        }
        // Trailing digits with no unit, as in "P15", are refused rather than dropped.
        if (number >= 0) {
            throw new DurationParseException("Number without unit in " + value);
        }
        millis = sign * total * SECOND;
    }

    public long getMillis() {
        return millis;
    }
}
