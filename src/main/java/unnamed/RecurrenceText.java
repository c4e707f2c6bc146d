/*
 * Turns a parsed recurrence rule into a localized sentence, such as daily, weekly on named days or
 * monthly until a date. describeRecurrence branches on the rule's frequency code, then on whether
 * an until date is set and whether the interval exceeds 1, and fills the matching string resource.
 * dayName supplies weekday names and formatDate supplies the end date.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.Formatter;
import java.util.Locale;

/**
 * Generates user-visible text describing an event recurrence.
 */
public class RecurrenceText {

  /**
   * Maps a single day flag to a day of the week from 1 (Sunday) to 7.
   */
  public static int dayFlagToWeekDay(int day) {
    // The flags are single bits from 1<<16 to 1<<22: 65536 gives 1 and 4194304 gives 7, and any
    // combined or other value throws.
    switch (day) {
      case 65536:
        return 1;
      case 131072:
        return 2;
      case 262144:
        return 3;
      case 524288:
        return 4;
      case 1048576:
        return 5;
      case 2097152:
        return 6;
      case 4194304:
        return 7;
      default:
        throw new IllegalArgumentException("bad day argument: " + day);
    }
  }

  public static String dayName(int day) {
    // The 1 to 7 value follows Calendar's numbering with Sunday as 1, and the long form gives full
    // names such as Monday.
    return DateUtils.getDayOfWeekString(dayFlagToWeekDay(day),
        DateUtils.LENGTH_LONG);
  }

  /**
   * Formats only the date of a Time object. If allowMidnight is true, the
   * day before is shown.
   */
  public static String formatDate(Context context, Time time,
      boolean allowMidnight) {
    // Passing true makes toMillis ignore the stored daylight-saving flag and work it out again.
    long ms = time.toMillis(true);
    if (allowMidnight) {
      // For example, an until falling at midnight starting day 10 of a month is shown as day 9.
      ms -= DateUtils.DAY_IN_MILLIS;
    }
    // Start and end are the same instant, so formatDateRange prints one numeric date with its
    // year, in the Time's own zone.
    int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE
        | DateUtils.FORMAT_SHOW_DATE;
    return DateUtils
        .formatDateRange(context, new Formatter(new StringBuilder(50),
            Locale.getDefault()), ms, ms, flags, time.timezone)
        .toString();
  }

