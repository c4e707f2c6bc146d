package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The parameters of a text search in a mailbox: what is searched for, in which column, and which
 * page of results is wanted. It travels with the list context and to the sync service, which
 * fetches server results into the search mailbox.
 */
public class ItemUpdate implements Parcelable {
    /** Results per page of a server search. */
    public static final int DEFAULT_LIMIT = 20;

    /** The mailbox searched in. */
    public final long mailboxId;
    public String query;
    /** The column searched: 0 from, 1 to, 2 subject, 3 all, 4 all with the bodies. */
    public int columnKey;
    /** Whether the server can search this mailbox too. */
    public boolean serverSupported;
    public int offset;
    public int limit = DEFAULT_LIMIT;
    /** Sort key of the last result the list holds, or -1; the next server page starts after it. */
    public long lastItemId = -1;

    public ItemUpdate(long mailboxId, String query, int columnKey, boolean serverSupported) {
        this.mailboxId = mailboxId;
        this.query = query;
        this.columnKey = columnKey;
        this.serverSupported = serverSupported;
    }

    public ItemUpdate(Parcel in) {
        mailboxId = in.readLong();
        query = in.readString();
        columnKey = in.readInt();
        serverSupported = in.readInt() != 0;
        offset = in.readInt();
        limit = in.readInt();
        lastItemId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mailboxId);
        dest.writeString(query);
        dest.writeInt(columnKey);
        dest.writeInt(serverSupported ? 1 : 0);
        dest.writeInt(offset);
        dest.writeInt(limit);
        dest.writeLong(lastItemId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemUpdate> CREATOR = new Creator<ItemUpdate>() {
        @Override
        public ItemUpdate createFromParcel(Parcel in) {
            return new ItemUpdate(in);
        }

        @Override
        public ItemUpdate[] newArray(int size) {
            return new ItemUpdate[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemUpdate)) {
            return false;
        }
        ItemUpdate other = (ItemUpdate) o;
        return mailboxId == other.mailboxId && TextUtils.equals(query, other.query) && columnKey == other.columnKey
                && offset == other.offset && limit == other.limit;
    }

    @Override
    public int hashCode() {
        return (int) (mailboxId ^ (mailboxId >>> 32)) * 31 + (query != null ? query.hashCode() : 0) + columnKey;
    }

    @Override
    public String toString() {
        return "[ItemUpdate " + mailboxId + ":" + query + " column " + columnKey + " (" + offset + ", " + limit + ")]";
    }
}
