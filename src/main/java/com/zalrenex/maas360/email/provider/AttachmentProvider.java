/*
 * Serves attachment files and thumbnails from the URI's path segments: segment 0 is the account
 * id, 1 the attachment id and 2 the kind. fileOf maps the first two to the stored file, and
 * attachmentOf maps segment 1 to the attachment's row. openFile hands out the RAW file as stored,
 * or decrypts it with the key store entry of the RAW URI to build a thumbnail. getType and query
 * read the row for the MIME type, name and size, while insert, update and delete change nothing.
 */
package com.zalrenex.maas360.email.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import unnamed.Account2;
import unnamed.AppContext;
import unnamed.AttachmentUtils;
import unnamed.CipherConfig;
import unnamed.EncryptedInputStream;
import unnamed.FileLogger;
import unnamed.KeyScope;

/**
 * The files of the mail attachments (authority com.zalrenex.maas360.email.attachmentprovider),
 * kept under AttachmentUtils.getAttachmentFile as their writers encrypted them.
 * <p>
 * &lt;account&gt;/&lt;attachment&gt;/RAW is the file itself, opened for reading or writing;
 * &lt;account&gt;/&lt;attachment&gt;/THUMBNAIL/&lt;width&gt;/&lt;height&gt; a PNG of the image, decrypted with
 * the key kept under the RAW URI. A query gives the attachment's name and size.
 */
public class AttachmentProvider extends ContentProvider {
    public static final String TAG = "AttachmentProvider";

    /**
     * Columns that a null projection returns; "_data" is listed here, but query fills no value for
     * it, so it reads as null.
     */
    private static final String[] DEFAULT_PROJECTION = new String[] {
        "_id", "_data", OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    private File fileOf(List<String> segments) throws FileNotFoundException {
        try {
            // Non-numeric ids or fewer than two segments throw a RuntimeException
            // (NumberFormatException, IndexOutOfBoundsException), which is reported as
            // FileNotFoundException, the checked type openFile may throw.
            return AttachmentUtils.getAttachmentFile(getContext(), Long.parseLong(segments.get(0)),
                    Long.parseLong(segments.get(1)));
        } catch (RuntimeException e) {
            throw new FileNotFoundException("Not an attachment");
        }
    }

    private static Account2.CalendarAttachment attachmentOf(android.content.Context context, List<String> segments) {
        try {
            // Looked up by the attachment id in segment 1 alone; a non-numeric id or a short path
            // gives null, which getType and query pass on as null.
            return Account2.CalendarAttachment.restoreAttachmentWithId(context, Long.parseLong(segments.get(1)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Thumbnails are re-encoded as PNG whatever the attachment's own type, so no row lookup is
        // needed.
        if (segments.size() >= 3 && "THUMBNAIL".equals(segments.get(2))) {
            return "image/png";
        }
        Account2.CalendarAttachment attachment = segments.size() >= 3 ? attachmentOf(getContext(), segments) : null;
        return attachment != null ? attachment.mimeType : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 3 && "RAW".equals(segments.get(2))) {
            File file = fileOf(segments);
            // A writer may be the first to touch the attachment, so its directory is created
            // before the open; read modes expect the file to exist already.
            if (mode.contains("w")) {
                file.getParentFile().mkdirs();
            }
            // parseMode turns "r", "w", "rw", "wt" and the like into descriptor flags; a mode it
            // doesn't know throws IllegalArgumentException.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        // Needs exactly account/attachment/THUMBNAIL/width/height; any other shape falls through
        // to the FileNotFoundException below.
        if (segments.size() == 5 && "THUMBNAIL".equals(segments.get(2))) {
            return openThumbnail(uri, segments);
        }
        throw new FileNotFoundException(uri.toString());
    }

    /**
     * Decodes the attachment's image at the asked size into a PNG that lives only as long as the
     * descriptor.
     */
    private ParcelFileDescriptor openThumbnail(Uri uri, List<String> segments) throws FileNotFoundException {
        File file = fileOf(segments);
        // The key is stored under the attachment's RAW URI, so that URI is rebuilt from the two
        // ids instead of using the thumbnail URI.
        Uri rawUri = AttachmentUtils.getAttachmentUri(Long.parseLong(segments.get(0)), Long.parseLong(segments.get(1)));
        CipherConfig config = AppContext.getInstance().getKeystoreHolder().getKeystoreDao()
                .getEncryptionInfo(KeyScope.EMAIL, rawUri.toString());
        Bitmap image;
        // With no key entry, the file is read as plain bytes.
        try (InputStream in = config != null ? new EncryptedInputStream(new FileInputStream(file), config)
                : new FileInputStream(file)) {
            // decodeStream returns null rather than throwing for data it can't decode, and the
            // check below turns that into FileNotFoundException.
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new FileNotFoundException("Can't read " + uri);
        }
        if (image == null) {
            throw new FileNotFoundException("Not an image: " + uri);
        }
        // Scales to exactly width x height from segments 3 and 4, ignoring aspect ratio; for
        // example, a 4000x3000 image asked at 96/96 comes back 96x96. Filtering smooths the
        // downscale.
        Bitmap thumbnail = Bitmap.createScaledBitmap(image, Integer.parseInt(segments.get(3)),
                Integer.parseInt(segments.get(4)), true);
        try {
            File out = File.createTempFile("thumbnail", ".png", getContext().getCacheDir());
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the encoder ignores the quality of 100.
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY);
            // The open descriptor keeps the data readable once the name is gone.
            out.delete();
            return descriptor;
        } catch (IOException e) {
            FileLogger.logError(TAG, e, "Thumbnail failed for " + uri);
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        Account2.CalendarAttachment attachment = segments.size() >= 3 ? attachmentOf(getContext(), segments) : null;
        if (attachment == null) {
            return null;
        }
        // Columns other than _id, display name and size are left null in the row.
        String[] columns = projection != null ? projection : DEFAULT_PROJECTION;
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if ("_id".equals(columns[i])) {
                row[i] = attachment.id;
            } else if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = attachment.fileName;
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = attachment.size;
            }
        }
        // A found attachment always yields exactly one row.
        MatrixCursor c = new MatrixCursor(columns);
        c.addRow(row);
        return c;
    }

    /**
     * Attachment bytes are written through openFile on the RAW URI; these three calls change
     * nothing and report no row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
