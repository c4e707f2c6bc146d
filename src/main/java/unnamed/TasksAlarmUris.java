package unnamed;

import android.net.Uri;

/**
 * Updates on these URIs make the tasks provider schedule the next reminder alarm; the remove URI
 * drops the alarm set so far first.
 */
public class TasksAlarmUris {
    public static final Uri scheduleAlarmUri = Uri.withAppendedPath(TasksContract.CONTENT_URI, "schedule_alarms");
    public static final Uri removeAlarmsUri = Uri.withAppendedPath(TasksContract.CONTENT_URI, "schedule_alarms_remove");
}
