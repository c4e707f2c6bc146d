package unnamed;

import android.content.Context;

/**
 * Process-wide set-up at start: a crash of any thread is written to the crash log before the
 * process dies.
 */
public class ProcessInit {

    public static void initialize(final Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                CrashReporter.saveCrashTrace(thread, ex, context);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
