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
     * Document types that another app is handed as a local copy of the file rather than the app's
     * own content URI.
     */
    public static final Set<String> localCopyExtensions = DocumentTypes.documentExtensions;

    /**
     * Document types the secure editor can change; other documents it opens read-only.
     */
    public static final Set<String> editableExtensions = new HashSet<String>(
            Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "rtf"));

    /**
     * The types of the images a message may carry inline (AttachmentUtils.IMAGE_EXTENSIONS).
     */
    public static final Set<String> IMAGE_TYPES = new HashSet<String>(
            Arrays.asList("image/jpeg", "image/png", "image/bmp"));

    /**
     * Types whose content is itself encrypted (S/MIME enveloped data, rights-protected mail).
     */
    public static final Set<String> encryptedMimeTypes = new HashSet<String>(
            Arrays.asList("application/pkcs7-mime", "application/x-pkcs7-mime",
                    "application/x-microsoft-rpmsg-message"));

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
    public static String getExtensionFromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
    }

    public static boolean isEncryptedMimeType(String mimeType) {
        return mimeType != null && encryptedMimeTypes.contains(mimeType.toLowerCase(Locale.US));
    }

    public static boolean isEditableFile(String filename) {
        return editableExtensions.contains(extensionOf(filename));
    }
}
