/*
 * Matches the whole period syntax with one regular expression: groups 1 to 7 line up with KINDS,
 * and group 8 holds the fraction of the seconds. parseInto writes each matched number into the
 * period at the index its type gives for that field, so a field the type lacks stops parsing at
 * that field's start. parse runs it on a scratch period and turns a failure or leftover text into
 * an exception.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ISO 8601 period text (PnYnMnWnDTnHnMn.nS) into a period.
 */
public class PatternParser {

    public static final Pattern ISO = Pattern.compile(
            "P(?:(-?\\d+)Y)?(?:(-?\\d+)M)?(?:(-?\\d+)W)?(?:(-?\\d+)D)?(?:T(?:(-?\\d+)H)?(?:(-?\\d+)M)?(?:(-?\\d+)(?:[.,](\\d{1,3}))?S)?)?");
    public static final DurationFieldType[] KINDS = {
        DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.weeks(), DurationFieldType.days(),
        DurationFieldType.hours(), DurationFieldType.minutes(), DurationFieldType.seconds(),
    };

    public final PeriodType type;

    public PatternParser(PeriodType type) {
        this.type = type;
    }

    public PatternParser withType(PeriodType type) {
        return new PatternParser(type);
    }

    /**
     * Parses the text from the position into the period; the position after the text, or the
     * complement (~) of the position where parsing failed.
     */
    public int parseInto(FieldsAssembler period, String text, int position) {
        Matcher m = ISO.matcher(text);
        m.region(position, text.length());
        // Rejects a bare "P", whose match ends one past the start, and any text ending in T, which
        // the all-optional time part would otherwise accept, as in "PT" or "P1DT".
        if (!m.lookingAt() || m.end() == position + 1 || text.endsWith("T")) {
            return ~position;
        }
        for (int i = 0; i < KINDS.length; i++) {
            if (m.group(i + 1) != null) {
                int index = period.getType().indexOf(KINDS[i]);
                if (index < 0) {
                    return ~m.start(i + 1);
                }
                period.setValue(index, Integer.parseInt(m.group(i + 1)));
            }
        }
        if (m.group(8) != null) {
            int index = period.getType().indexOf(DurationFieldType.millis());
            if (index < 0) {
                return ~m.start(8);
            }
            // Pads the fraction to milliseconds, so "5" becomes 500 and "12" becomes 120. The sign
            // comes from the seconds group, which is always present when group 8 is: "PT-1.5S"
            // gives -1 s and -500 ms.
            String millis = (m.group(8) + "00").substring(0, 3);
            period.setValue(index, Integer.parseInt(millis) * (m.group(7).startsWith("-") ? -1 : 1));
        }
        return m.end();
    }

    /** Checks the whole text is a period of this parser's type. */
    public void parse(String text) {
        int end = parseInto(new IntegerArrayCounter(0L, type), text, 0);
        // Leftover text fails too: "P1Dx" parses up to 3 and is reported as malformed at "x".
        if (end < 0 || end < text.length()) {
            int at = end < 0 ? ~end : end;
            throw new IllegalArgumentException("Invalid format: \"" + text + "\" is malformed at \"" + text.substring(at) + '"');
        }
    }
}
