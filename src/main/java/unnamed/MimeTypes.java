package unnamed;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File name extensions and the MIME types the platform knows for them.
 */
public class MimeTypes {

    /**
     * The document types that an outside viewer gets as a local copy of the decrypted content.
     */
    public static final Set<String> localCopyExtensions = DocumentTypes.documentExtensions;

    /**
     * The document types that the secure editor edits; it opens the others read-only.
     */
    public static final Set<String> editableExtensions = new HashSet<String>(Arrays.asList(
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "rtf"));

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

    /**
     * The extension the platform knows for the MIME type, or null.
     */
    public static String getExtensionForMimeType(String mimeType) {
        return mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    public static boolean isEditableFile(String filename) {
        return editableExtensions.contains(extensionOf(filename));
    }

    /**
     * Whether the content is S/MIME encrypted, which a viewer reads only with the key it is handed.
     */
    public static boolean isEncryptedMimeType(String mimeType) {
        return "application/pkcs7-mime".equalsIgnoreCase(mimeType) || "application/x-pkcs7-mime".equalsIgnoreCase(mimeType);
    }
}
