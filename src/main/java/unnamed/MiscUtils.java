package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The calendar screens' helpers: their preferences, the home time zone they show times in, date
 * ranges, week numbers and the updates at midnight and on clock changes.
 */
public final class MiscUtils {
    public static final String PREFERENCES = "com.zalrenex.maas360.calendar_preferences";

    /**
     * Whether the screen shows several panes (set by the calendar on start).
     */
    public static boolean multiPaneConfig;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static Set<String> getStringSetPref(Context context, String key, Set<String> defaultValue) {
        return getPreferences(context).getStringSet(key, defaultValue);
    }

    public static void putStringSetPref(Context context, String key, Set<String> value) {
        getPreferences(context).edit().putStringSet(key, value).apply();
    }

    public static boolean isPersonalCalendarEnabled(Context context) {
        return getBooleanPref(context, "preferences_show_personal_calendar", false);
    }

    public static boolean isWeekNumberEnabled(Context context) {
        return getBooleanPref(context, "preferences_show_week_num", false);
    }

    /**
     * The view the calendar opens with, as last left (2 when none was saved).
     */
    public static int getDefaultViewType(Context context) {
        return getPreferences(context).getInt("preferred_startView", 2);
    }

    public static void saveViewPreference(Context context, int viewType) {
        getPreferences(context).edit().putInt("preferred_startView", viewType).apply();
    }

    public static boolean getConfigBoolean(Context context, int resId) {
        return context.getResources().getBoolean(resId);
    }

    public static void setMultiPaneConfig(boolean multiPane) {
        multiPaneConfig = multiPane;
    }

    /**
     * The zone times are shown in: the home zone when the user set one, else the device's. The
     * preference is read at once, so the callback, for a value that arrives later, is never
     * needed.
     */
    public static String loadHomeTimezone(Context context, Runnable callback) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs.getBoolean("preferences_home_tz_enabled", false)) {
            return prefs.getString("preferences_home_tz", TimeZone.getDefault().getID());
        }
        return TimeZone.getDefault().getID();
    }

    /**
     * The range in the home zone (in UTC with DateUtils.FORMAT_UTC).
     */
    public static String formatTimeRange(Context context, long startMillis, long endMillis, int flags) {
        String zone = (flags & DateUtils.FORMAT_UTC) != 0 ? "UTC" : loadHomeTimezone(context, null);
        return DateUtils.formatDateRange(context, new Formatter(new StringBuilder(50), Locale.getDefault()),
                startMillis, endMillis, flags, zone).toString();
    }

    /**
     * The week of the year of the time in the home zone, with weeks starting on the day the
     * preference names ("-1" or none: the locale's first day) and week 1 the first with four days
     * of the new year.
     */
    public static int getWeekNumber(long millis, Context context) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(loadHomeTimezone(context, null)));
        String startDay = getPreferences(context).getString("preferences_week_start_day", "-1");
        int firstDay = Integer.parseInt(startDay);
        if (firstDay >= Calendar.SUNDAY && firstDay <= Calendar.SATURDAY) {
            calendar.setFirstDayOfWeek(firstDay);
        }
        calendar.setMinimalDaysInFirstWeek(4);
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * The time an intent opens the calendar at: the millis of a ".../time/millis" URI, else its
     * "beginTime" extra, else now.
     */
    public static long getStartTimeFromIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null && data.isHierarchical() && data.getPathSegments().size() == 2
                && "time".equals(data.getPathSegments().get(0))) {
            try {
                return Long.parseLong(data.getLastPathSegment());
            } catch (NumberFormatException e) {
                FileLogger.logWarning("MiscUtils", "Timestamp in the intent is not a number: " + data);
            }
        }
        long beginTime = intent.getLongExtra("beginTime", -1);
        return beginTime > 0 ? beginTime : System.currentTimeMillis();
    }

    /**
     * The Today menu icon showing today's day of the month in the zone.
     */
    public static Drawable getTodayIcon(Context context, String timezone) {
        TextDrawable icon = new TextDrawable(context);
        icon.setText(Calendar.getInstance(TimeZone.getTimeZone(timezone)).get(Calendar.DAY_OF_MONTH));
        return icon;
    }

    /**
     * Runs the update just after the next midnight in the zone (again replacing one pending).
     */
    public static void scheduleHomeTimeUpdate(Handler handler, Runnable update, String timezone) {
        handler.removeCallbacks(update);
        Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        long now = midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 1);
        midnight.set(Calendar.MILLISECOND, 0);
        handler.postDelayed(update, midnight.getTimeInMillis() - now);
    }

    public static void cancelHomeTimeUpdate(Handler handler, Runnable update) {
        handler.removeCallbacks(update);
    }

    /**
     * Runs the update whenever the time, date, zone or locale changes.
     */
    public static BroadcastReceiver registerTimeZoneReceiver(Context context, final Runnable update) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update.run();
            }
        };
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
