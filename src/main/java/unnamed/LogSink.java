package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Appends log entries to one file. The file is opened on the first write after construction or
 * after closeFile, so a deleted log file is created anew. Once log encryption is on (AesCrypto),
 * every entry is written as one encrypted Base64 line.
 */
public class LogSink {
    public static final String TAG = "LS";

    /**
     * Minimum priority of the sink's own messages to logcat; the sink cannot log through
     * FileLogger, which writes through it.
     */
    public static volatile int level = Log.WARN;

    /**
     * 1 once the log files were recreated with owner-only permissions, 2 while that is still to be
     * done; 0 before it was checked.
     */
    public static volatile int sFilePermissionStatus;

    public final File file;
    public Writer writer;
    public boolean shutDown;

    public LogSink(String path) {
        file = new File(path);
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public synchronized void write(LogEntry entry) {
        if (shutDown || entry.getMessage() == null) {
            return;
        }
        String text = entry.getMessage();
        if (AesCrypto.enabled && AesCrypto.initialized) {
            text = AesCrypto.encrypt(text);
            if (text == null) {
                return;
            }
            text = text + "\r\n";
        }
        try {
            if (writer == null) {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            }
            writer.write(text);
            writer.flush();
        } catch (IOException e) {
            report("Cannot write log file " + file, e);
            closeFile();
        }
    }

    /**
     * Closes the file; the next write opens it again.
     */
    public synchronized void closeFile() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                report("Cannot close log file " + file, e);
            }
            writer = null;
        }
    }

    /**
     * Closes the file for good; later writes are dropped.
     */
    public synchronized void shutdown() {
        closeFile();
        shutDown = true;
    }

    public static void report(String message, Throwable t) {
        if (Log.ERROR >= level) {
            Log.println(Log.ERROR, TAG, message + "\n" + Log.getStackTraceString(t));
        }
    }
}
