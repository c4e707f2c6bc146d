/*
 * Holds the advanced-search criteria and moves them between screens: fromIntent reads them from
 * launch extras, and the Parcelable methods write and rebuild them. The parcel order is folder id,
 * the three texts, one boolean array of five flags, then the start and end times. The reading
 * constructor must follow exactly that order.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The criteria of an advanced mail search, as the search result screen is launched with them:
 * sender, recipient and subject text, state flags and a time range, in one folder.
 */
public class SearchQuery implements Parcelable {
    public long mSearchFolderId;
    public String mFrom;
    public String mTo;
    public String mSubject;
    public boolean mIsUnread;
    public boolean mIsHighPriority;
    public boolean mIsFlagged;
    public boolean mWithAttachments;
    public long mStartTimeMillis;
    public long mEndTimeMillis;
    public boolean mIsUnAnswered;

    public SearchQuery() {
    }

    /**
     * Reads the criteria from the extras of a search result intent.
     */
    public static SearchQuery fromIntent(Intent intent) {
        SearchQuery query = new SearchQuery();
        // Missing extras give -1 for the folder and both times and false for every flag, while the
        // texts stay null.
        query.mSearchFolderId = intent.getLongExtra("MAILBOX_ID", -1);
        query.mFrom = intent.getStringExtra("MESSAGE_FROM");
        query.mTo = intent.getStringExtra("MESSAGE_TO");
        query.mSubject = intent.getStringExtra("MESSAGE_SUBJECT");
        query.mIsUnread = intent.getBooleanExtra("MESSAGE_UNREAD_STATUS", false);
        query.mIsHighPriority = intent.getBooleanExtra("MESSAGE_HIGH_PRIORITY", false);
        query.mIsFlagged = intent.getBooleanExtra("MESSAGE_FLAGGED", false);
        query.mWithAttachments = intent.getBooleanExtra("WITH_ATTACHMENTS", false);
        query.mStartTimeMillis = intent.getLongExtra("START_TIME_MILLIS", -1);
        query.mEndTimeMillis = intent.getLongExtra("END_TIME_MILLIS", -1);
        query.mIsUnAnswered = intent.getBooleanExtra("MESSAGE_UNANSWERED_STATUS", false);
        return query;
    }

    public SearchQuery(Parcel in) {
        mSearchFolderId = in.readLong();
        mFrom = in.readString();
        mTo = in.readString();
        mSubject = in.readString();
        // The size must match the five flags written by writeToParcel, since readBooleanArray
        // fails when the lengths differ.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        mIsUnread = flags[0];
        mIsHighPriority = flags[1];
        mIsFlagged = flags[2];
        mWithAttachments = flags[3];
        // mIsUnAnswered is last in the array, after mWithAttachments, not beside mIsUnread.
        mIsUnAnswered = flags[4];
        // The times come after the flags, matching the write order.
        mStartTimeMillis = in.readLong();
        mEndTimeMillis = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSearchFolderId);
        dest.writeString(mFrom);
        dest.writeString(mTo);
        dest.writeString(mSubject);
        // Keep this order in step with the reading constructor; index 0 is unread and index 4 is
        // unanswered.
        dest.writeBooleanArray(new boolean[] {mIsUnread, mIsHighPriority, mIsFlagged, mWithAttachments, mIsUnAnswered});
        dest.writeLong(mStartTimeMillis);
        dest.writeLong(mEndTimeMillis);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content is declared.
        return 0;
    }

    /**
     * Parcel rebuilds instances through this field, which must be public, static and named
     * CREATOR.
     */
    public static final Creator<SearchQuery> CREATOR = new Creator<SearchQuery>() {
        @Override
        public SearchQuery createFromParcel(Parcel in) {
            return new SearchQuery(in);
        }

        @Override
        public SearchQuery[] newArray(int size) {
            return new SearchQuery[size];
        }
    };
}
