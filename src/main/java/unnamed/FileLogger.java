/*
 * Static logging facade for the app. Each message is built as "thread | tag | text" and sent to
 * logcat if enabled. If file logging has started, it also goes to an AsyncLogWriter queue, each
 * writer draining on its own thread into its own file. startFileWriters creates the writers and
 * sets fileLoggingStarted, and the write paths check that flag. stopFileWriters and
 * flushFileWriters shut the writers down and clear it. A logLevel of 1000 acts as an off switch
 * that most write paths check before doing any work. Builders come from a shared pool and go back
 * as soon as their string is taken.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public final class FileLogger
{
    /**
     * Every logcat line uses this tag; the per-call tag parameter only appears inside the message
     * text.
     */
    public static String TAG = "OW";

    /**
     * Each obtain below is matched by a recycle after toString, so a builder never escapes the
     * method that took it.
     */
    public static final StringBuilderPool builderPool = new StringBuilderPool(100);

    /**
     * Messages below this level are dropped by log; the value 1000 additionally makes the
     * file-only paths return early.
     */
    public static volatile int logLevel = Log.INFO;
    /**
     * Set true only at the end of startFileWriters and false by stopFileWriters or
     * flushFileWriters; writeLine and log skip file output while it is false.
     */
    public static volatile boolean fileLoggingStarted = false;
    public static volatile boolean logcatEnabled = true;

    /**
     * Each stays null until its path is given to startFileWriters; a later call with a null path
     * leaves the field holding whatever it held before.
     */
    public static AsyncLogWriter logWriter, xWriter, upgradeWriter, statsWriter, csvWriter, policyWriter, payloadWriter, portalWriter, policyUpdateWriter;

    /**
     * Used as the CSV writer's target; the CSV writer starts only when csvEnabled is true and this
     * is non-empty.
     */
    public static String csvDirectory = null;
    /**
     * Written as the first CSV line right after the CSV writer starts.
     */
    public static String csvFileName = null;
    public static boolean csvEnabled = false;
    public static volatile boolean csvFileStarted = false;
    /**
     * Filter list handed to the policy, policy update and payload writers when they are created.
     */
    public static List<LogFilter> writers;

    /**
     * Sets the minimum log level, enables logcat output and, unless file logging
     * has already been started, starts a file writer for every path that is not null.
     *
     * @param minLoggingLevel the minimum level of messages to log
     * @param noticePath the path of the main log file
     * @param xPath the path of the X log file
     * @param upgradePath the path of the upgrade log file
     * @param statsPath the path to write stats to
     * @param policyPath the path of the policy log file
     * @param payloadPath the path of the payload log file
     * @param portalPath the path of the portal web service log file
     * @param policyUpdatePath the path to write logs of Policy Refresh Text
     */
    public static void startFileLogging(int minLoggingLevel, String noticePath, String xPath, String upgradePath, String statsPath, String policyPath, String payloadPath, String portalPath, String policyUpdatePath)
    {
        setLogLevel(minLoggingLevel);
        setLogcatEnabled(true);

        // The check is repeated under the lock inside startFileWriters, so a second caller racing
        // past this test still does nothing.
        if(!fileLoggingStarted) {
            startFileWriters(noticePath, xPath, upgradePath, statsPath, policyPath, payloadPath, portalPath, policyUpdatePath);
        }
    }

    /**
     * Switches only between DEBUG and INFO, so this also lifts the 1000 off value.
     */
    public static void setDebugMode(boolean isDebug) {
        if (isDebug) {
            FileLogger.setLogLevel(Log.DEBUG);
        } else {
            FileLogger.setLogLevel(Log.INFO);
        }
    }

    public synchronized static void startFileWriters(String noticePath, String xPath, String upgradePath, String statsPath, String policyPath, String payloadPath, String portalPath, String policyUpdatePath) {

        // The CSV writer is checked before the started flag, so it can start on a call that
        // otherwise returns early because file logging is already running.
        if(!csvFileStarted && csvEnabled && csvDirectory != null && !csvDirectory.isEmpty()){
            startCsvWriter();
        }

        if(fileLoggingStarted) {
            FileLogger.logDebug(TAG, "Already started file logging, doing nothing");
            return;
        }

        // Each non-null path gets its own writer and a named thread that runs it; files whose
        // paths are null are simply not written.
        if(noticePath != null) {
            logWriter = new AsyncLogWriter(noticePath);
            Thread t = new Thread(logWriter);
            t.setName("MaaS360LogFileWriter");
            t.start();
        }

        if(upgradePath != null) {
            upgradeWriter = new AsyncLogWriter(upgradePath);
            Thread t = new Thread(upgradeWriter);
            t.setName("MaaS360LogFileWriter-Upgrade");
            t.start();
        }

        if(xPath != null) {
            xWriter = new AsyncLogWriter(xPath);
            Thread t = new Thread(xWriter);
            t.setName("MaaS360LogFileWriter-X");
            t.start();
        }

        if(statsPath != null) {
            statsWriter = new AsyncLogWriter(statsPath);
            Thread t = new Thread(statsWriter);
            t.setName("MaaS360LogFileWriter-Stats");
            t.start();
        }

        if(policyPath != null) {
            policyWriter = new AsyncLogWriter(policyPath);
            // Only the policy, policy update and payload writers receive the filter list.
            policyWriter.setFilters(writers);
            Thread t = new Thread(policyWriter);
            t.setName("MaaS360LogFileWriter-Policy");
            t.start();
        }

        if(policyUpdatePath != null) {
            policyUpdateWriter = new AsyncLogWriter(policyUpdatePath);
            policyUpdateWriter.setFilters(writers);
            Thread t = new Thread(policyUpdateWriter);
            t.setName("MaaS360LogFileWriter-PolicyUpdate");
            t.start();
        }

        if(payloadPath != null) {
            payloadWriter = new AsyncLogWriter(payloadPath);
            payloadWriter.setFilters(writers);
            Thread t = new Thread(payloadWriter);
            t.setName("MaaS360LogFileWriter-Payload");
            t.start();
        }

        if(portalPath != null) {
            portalWriter = new AsyncLogWriter(portalPath);
            Thread t = new Thread(portalWriter);
            t.setName("MaaS360LogFileWriter-PortalWebservice");
            t.start();
        }
        // Set after every thread has started, so writeLine and log ignore these writers until
        // setup completes.
        fileLoggingStarted = true;
    }

    /**
     * Assumes csvDirectory is set; startFileWriters checks that before calling.
     */
    public static void startCsvWriter(){
        csvWriter = new AsyncLogWriter(csvDirectory);
        Thread t = new Thread(csvWriter);
        t.setName("MaaS360CSVDebugFileWriter");
        t.start();
        // The flag must be true before writeCsv, because writeCsv drops lines while it is false;
        // reversing these lines would lose the header.
        csvFileStarted = true;
        FileLogger.writeCsv(csvFileName);
    }

    /**
     * Same shape as stopFileWriters but calls stopAndFlush, and the CSV writer is handled even
     * when file logging is already stopped.
     */
    public static synchronized void flushFileWriters(){

        if(csvFileStarted){
            csvWriter.stopAndFlush();
            csvFileStarted = false;
        }

        if(!fileLoggingStarted) {
            FileLogger.logError(TAG, "Already stopped file logging, so do nothing");
            return;
        }
        if(logWriter != null) {
            logWriter.stopAndFlush();
        }

        if(xWriter != null) {
            xWriter.stopAndFlush();
        }

        if(upgradeWriter != null) {
            upgradeWriter.stopAndFlush();
        }

        if(statsWriter != null) {
            statsWriter.stopAndFlush();
        }
        if(policyWriter != null) {
            policyWriter.stopAndFlush();
        }
        if(payloadWriter != null) {
            payloadWriter.stopAndFlush();
        }
        if(portalWriter != null) {
            portalWriter.stopAndFlush();
        }
        if(policyUpdateWriter != null) {
            policyUpdateWriter.stopAndFlush();
        }
        fileLoggingStarted = false;
    }

    /**
     * Order matters: the level goes to 1000 first, so no new lines are queued while writers stop.
     * Because the level is then 1000, isDebugLevel is false and deleteLogFilesIfNotDebug always
     * reaches flushAllWriters here. Logcat is turned off last.
     */
    public static void disableFileLogging(String logServicePath) {
        setLogLevel(1000);
        stopFileWriters();
        deleteLogFilesIfNotDebug();
        deleteRecursively(logServicePath);
        setLogcatEnabled(false);
    }

    /**
     * Calls stop rather than stopAndFlush. The early return still happens after the CSV writer is
     * stopped.
     */
    public synchronized static void stopFileWriters(){

        if(csvFileStarted){
            csvWriter.stop();
            csvFileStarted = false;
        }

        if(!fileLoggingStarted) {
            FileLogger.logError(TAG, "Already stopped file logging, doing nothing");
            return;
        }
        if(logWriter != null) {
            logWriter.stop();
        }

        if(xWriter != null) {
            xWriter.stop();
        }

        if(upgradeWriter != null) {
            upgradeWriter.stop();
        }

        if(statsWriter != null) {
            statsWriter.stop();
        }
        if(policyWriter != null) {
            policyWriter.stop();
        }
        if(payloadWriter != null) {
            payloadWriter.stop();
        }
        if(portalWriter != null) {
            portalWriter.stop();
        }
        if(policyUpdateWriter != null) {
            policyUpdateWriter.stop();
        }
        fileLoggingStarted = false;
    }

    /**
     * @param level the minimum level of messages to log; 1000 turns logging off
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }


    /**
     * @param newTag the tag to write to logs
     */
    public static void setTag(String newTag)
    {
        TAG = newTag;
    }

    /**
     * Sets the level in LogSink only; logLevel here is unchanged.
     */
    public static void setNativeLogLevel(int level) {
        LogSink.setLevel(level);
    }

    /**
     * @param enabled True if you want the FileLogger to write to logcat. False if you do not.
     */
    public static void setLogcatEnabled(boolean enabled)
    {
        logcatEnabled = enabled;
    }

    /**
     * @return true if debug mode is enabled
     */
    public static boolean isDebugLevel()
    {
        // Exact match: at VERBOSE (2) this returns false even though isVerboseEnabled returns
        // true.
        return logLevel == Log.DEBUG;
    }


    /**
     * Checks only the 1000 off value, not the level threshold, so upgrade lines are written at any
     * other level.
     */
    public static void logUpgrade(String tag, String message, Throwable t)
    {
        if(logLevel == 1000)
        {
            return;
        }

        StringBuilder builder = builderPool.obtain();
        builder.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ").append(message);
        appendThrowable(t, builder);
        writeUpgrade(builder.toString());
        builderPool.recycle(builder);
    }

    public static void logUpgrade(String tag, String message)
    {
        if(logLevel == 1000)
        {
            return;
        }

        StringBuilder builder = builderPool.obtain();
        builder.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ").append(message);
        writeUpgrade(builder.toString());
        builderPool.recycle(builder);
    }

    public static void logX(String tag, String message)
    {
        if(logLevel == 1000)
        {
            return;
        }

        StringBuilder builder = builderPool.obtain();
        builder.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ").append(message);
        writeX(builder.toString());
        builderPool.recycle(builder);
    }

    /**
     * When logging is off it returns an empty string without walking the throwable; otherwise the
     * result starts with a line separator.
     */
    public static String getThrowableString(Throwable t)
    {
        if(logLevel == 1000)
        {
            return "";
        }

        StringBuilder builder = builderPool.obtain();
        appendThrowable(t, builder);
        String result = builder.toString();
        builderPool.recycle(builder);
        return result;
    }

    /**
     * Writes the message, one "at" line per frame, then recurses into the cause. Example: an
     * exception with one cause yields its message, its frames, then "Caused by: " followed by a
     * new line, the cause's message and its frames.
     */
    public static void appendThrowable(Throwable t, StringBuilder builder)
    {
        builder.append(System.getProperty("line.separator"));
        builder.append(t.getMessage());

        StackTraceElement[] elements = t.getStackTrace();
        for(int i = 0; i < elements.length; i++)
        {
            builder.append(System.getProperty("line.separator"));
            builder.append("at ");
            builder.append(elements[i].toString());
        }

        Throwable cause = t.getCause();
        if(cause != null)
        {
            builder.append(System.getProperty("line.separator"));
            builder.append("Caused by: ");
            appendThrowable(cause, builder);
        }
    }

    public static int getLogLevel()
    {
        return logLevel;
    }

    /**
     * True for DEBUG (3) and VERBOSE (2), since lower numbers are more verbose.
     */
    public static boolean isVerboseEnabled()
    {
        return logLevel <= Log.DEBUG;
    }

    /**
     * Any level without a case, including the 1000 off value, maps to 'D'.
     */
    public static char levelToChar(int logLevel)
    {
        switch(logLevel)
        {
            case Log.INFO:
                return 'I';
            case Log.DEBUG:
                return 'D';
            case Log.VERBOSE:
                return 'V';
            case Log.ERROR:
                return 'E';
            case Log.WARN:
                return 'W';
            case Log.ASSERT:
                return 'A';
            default:
                return 'D';
        }
    }

    /**
     * Write the log contents directly to the upgrade file
     */
    public static void writeUpgrade(String logContents)
    {
        writeLine(upgradeWriter, logContents);
    }

    /**
     * Write the log contents directly to the X file
     */
    public static void writeX(String logContents)
    {
        writeLine(xWriter, logContents);
    }

    /**
     * Write the CSV to the CSV file
     */
    public static void writeCsv(String logContents){

        if(logLevel == 1000)
        {
            return;
        }

        if(csvFileStarted){
            StringBuilder builder = builderPool.obtain();
            builder.append(logContents).append("\r\n");
            csvWriter.enqueue(LogEntry.create(builder.toString()));
            builderPool.recycle(builder);
        }
    }

    /**
     * Defaults to ending the line with CRLF.
     */
    public static void writeLine(AsyncLogWriter writer, String logContents)
    {
        writeLine(writer, logContents, true);
    }


    /**
     * Write the log contents directly to the file
     */
    public static void writeLine(AsyncLogWriter writer, String logContents, boolean isAddline)
    {

        if(logLevel == 1000)
        {
            return;
        }

        // Lines are dropped silently before startFileWriters runs or when that file's writer was
        // never created.
        if(!fileLoggingStarted || writer == null)
        {
            return;
        }

        StringBuilder builder = builderPool.obtain();
        builder.append(logContents);
        if (isAddline)
        {
            builder.append("\r\n");
        }
        // The entry gets the built string, so recycling the builder afterwards cannot change what
        // the writer thread writes.
        writer.enqueue(LogEntry.create(builder.toString()));
        builderPool.recycle(builder);
    }

    /**
     * Write device stats in a tab-separated format.
     * Fields:
     *  1) system memory available (KB)
     *  2) android lowMemory threshold (KB)
     *  3) max memory allowed per app (KB)
     *  4) total system memory (KB)
     *  5) process memory usage (total PSS, comma-separated per entry, or "?")
     *  6) cpu usage
     *  7) kilobytes received
     *  8) kilobytes transmitted
     *  9) Type Of connection - wifi = 2, mobile = 1, ethernet = 3, none = 0
     */
    public static void logAppStats(Context ctx)
    {
        if(logLevel == 1000)
        {
            return;
        }

        // Logged as an error rather than thrown, so a call before the stats path is configured
        // only leaves a log line.
        if(statsWriter == null)
        {
            FileLogger.logError(TAG, "Stats log file writer not initialized");
            return;
        }

        FileLogger.logDebug(TAG, "Logging app stats");
        StringBuilder builder = builderPool.obtain();

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(info);
        builder.append(info.availMem / 1024).append("\t").append(info.threshold / 1024).append("\t").append(Runtime.getRuntime().maxMemory() / 1024).append("\t").append(info.totalMem / 1024).append("\t");

        {
            // Queried for this process only; if several entries come back, their total PSS values
            // are comma-joined in one field.
            Debug.MemoryInfo processInfo[] = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            if(processInfo == null) {
                builder.append("?").append("\t");
            } else {
                for(int i = 0; i < processInfo.length; i++)
                {
                    builder.append(processInfo[i].getTotalPss());
                    if (i != processInfo.length - 1)
                    {
                        builder.append(",");
                    }
                }
                builder.append("\t");
            }
        }
        {
            builder.append(getCpuUsage()).append("\t");
        }
        {
            // Per-app byte counters for this uid, divided by 1024 with integer division.
            int uid = ctx.getApplicationInfo().uid;
            builder.append(TrafficStats.getUidRxBytes(uid) / 1024).append(",").append(TrafficStats.getUidTxBytes(uid) / 1024).append("\t");
        }

        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo ethernet = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        // Wi-Fi takes precedence over mobile, and mobile over ethernet, so a device on both Wi-Fi
        // and mobile reports 2.
        if (wifi != null && wifi.isConnected()) {
            builder.append(2);
        } else if (mobile != null && mobile.isConnected()) {
            builder.append(1);
        } else if (ethernet != null && ethernet.isConnected()) {
            builder.append(3);
        } else {
            builder.append(0);
        }

        // Inserting at index 0 in reverse order builds the prefix " (", level char, ")", "] " at
        // the start of the line.
        builder.insert(0, "] ");
        builder.insert(0, ")");
        builder.insert(0, levelToChar(logLevel));
        builder.insert(0, " (");
        builder.append("\r\n");

        statsWriter.enqueue(LogEntry.create(builder.toString()));
        builderPool.recycle(builder);
    }

    /**
     * logs the given verbose message
     */
    public static void logVerbose(String tag, String message)
    {
        log(Log.VERBOSE, tag, null, message);
    }

    /**
     * Logs the exception and the given verbose message
     */
    public static void logVerbose(String tag, Throwable throwable, String... message)
    {
        log(Log.VERBOSE, tag, throwable, message);
    }

    /**
     * Logs the given info message
     */
    public static void logInfo(String tag, String... message)
    {
        log(Log.INFO, tag, null, message);
    }

    /**
     * Logs the exception at info level
     */
    public static void logInfo(String tag, Throwable throwable)
    {
        log(Log.INFO, tag, throwable, (String[]) null);
    }

    /**
     * Logs the exception and the given info message
     */
    public static void logInfo(String tag, Throwable throwable, String... message)
    {
        log(Log.INFO, tag, throwable, message);
    }

    /**
     * Logs the given debug message
     */
    public static void logDebug(String tag, String... message)
    {
        log(Log.DEBUG, tag, null, message);
    }

    /**
     * Logs the exception at debug level
     */
    public static void logDebug(String tag, Throwable throwable)
    {
        log(Log.DEBUG, tag, throwable, (String[]) null);
    }

    /**
     * Logs the exception and the given debug message
     */
    public static void logDebug(String tag, Throwable throwable, String... message)
    {
        log(Log.DEBUG, tag, throwable, message);
    }

    /**
     * Logs the given warn message
     */
    public static void logWarning(String tag, String... message)
    {
        log(Log.WARN, tag, null, message);
    }

    /**
     * Logs the exception at warn level
     */
    public static void logWarning(String tag, Throwable throwable)
    {
        log(Log.WARN, tag, throwable, (String[]) null);
    }

    /**
     * Logs the exception and the given warn message
     */
    public static void logWarning(String tag, Throwable throwable, String... message)
    {
        log(Log.WARN, tag, throwable, message);
    }

    /**
     * Logs the given error message
     */
    public static void logError(String tag, String... message)
    {
        log(Log.ERROR, tag, null, message);
    }

    /**
     * Logs the exception at error level
     */
    public static void logError(String tag, Throwable throwable)
    {
        log(Log.ERROR, tag, throwable, (String[]) null);
    }

    /**
     * Logs the exception and the given error message
     */
    public static void logError(String tag, Throwable throwable, String... message)
    {
        log(Log.ERROR, tag, throwable, message);
    }

    /**
     * Deletes the contents but not the directory itself; subdirectories are emptied first, because
     * File.delete does not remove a non-empty directory.
     */
    public static void deleteRecursively(String directory)
    {
        File fold = new File(directory);
        File[] contents = fold.listFiles();

        for(File f: contents)
        {
            if(f.isDirectory())
            {
                deleteRecursively(f.getPath());
            }
            f.delete();
        }
    }

    /**
     * Asks each listed writer to close; policyUpdateWriter is not in this list.
     */
    public static void flushAllWriters() {
        if(logWriter != null) {
            logWriter.requestClose();
        }

        if(xWriter != null) {
            xWriter.requestClose();
        }

        if(upgradeWriter != null) {
            upgradeWriter.requestClose();
        }

        if(statsWriter != null) {
            statsWriter.requestClose();
        }

        if(csvWriter != null){
            csvWriter.requestClose();
        }

        if(policyWriter != null) {
            policyWriter.requestClose();
        }

        if(payloadWriter != null) {
            payloadWriter.requestClose();
        }

        if(portalWriter != null) {
            portalWriter.requestClose();
        }
    }

    /**
     * At exactly DEBUG the writers are left open. At any other level, including 1000 set by
     * disableFileLogging, flushAllWriters is called.
     */
    public static void deleteLogFilesIfNotDebug() {
        if(isDebugLevel()) {
            FileLogger.logInfo(TAG, "log level is set to debug, so skip deleting log files");
            return;
        }

        flushAllWriters();
    }

    /**
     * The parameter shadows the field, hence the qualified FileLogger.logLevel. Example with the
     * field at INFO (4): a DEBUG (3) call returns here, and at 1000 every call does. Message parts
     * are concatenated with no separator.
     */
    public static void log(int logLevel, String tag, Throwable t, String ...message)
    {
        if(logLevel < FileLogger.logLevel)
        {
            return;
        }

        StringBuilder builder = builderPool.obtain();
        builder.append(Thread.currentThread().getName()).append(" | ").append(tag).append(" | ");
        if(message != null)
        {
            for(String s: message) {
                builder.append(s);
            }
        }
        // The throwable's toString line comes first, then appendThrowable adds the message, frames
        // and causes.
        if (t != null) {
            builder.append("\r\n");
            builder.append(t);
            builder.append("\r\n");
            appendThrowable(t, builder);
        }
        String lline = builder.toString();
        builderPool.recycle(builder);

        if(logcatEnabled)
        {
            Log.println(logLevel, FileLogger.TAG, lline);
        }

        // The file copy is prefixed with the level letter, e.g. "W | main | Net | timeout\r\n".
        if(fileLoggingStarted && logWriter != null)
        {
            StringBuilder fileLine = builderPool.obtain();
            fileLine.append(levelToChar(logLevel));
            fileLine.append(" | ").append(lline).append("\r\n");
            logWriter.enqueue(LogEntry.create(fileLine.toString()));
            builderPool.recycle(fileLine);
        }
    }

    /**
     * Returns a busy fraction between two samples of the first /proc/stat line, 0 when not sampled
     * or on read failure, and -1 when a value does not parse. Each call blocks the calling thread
     * for the sampling pause.
     */
    public static float getCpuUsage()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
        {         // CPU usage is not sampled above API 24
            return 0.0F;
        }
        else
        {
            try
            {
                RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
                String firstLine = reader.readLine();
                // The aggregate line has two spaces after its label, so index 1 is empty; indexes
                // 2 to 8 are user, nice, system, idle, iowait, irq and softirq, with idle (5) kept
                // apart from the busy sum.
                String[] res = firstLine.split(" ");

                long idle1 = Long.parseLong(res[5]);
                long cpu1 = Long.parseLong(res[2]) + Long.parseLong(res[3]) + Long.parseLong(res[4])
                        + Long.parseLong(res[6]) + Long.parseLong(res[7]) + Long.parseLong(res[8]);

                try
                {
                    // The gap between the two samples; an interrupt just shortens it.
                    Thread.sleep(360);
                }
                catch (Exception e)
                {
                }

                // Rereads the same open file from the start to take the second sample.
                reader.seek(0);
                firstLine = reader.readLine();
                reader.close();

                String[] res2 = firstLine.split(" ");
                long idle2 = Long.parseLong(res2[5]);
                long cpu2 = Long.parseLong(res2[2]) + Long.parseLong(res2[3]) + Long.parseLong(res2[4])
                        + Long.parseLong(res2[6]) + Long.parseLong(res2[7]) + Long.parseLong(res2[8]);

                // Busy ticks over total ticks in the window. Example: busy 1000 to 1100, idle 3000
                // to 3300 gives 100 / 400 = 0.25.
                return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
            }
            catch (NumberFormatException ne)
            {
                // Falls through to the -1 return, which separates a parse failure from the 0
                // returned on an I/O failure.
                logDebug(TAG, ne);
            }
            catch (IOException e)
            {
                logError(TAG, e);
                return 0.0F;
            }

            return -1.0F;
        }
    }
}
