/*
 * Helpers for task screens. They name a task folder from a cursor row, read the two-pane layout
 * flag from resources, and format a single instant as a GMT date string in one of three preset
 * styles.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility methods for tasks
 *
 */
public class TaskUtils {

    public static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

    public static String getFolderName(Context context, Cursor cursor) {
        // The primary folder gets a fixed localized name. Any other row uses cursor column 1, so
        // the query must place the folder name there.
        if (cursor.getInt(cursor.getColumnIndex("is_primary")) == 1) {
            return context.getString(R.string.tasks_folder_name);
        } else {
            return cursor.getString(1);
        }
    }

    public static boolean useTwoPaneTasks(Context context) {
        return context.getResources().getBoolean(R.bool.use_two_pane_tasks);
    }

    /**
     * flags picks a preset: 0 gives abbreviated month, date and year; 1 gives abbreviated weekday,
     * date and year; 2 gives the weekday only; any other value returns an empty string.
     */
    public static CharSequence formatDateRange(long utcMillis, int flags) {
        Formatter formatter = new Formatter(Locale.getDefault());
        int formatFlags;
        switch (flags) {
            case 0:
                formatFlags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR;
                break;
            case 1:
                formatFlags = DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
                break;
            case 2:
                formatFlags = DateUtils.FORMAT_SHOW_WEEKDAY;
                break;
            default:
                formatter.close();
                return "";
        }
        // Start and end are the same instant, so a single date is formatted. Using GMT keeps the
        // calendar day of utcMillis whatever the device time zone is.
        return DateUtils.formatDateRange(AppContext.getContext(), formatter, utcMillis, utcMillis,
                formatFlags, "GMT").toString();
    }
}
