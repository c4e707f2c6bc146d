/*
 * Maps one row of the mtdphishingurl content-provider table to an object that can also be passed
 * in a Parcel. The finders build a selection and its arguments and hand them to queryUrls.
 * queryUrls walks the resolver's cursor and builds one instance per row through the Cursor
 * constructor and loadFromCursor. toContentValues gives the column values to write back, while
 * writeToParcel and the Parcel constructor must handle the fields in the same order. Each
 * constructor sets contentUri to CONTENT_URI.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Phishing Url received in a message, stored in the mtdphishingurl table.
 */
public class PhishingUrl extends Account2 implements Parcelable {
    // DB Entries
    public long messageId = 0;
    public String url = null;
    public long timestamp = 0;
    public int status = 0;

    // Query to MTDPhishingUrl database
    public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/mtdphishingurl");
    public static final Uri ALT_CONTENT_URI = Uri.parse(PROVIDER_BASE_URI + "/mtdphishingurl");


    /**
     * Get all the phishing URLs with status 3 from DB for the given message
     * ID
     * 
     * @param context Context
     * @param messageId Message id for which to get the phishing URLs
     * 
     */
    public static List<PhishingUrl> findSentByMessageId(Context context,
                                                        long messageId) {
        // Both values are bound through placeholders. The status filter is the fixed value 3,
        // passed as the string "3" because selection arguments are strings.
        String selection = "messageId=? AND status=?";
        String[] selectionArgs = { Long.toString(messageId),
                Integer.toString(3) };
        return queryUrls(context, selection, selectionArgs);
    }

    /**
     * Get all the phishing URLs from DB for the given message ID
     * 
     * @param context Context
     * @param messageId Message id for which to get all phishing URLs
     * 
     */
    public static List<PhishingUrl> findByMessageId(Context context,
                                                    long messageId) {
        // There is no status filter here, so rows of every status for the message are returned.
        String selection = "messageId=?";
        String[] selectionArgs = { Long.toString(messageId) };
        return queryUrls(context, selection, selectionArgs);
    }

    /**
     * Construct a new Phishing URL
     */
    public PhishingUrl(long messageId, String url, long timestamp, int status) {
        // contentUri is inherited; setting it in every constructor ties each instance to the
        // phishing-URL table. The id field is not set here.
        contentUri = CONTENT_URI;

        this.messageId = messageId;
        this.url = url;
        this.timestamp = timestamp;
        this.status = status;
    }


    public String getUrl() {
        return this.url;
    }

    public int getStatus() {
        return this.status;
    }

    // Load from the cursor's current row
    public PhishingUrl(Cursor cursor) {
        // Every field, including id and contentUri, comes from the cursor's current row. The
        // caller must position the cursor first, as queryUrls does with moveToNext.
        loadFromCursor(cursor);
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        contentUri = CONTENT_URI;

        // Each named column must be present in the cursor. queryUrls passes a null projection,
        // which asks for all columns.
        id = cursor
                .getLong(cursor.getColumnIndex("_id"));
        messageId = cursor.getLong(cursor.getColumnIndex("messageId"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The keys match the column names read in loadFromCursor, and id is not among them.
        values.put("messageId", messageId);
        values.put("url", url);
        values.put("timestamp", timestamp);
        values.put("status", status);
        return values;
    }

    @Override
    public String toString() {
        return "MTDPhishingUrl [mMessageId=" + messageId +
               ", mUrl=" + url +
               ", mTimestamp=" + timestamp +
               ", mStatus=" + status +
               ", mId=" + id + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // The write order id, messageId, url, timestamp, status must match the reads in the Parcel
        // constructor exactly. A Parcel carries no field names, so swapping two writes would
        // silently shift values into the wrong fields.
        out.writeLong(id);
        out.writeLong(messageId);
        out.writeString(url);
        out.writeLong(timestamp);
        out.writeInt(status);
    }

    public PhishingUrl(Parcel in) {
        contentUri = CONTENT_URI;

        id = in.readLong();
        messageId = in.readLong();
        url = in.readString();
        timestamp = in.readLong();
        status = in.readInt();
    }

    /**
     * Parcelable requires this creator to rebuild instances from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<PhishingUrl> CREATOR = new Parcelable.Creator<PhishingUrl>() {

        @Override
        public PhishingUrl createFromParcel(Parcel source) {
            return new PhishingUrl(source);
        }

        @Override
        public PhishingUrl[] newArray(int size) {
            return new PhishingUrl[size];
        }
    };

    /**
     * Function to query the database for phishing URLs
     */
    public static List<PhishingUrl> queryUrls(Context context,
                                              String selection, String[] selectionArgs) {
        List<PhishingUrl> urlList = new ArrayList<PhishingUrl>();

        // A null projection returns all columns, and a null sort order leaves the row order to the
        // provider.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                                                           null, // projection,
                                                           selection, selectionArgs, null);
        // The finally block closes the cursor even if building a row throws. A query that matches
        // nothing yields an empty list, not null.
        try {
            while (cursor.moveToNext()) {
                PhishingUrl url = new PhishingUrl(cursor);
                urlList.add(url);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return urlList;
    }
}
