/*
 * Deletes everything under the app's cache directory, children before parents, and logs each entry
 * it could not remove instead of failing.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folder, whose files were fetched under the credentials just replaced.
 */
public class CacheCleaner {
    public static final String TAG = "CacheCleaner";

    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, so the recursion stops there. Children go first
        // because a non-empty directory cannot be deleted.
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            FileLogger.logWarning(TAG, "Could not delete " + file.getName());
        }
    }
}
