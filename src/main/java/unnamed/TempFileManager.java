package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The app's temporary files: each user of them gets a directory of its own under the cache's
 * temp directory, and the agent can have all of them removed.
 */
public class TempFileManager {

    public static final String TAG = "TempFileManager";

    public final File root;

    public TempFileManager(Context context) {
        root = new File(context.getCacheDir(), "temp");
    }

    public File createTempDirectory() {
        File dir = new File(root, Long.toString(System.nanoTime()));
        if (!dir.mkdirs()) {
            FileLogger.logWarning(TAG, "Could not create " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * Removes every temporary file and directory.
     */
    public void clearTemp() {
        FileLogger.logInfo(TAG, "Clearing temporary files");
        delete(root);
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
