/*
 * Turns a recurrence rule, plus extra and excluded dates, into concrete occurrence start times in
 * UTC milliseconds. occurrences walks the rule period by period from the aligned first period.
 * expandPeriod lists each period's candidate days at the first occurrence's time of day, and
 * filter applies the BYMONTH, BYDAY and BYMONTHDAY limits. expand then merges rdates, removes
 * exrule and exdate hits, and returns a sorted array. Calendar arithmetic runs in the first
 * occurrence's zone, or in the device zone when it has none.
 */
package unnamed;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Expands a recurrence into the start times of its occurrences, in the zone of the first one.
 */
public class RecurrenceProcessor {
    /** A rule with neither count nor end stops being expanded past this many periods. */
    private static final int MAX_PERIODS = 100000;

    /**
     * The start times (UTC millis) of the occurrences that start in [rangeStart, rangeEnd), in order.
     */
    public long[] expand(Time dtstart, RecurrenceRule recurrence, long rangeStart, long rangeEnd) {
        // A TreeSet both sorts the starts and drops duplicates, so a date given by both the rule
        // and rdates appears once.
        TreeSet<Long> starts = new TreeSet<>();
        // A frequency of 0 means there is no rule part, and only the listed dates count.
        if (recurrence.frequency != 0) {
            for (long start : occurrences(dtstart, recurrence, rangeEnd)) {
                // occurrences already stops before rangeEnd, so only the lower bound is checked
                // here.
                if (start >= rangeStart) {
                    starts.add(start);
                }
            }
        }
        if (recurrence.rdates != null) {
            for (long date : recurrence.rdates) {
                if (date >= rangeStart && date < rangeEnd) {
                    starts.add(date);
                }
            }
        }
        if (recurrence.exrule != null) {
            // The exclusion rule expands from the same dtstart, so its starts line up to the
            // millisecond with the included ones.
            starts.removeAll(occurrences(dtstart, recurrence.exrule, rangeEnd));
        }
        if (recurrence.exdates != null) {
            for (long date : recurrence.exdates) {
                // Only an exact-millisecond match is removed; an exdate at another time of day
                // removes nothing.
                starts.remove(date);
            }
        }
        long[] result = new long[starts.size()];
        int i = 0;
        for (long start : starts) {
            result[i++] = start;
        }
        return result;
    }

    /**
     * The start of the last occurrence, or -1 when the recurrence has no end.
     */
    public long getLastOccurrence(Time dtstart, RecurrenceRule recurrence) {
        long last = -1;
        if (recurrence.frequency != 0) {
            // Without a count or an end the rule is unbounded, so there is no last occurrence.
            if (recurrence.count <= 0 && recurrence.until == null) {
                return -1;
            }
            // Long.MAX_VALUE lifts the range limit, so the count, the until time or the period cap
            // ends the walk.
            List<Long> starts = occurrences(dtstart, recurrence, Long.MAX_VALUE);
            if (!starts.isEmpty()) {
                last = starts.get(starts.size() - 1);
            }
        }
        if (recurrence.rdates != null) {
            for (long date : recurrence.rdates) {
                // An rdate later than the rule's last start becomes the last occurrence.
                last = Math.max(last, date);
            }
        }
        return last;
    }

    /**
     * The starts the rule gives from dtstart (which counts as the first) up to its count, its end
     * or rangeEnd, whichever comes first.
     */
    public List<Long> occurrences(Time dtstart, RecurrenceRule rule, long rangeEnd) {
        String zone = TextUtils.isEmpty(dtstart.timezone) ? Time.getCurrentTimezone() : dtstart.timezone;
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone(zone));
        first.setTimeInMillis(dtstart.toMillis(false));
        // Calendar numbers Sunday as 1, so the +1 converts the rule's zero-based week day. This
        // week start decides where weekly periods begin.
        first.setFirstDayOfWeek(RecurrenceRule.flagToWeekDay(rule.weekStart) + 1);
        long firstMillis = first.getTimeInMillis();
        long until = rule.until == null ? Long.MAX_VALUE : rule.until.toMillis(false);
        // An interval of 0 or less is treated as 1.
        int interval = rule.interval > 0 ? rule.interval : 1;

