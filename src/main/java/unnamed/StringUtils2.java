/*
 * Each method formats its message with String.format from format and args, then hands it, with the
 * tag and any throwable, to the matching android.util.Log call and returns that call's result.
 */
package unnamed;

import android.util.Log;

/**
 * Formatted logging to the platform log, and trimming.
 */
public final class StringUtils2 {

    /**
     * A format with more specifiers than args makes String.format throw before anything is logged;
     * with no args, a '%' in the message is still read as a specifier.
     */
    public static int d(String tag, String format, Object... args) {
        return Log.d(tag, String.format(format, args));
    }

    public static int i(String tag, String format, Object... args) {
        return Log.i(tag, String.format(format, args));
    }

    public static int e(String tag, Throwable tr, String format, Object... args) {
        return Log.e(tag, String.format(format, args), tr);
    }

    public static int warn(String tag, Throwable tr, String format, Object... args) {
        return Log.w(tag, String.format(format, args), tr);
    }

    /** Trimmed, or null for null. */
    public static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
