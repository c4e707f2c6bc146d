/*
 * Copies a fixed set of icon images from a content provider into a "branding" folder under the
 * app's files directory, then decodes each saved PNG and keeps it in a shared in-memory LRU cache
 * keyed by icon name. copyBrandingIcons builds one content URI per name and hands it to
 * copyIconFromUri. getIcon only reads the cache, so it returns null for a name until that icon has
 * been copied and decoded.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Simple image cache for branded shortcut icons.
 * 
 */
public class BrandingIconCache {

    public static final String TAG = "Ub";

    /**
     * Holds the decoded icons, sized by their byte count.
     */
    public static LruCache<String, Bitmap> iconCache = new LruCache<String, Bitmap>(2 * 1024 * 1024) {
        // Measuring entries by getByteCount turns the 2 * 1024 * 1024 = 2,097,152 limit into a
        // byte budget; a 100 x 100 ARGB_8888 bitmap counts 40,000 bytes, so about 52 such icons
        // fit before the least recently used one is evicted.
        @Override
        public int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Copies branded icons from the first party data provider to application storage
     * and caches them in memory.
     */
    public static final void copyBrandingIcons(final Context applicationContext) {
        // Each name is used as the last URI path segment, as the file name and as the cache key.
        String[] brandedShortcutIconUris = { 
                "brandedAndroidEmailShortcutIcon",
                "brandedAndroidContactsShortcutIcon", 
                "brandedAndroidCalendarShortcutIcon", 
                "brandedAndroidNotesShortcutIcon", 
                "brandedAndroidTasksShortcutIcon" };

        for (String iconName : brandedShortcutIconUris) {
            copyIconFromUri(applicationContext, new Uri.Builder().scheme("content")
                    .authority("com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider")
                    .appendPath("brandable_bitmap").appendPath(iconName).build(), iconName);
        }
    }

    public static final void copyIconFromUri(final Context applicationContext, Uri iconUri, String iconName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {

            File filesDir = applicationContext.getFilesDir();
            File iconDir = new File(filesDir, "branding");
            is = applicationContext.getContentResolver().openInputStream(iconUri);
            // The folder must exist before the output file is opened, since FileOutputStream
            // cannot create missing parent directories.
            if (!iconDir.exists()) {
                iconDir.mkdirs();
            }
            // The target is <filesDir>/branding/<name>.png, and an existing file of that name is
            // overwritten.
            File iconFile = new File(iconDir + "/" + iconName + ".png");
            fos = new FileOutputStream(iconFile);
            IoUtils.copy(is, fos);
            // Closing here makes sure the written bytes are in the file before decodeFile reads it
            // back.
            IoUtils.closeInputStream(is);
            IoUtils.closeOutputStream(fos);
            
            // Cache the icon in memory
            if (iconFile.exists()) {
                Bitmap iconBitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                // decodeFile returns null when the bytes are not a decodable image; in that case
                // nothing is cached and any earlier entry under the name stays.
                if (iconBitmap != null) {
                    iconCache.put(iconName, iconBitmap);
                }
            }

        } catch (FileNotFoundException fne) {
            // A missing provider entry or a file that cannot be opened is only logged at debug
            // level, so the cache is left without that icon.
            FileLogger.logDebug(TAG, fne, "Could not find email branded icon");
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception when copying " + iconName);
            throw e;
        } finally {
            // Either stream is still null here if the exception came before it was opened.
            if (is != null) {
                IoUtils.closeInputStream(is);
            }
            if (fos != null) {
                IoUtils.closeOutputStream(fos);
            }
        }
    }

    /**
     * Fetch the branding icon in memory.
     * 
     * @param iconFile the icon name
     * @return the cached icon, or null
     */
    public static Bitmap getIcon(String iconFile) {
        // Returns null when the name was never cached or its bitmap has been evicted.
        return iconCache.get(iconFile);
    }
}
