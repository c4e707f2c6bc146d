package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every row class of the email provider (accounts, host auths, policies, mailboxes,
 * messages, bodies, attachments ...). A row keeps its id and the table URI it belongs to; an id of
 * -1 means the row is not stored yet.
 */
public abstract class Account2 {

    public static final String AUTHORITY = "com.zalrenex.maas360.email.provider";

    public static final String BASE_URI = "content://" + AUTHORITY;

    /**
     * Observers register on this authority; the provider notifies it after every change.
     */
    public static final String PROVIDER_BASE_URI = "content://com.zalrenex.maas360.email.notifier";

    public static final String[] ID_PROJECTION = new String[] {"_id"};

    public static final String[] COUNT_PROJECTION = new String[] {"count(*)"};

    public Uri contentUri;

    public long id = -1L;

    public abstract void loadFromCursor(Cursor cursor);

    public abstract ContentValues toContentValues();

    public boolean isSaved() {
        return id != -1L;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(contentUri, id);
    }

    /**
     * Inserts the row and takes the id the provider gave it. A stored row cannot be inserted again.
     */
    public Uri save(Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri res = context.getContentResolver().insert(contentUri, toContentValues());
        id = Long.parseLong(res.getPathSegments().get(1));
        return res;
    }

    public int update(Context context, ContentValues values) {
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        return context.getContentResolver().update(getUri(), values, null, null);
    }

    /**
     * Builds a row object of the given class from the cursor's current row.
     */
    public static <T extends Account2> T restoreContent(Cursor cursor, Class<T> klass) {
        try {
            T content = klass.newInstance();
            content.id = cursor.getLong(0);
            content.loadFromCursor(cursor);
            return content;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    public static <T extends Account2> T loadContentById(Context context, Class<T> klass, Uri contentUri,
            String[] projection, long id) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(contentUri, id), projection,
                null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToFirst()) {
                return restoreContent(c, klass);
            }
            return null;
        } finally {
            c.close();
        }
    }

    public static int count(Context context, Uri uri) {
        return count(context, uri, null, null);
    }

    public static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor c = context.getContentResolver().query(uri, COUNT_PROJECTION, selection, selectionArgs, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public static int updateById(Context context, Uri baseUri, long id, ContentValues values) {
        return context.getContentResolver().update(ContentUris.withAppendedId(baseUri, id), values, null, null);
    }

    public static int delete(Context context, Uri baseUri, long id) {
        return context.getContentResolver().delete(ContentUris.withAppendedId(baseUri, id), null, null);
    }

    /**
     * Asks the provider for at most limit rows.
     */
    public static Uri appendLimit(Uri uri, int limit) {
        return uri.buildUpon().appendQueryParameter("limit", Integer.toString(limit)).build();
    }

    /**
     * The addresses of every account on this device.
     */
    public static List<String> getFavoriteAddresses(Context context) {
        List<String> addresses = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(Uri.parse(BASE_URI + "/account"), new String[] {"emailAddress"},
                null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    addresses.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return addresses;
    }

    public static int deleteSubjectLine(Context context, long subjectLineId, long accountId) {
        return context.getContentResolver().delete(SUBJECT_LINE_URI, "_id=? AND accountKey=?",
                new String[] {Long.toString(subjectLineId), Long.toString(accountId)});
    }

    public static final Uri SUBJECT_LINE_URI = Uri.parse(BASE_URI + "/subjectline");

    public static class EmailMessage2 {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/message");
    }

    public static class CalendarAttachment {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/attachment");
    }

    public static class MessageBodies {
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/body");
    }
}
