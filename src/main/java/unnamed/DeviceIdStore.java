/*
 * Keeps a device ID string in a static cache, backed by a file in the app's private files
 * directory. getDeviceId loads it once through readDeviceIdFile and returns the cached value
 * afterwards. writeDeviceIdFile stores a new ID and leaves the file alone when its first line
 * already matches. readDeviceIdFile and writeDeviceIdFile each delete a file they cannot read, so
 * a later write recreates it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DeviceIdStore {
    /**
     * Set only by getDeviceId; writeDeviceIdFile leaves it unchanged, so a cached value outlives a
     * later write.
     */
    public static String deviceId = null;
    private static final String DEV_ID_FILENAME = "deviceName";

    /**
     * Return the device ID, reading it from its file on first use and caching it.
     */
    public static synchronized String getDeviceId(final Context context) throws IOException
    {
        // A null result is not cached, so while the file is missing or empty each call reads it
        // again.
        if (deviceId == null)
        {
            deviceId = readDeviceIdFile(context);
        }

        return deviceId;
    }

    public static String readDeviceIdFile(final Context context) throws IOException {
        if (context == null) {
            throw new IllegalStateException("getDeviceId requires a Context");
        }
        String devId = null;
        // getFileStreamPath resolves the name inside the app's private files directory.
        final File file = context.getFileStreamPath(DEV_ID_FILENAME);
        if (file.exists())
        {
            if (file.canRead())
            {
                final BufferedReader rdr = new BufferedReader(new FileReader(file), 128);
                // Only the first line is the ID; readLine gives null when the file is empty.
                devId = rdr.readLine();
                rdr.close();
                if (devId == null)
                {
                    // The file holds no ID, remove it.
                    if (!file.delete())
                    {
                        Log.e("Email", "Can't delete null deviceName file; try overwrite.");
                    }
                }
            }
            else
            {
                // An unreadable file yields null and is deleted so a later write can recreate it.
                Log.w("Email", file.getAbsolutePath() + ": File exists, but can't read?  Trying to remove.");
                if (!file.delete())
                {
                    Log.w("Email", "Remove failed. Tring to overwrite.");
                }
            }
        }

        return devId;
    }

    public static synchronized void writeDeviceIdFile(final Context context, final String devId) throws IOException {
        if (context == null) {
            throw new IllegalStateException("getDeviceId requires a Context");
        }
        final File file = context.getFileStreamPath(DEV_ID_FILENAME);
        if (file.exists())
        {
            if (file.canRead())
            {
                final BufferedReader rdr = new BufferedReader(new FileReader(file), 128);
                final String oldId = rdr.readLine();
                rdr.close();
                // Only the first line is compared; a match means the stored ID is already current
                // and nothing is written.
                if (oldId != null && oldId.equals(devId))
                {
                    // We read the expected value, we're done.
                    return;
                }

                // The content of the file is not what we expected, remove it.
                if (!file.delete())
                {
                    Log.e("Email", "Can't delete null deviceName file; try overwrite.");
                }
            }
            else
            {
                Log.w("Email", file.getAbsolutePath() + ": File exists, but can't read?  Trying to remove.");
                if (!file.delete())
                {
                    Log.w("Email", "Remove failed. Tring to overwrite.");
                }
            }
        }

        // Now simply write the file.
        final BufferedWriter fileWriter =
                new BufferedWriter(new FileWriter(file), 128);
        // FileWriter truncates the file, so even when delete failed the file ends up holding only
        // devId, with no line break.
        try
        {
            fileWriter.write(devId);
        }
        finally
        {
            fileWriter.close();
        }
    }
}
