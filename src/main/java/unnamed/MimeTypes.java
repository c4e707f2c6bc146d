package unnamed;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File name extensions and the MIME types the platform knows for them.
 */
public class MimeTypes {

    /**
     * The lower-case extension of the file name ("Report.PDF" gives "pdf"), or "" when it has none.
     */
    public static String extensionOf(String filename) {
        if (filename == null) {
            return "";
        }
        int slash = filename.lastIndexOf('/');
        int dot = filename.lastIndexOf('.');
        return dot > slash ? filename.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    /**
     * The MIME type of the file name's extension, or null when the platform knows none.
     */
    public static String mimeTypeOf(String filename) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(filename));
    }
}
