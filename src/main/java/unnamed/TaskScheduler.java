package unnamed;

import android.content.Context;
import android.os.Build;

import com.zalrenex.maas360.exchange.EmailJobSchedulerService;

/**
 * Schedules the app's background jobs once the app is initialized.
 */
public class TaskScheduler {

    public static void initialize(Context context) {
        // From Android 12 on, the long-running mail work runs as a scheduled job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            EmailJobSchedulerService.scheduleLongRunningJob(context);
        }
    }
}
