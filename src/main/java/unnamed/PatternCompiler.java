/*
 * Compiles date-time pattern strings into Joda-Time formatters. compile looks in a shared cache
 * first; on a miss, parseInto walks the pattern with parseToken and maps each token to one builder
 * call. Tokens are runs of one letter, or literal text. A one-element int array is the cursor
 * shared by parseInto and parseToken. isPatternLetter lets a year field peek at the next token and
 * fix its width when a numeric field follows directly.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class PatternCompiler {
    public static final AtomicReferenceArray<DateTimeFormatter> patternSlots = new AtomicReferenceArray(25);
    /**
     * Keyed by the raw pattern text; nothing in this class removes entries.
     */
    public static final ConcurrentHashMap<String, DateTimeFormatter> patternCache = new ConcurrentHashMap();

    public static DateTimeFormatter compileDefault(final String s) {
        return compile(s);
    }

    /**
     * Null and empty patterns are rejected before the cache is consulted, because parseToken would
     * fail on an empty string.
     */
    public static DateTimeFormatter compile(final String s) {
        if (s == null || s.length() == 0) {
            throw new IllegalArgumentException("Invalid pattern specification");
        }
        DateTimeFormatter compiledPattern = PatternCompiler.patternCache.get(s);
        if (compiledPattern == null) {
            final DateTimeFormatterBuilder patternBuilder = new DateTimeFormatterBuilder();
            parseInto(patternBuilder, s);
            compiledPattern = patternBuilder.toFormatter();
            // Once the cache holds 500 entries, new patterns are still compiled and returned but
            // are no longer stored, so each call compiles them again.
            if (PatternCompiler.patternCache.size() < 500) {
                // If another thread stored a formatter for the same pattern first, that instance
                // is returned instead, so callers share one formatter per cached pattern.
                final DateTimeFormatter existing = PatternCompiler.patternCache.putIfAbsent(s, compiledPattern);
                if (existing != null) {
                    compiledPattern = existing;
                }
            }
        }
        return compiledPattern;
    }

    /**
     * Tells whether a token is a numeric field that can sit directly against a year field. 'M'
     * counts only as "M" or "MM", because three or more letters are month text. Literal tokens
     * begin with a quote, and an empty string gives false.
     */
    public static boolean isPatternLetter(final String s) {
        final int length = s.length();
        if (length > 0) {
            switch (s.charAt(0)) {
                case 'C':
                case 'D':
                case 'F':
                case 'H':
                case 'K':
                case 'S':
                case 'W':
                case 'Y':
                case 'c':
                case 'd':
                case 'e':
                case 'h':
                case 'k':
                case 's':
                case 'm':
                case 'w':
                case 'x':
                case 'y': {
                    return true;
                }
                case 'M': {
                    return length <= 2;
                }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * On each pass the cursor is set to the token start. parseToken leaves it on the token's last
     * character, so the next token begins at end + 1; for example, in "yyyy-MM", "yyyy" ends at 3
     * and the literal starts at 4.
     */
    public static void parseInto(final DateTimeFormatterBuilder patternBuilder, final String s) {
        final int length = s.length();
        int start = 0;
        final int[] position = {0};
        while (start < length) {
            position[0] = start;
            final String token = parseToken(s, position);
            final int end = position[0];
            final int tokenLength = token.length();
            if (tokenLength == 0) {
                break;
            }
            switch (token.charAt(0)) {
                case 'G': {
                    patternBuilder.appendEraText();
                    break;
                }
                case 'C': {
                    patternBuilder.appendCenturyOfEra(tokenLength, tokenLength);
                    break;
                }
                case 'Y':
                case 'x':
                case 'y': {
                    // Two-letter years use Joda's two-digit pivot, set to the current year or
                    // weekyear minus 30. Lenient parsing stays on unless the next token is a
                    // numeric field, so in "yyMMdd" the year reads exactly two digits.
                    if (tokenLength == 2) {
                        boolean lenientParse = true;
                        if (end + 1 < length) {
                            final int[] lookahead = position;
                            final int slot = 0;
                            // Peeks at the next token by parsing from end + 1. The cursor is reset
                            // from start on the next pass, so the peek consumes nothing.
                            ++lookahead[slot];
                            lenientParse = !isPatternLetter(parseToken(s, position));
                            --position[0];
                        }
                        switch (token.charAt(0)) {
                            case 'x': {
                                patternBuilder.appendTwoDigitWeekyear(new DateTime().getWeekyear() - 30, lenientParse);
                                break;
                            }
                            default: {
                                patternBuilder.appendTwoDigitYear(new DateTime().getYear() - 30, lenientParse);
                                break;
                            }
                        }
                        break;
                    }
                    // Longer year fields accept up to 9 digits unless a numeric field follows
                    // directly. In that case the width is fixed at the token length: "yyyyMMdd"
                    // reads exactly 4 year digits, while in "yyyy-MM" the year may take up to 9.
                    int maxDigits = 9;
                    if (end + 1 < length) {
                        final int[] lookahead = position;
                        final int slot = 0;
                        ++lookahead[slot];
                        if (isPatternLetter(parseToken(s, position))) {
                            maxDigits = tokenLength;
                        }
                        --position[0];
                    }
                    switch (token.charAt(0)) {
                        case 'x': {
                            patternBuilder.appendWeekyear(tokenLength, maxDigits);
                            break;
                        }
                        case 'y': {
                            patternBuilder.appendYear(tokenLength, maxDigits);
                            break;
                        }
                        default: {
                            patternBuilder.appendYearOfEra(tokenLength, maxDigits);
                            break;
                        }
                    }
                    break;
                }
                case 'M': {
                    // Three letters give short month text and four or more give full text. One or
                    // two letters give a numeric month with that minimum width.
                    if (tokenLength >= 3) {
                        if (tokenLength >= 4) {
                            patternBuilder.appendMonthOfYearText();
                            break;
                        }
                        patternBuilder.appendMonthOfYearShortText();
                        break;
                    } else {
                        patternBuilder.appendMonthOfYear(tokenLength);
                        break;
                    }
                }
                case 'a': {
                    patternBuilder.appendHalfdayOfDayText();
                    break;
                }
                case 's': {
                    patternBuilder.appendSecondOfMinute(tokenLength);
                    break;
                }
                case 'S': {
                    // Fraction digits are fixed at the token length, so "SSS" reads and writes
                    // exactly three digits.
                    patternBuilder.appendFractionOfSecond(tokenLength, tokenLength);
                    break;
                }
                case 'm': {
                    patternBuilder.appendMinuteOfHour(tokenLength);
                    break;
                }
                case 'h': {
                    patternBuilder.appendClockhourOfHalfday(tokenLength);
                    break;
                }
                case 'H': {
                    patternBuilder.appendHourOfDay(tokenLength);
                    break;
                }
                case 'k': {
                    patternBuilder.appendClockhourOfDay(tokenLength);
                    break;
                }
                case 'K': {
                    patternBuilder.appendHourOfHalfday(tokenLength);
                    break;
                }
                case 'z': {
                    // Four or more letters give the full zone name; fewer give the short name with
                    // no alias map.
                    if (tokenLength >= 4) {
                        patternBuilder.appendTimeZoneName();
                        break;
                    }
                    patternBuilder.appendTimeZoneShortName(null);
                    break;
                }
                case 'Z': {
                    // One 'Z' gives an hours-and-minutes offset without a separator, and two give
                    // it with a separator; both print "Z" for a zero offset. Three or more letters
                    // print the zone ID.
                    if (tokenLength == 1) {
                        patternBuilder.appendTimeZoneOffset(null, "Z", false, 2, 2);
                        break;
                    }
                    if (tokenLength == 2) {
                        patternBuilder.appendTimeZoneOffset(null, "Z", true, 2, 2);
                        break;
                    }
                    patternBuilder.appendTimeZoneId();
                    break;
                }
                case 'd': {
                    patternBuilder.appendDayOfMonth(tokenLength);
                    break;
                }
                case 'D': {
                    patternBuilder.appendDayOfYear(tokenLength);
                    break;
                }
                case 'e': {
                    patternBuilder.appendDayOfWeek(tokenLength);
                    break;
                }
                case 'E': {
                    if (tokenLength >= 4) {
                        patternBuilder.appendDayOfWeekText();
                        break;
                    }
                    patternBuilder.appendDayOfWeekShortText();
                    break;
                }
                case 'w': {
                    patternBuilder.appendWeekOfWeekyear(tokenLength);
                    break;
                }
                // Literal tokens carry a leading quote added by parseToken; it is stripped, and a
                // single remaining character is appended as a char.
                case '\'': {
                    final String substring = token.substring(1);
                    if (substring.length() == 1) {
                        patternBuilder.appendLiteral(substring.charAt(0));
                        break;
                    }
                    patternBuilder.appendLiteral(new String(substring));
                    break;
                }
                // Any letter not handled above, such as 'q', rejects the whole pattern. This
                // includes letters that isPatternLetter accepts, such as 'W'.
                default: {
                    throw new IllegalArgumentException("Illegal pattern component: " + token);
                }
            }
            start = end + 1;
        }
    }

    /**
     * Reads one token starting at position[0] and leaves position[0] on the token's last
     * character. A letter starts a run of that same letter. Anything else starts a literal, marked
     * with a leading quote, that runs until an unquoted ASCII letter. Quoted text keeps its
     * letters, and a doubled quote yields one quote. For example, "-'T'HH" from 0 gives the token
     * "'-T" with position[0] at 3.
     */
    public static String parseToken(final String s, final int[] position) {
        final StringBuilder sb = new StringBuilder();
        int i = position[0];
        final int length = s.length();
        final char first = s.charAt(i);
        if ((first < 'A' || first > 'Z') && (first < 'a' || first > 'z')) {
            sb.append('\'');
            int inLiteral = 0;
            while (i < length) {
                final char current = s.charAt(i);
                if (current == '\'') {
                    if (i + 1 < length && s.charAt(i + 1) == '\'') {
                        ++i;
                        sb.append(current);
                    } else {
                        // A lone quote toggles quoting and is itself dropped from the token.
                        inLiteral = ((inLiteral == 0) ? 1 : 0);
                    }
                } else {
                    if (inLiteral == 0 && ((current >= 'A' && current <= 'Z') || (current >= 'a' && current <= 'z'))) {
                        // Steps back so position[0] ends on the last literal character, matching
                        // the letter-run case so the caller resumes at end + 1.
                        --i;
                        break;
                    }
                    sb.append(current);
                }
                ++i;
            }
        } else {
            sb.append(first);
            int next;
            // Extends the run while the same letter repeats: "yyyy-" gives "yyyy", and "yM" gives
            // just "y".
            while ((next = i + 1) < length && s.charAt(next) == first) {
                sb.append(first);
                i = next;
            }
        }
        position[0] = i;
        return sb.toString();
    }
}
