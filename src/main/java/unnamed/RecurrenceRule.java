/*
 * Holds a parsed recurrence rule together with an event's added and excluded dates. The
 * four-string constructor parses the RRULE text into the public fields through parse, parses an
 * exception rule into a second instance, and turns RDATE and EXDATE text into arrays of epoch
 * milliseconds through parseDates. Week days are stored as single-bit flags from SU (bit 16) to SA
 * (bit 22), so sets of days combine with bitwise OR and convert to and from Time week days by
 * shifting. Callers read the fields directly after construction or after calling parse.
 */
package unnamed;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * An event's recurrence (RFC 5545): the fields of its RRULE, and, when made from an event's rrule,
 * rdate, exrule and exdate columns, the dates added to and taken from it.
 */
public class RecurrenceRule {
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    /** Day flags, Sunday to Saturday. */
    public static final int SU = 0x10000;
    /**
     * Each flag is SU shifted left by its Time week day, so bit 16 is Sunday and bit 22 is
     * Saturday.
     */
    public static final int MO = 0x20000;
    public static final int TU = 0x40000;
    public static final int WE = 0x80000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    /**
     * Ordered so that each index equals the Time week day, which dayFlag relies on when it shifts
     * SU by the index.
     */
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public Time startTime;
    public int frequency;
    public Time until;
    public int count;
    public int interval;
    /**
     * Defaults to Monday and keeps its value across calls to parse, since parse does not reset it.
     */
    public int weekStart = MO;
    /** BYDAY: the day flags and, for each, its ordinal (0 for every such day, -1 the last). */
    public int[] byDay;
    public int[] byDayNum;
    /**
     * Each count equals the length of its array after parse, and stays 0 while that array is null.
     */
    public int byDayCount;
    public int[] byMonthDay;
    public int byMonthDayCount;
    public int[] byMonth;
    public int byMonthCount;

    /** Dates added to and taken from the rule (UTC millis), and a rule whose dates are taken out. */
    public long[] rdates;
    public long[] exdates;
    public RecurrenceRule exrule;

    public RecurrenceRule() {
    }

    /**
     * An empty or null rule string is skipped, leaving frequency 0 or exrule null; an empty or
     * null rdate or exdate leaves that array null.
     */
    public RecurrenceRule(String rrule, String rdate, String exrule, String exdate) {
        if (!TextUtils.isEmpty(rrule)) {
            parse(rrule);
        }
        if (!TextUtils.isEmpty(exrule)) {
            this.exrule = new RecurrenceRule();
            this.exrule.parse(exrule);
        }
        rdates = parseDates(rdate);
        exdates = parseDates(exdate);
    }

    public boolean hasRecurrence() {
        // True for any parsed FREQ or any non-null RDATE array, including an empty one.
        return frequency != 0 || rdates != null;
    }

    public void setStartDate(Time start) {
        startTime = start;
    }

    /**
     * Reads an RRULE value, e.g. FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20250101T000000Z.
     */
    public void parse(String recur) {
        // Resets every rule field except weekStart, so a second call keeps nothing from the first
        // rule.
        frequency = 0;
        until = null;
        count = 0;
        interval = 0;
        byDay = byDayNum = byMonthDay = byMonth = null;
        byDayCount = byMonthDayCount = byMonthCount = 0;
        // The RRULE: prefix is matched without regard to case and removed, so both the bare value
        // and the full content line are accepted.
        if (recur.regionMatches(true, 0, "RRULE:", 0, 6)) {
            recur = recur.substring(6);
        }
        for (String part : recur.trim().split(";")) {
            int eq = part.indexOf('=');
            // Parts with no equals sign, such as the empty part after a trailing semicolon, are
            // skipped; names not matched below are ignored.
            if (eq < 0) {
                continue;
            }
            String name = part.substring(0, eq).trim().toUpperCase();
            String value = part.substring(eq + 1).trim();
            if ("FREQ".equals(name)) {
                frequency = parseFrequency(value);
            } else if ("UNTIL".equals(name)) {
                until = new Time();
                until.parse(value);
            } else if ("COUNT".equals(name)) {
                // COUNT and INTERVAL throw NumberFormatException on a non-numeric value; both stay
                // 0 when absent.
                count = Integer.parseInt(value);
            } else if ("INTERVAL".equals(name)) {
                interval = Integer.parseInt(value);
            } else if ("WKST".equals(name)) {
                weekStart = dayFlag(value);
            } else if ("BYDAY".equals(name)) {
                String[] days = value.split(",");
                byDayCount = days.length;
                byDay = new int[byDayCount];
                byDayNum = new int[byDayCount];
                for (int i = 0; i < byDayCount; i++) {
                    String day = days[i].trim();
                    // The last two characters are the day name and anything before them is the
                    // ordinal: for -1FR split is 1, giving FR and -1; for +2MO the plus sign is
                    // removed, giving 2; for MO split is 0 and the ordinal is 0.
                    int split = day.length() - 2;
                    byDay[i] = dayFlag(day.substring(split));
                    byDayNum[i] = split > 0 ? Integer.parseInt(day.substring(0, split).replace("+", "")) : 0;
                }
            } else if ("BYMONTHDAY".equals(name)) {
                byMonthDay = parseInts(value);
                byMonthDayCount = byMonthDay.length;
            } else if ("BYMONTH".equals(name)) {
                byMonth = parseInts(value);
                byMonthCount = byMonth.length;
            }
        }
    }

