package unnamed;

import android.icu.text.DateFormat;
import android.icu.util.TimeZone;

import java.util.Date;
import java.util.Locale;

/**
 * Texts of the date picker's dates, in the default locale. The picker's calendars are in UTC, so
 * the dates are formatted in UTC.
 */
public class DateFormatter {

    /**
     * @return the month and year, e.g. "March 2024"
     */
    public static String formatYearMonth(long timeInMillis) {
        DateFormat format = DateFormat.getInstanceForSkeleton(DateFormat.YEAR_MONTH, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeInMillis));
    }
}