  /**
   * Finds the user-visible String for a given recurrence rule.
   */
  public static String describeRecurrence(Context context, RecurrenceRule rrule,
      boolean allowMidnight) {

    StringBuilder recur = new StringBuilder();

    // Only codes 4 to 7 are handled, using the daily, weekly, monthly and yearly resources; any
    // other code leaves the switch and returns null.
    switch (rrule.frequency) {
      case 4:
        // Each frequency picks one of four resources by until date and interval, and an interval
        // of 0 or 1 reads the same as plain daily.
        if (rrule.until == null) {
          if (rrule.interval > 1) {
            return String.format(
                context.getString(R.string.daily_interval),
                rrule.interval);
          } else {
            return context.getString(R.string.daily);
          }
        } else {
          if (rrule.interval > 1) {
            return String.format(
                context.getString(R.string.daily_until_interval),
                rrule.interval, formatDate(context, rrule.until, allowMidnight));
          } else {
            return String.format(context.getString(R.string.daily_until),
                formatDate(context, rrule.until, allowMidnight));
          }
        }
      case 5: {
        // A weekly rule covering every weekday gets its own wording before individual day names
        // are considered.
        if (rrule.repeatsOnEveryWeekDay()) {

          if (rrule.until == null) {
            if (rrule.interval > 1) {
              return String.format(
                  context.getString(R.string.every_weekday_interval),
                  rrule.interval);
            } else {
              return context.getString(R.string.every_weekday);
            }
          } else {
            if (rrule.interval > 1) {
              return String
                  .format(
                      context.getString(R.string.every_weekday_until_interval),
                      rrule.interval,
                      formatDate(context, rrule.until, allowMidnight));
            } else {
              return String
                  .format(
                      context
                          .getString(R.string.every_weekday_until),
                      formatDate(context, rrule.until, allowMidnight));
            }
          }

        } else {
          // byDayCount - 1 is the index of the last listed day. With Monday and Wednesday the loop
          // appends "Monday, " and the line after it appends "Wednesday". A count of 0 makes this
          // negative and skips to the start-time fallback.
          int dayCount = rrule.byDayCount - 1;
          if (dayCount >= 0) {
            for (int i = 0; i < dayCount; i++) {
              // Each byDay entry must be a single day flag, or dayFlagToWeekDay throws out of this
              // method.
              recur.append(dayName(rrule.byDay[i]));
              recur.append(", ");
            }
            recur.append(dayName(rrule.byDay[dayCount]));
            if (rrule.until == null) {
              if (rrule.interval > 1) {
                return String.format(
                    context.getString(R.string.weekly_interval), rrule.interval, recur
                            .toString());
              } else {
                return String.format(context.getString(R.string.weekly),
                    recur.toString());
              }
            } else {
              if (rrule.interval > 1) {
                return String
                    .format(context
                            .getString(R.string.weekly_until_interval),
                        rrule.interval, recur.toString(), formatDate(
                            context, rrule.until, allowMidnight));
              } else {
                return String.format(context
                    .getString(R.string.weekly_until), recur.toString(),
                    formatDate(context, rrule.until, allowMidnight));
              }
            }
          }
          // With no listed days the start time's weekday is used; with no start time, break leaves
          // the switch and the method returns null.
          Time t = rrule.startTime;
          if (t == null) {
            break;
          }
          // The Time's weekday is turned back into a flag because dayName only accepts flags.
          int day = RecurrenceRule.weekDayToFlag(t.weekDay);
          if (rrule.until == null) {
            if (rrule.interval > 1) {
              return String.format(
                  context.getString(R.string.weekly_interval), rrule.interval,
                  dayName(day));
            } else {
              return String.format(context.getString(R.string.weekly),
                  dayName(day));
            }
          } else {
            if (rrule.interval > 1) {
              return String
                  .format(context
                          .getString(R.string.weekly_until_interval),
                      rrule.interval, dayName(day), formatDate(context,
                          rrule.until, allowMidnight));
            } else {
              return String.format(context
                  .getString(R.string.weekly_until), dayName(day),
                  formatDate(context, rrule.until, allowMidnight));
            }
          }
        }
      }
      // The weekly case never falls through to here, since every path in it returns or breaks.
      case 6:
        if (rrule.until == null) {
          if (rrule.interval > 1) {
            return String.format(
                context.getString(R.string.monthly_interval), rrule.interval);
          } else {
            return context.getString(R.string.monthly);
          }
        } else {
          if (rrule.interval > 1) {
            return String
                .format(context.getString(R.string.monthly_until_interval),
                    rrule.interval, formatDate(context, rrule.until,
                        allowMidnight));
          } else {
            return String
                .format(context.getString(R.string.monthly_until),
                    formatDate(context, rrule.until, allowMidnight));
          }
        }
      case 7:
        if (rrule.until == null) {
          if (rrule.interval > 1) {
            return String.format(
                context.getString(R.string.yearly_plain_interval),
                rrule.interval);
          } else {
            return context.getString(R.string.yearly_plain);
          }
        } else {
          if (rrule.interval > 1) {
            return String
                .format(context
                        .getString(R.string.yearly_plain_until_interval),
                    rrule.interval, formatDate(context, rrule.until,
                        allowMidnight));
          } else {
            return String
                .format(context
                        .getString(R.string.yearly_plain_until),
                    formatDate(context, rrule.until, allowMidnight));
          }
        }
    }
    // Reached for unhandled frequencies and for weekly rules with neither listed days nor a start
    // time, so callers must expect null.
    return null;
  }
}
