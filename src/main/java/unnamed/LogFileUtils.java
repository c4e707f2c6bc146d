/*
 * Rewrites log files in place and records the result. fixLogPermissions walks a log directory
 * once, guarded by a flag in SharedPreferences, and for each file recreateLogFile copies it to a
 * prefixed name with copyFile, deletes the original and renames the copy back.
 * LogSink.sFilePermissionStatus is set to 1 once the pass succeeds or was already marked done.
 * enableLogEncryption separately sets the AesCrypto flag on its first call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogFileUtils {

    public final static String TAG = "M4";

    public static void enableLogEncryption() {
        // Logs only on the first call; later calls find the flag already set.
        if (!AesCrypto.initialized) {
            FileLogger.logInfo(TAG, "Enabling Log encryption for Analytics");
            AesCrypto.initialized = true;
        }
    }

    public static void copyStream(InputStream inStream, OutputStream outStream) throws IOException {

        final int size = 1024;
        byte[] buffer = new byte[size];
        int count;

        // read returns -1 at end of stream; only count bytes are written because the last chunk is
        // usually shorter than 1024.
        while ((count = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, count);
        }
    }

    /**
     * Copies oldFile into newFile, then deletes oldFile. Returns whether the delete succeeded.
     */
    public static boolean copyFile(final File oldFile, final File newFile) {

        boolean success = false;
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            if (newFile.exists()) {
                FileLogger.logInfo(TAG, "deleting new file is it exists");
                newFile.delete();
            }

            inStream = new FileInputStream(oldFile);
            outStream = new FileOutputStream(newFile);

            copyStream(inStream, outStream);

            outStream.flush();
            // Streams are closed before the delete so the source is no longer open; the finally
            // block closes them again.
            outStream.close();
            inStream.close();


            // The result reflects only the delete of oldFile; any exception during copying skips
            // it and leaves false.
            success = oldFile.delete();
        } catch (Exception e) {
            FileLogger.logError(TAG, e, " Exception while recreating log files ");
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }

            } catch (IOException e) {
                FileLogger.logError(TAG, e, " Exception while closing streams ");
            }
        }
        return success;
    }

    /**
     * Copies the file to a prefixed name and renames the copy back to the original path.
     */
    public static boolean recreateLogFile(File oldFile) {

        boolean success = false;
        String oldFileName = oldFile.getName();
        String newFileName = "MaaS360Log_" + oldFileName;

        String firstFilePath = oldFile.getAbsolutePath();

        // Every occurrence of the name in the path is replaced, e.g. /logs/a.log becomes
        // /logs/MaaS360Log_a.log.
        String secondFilePath = firstFilePath.replace(oldFileName, newFileName);
        File recreatedFile = new File(secondFilePath);
        recreatedFile.setReadable(true, true);
        try {
            success = copyFile(oldFile, recreatedFile);

            if(success){
                // The original is already deleted by now, so the rename puts the copy at the old
                // path.
                success = recreatedFile.renameTo(oldFile);
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, " Exception while recreating log files ");
            success = false;
        }

        return success;
    }


    public static void fixLogPermissions(final String logPath, final Context context) {

        // A preferences file named after the package holds the one-time marker.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        boolean isPermissionMarked = false;
        if (sharedPref != null) {
            isPermissionMarked = sharedPref.getBoolean("PERMISSION_MARKED", false);
        }

        FileLogger.logDebug(TAG, " is permission marked  " + isPermissionMarked);

        // The pass runs only until it has once succeeded; the flag is written below after that.
        if (!isPermissionMarked) {

            FileLogger.logInfo(TAG, "changing permissions");
            File logDir = new File(logPath);
            logDir.setReadable(true, true);
            logDir.setExecutable(true, true);
            File[] listOfFiles = logDir.listFiles();

            // Every file must be recreated for the pass to count. An empty directory skips the loop
            // and still counts as success; a missing or unreadable one does not.
            boolean recreateResult = listOfFiles != null;
            if (listOfFiles != null) {
                for (File file : listOfFiles) {
                    recreateResult &= LogFileUtils.recreateLogFile(file);
                }
            }

            if(recreateResult){
                LogSink.sFilePermissionStatus = 1;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("PERMISSION_MARKED", true);
                editor.commit();
            }

        } else if(isPermissionMarked) {
            LogSink.sFilePermissionStatus = 1;
        }


    }
}
