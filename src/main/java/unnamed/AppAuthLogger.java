/*
 * Sends AuthAppAuth-tagged log lines through a pluggable Printer, filtered by a minimum level
 * fixed once at construction. The static helpers (debug, info, warn, error) all go through one
 * lazily created shared instance backed by the Android Log printer. Each call then reaches log,
 * which formats the message, appends any stack trace and prints it. The Printer interface lets a
 * different sink replace the Android one.
 */
package unnamed;

import android.util.Log;

import java.util.Objects;

public class AppAuthLogger {
    public final Printer printer;
    public final int level;
    /**
     * Created on the first getInstance call and reused after that; the constructor does not assign
     * it.
     */
    public static AppAuthLogger instance;

    public static void info(String format, Object... args) {
        getInstance().log(4, (Throwable)null, format, args);
    }

    public static void info(Throwable t, String format, Object... args) {
        getInstance().log(4, t, format, args);
    }

    public static void error(String format, Object... args) {
        getInstance().log(6, (Throwable)null, format, args);
    }

    public static synchronized AppAuthLogger getInstance() {
        if (instance == null) {
            instance = new AppAuthLogger(AndroidLogPrinter.getInstance());
        }

        return instance;
    }

    public static void debug(String format, Object... args) {
        getInstance().log(3, (Throwable)null, format, args);
    }

    public static void warn(String format, Object... args) {
        getInstance().log(5, (Throwable)null, format, args);
    }

    /**
     * The level is probed once here, so a tag level changed later is not seen by this instance.
     */
    public AppAuthLogger(Printer printer) {
        this.printer = Objects.requireNonNull(printer);
        // The scan starts at 7 (assert) and walks down while the tag is loggable. Example: if 7 to
        // 4 are loggable and 3 is not, the loop stops at 3 and the stored level is 4, so info and
        // above print. If every level is loggable, the loop ends at 1 and the stored level is 2.
        // If 7 is not loggable, the stored level is 8 and nothing prints.
        int level = 7;

        while(level >= 2 && this.printer.isLoggable("AppAuth", level)) {
            --level;
        }

        this.level = level + 1;
    }

    public void log(int priority, Throwable t, String format, Object... args) {
        if (this.level <= priority) {
            // With no arguments the string is used as is, so a literal percent sign in a bare
            // message is not parsed as a format.
            if (args != null && args.length >= 1) {
                format = String.format(format, args);
            }

            if (t != null) {
                format = format + "\n" + this.printer.getStackTraceString(t);
            }

            this.printer.println(priority, "AppAuth", format);
        }
    }

    public interface Printer {
        boolean isLoggable(String tag, int priority);

        void println(int priority, String tag, String message);

        String getStackTraceString(Throwable throwable);
    }

    public static final class AndroidLogPrinter implements Printer {
        public static final AndroidLogPrinter INSTANCE = new AndroidLogPrinter();

        @Override
        public boolean isLoggable(String tag, int priority) {
            return Log.isLoggable(tag, priority);
        }

        @Override
        public void println(int priority, String tag, String msg) {
            Log.println(priority, tag, msg);
        }

        @Override
        public String getStackTraceString(Throwable t) {
            return Log.getStackTraceString(t);
        }

        public static AndroidLogPrinter getInstance() {
            return INSTANCE;
        }
    }
}