        List<Long> result = new ArrayList<>();
        Calendar period = (Calendar) first.clone();
        // Aligning to the period start lets expandPeriod see every matching day of the first
        // period. Days before dtstart are skipped below.
        alignPeriod(period, rule.frequency);
        for (int n = 0; n < MAX_PERIODS; n++) {
            List<Calendar> candidates = expandPeriod(period, first, rule);
            for (Calendar candidate : candidates) {
                long millis = candidate.getTimeInMillis();
                // Candidates before dtstart are skipped and don't count toward the count. For
                // example, a rule for Monday and Wednesday starting on a Wednesday drops that
                // week's Monday.
                if (millis < firstMillis) {
                    continue;
                }
                // until is inclusive while rangeEnd is exclusive. Candidates come in order, so the
                // first one past either bound ends the walk.
                if (millis > until || millis >= rangeEnd) {
                    return result;
                }
                result.add(millis);
                // The count includes dtstart when it matches the rule, so COUNT=3 daily from the
                // 1st gives the 1st, 2nd and 3rd.
                if (rule.count > 0 && result.size() >= rule.count) {
                    return result;
                }
            }
            advance(period, rule.frequency, interval);
            // If the next period already starts past until or rangeEnd, none of its candidates can
            // qualify.
            if (period.getTimeInMillis() > until || period.getTimeInMillis() >= rangeEnd) {
                break;
            }
        }
        return result;
    }

    /** Moves the period's calendar to the start of its day, week, month or year. */
    private static void alignPeriod(Calendar period, int frequency) {
        // Frequencies from DAILY upward, compared numerically, start at midnight. Sub-daily
        // frequencies keep dtstart's exact time.
        if (frequency >= RecurrenceRule.DAILY) {
            period.set(Calendar.HOUR_OF_DAY, 0);
            period.set(Calendar.MINUTE, 0);
            period.set(Calendar.SECOND, 0);
            period.set(Calendar.MILLISECOND, 0);
        }
        if (frequency == RecurrenceRule.WEEKLY) {
            // Steps back one day at a time to the calendar's first day of the week, at most six
            // steps.
            while (period.get(Calendar.DAY_OF_WEEK) != period.getFirstDayOfWeek()) {
                period.add(Calendar.DAY_OF_MONTH, -1);
            }
        } else if (frequency == RecurrenceRule.MONTHLY) {
            period.set(Calendar.DAY_OF_MONTH, 1);
        } else if (frequency == RecurrenceRule.YEARLY) {
            period.set(Calendar.DAY_OF_YEAR, 1);
        }
    }

    private static void advance(Calendar period, int frequency, int interval) {
        switch (frequency) {
            case RecurrenceRule.SECONDLY:
                period.add(Calendar.SECOND, interval);
                break;
            case RecurrenceRule.MINUTELY:
                period.add(Calendar.MINUTE, interval);
                break;
            case RecurrenceRule.HOURLY:
                period.add(Calendar.HOUR_OF_DAY, interval);
                break;
            case RecurrenceRule.DAILY:
                period.add(Calendar.DAY_OF_MONTH, interval);
                break;
            case RecurrenceRule.WEEKLY:
                period.add(Calendar.WEEK_OF_YEAR, interval);
                break;
            case RecurrenceRule.MONTHLY:
                // Months advance from day 1, so a short month never pushes the date into the next
                // month.
                period.add(Calendar.MONTH, interval);
                break;
            default:
                // Any other frequency, including YEARLY, steps by years.
                period.add(Calendar.YEAR, interval);
                break;
        }
    }

    /**
     * The occurrences within one period, in order, at the time of day of the first occurrence.
     */
    private static List<Calendar> expandPeriod(Calendar period, Calendar first, RecurrenceRule rule) {
        List<Calendar> days = new ArrayList<>();
        int frequency = rule.frequency;
        // A sub-daily period is one exact instant, checked against all three BY limits.
        if (frequency < RecurrenceRule.DAILY) {
            days.add((Calendar) period.clone());
            return filter(days, rule, true);
        }
        if (frequency == RecurrenceRule.DAILY) {
            days.add(withTime((Calendar) period.clone(), first));
            return filter(days, rule, true);
        }
        if (frequency == RecurrenceRule.WEEKLY) {
            Calendar day = (Calendar) period.clone();
            for (int i = 0; i < 7; i++) {
                // Without BYDAY, a weekly rule repeats on dtstart's week day.
                if (rule.byDayCount > 0 ? hasDay(rule, day) : day.get(Calendar.DAY_OF_WEEK) == first.get(Calendar.DAY_OF_WEEK)) {
                    days.add(withTime((Calendar) day.clone(), first));
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            // BYDAY was applied in the loop, so filter checks only BYMONTH here.
            return filter(days, rule, false);
        }
        List<Calendar> months = new ArrayList<>();
        if (frequency == RecurrenceRule.MONTHLY) {
            months.add((Calendar) period.clone());
        } else {
            for (int m = 0; m < 12; m++) {
                boolean wanted = rule.byMonthCount > 0 ? contains(rule.byMonth, m + 1)
                        : rule.byMonthDayCount > 0 || rule.byDayCount > 0 || m == first.get(Calendar.MONTH);
                if (wanted) {
                    Calendar month = (Calendar) period.clone();
                    month.set(Calendar.MONTH, m);
                    months.add(month);
                }
            }
        }
        for (Calendar month : months) {
            // This is the actual month length for that year; for example, February in a leap year
            // gives 29.
            int length = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= length; d++) {
                Calendar day = (Calendar) month.clone();
                day.set(Calendar.DAY_OF_MONTH, d);
                boolean wanted;
                if (rule.byMonthDayCount > 0) {
                    // Negative values count from the month's end. In a 30-day month, d=30 gives
                    // 30-30-1=-1, so -1 picks the last day.
                    wanted = contains(rule.byMonthDay, d) || contains(rule.byMonthDay, d - length - 1);
                    if (wanted && rule.byDayCount > 0) {
                        wanted = hasDayInMonth(rule, day, length);
                    }
                } else if (rule.byDayCount > 0) {
                    wanted = hasDayInMonth(rule, day, length);
                } else {
                    // With no day limits, the occurrence falls on dtstart's day of month, so a
                    // month too short for it (April for the 31st) yields nothing.
                    wanted = d == first.get(Calendar.DAY_OF_MONTH);
                }
                if (wanted) {
                    days.add(withTime(day, first));
                }
            }
        }
        return filter(days, rule, false);
    }

    private static List<Calendar> filter(List<Calendar> days, RecurrenceRule rule, boolean byDay) {
        List<Calendar> result = new ArrayList<>();
        for (Calendar day : days) {
            if (rule.byMonthCount > 0 && !contains(rule.byMonth, day.get(Calendar.MONTH) + 1)) {
                continue;
            }
            // byDay says whether BYDAY and BYMONTHDAY still need checking. Weekly and monthly
            // expansion apply them themselves.
            if (byDay && rule.byDayCount > 0 && !hasDay(rule, day)) {
                continue;
            }
            if (byDay && rule.byMonthDayCount > 0) {
                int length = day.getActualMaximum(Calendar.DAY_OF_MONTH);
                int d = day.get(Calendar.DAY_OF_MONTH);
                if (!contains(rule.byMonthDay, d) && !contains(rule.byMonthDay, d - length - 1)) {
                    continue;
                }
            }
            result.add(day);
        }
        return result;
    }

    private static Calendar withTime(Calendar day, Calendar first) {
        day.set(Calendar.HOUR_OF_DAY, first.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, first.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, first.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static boolean hasDay(RecurrenceRule rule, Calendar day) {
        // Calendar's 1 to 7 week day is shifted to 0 to 6 before it is turned into the rule's
        // flag.
        int flag = RecurrenceRule.weekDayToFlag(day.get(Calendar.DAY_OF_WEEK) - 1);
        for (int i = 0; i < rule.byDayCount; i++) {
            if (rule.byDay[i] == flag) {
                return true;
            }
        }
        return false;
    }

    /** BYDAY within a month: the day's week day, and its ordinal counted from either end. */
    private static boolean hasDayInMonth(RecurrenceRule rule, Calendar day, int length) {
        int flag = RecurrenceRule.weekDayToFlag(day.get(Calendar.DAY_OF_WEEK) - 1);
        int d = day.get(Calendar.DAY_OF_MONTH);
        // The week day's ordinal from the month's start; for example, the 15th gives (15-1)/7+1 =
        // 3.
        int fromStart = (d - 1) / 7 + 1;
        // The ordinal from the end, as a negative number. In a 31-day month, the 25th gives
        // -((31-25)/7+1) = -1, the last such week day.
        int fromEnd = -((length - d) / 7 + 1);
        for (int i = 0; i < rule.byDayCount; i++) {
            int num = rule.byDayNum[i];
            // A BYDAY entry numbered 0 matches every such week day in the month.
            if (rule.byDay[i] == flag && (num == 0 || num == fromStart || num == fromEnd)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
