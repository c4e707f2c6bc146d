/*
 * Chooses a drawable for a file from its extension, in a plain or locked form, and normalizes MIME
 * types and file names taken from URIs.
 */
package unnamed;

import android.net.Uri;

import java.util.Locale;

/**
 * The icon of a file by its extension, in a plain and a locked (protected) form.
 */
public final class FileIcons {

    /**
     * @param fileName a file name; its extension picks the icon
     */
    public static int getIconResource(String fileName) {
        // Only the text after the last dot counts, so "archive.tar.gz" gives "gz" and the zip
        // icon. A null name or a name without a dot gives the text icon.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // This overload always asks for the plain, unlocked icon.
        return getIconResource(dot < 0 ? "" : fileName.substring(dot + 1), false);
    }

    public static int getIconResource(String extension, boolean isProtected) {
        // Case is ignored with a fixed locale, so "PDF" and "Pdf" both match "pdf". A null
        // extension is treated as empty.
        switch (extension == null ? "" : extension.toLowerCase(Locale.US)) {
            case "pdf":
                return isProtected ? DrawableIds.ic_pdf_locked : DrawableIds.ic_pdf;
            case "doc": case "docx": case "docm": case "dot": case "dotx": case "rtf": case "odt":
                return isProtected ? DrawableIds.ic_doc_locked : DrawableIds.ic_doc;
            case "xls": case "xlsx": case "xlsm": case "xlt": case "xltx": case "csv": case "ods":
                return isProtected ? DrawableIds.ic_xls_locked : DrawableIds.ic_xls;
            case "ppt": case "pptx": case "pptm": case "pps": case "ppsx": case "pot": case "odp":
                return isProtected ? DrawableIds.ic_ppt_locked : DrawableIds.ic_ppt;
            case "zip": case "rar": case "7z": case "gz": case "tar": case "tgz":
                return isProtected ? DrawableIds.ic_zip_locked : DrawableIds.ic_zip;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic": case "tif": case "tiff":
                return isProtected ? DrawableIds.ic_images_locked : DrawableIds.ic_images;
            case "mp3": case "wav": case "m4a": case "aac": case "ogg": case "amr": case "wma": case "flac":
                return isProtected ? DrawableIds.ic_audio_locked : DrawableIds.ic_audio;
            case "mp4": case "3gp": case "mkv": case "avi": case "mov": case "wmv": case "m4v": case "webm":
                return isProtected ? DrawableIds.ic_video_locked : DrawableIds.ic_video;
            default:
                // Unknown and empty extensions share the text icon, in locked or plain form.
                return isProtected ? DrawableIds.ic_txt_locked : DrawableIds.ic_txt_other;
        }
    }

    /**
     * @return the MIME type in lower case without its parameters, or null
     */
    public static String getMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int semicolon = mimeType.indexOf(';');
        // Drops everything from the first semicolon, then trims and lowercases, so "Text/HTML;
        // charset=utf-8" becomes "text/html".
        return (semicolon < 0 ? mimeType : mimeType.substring(0, semicolon)).trim().toLowerCase(Locale.US);
    }

    public static String getFileName(Uri uri) {
        // Returns the last path segment, which can itself be null for a URI without a path.
        return uri == null ? null : uri.getLastPathSegment();
    }
}
