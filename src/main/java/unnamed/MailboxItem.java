package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One row of a mailbox list (the navigation drawer, the move-to list): a mailbox with its place in
 * the folder tree. Items sort by display name, ignoring case.
 */
public class MailboxItem implements Comparable<MailboxItem>, Parcelable {
    public long id;
    public long accountKey;
    public long parentKey;
    public int type;
    public int flags;
    public int rowType;
    public int depth;
    public int unreadCount;
    public int messageCount;
    public String displayName;
    public EmailAccount account;
    public MailboxItem parent;
    public List<MailboxItem> children;
    public boolean expanded;
    public boolean visible;
    /** In the move-to list: a row shown without an expand arrow. */
    public boolean hidden;
    /** The color the row's icon takes (0 for the default). */
    public int colorIndex;
    public boolean autoSync;
    public boolean syncEnabled;

    public MailboxItem() {
    }

    public long getMailboxId() {
        return id;
    }

    public long getAccountId() {
        return accountKey;
    }

    public boolean isAutoSyncEnabled() {
        return autoSync;
    }

    /**
     * A row kept across a restart of its screen: the mailbox and its settings, without its place
     * in the tree.
     */
    public MailboxItem(Parcel in) {
        id = in.readLong();
        accountKey = in.readLong();
        parentKey = in.readLong();
        type = in.readInt();
        displayName = in.readString();
        autoSync = in.readInt() == 1;
        syncEnabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(accountKey);
        dest.writeLong(parentKey);
        dest.writeInt(type);
        dest.writeString(displayName);
        dest.writeInt(autoSync ? 1 : 0);
        dest.writeInt(syncEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MailboxItem> CREATOR = new Creator<MailboxItem>() {
        @Override
        public MailboxItem createFromParcel(Parcel in) {
            return new MailboxItem(in);
        }

        @Override
        public MailboxItem[] newArray(int size) {
            return new MailboxItem[size];
        }
    };

    @Override
    public int compareTo(MailboxItem another) {
        String name = displayName == null ? "" : displayName;
        String otherName = another.displayName == null ? "" : another.displayName;
        return name.compareToIgnoreCase(otherName);
    }
}
