/*
 * Holds static log-file helpers that share global state: AesCrypto.initialized,
 * LogSink.sFilePermissionStatus and a boolean preference. enableLogEncryption sets the encryption
 * flag for new enough version codes. handleLogLevelUpdate stops or restarts file logging from a
 * security-info log level. fixLogPermissions runs once per install: it walks the log directory and
 * passes each file to recreateLogFile, which uses moveFile and copyStream to copy the file aside
 * and rename it back. It then records the outcome in the status field and the preference.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogFileUtils2 {

    public static final String TAG   = "VV";

    /**
     * Turns on log encryption once the app's version code is at least 600555000.
     */
    public static void enableLogEncryption(PackageInfo pInfo, Context context) {

        // Nothing here clears the flag, so once it is set, later calls do nothing. If pInfo is
        // null, the package info is looked up from the context; if both are null, nothing happens.
        if (!AesCrypto.initialized) {
            if (pInfo == null && context != null) {
                pInfo = PackageUtil.getPackageInfo(context);
            }
            if (pInfo != null) {
                // Version codes below 600555000 leave encryption off, and the flag stays unset so
                // a later call can retry.
                if (pInfo.versionCode >= 600555000) {
                    FileLogger.logInfo(TAG, "\n\n");
                    FileLogger.logInfo(TAG, "Enabling Log encryption for version : " + pInfo.versionCode);
                    AesCrypto.initialized = true;
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Copies the first file's contents into the second, replacing any existing second file, then
     * deletes the first. It returns true only when that final delete succeeds. Any exception
     * during the copy yields false and leaves the first file in place.
     */
    public static boolean moveFile(File newFile, File oldFile) {
        boolean wasDeleted = false;
        InputStream in = null;
        OutputStream out = null;
        try {

            if (oldFile.exists()) {
                FileLogger.logInfo(TAG, "deleting new file is it exists");
                oldFile.delete();
            }

            in = new FileInputStream(newFile);
            out = new FileOutputStream(oldFile);

            copyStream(in, out);

            out.flush();

            // The streams are closed and nulled before the delete, so the finally block does not
            // close them a second time.
            out.close();
            out = null;
            in.close();
            in = null;

            wasDeleted = newFile.delete();

        } catch (Exception e) {

            FileLogger.logError(TAG, e, " Exception while recreating log files ");

        } finally {

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    FileLogger.logError(TAG, e, " Exception while closing streams ");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    FileLogger.logError(TAG, e, " Exception while closing streams ");
                }
            }

        }
        return wasDeleted;

    }

    public static void handleLogLevelUpdate(MaaS360DeviceSecurityInfo deviceSecurityInfo) {

        int currentLogLevel = FileLogger.getLogLevel();
        int deviceSecurityInfoLogLevel = deviceSecurityInfo.getLogLevel();

        AccountAuthStore aaS;

        //getting context
        try {
            // If getInstance throws, the method logs and returns before any logging state changes.
            aaS = AccountAuthStore.getInstance(false);
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, "SDK Not Activated yet");
            return;
        }

        Context context = aaS.getContext();

        FileLogger.logDebug(TAG,
                "Entered handleLogLevelUpdate. currentLogLevel: " + currentLogLevel + "deviceSecurityInfoLogLevel: " + deviceSecurityInfoLogLevel);

        //constructing log file paths
        String logDir = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator + "logs" + File.separator;

        //stopping file logging
        if (currentLogLevel != 1000 && deviceSecurityInfoLogLevel == 1000) {
            // Only a change from some other level to 1000 disables file logging. If both levels
            // are already 1000, the else branch runs and restarts logging at level 1000.
            FileLogger.disableFileLogging(logDir);
        } else
        //starting file logging
        {
            // In every other case, file logging restarts at the new level with eight named files
            // inside logDir.
            FileLogger.startFileLogging(deviceSecurityInfoLogLevel, logDir + "MaaS360SDK.log",
                    logDir + "MaaS360SDK_X.log", logDir + "MaaS360SDK_upgrade.log",
                    logDir + "MaaS360SDK_data_logs.log", logDir + "MaaS360SDK_policy.log",
                    logDir + "MaaS360SDK_payload.log", logDir + "MaaS360SDK_portal_webservice.log",
                    logDir + "MaaS360SDK_policy_update.log");
        }

    }

    /**
     * Copies a log file to a prefixed name, deletes the original and renames the copy back.
     *
     * @param currentLogFile
     * @return isSuccess
     */
    public static boolean recreateLogFile(File currentLogFile) {
        String oldName = currentLogFile.getName();
        String newNamePrefix = "MaaS360Log_" + oldName;

        // The new path adds a prefix to the file name in the same directory, for example
        // logs/a.log becomes logs/<prefix>a.log.
        String newName = (currentLogFile.getAbsolutePath()).replace(oldName, newNamePrefix);

        File newLogFile = new File(newName);

        newLogFile.setReadable(true, true);

        boolean isSuccess = false;

        try {
            // moveFile copies the current file to the prefixed name and deletes the current file.
            // renameTo then restores the original name, and success requires both steps.
            isSuccess = moveFile(currentLogFile, newLogFile);
            if (isSuccess)
                isSuccess = newLogFile.renameTo(currentLogFile);

        } catch (Exception ex) {
            FileLogger.logError(TAG, ex, " Exception while recreating log files ");
        }

        return isSuccess;

    }

    /**
     * Recreates the log files once per install and stores a marker in preferences when done.
     * The resulting state is kept in the file permission status.
     *
     * @param buildVersionCode
     * @param logDir
     * @param app
     */
    public static void fixLogPermissions(int buildVersionCode, String logDir, Application app) {

        // Reads the marker from a preferences file named after the package.
        SharedPreferences preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

        boolean isPermissionMarked = false;
        if (preferences != null)
            isPermissionMarked = preferences.getBoolean("PERMISSION_MARKED", false);

        FileLogger.logDebug(TAG, " is permission marked  " + isPermissionMarked);

        // There are three outcomes. An unmarked install at or above version 600555000 recreates
        // the files. A marked install just sets status 1. Any other positive version code sets
        // status 2, and an unmarked install with version 0 or below leaves the status unchanged.
        if (isPermissionMarked == false && buildVersionCode >= 600555000) {
            FileLogger.logInfo(TAG, "changing permissions");
            File logFileDir = new File(logDir);

            logFileDir.setReadable(true, true);
            logFileDir.setExecutable(true, true);

            File[] files = logFileDir.listFiles();
            boolean isSuccess = true;
            if (files != null) {
                for (File currentLogFile : files) {
                    // The &= keeps processing the remaining files after a failure, but one failure
                    // blocks the marker so the next call retries. An empty directory or a null
                    // listing leaves isSuccess true.
                    isSuccess &= recreateLogFile(currentLogFile);
                }
            }

            if (isSuccess) {
                LogSink.sFilePermissionStatus = 1;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("PERMISSION_MARKED", true);
                // commit writes the marker synchronously, so it is stored before this method
                // returns.
                editor.commit();
            }
        } else if (isPermissionMarked) {
            LogSink.sFilePermissionStatus = 1;
        } else if (buildVersionCode > 0) {
            LogSink.sFilePermissionStatus = 2;
        }

    }

}
