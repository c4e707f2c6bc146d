package unnamed;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Sets alarms that fire while the device idles: exact ones where the app may schedule exact
 * alarms, inexact ones where it may not (Android 12 and later ask for that right).
 */
public class AlarmUtils {

    @TargetApi(Build.VERSION_CODES.S)
    public static void setAlarmApi31Plus(String tag, Context context, int type, long triggerAtMillis,
            PendingIntent operation) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            FileLogger.logInfo(tag, "Exact alarms are not allowed, setting an inexact alarm");
            am.setAndAllowWhileIdle(type, triggerAtMillis, operation);
        }
    }

    public static void setAlarmBeforeApi31(String tag, Context context, int type, long triggerAtMillis,
            PendingIntent operation) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
    }
}
