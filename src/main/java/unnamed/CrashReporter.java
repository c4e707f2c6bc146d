/*
 * Writes diagnostic text reports for a crash and for on-demand snapshots of the app's state. Both
 * saving methods build one report from a shared thread dump, the open cursors listed by
 * DebugCursor and any UI database calls from UiDbCallTracker. They write it under a logs directory
 * next to the app's files directory. The crash report goes through a LogSink and names the crashed
 * thread. The running report is written with a FileWriter and adds the activity stack, plus
 * notification channel details when a ChannelProvider is registered. Both methods are synchronized
 * on the class, so two reports are never built at once, and exceptions are logged instead of
 * rethrown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CrashReporter {

    public final static String TAG = "yT";

    /**
     * Formats report timestamps as month-day-year plus hours, minutes, seconds and milliseconds,
     * in the device's default time zone.
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");

    /**
     * Optional provider of notification channel info added to running traces
     */
    public static ChannelProvider channelProvider = null;

    public interface ChannelProvider {
        String describeChannels(Context context);
    }

    /**
     * Emits one block per thread from Thread.getAllStackTraces. Each block has a header with name,
     * priority, id, state, group and alive and interrupted flags, then one "at" line per frame,
     * then a blank line. The given thread is matched by reference and tagged CRASHED; null tags
     * none. If any step throws, the error is logged and null is returned.
     */
    public static String threadDump(Thread thread) {
        try {
            StringBuffer sb = new StringBuffer();
            Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
            if (traces != null) {
                Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator = traces.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Thread, StackTraceElement[]> e = iterator.next();
                    Thread t = e.getKey();
                    StackTraceElement[] elements = e.getValue();
                    // A null key skips the header, but that entry's frames are still printed.
                    if (t != null) {
                        sb.append("\"");
                        sb.append(t.getName());
                        sb.append("\"");
                        sb.append(" prio=");
                        sb.append(t.getPriority());
                        sb.append(" tid=");
                        sb.append(t.getId());
                        sb.append(" ");
                        sb.append(t.getState());
                        sb.append((thread != null && thread == t) ? " CRASHED" : "");
                        sb.append("\n");
                        sb.append(" | group=");
                        sb.append(t.getThreadGroup());
                        sb.append("\n");
                        sb.append(" | alive=");
                        sb.append(t.isAlive());
                        sb.append(" interrupted=");
                        sb.append(t.isInterrupted());
                        sb.append("\n");
                    }
                    if (elements != null) {
                        for (int i = 0; i < elements.length; i++) {
                            sb.append("at ");
                            sb.append(elements[i].toString());
                            sb.append("\n");
                        }
                    }
                    sb.append("\n");
                }
            }
            return sb.toString();
        } catch (Exception e1) {
            FileLogger.logError(TAG, e1);
        }
        return null;
    }

    public static synchronized void saveCrashTrace(Thread thread, Throwable ex, Context context) {
        try {
            FileLogger.logInfo(TAG, "start collecting crash");

            // The parent of the files directory is the app's data directory, so reports land in
            // its logs subdirectory, not inside files.
            String path = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator + "logs";
            final String tracesFile = path + File.separator + "crash_stack_traces.txt";

            final LogSink sink = new LogSink(tracesFile);

            StringBuffer sb = new StringBuffer();
            sb.append("-------------------------------------------\n");
            sb.append("CRASH AT: ");
            sb.append(DATE_FORMAT.format(new Date()));
            sb.append("\n");
            sb.append("THREAD: ");
            sb.append(thread.getName());
            sb.append("\n\n");
            sb.append("UNCAUGHT EXCEPTION: ");
            sb.append(ex.toString());
            sb.append("\n");
            sb.append(FileLogger.getThrowableString(ex));
            sb.append("\n\n");
            sb.append("STACK TRACES:\n\n");

            // Passing the crashing thread marks its block CRASHED; a null or empty dump leaves
            // this section empty.
            String text = threadDump(thread);
            if (!TextUtils.isEmpty(text)) {
                sb.append(text);
            }

            sb.append("\nOPEN CURSORS:\n");
            sb.append(DebugCursor.dumpCursors());

            String hangQueries = UiDbCallTracker.dump();
            // The UI DB CALLS heading is written only when the tracker returns text.
            if (hangQueries != null) {
                sb.append("\nUI DB CALLS:\n");
                sb.append(hangQueries);
            }

            // The sink exists for this one report, so the whole report goes in as a single entry
            // and the sink is shut down right after.
            sink.write(LogEntry.create(sb.toString()));
            sink.shutdown();

            FileLogger.logInfo(TAG, "finish collecting crash");
        } catch (Exception e) {
            // Exceptions, such as those from a null context, thread or throwable, end here, so a
            // crash handler calling this never gets a second exception back. No partial report is
            // written.
            FileLogger.logError(TAG, e, "Failed to save crash stack trace");
        }
    }

    public static synchronized void saveRunningTrace(Context context) {
        FileWriter fw = null;
        try {
            FileLogger.logInfo(TAG, "start collecting running traces");

            String path = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator + "logs";
            final File traceToEmail = new File(path, "running_stack_traces.txt");

            // Without an append flag FileWriter truncates the file, so each call replaces the
            // previous snapshot.
            fw = new FileWriter(traceToEmail);

            StringBuffer sb = new StringBuffer();
            List<Activity> activities = AppContext.getInstance().getActivities();

            // Inserted at the front, so the activity stack ends up in reverse order
            for (Activity activity : activities) {
                sb.insert(0, activity.toString() + "\n");
            }
            // Example: with activities A then B in the list, the loop yields "B\nA\n", and this
            // header is then put in front of both.
            sb.insert(0, "-------------------------------------------\n" +
                    "CURRENT ACTIVITY STACK:\n");
            sb.append("\n-------------------------------------------\n");
            sb.append("TRACES AT: ");
            sb.append(DATE_FORMAT.format(new Date()));
            sb.append("\n");
            sb.append("RUNNING TRACES:\n\n");

            // Null means no thread block is tagged CRASHED.
            String text = threadDump(null);
            if (!TextUtils.isEmpty(text)) {
                sb.append(text);
            }

            // This section appears only once a provider has been set through setChannelProvider or
            // by assigning the public field.
            if (channelProvider != null) {
                sb.append("\nNOTIFICATION CHANNELS:\n");
                sb.append(channelProvider.describeChannels(context));
            }

            sb.append("\nOPEN CURSORS:\n");
            sb.append(DebugCursor.dumpCursors());

            String hangQueries = UiDbCallTracker.dump();
            if (hangQueries != null) {
                sb.append("\nUI DB CALLS:\n");
                sb.append(hangQueries);
            }

            fw.write(sb.toString());
            fw.flush();
            fw.close();

            // The event is logged only after close, so the logged path points to a complete
            // file.
            FileLogger.logInfo(TAG, "775 ", traceToEmail.getAbsolutePath());

            FileLogger.logInfo(TAG, "finish collecting running traces");

        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Failed to save running stack trace");
        } finally {
            // Closes the writer when an exception skipped the close above; after a successful run
            // this second close has no effect.
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Replaces any earlier provider; passing null removes the notification channel section from
     * later running reports.
     */
    public static void setChannelProvider(ChannelProvider channelProvider) {
        CrashReporter.channelProvider = channelProvider;
    }
}
