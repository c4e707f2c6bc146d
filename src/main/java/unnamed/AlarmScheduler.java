/*
 * Sets alarms through one of two paths chosen by the device's Android version, and cancels alarms
 * through the system AlarmManager, logging each cancellation under the caller's tag.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Sets and cancels the app's alarms, with the exact alarm Android allows the app on its version.
 */
public class AlarmScheduler {

    public static void setAlarm(String tag, Context context, int type, long triggerAtMillis, PendingIntent operation) {
        // Build.VERSION_CODES.S is API 31, so from there on the exact-alarm permission is checked
        // before setting; on older versions the exact alarm is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmUtils.setAlarmApi31Plus(tag, context, type, triggerAtMillis, operation);
        } else {
            AlarmUtils.setAlarmBeforeApi31(tag, context, type, triggerAtMillis, operation);
        }
    }

    public static void cancelAlarm(String tag, Context context, PendingIntent operation) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(operation);
        FileLogger.logDebug(tag, "Alarm cancelled");
    }
}