    /**
     * True for a weekly rule on Monday to Friday, every one of them.
     */
    public boolean repeatsOnEveryWeekDay() {
        // Needs exactly five BYDAY entries, each with ordinal 0, whose flags OR together to the
        // Monday-to-Friday mask; five entries with a repeated day give a smaller mask and fail.
        if (frequency != WEEKLY || byDayCount != 5) {
            return false;
        }
        int days = 0;
        for (int i = 0; i < byDayCount; i++) {
            if (byDayNum[i] != 0) {
                return false;
            }
            days |= byDay[i];
        }
        return days == (MO | TU | WE | TH | FR);
    }

    /**
     * The day flag of a Time week day (0 Sunday to 6 Saturday).
     */
    public static int weekDayToFlag(int weekDay) {
        if (weekDay < 0 || weekDay > 6) {
            throw new IllegalArgumentException("bad week day: " + weekDay);
        }
        // Week day 3 (Wednesday) gives 0x10000 << 3 = 0x80000, which is WE.
        return SU << weekDay;
    }

    /**
     * The Time week day (0 Sunday to 6 Saturday) of a day flag.
     */
    public static int flagToWeekDay(int flag) {
        // Undoes weekDayToFlag by counting the zero bits below the lowest set bit: TH is 0x100000,
        // bit 20, giving 4. For a flag holding several days, the lowest day wins.
        return Integer.numberOfTrailingZeros(flag) - 16;
    }

    public static int dayFlag(String name) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equalsIgnoreCase(name)) {
                // Matching ignores case, and an unknown name throws below rather than returning 0.
                return SU << i;
            }
        }
        throw new IllegalArgumentException("bad day: " + name);
    }

    public static int parseFrequency(String value) {
        String[] names = {"SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(value)) {
                // Returns the array index plus one, so the names line up with the SECONDLY to
                // YEARLY constants: WEEKLY is index 4 and gives 5.
                return i + 1;
            }
        }
        throw new IllegalArgumentException("bad frequency: " + value);
    }

    public static int[] parseInts(String value) {
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Plus signs are removed before parsing, so +15 and 15 both give 15 and -1 stays -1;
            // an empty item throws NumberFormatException.
            result[i] = Integer.parseInt(parts[i].trim().replace("+", ""));
        }
        return result;
    }

    /**
     * The dates of an RDATE or EXDATE column ("[TZID;]date,date", several lines allowed), or null.
     */
    public static long[] parseDates(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        List<Long> dates = new ArrayList<>();
        for (String line : value.split("\n")) {
            // Text before the first semicolon is used whole as the zone name for every date on
            // that line; a line without a semicolon is read in UTC.
            String zone = Time.TIMEZONE_UTC;
            int semicolon = line.indexOf(';');
            if (semicolon >= 0) {
                zone = line.substring(0, semicolon);
                line = line.substring(semicolon + 1);
            }
            for (String date : line.split(",")) {
                if (date.trim().isEmpty()) {
                    continue;
                }
                Time time = new Time(zone);
                time.parse(date.trim());
                // Each date is read in its line's zone and stored as milliseconds since the epoch,
                // with ignoreDst false.
                dates.add(time.toMillis(false));
            }
        }
        // A value holding only separators yields an empty array rather than null.
        long[] result = new long[dates.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = dates.get(i);
        }
        return result;
    }
}
