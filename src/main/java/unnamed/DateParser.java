/*
 * Reads the whole input into a string at construction. parseDate then walks that string with the
 * shared position pos, taking one whitespace- or comma-delimited word at a time through word().
 * The parts are read in fixed order: optional weekday, day, month, year, time, zone. The result is
 * a DateValue with the zone as a signed hhmm number. pos is never reset, so each parser serves one
 * parseDate call.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

/**
 * Parses an RFC 5322 date-time: [day-of-week ","] day month year hour ":" minute [":" second]
 * zone. The zone is +hhmm or -hhmm, or one of the obsolete names (UT, GMT, EST ... PDT, and the
 * military letters, which count as +0000). Comments in parentheses are skipped.
 */
public class DateParser {

    public static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};

    public final String text;
    public int pos;

    public DateParser(Reader reader) {
        StringBuilder buf = new StringBuilder();
        try {
            int c;
            while ((c = reader.read()) >= 0) {
                buf.append((char) c);
            }
        } catch (IOException e) {
            // An IOException from the reader is rethrown unchecked, so the constructor declares no
            // exception.
            throw new IllegalStateException(e);
        }
        // Each run from "(" to the next ")" becomes a space, so a comment also separates the words
        // around it.
        this.text = buf.toString().replaceAll("\\([^)]*\\)", " ");
    }

    public DateValue parseDate() throws ParseFailure {
        String first = word();
        if (first.isEmpty()) {
            throw new ParseFailure("Encountered end of input, expected a date");
        }
        String day = first;
        // A first word starting with a letter is taken as the weekday and dropped. word() stops
        // before the comma, so the comma is consumed here and not read as the day.
        if (Character.isLetter(first.charAt(0))) {
            // day of week
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == ',') {
                pos++;
            }
            day = word();
        }
        String monthText = word().toLowerCase(Locale.ROOT);
        int month = -1;
        for (int i = 0; i < MONTHS.length; i++) {
            // Matching by prefix also accepts full names: "July" gives 7. No two prefixes overlap,
            // so at most one matches.
            if (monthText.startsWith(MONTHS[i])) {
                month = i + 1;
            }
        }
        if (month < 0) {
            throw new ParseFailure("Invalid month \"" + monthText + "\"");
        }
        // The year is kept as text and passed on unchecked.
        String year = word();
        String[] time = word().split(":");
        if (time.length < 2) {
            throw new ParseFailure("Invalid time");
        }
        // The zone is parsed inside this try, so a bad number in +hhmm also becomes a
        // ParseFailure. Example: "Tue, 1 Jul 2003 10:52:37 +0200" gives day 1, month 7, year
        // "2003", 10:52:37 and offset 200.
        try {
            int hour = Integer.parseInt(time[0]);
            int minute = Integer.parseInt(time[1]);
            int second = time.length > 2 ? Integer.parseInt(time[2]) : 0;
            int offset = zone(word());
            return new DateValue(year, month, Integer.parseInt(day), hour, minute, second, offset);
        } catch (NumberFormatException e) {
            throw new ParseFailure("Invalid number: " + e.getMessage());
        }
    }

    private int zone(String zone) throws ParseFailure {
        if (zone.isEmpty()) {
            throw new ParseFailure("Missing time zone");
        }
        char sign = zone.charAt(0);
        if (sign == '+' || sign == '-') {
            // The digits stay one number and are not converted to minutes: "-0530" gives -530.
            int value = Integer.parseInt(zone.substring(1));
            return sign == '-' ? -value : value;
        }
        switch (zone.toUpperCase(Locale.ROOT)) {
            case "UT":
            case "GMT":
                return 0;
            case "EDT":
                return -400;
            case "EST":
            case "CDT":
                return -500;
            case "CST":
            case "MDT":
                return -600;
            case "MST":
            case "PDT":
                return -700;
            case "PST":
                return -800;
            default:
                // Any other single letter, such as "Z", is a military zone and counts as +0000.
                if (zone.length() == 1 && Character.isLetter(zone.charAt(0))) {
                    return 0;
                }
                throw new ParseFailure("Invalid time zone \"" + zone + "\"");
        }
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private String word() {
        skipSpaces();
        int start = pos;
        // Stopping at a comma makes "Tue," yield "Tue" and leaves the comma for parseDate to skip.
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != ',') {
            pos++;
        }
        return text.substring(start, pos);
    }
}
