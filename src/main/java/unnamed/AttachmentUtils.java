/*
 * Caches, locates, names and deletes email and calendar attachments. cacheAttachment copies data
 * from a file descriptor, an asset descriptor or a content URI into a timestamped temp file in the
 * app cache directory. When resizeImage succeeds, that copy is replaced by a downsampled JPEG, and
 * isLowMemory checks free space both before and after the copy. The delete methods walk provider
 * rows from mailbox to messages, and from calendar to events and their exceptions, down to
 * attachment ids. For each id, deleteAttachment removes the file in the per-account directory from
 * getAttachmentDir and the key stored under getAttachmentUri's string.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import unnamed.CalendarProviderUris.CalendarsTable;
import unnamed.CalendarProviderUris.EventsTable;
import unnamed.Account2.CalendarAttachment;
import unnamed.Account2.EmailMessage2;

public class AttachmentUtils {

    /**
     * Base for getThumbnailUri and getAttachmentUri; getRawUri builds on RAW_URI instead.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.zalrenex.maas360.email.attachmentprovider");
    public static final Uri RAW_URI = Uri.parse("content://com.zalrenex.maas360.email.attachmentprovider.raw");

	// Extensions of images that may be downscaled before caching
    public static final Set<String> IMAGE_EXTENSIONS = new HashSet<String>();
    static {
        IMAGE_EXTENSIONS.add("jpeg");
        IMAGE_EXTENSIONS.add("jpg");
        IMAGE_EXTENSIONS.add("bmp");
        IMAGE_EXTENSIONS.add("png");
    }
    /**
     * Fixed MIME filter arrays; none of them is read by the methods shown here.
     */
    public static final String ANY_MIME_TYPES[] = { "*/*" };
    public static final String IMAGE_VIDEO_MIME_TYPES[] = { "image/*", "video/*" };
    public static final String DEFAULT_MIME_TYPES[] = { "*/*" };
    public static final String EMPTY_MIME_TYPES[] = { };
    public static final String[] WILDCARD_MIME_TYPES = { "*/*" };
    public static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Extension lists kept for callers; nothing in this class consults them.
     */
    public static final String[] BLOCKED_EXTENSIONS = new String[] {
        // File types that can execute on Windows
        "ade", "adp", "bat", "chm", "cmd", "com", "cpl", "dll", "exe", "hta", "ins", "isp",
        "jse", "lib", "mde", "msc", "msp", "mst", "pif", "scr", "sct", "shb", "sys", "vb",
        "vbe", "vbs", "vxd", "wsc", "wsf", "wsh",
        // File types that are compressed
        "gz", "z", "tar", "tgz", "bz2"
    };

    public static final String[] APK_EXTENSIONS = new String[] { "apk" };

    // Downscale factors used when resizing large images
    public static final int[] SAMPLE_SIZES = {4, 2, 1};


    /**
     * Copies an attachment into the cache directory, downscaling large images on the way.
     * The data is read from the file descriptor, the asset descriptor or, if both are null,
     * from the attachment's content URI.
     *
     * @param context context of caller
     * @param attachment the attachment to cache
     * @param pfd an open file descriptor, or null
     * @param afd an open asset file descriptor, or null
     * @param sampleIndex index into {@link #SAMPLE_SIZES} used when resizing
     * @param maxSize size above which images are resized (units are KiB)
     * @return the path of the cached file, or null on failure or low storage
     */
    public static String
    cacheAttachment(Context context, CalendarAttachment attachment,
            ParcelFileDescriptor pfd, AssetFileDescriptor afd, int sampleIndex, int maxSize) {
        File tmpFile = null;
        InputStream in = null;
        FileOutputStream out = null;

        File cacheDir = context.getCacheDir();
        final long totalSpace = cacheDir.getTotalSpace();
        // The early space check only runs when the declared size is known. usableSpace here is the
        // space that would remain after the copy. With size 0 or negative, the only check is the
        // one after writing.
        if (attachment.size > 0) {
            final long usableSpace = cacheDir.getUsableSpace() - attachment.size;
            if (isLowMemory(totalSpace, usableSpace)) {
                StringUtils2.i("Email", "Low memory (%d/%d). Can't cache attachment %s",
                        usableSpace, totalSpace, attachment);
                return null;
            }
        }

        // Every failing path below deletes whatever temp file tmpFile still points at and returns
        // null.
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-kk:mm:ss");
            // Builds a unique cache file per call from the current time plus a random part, ending
            // in ".attachment".
            tmpFile = File.createTempFile(dateFormat.format(new Date()), ".attachment", cacheDir);
            // The source is chosen in order of preference: the file descriptor, then the asset
            // descriptor, then the content URI.
            if (pfd != null) {
                in = new FileInputStream(pfd.getFileDescriptor());
            } else if (afd != null) {
                in = afd.createInputStream();
            } else {
                if (attachment.contentUri == null) {
                    StringUtils2.d("Email", "contentUri is null in attachment: %s", attachment);
                    throw new FileNotFoundException("Missing contentUri in attachment");
                }
                in = context.getContentResolver().openInputStream(Uri.parse(attachment.contentUri));
            }
            out = new FileOutputStream(tmpFile);
            copyStream(in, out);
            // The streams are closed and nulled before the resize step reuses in and out, so the
            // finally block does not close the first pair twice.
            in.close();
            in = null;
            out.close();
            out = null;

            // The resize decision uses the declared attachment.size, not the copied file's length.
            // For example, maxSize 500 gives a limit of 512000 bytes, so a 600000-byte "jpg" with
            // sampleIndex 0 (factor 4) is resized.
            if (attachment.size > maxSize * 1024 &&
                IMAGE_EXTENSIONS.contains(getExtension(attachment.fileName)) &&
                SAMPLE_SIZES[sampleIndex] != 1){
                File newTmpFile = tmpFile;
                tmpFile = null; // Cleared so a failure below does not delete the unresized copy
                in = new FileInputStream(newTmpFile);
                tmpFile = File.createTempFile(dateFormat.format(new Date()),
                        ".attachment.resized", cacheDir);
                out = new FileOutputStream(tmpFile);
                // On success, resizeImage rewrites the caller's attachment name, MIME type and
                // size to describe the JPEG.
                boolean resized = resizeImage(attachment, in, out, tmpFile, sampleIndex, maxSize);
                in.close();
                out.close();
                // If resizing fails, the partly written resized file is dropped and the unresized
                // copy is kept as the result. If it succeeds, the original copy is deleted
                // instead.
                if (!resized) {
                    tmpFile.delete();
                    tmpFile = newTmpFile;
                } else {
                    newTmpFile.delete();
                }
            }
            StringUtils2.d("Email", "Cached %s to %s", attachment.contentUri, tmpFile.getAbsolutePath());
            // Space is checked again after writing, since the file may be larger than the declared
            // size, or the size may have been unknown.
            final long usableSpace = cacheDir.getUsableSpace();
            if (isLowMemory(totalSpace, usableSpace)) {
                tmpFile.delete();
                StringUtils2.i("Email", "Low memory (%d/%d). Can't cache attachment %s",
                        usableSpace, totalSpace, attachment);
                return null;
            }

            return tmpFile.getAbsolutePath();
        }
        catch (IOException e) {
            StringUtils2.e("Email", e, "Failed to cache attachment %s", attachment);
            if (tmpFile != null) {
                tmpFile.delete();
            }
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    StringUtils2.warn("Email", e, "Failed to close stream");
                }
            }
            if (out != null) {
                try {
                    out.close();
                }
                catch( IOException e ) {
                    StringUtils2.warn("Email", e, "Failed to close stream");
                }
            }
        }
    }

    /**
     * Copies in 1 KiB blocks until read returns 0 or -1, then flushes. Neither stream is closed
     * here; the caller owns both.
     */
    public static void copyStream(InputStream in, FileOutputStream out) throws IOException {
        byte[] block = new byte[1024]; // 1k
        int len;
        long startTime = SystemClock.elapsedRealtime();
        final long oneHour = DateUtils.HOUR_IN_MILLIS;
        while ((len = in.read(block)) > 0) {
            out.write(block, 0, len);
            long now = SystemClock.elapsedRealtime();
            // Gives up once the whole copy has taken longer than an hour
            if (now - startTime > oneHour) {
                throw new IOException("Timed out reading attachment data");
            }
        }
        out.flush();
    }

    /**
     * Deletes attachment files stored in the attachment directory.
     */
    public static void deleteAttachmentFiles(Context context, long accountId) {
        // Only the top-level entries are deleted; listFiles returns null when the directory does
        // not exist, and that case is a no-op.
        File attachmentDirectory = getAttachmentDir(context, accountId);
        File[] files = attachmentDirectory.listFiles();
        if(files == null) {
            return;
        }

        for (File file : files) {
            if( !file.delete() ) {
                Log.e("Email", "Failed to delete attachment file " + file.getName());
            }
        }
    }

    /**
     * Deletes every attachment listed under the given container's URI.
     */
    public static void deleteAttachmentsByUri(Context context, long accountId, long containerId, Uri filesUri) {
        // The container id is appended to the base URI, so the query lists the attachment rows of
        // one message or event.
        filesUri = ContentUris.withAppendedId(filesUri, containerId);

        Cursor c = context.getContentResolver().query(filesUri, Account2.ID_PROJECTION, null, null, null);
        try {
            // Only files and stored keys are removed here; the attachment rows themselves are left
            // for the caller to delete.
            while (c.moveToNext()) {
                long attachmentId = c.getLong(0);
                deleteAttachment(context,  accountId, attachmentId);
            }
        }
        finally {
            c.close();
        }
    }

    /**
     * Deletes all attachments attached to the event
     * Steps:
     * 1. Deletes attachment files from the on-disk cache
     * 2. Deletes attachment records
     * 3. Deletes recurring event exceptions with their attachments
     */
    public static void deleteCalendarAttachments(Context context, long accountId, long calendarId, long eventId, String originalSyncId) {
        Uri filesUri = CalendarAttachment.EVENT_ID_URI;
        // Files go first, because their ids are read from the same rows that the next line
        // deletes; reversing the order would leave the files with no ids to find them.
        deleteAttachmentsByUri(context, accountId, eventId, filesUri);

        context.getContentResolver().delete(Uri.withAppendedPath(filesUri, String.valueOf(eventId)), null, null);

        //find exceptions
        if (originalSyncId != null) {
            Cursor c = context.getContentResolver().query(EventsTable.CONTENT_URI, new String[]{
                "_id"}, "original_sync_id=? AND calendar_id=?", new String[]{originalSyncId, String.valueOf(calendarId)}, null);
            try {
                while (c.moveToNext()) {
                    long exceptionId = c.getLong(0);
                    deleteCalendarAttachments(context, accountId, calendarId, exceptionId, null);
                }
            }
            finally {
                c.close();
            }
        }

    }

    public static void deleteAttachmentsBySyncId(Context context, long accountId, String syncId) {
    	// A calendar is looked up by its sync id; an unknown id yields null and nothing is
    	// deleted.
    	Long calendarId = CollectionUtils.getFirstRowLong(context, CalendarsTable.CONTENT_URI,
                new String[] { "_id" },
                "_sync_id=?", new String[] { syncId}, null, 0);
    	if( calendarId != null ) {

    	    Cursor c = context.getContentResolver().query(EventsTable.CONTENT_URI, new String[] {"_id", "_sync_id" },
                    "calendar_id=?", new String[] { Long.toString(calendarId) }, null);
    	    try {
        		while( c.moveToNext() ) {
        			long eventId = c.getLong(0);
        			// The event's own _sync_id is passed as originalSyncId, so
        			// deleteCalendarAttachments also finds the exception events that point back to
        			// it.
        			String originalEventSyncId = c.getString(1);
        			deleteCalendarAttachments(context, accountId, calendarId, eventId, originalEventSyncId);
        		}
    	    }
    	    finally {
    			c.close();
    	    }
    	}
    }

    public static void deleteMailboxAttachments(Context context, long accountId, long mailboxId) {
        // Each message in the mailbox has its attachment files and keys removed through
        // MESSAGE_ID_URI.
        Cursor c = context.getContentResolver().query(
                EmailMessage2.CONTENT_URI, EmailMessage2.ID_PROJECTION,
                "mailboxKey=?",
                new String[] {
                    Long.toString(mailboxId)
                },
                null);
        try {
            while (c.moveToNext()) {
                long messageId = c.getLong(0);
                deleteAttachmentsByUri(context, accountId, messageId, CalendarAttachment.MESSAGE_ID_URI);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Delete an attachment, given its id. This deletes the attachment's file and removes
     * the entry stored under its URI.
     *
     * @param context the caller's context
     * @param attachmentId the id of the attachment to delete
     */
    public static void deleteAttachment(Context context, long accountId, long attachmentId) {
        File attFile = getAttachmentFile(context, accountId, attachmentId);
        // The result of delete is not checked, so a missing file does not stop the key removal.
        attFile.delete();
        KeyManager.removeConfig(getAttachmentUri(accountId,
                attachmentId).toString(), KeyScope.EMAIL);
    }

    /**
     * Returns the base directory for attachments.
     */
    public static File getAttachmentDir(Context context, long accountId) {
        // The directory sits beside the app databases. For example, account 7 maps to "7.db_att"
        // in the database directory.
        return context.getDatabasePath(accountId + ".db_att");
    }

    /**
     * Returns the file for a given attachment.
     */
    public static File getAttachmentFile(Context context, long accountId, long attachmentId) {
        File attachmentDir = getAttachmentDir(context, accountId);
        // The file is named by the attachment id alone, for example ".../7.db_att/42".
        return new File(attachmentDir, Long.toString(attachmentId));
    }

    /**
     * Returns the raw URI for a named file of a message.
     */
    public static Uri getRawUri(long accountId, long messageId, String filename) {
        // For example, account 3, message 9 and file "a.pdf" give RAW_URI/3/9/RAW.a.pdf.
        return AttachmentUtils.RAW_URI.buildUpon()
                .appendPath(Long.toString(accountId))
                .appendPath(Long.toString(messageId))
                .appendPath("RAW." + filename)
                .build();
    }

    /**
     * Returns the thumbnail URI for an attachment at the given size.
     */
    public static Uri getThumbnailUri(long accountId, long attachmentId, int width, int height) {
        // For example, account 3, attachment 42 at 96x96 gives AUTHORITY_URI/3/42/THUMBNAIL/96/96.
        return AUTHORITY_URI.buildUpon()
            .appendPath(Long.toString(accountId)).appendPath(Long.toString(attachmentId))
            .appendPath("THUMBNAIL")
            .appendPath(Integer.toString(width))
            .appendPath(Integer.toString(height))
            .build();
    }
    /**
     * For example, account 3 and attachment 42 give AUTHORITY_URI/3/42/RAW. deleteAttachment uses
     * this string as the key scope entry, and queueDownload uses it as the download target.
     */
    public static Uri getAttachmentUri(long accountId, long attachmentId) {
        return AUTHORITY_URI.buildUpon()
            .appendPath(Long.toString(accountId)).appendPath(Long.toString(attachmentId)).appendPath("RAW").build();
    }

    public static String getExtension(String filename) {
        return MimeTypes.extensionOf( filename );
    }

    public static int getMaxFileSize(Context context) {
    	return MailPreferences.getInstance(context).maxFileSize();
    }

    public static int getMaxAttachmentCount(Context context) {
    	return MailPreferences.getInstance(context).maxAttachmentCount();
    }

    /**
     * An "eml" extension always wins. A generic, empty or null default is replaced by the type
     * MimeTypes finds for the file name. If none is found but an extension exists,
     * "application/<ext>" is used, unless the default was text/plain. The result is always
     * lowercase.
     */
    public static String getMimeType(String filename, String defaultMimeType) {
        String extension = getExtension(filename);
        boolean isTextPlain = "text/plain".equalsIgnoreCase(defaultMimeType);
        if ("eml".equals(extension)) {
            defaultMimeType = "message/rfc822";
        } else if (isTextPlain || "application/octet-stream".equalsIgnoreCase(defaultMimeType)
                || TextUtils.isEmpty(defaultMimeType)) {
            String mimeType = MimeTypes.mimeTypeOf(filename);
            if (TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(extension)) {
                // For example, "a.xyz" with no known type yields "application/xyz" for an
                // octet-stream default, but stays "text/plain" for a text/plain default.
                if (!isTextPlain) {
                    defaultMimeType = "application/" + extension;
                }
            } else {
                defaultMimeType = mimeType;
            }
        }
        // This catches a null or empty default where the name has no extension and no known type.
        if (TextUtils.isEmpty(defaultMimeType)) {
            defaultMimeType = isTextPlain ? "text/plain" : "application/octet-stream";
        }
        defaultMimeType = defaultMimeType.toLowerCase();
        return defaultMimeType;
    }

    public static String resolveMimeType(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            return context.getContentResolver().getType(uri);
        }
        else if ("file".equals(scheme)) {
            // The empty default lets getMimeType fall back to "application/octet-stream" when the
            // file name reveals nothing.
            return getMimeType(uri.getLastPathSegment(), "");
        }

        // Any scheme other than content or file is unsupported; the new Error is logged only to
        // capture a stack trace.
        Log.e("Email", "Unable to determine MIME type for uri=" + uri, new Error());
        return null;
    }

    /**
     * Queues a download of an attachment from the given URL.
     *
     * @return true if the download was queued, false otherwise
     */
    public static boolean queueDownload(String url, String fileName, long accountId, long attachmentId) {
    	try {
	    	Uri attachmentUri = getAttachmentUri(accountId, attachmentId);
	    	DownloadRequest request = new DownloadRequest(url, fileName, attachmentUri);
	    	// Uses the application context from AppContext rather than a caller's context. Any
	    	// exception during setup or enqueue is logged and reported as false.
	    	return DownloadQueue.getInstance().enqueue(AppContext.get(), request);
    	}
    	catch(Exception e) {
    		FileLogger.logError("Email", e);
    		return false;
    	}
    }

    public static boolean isLowMemory(long totalSpace, long usableSpace) {
        // Low when below a quarter of the total space or 100 MiB, whichever is smaller
        return usableSpace < Math.min(totalSpace * 0.25f, 1.048576E08f);
    }

    public static boolean isProtected(Context context, long attachmentId) {
        // Reads the protectedFile column of the attachment row, where 1 means protected.
        Uri attachmentUri = ContentUris.withAppendedId(CalendarAttachment.CONTENT_URI, attachmentId);
        Integer isProtected = CollectionUtils.queryInteger(context, attachmentUri, new String[] {
                "protectedFile"
        }, null, null, null, 0, 0);
        return isProtected == 1;
    }

    public static boolean resizeImage(CalendarAttachment attachment, InputStream in, FileOutputStream out, File outputFile,
              int sampleIndex, int maxSize)
    {
        FileLogger.logInfo(
                "Email",
                new String[] {
                        "Image file ", attachment.fileName, " is size " + attachment.size
                        + " which is larger than maximum " + maxSize + " so resizing by factor of "
                        + SAMPLE_SIZES[sampleIndex]});

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = SAMPLE_SIZES[sampleIndex];
            // inSampleSize keeps every Nth pixel in each dimension; factor 4, for instance, turns
            // a 4000x3000 image into 1000x750.
            Bitmap realImage = BitmapFactory.decodeStream(in, null, opts);
            // The output is always JPEG at quality 100, whatever the source format.
            realImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The stream is closed before the length is read, so the size reflects the fully
            // written file.
            out.close();
            long fileSize = outputFile.length();
            // The text after the last dot is replaced, so "photo.png" becomes "photo.jpg".
            attachment.fileName = attachment.fileName.substring(0, attachment.fileName.lastIndexOf('.')) + ".jpg";
            attachment.mimeType = "image/jpeg";
            attachment.size = fileSize;
            FileLogger.logDebug("Email", new String[] {"new size for image" + attachment.fileName + " is" + fileSize});
            return true;
        } catch (OutOfMemoryError e) {
            FileLogger.logWarning("Email", "Insufficient memory to resize image.");
            return false;
        } catch (Throwable e) {
            FileLogger.logWarning("Email", e, "Failed to resize large image");
            return false;
        }
    }

    /**
     * Use a content resolver to resolve an attachment content URI into a _data
     * URI.
     *
     * @return the resolved uri, or the given uri if it can't be resolved
     */
    public static Uri resolveDataUri(ContentResolver contentResolver, Uri uri) {
        // Resolve a record-based URI to file resource
        Cursor c = contentResolver.query(uri, new String[] {
            "_data"
        }, null, null, null);
        // The given URI is returned unchanged when the query yields no cursor, no row or a null
        // _data value.
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    final String pathNew = c.getString(0);
                    if (pathNew != null) {
                        return Uri.parse(pathNew);
                    }
                }
            }
            finally {
                c.close();
            }
        }
        return uri;
    }

    /**
     * A static helper to sanitize file name
     *
     * @param fileName filename
     * @return a sanitized filename
     */
    public static String sanitizeFileName(String fileName){
    	// Null and empty names are returned as they are. Truncation to 150 characters happens
    	// before slashes are removed and whitespace is trimmed, so the result may be shorter than
    	// 150.
    	if(!TextUtils.isEmpty(fileName)){
    		if(fileName.length() > 150)
    			fileName = fileName.substring(0, 150);
    		fileName = fileName.replace("/", "");
    		fileName = fileName.trim();
    	}

    	return fileName;
    }
}
