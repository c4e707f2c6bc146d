/*
 * Moves a subject line row between a Cursor, ContentValues and a Parcel. getSubjectLines queries
 * one account's rows and restores each through Account2.restoreContent. extractNames reduces such
 * an array to its text.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject line of an account (a row of the SubjectLine table): a new mail whose subject holds
 * all its words is notified under the account's subject line settings.
 */
public class SubjectLine extends Account2 implements Parcelable {

    public static final Uri CONTENT_URI = Account2.SUBJECT_LINE_URI;

    /**
     * loadFromCursor reads by position in this order: subjectLine at index 1, accountKey at index
     * 2.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {"_id", "subjectLine", "accountKey"};

    public String subjectLine;
    public long accountKey;

    /**
     * Every other construction path, the Parcel creator included, goes through here, so contentUri
     * is always set.
     */
    public SubjectLine() {
        contentUri = CONTENT_URI;
    }

    public SubjectLine(long accountId, String subjectLine) {
        this();
        this.accountKey = accountId;
        this.subjectLine = subjectLine;
    }

    public long getId() {
        return id;
    }

    public long getAccountId() {
        return accountKey;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // Index 0, _id, is not read here.
        subjectLine = cursor.getString(1);
        accountKey = cursor.getLong(2);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("subjectLine", subjectLine);
        values.put("accountKey", accountKey);
        return values;
    }

    /**
     * The account's subject lines in the order they were added; none when the query fails.
     */
    public static SubjectLine[] getSubjectLines(Context context, long accountId) {
        Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, "accountKey=?",
                new String[] {Long.toString(accountId)}, "_id ASC");
        // A null cursor yields an empty array rather than null, so callers can loop without a
        // check.
        if (c == null) {
            return new SubjectLine[0];
        }
        try {
            // The array is sized from getCount before the loop; the finally block closes the
            // cursor even if restoring a row throws.
            SubjectLine[] subjectLines = new SubjectLine[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                subjectLines[i] = Account2.restoreContent(c, SubjectLine.class);
            }
            return subjectLines;
        } finally {
            c.close();
        }
    }

    public static String[] extractNames(SubjectLine[] subjectLines) {
        String[] names = new String[subjectLines.length];
        for (int i = 0; i < subjectLines.length; i++) {
            // Each element is read directly, so every entry of the input array must be non-null.
            names[i] = subjectLines[i].subjectLine;
        }
        return names;
    }

    @Override
    public String toString() {
        return subjectLine;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as id, subjectLine, accountKey; createFromParcel reads them back in that
        // same order, so both sides must change together.
        dest.writeLong(id);
        dest.writeString(subjectLine);
        dest.writeLong(accountKey);
    }

    public static final Parcelable.Creator<SubjectLine> CREATOR = new Parcelable.Creator<SubjectLine>() {
        @Override
        public SubjectLine createFromParcel(Parcel in) {
            // The two-argument constructor sets contentUri; its placeholder values are then
            // overwritten from the parcel.
            SubjectLine subjectLine = new SubjectLine(0, null);
            subjectLine.id = in.readLong();
            subjectLine.subjectLine = in.readString();
            subjectLine.accountKey = in.readLong();
            return subjectLine;
        }

        @Override
        public SubjectLine[] newArray(int size) {
            return new SubjectLine[size];
        }
    };
}
