package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;

/**
 * Remembers the last database queries run on the main thread, where a slow one hangs the UI, so
 * that crash and running-trace reports can list them.
 */
public final class UiDbCallTracker {
    public static final int MAX_CALLS = 50;

    public static final ArrayDeque<String> calls = new ArrayDeque<String>();
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");

    public static void record(String query) {
        synchronized (calls) {
            String line = DATE_FORMAT.format(new Date()) + " " + query;
            if (calls.size() == MAX_CALLS) {
                calls.removeFirst();
            }
            calls.addLast(line);
        }
    }

    /**
     * @return one line per recorded query, oldest first, or null when none was recorded
     */
    public static String dump() {
        synchronized (calls) {
            if (calls.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (String call : calls) {
                sb.append(call).append('\n');
            }
            return sb.toString();
        }
    }
}
