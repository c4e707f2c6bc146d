/*
 * Row model for a member of a contact group that moves between a database Cursor, ContentValues
 * and an Android Parcel. Enums are stored as their name and the server id as its string form. They
 * are rebuilt only when the stored text is non-empty, so null or empty text leaves the field null.
 * equals and hashCode use only account email, group id and key. differsFrom compares the server id
 * and the descriptive fields instead, so two members that are equal can still differ.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import microsoft.exchange.webservices.data.core.enumeration.property.MailboxType;
import microsoft.exchange.webservices.data.core.enumeration.property.MemberStatus;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.ServiceId;

/**
 * Members of contact groups.
 */
public class ContactGroupMember implements Parcelable {

    /**
     * Log tag used when reading the server id from a Parcel fails.
     */
    public static final String TAG = "Qy";

    /**
     * The row's _id: fromCursor reads it and the Parcel keeps it, but toContentValues leaves it
     * out.
     */
    public long id;
    public String accountEmail;
    public long groupId;
    public String key;
    public MemberStatus status;
    public String displayName;
    public String emailAddress;
    public String routingType;
    public MailboxType memberType;
    public ItemId memberServerId;

    /**
     * Each column is looked up by name. A status or member type name that MemberStatus or
     * MailboxType does not know makes valueOf throw IllegalArgumentException, which reaches the
     * caller.
     */
    public static ContactGroupMember fromCursor(Cursor c) throws Exception {
        ContactGroupMember add = new ContactGroupMember();

        add.id = c.getLong(c.getColumnIndex("_id"));
        add.accountEmail = c.getString(c.getColumnIndex("account_email"));
        add.groupId = c.getLong(c.getColumnIndex("group_id"));
        add.key = c.getString(c.getColumnIndex("key"));
        String status = c.getString(c.getColumnIndex("status"));
        // For example, a null or empty "status" column leaves status as null rather than failing
        // in valueOf.
        if (!TextUtils.isEmpty(status)) add.status = MemberStatus.valueOf(status);
        add.displayName = c.getString(c.getColumnIndex("display_name"));
        add.emailAddress = c.getString(c.getColumnIndex("email_address"));
        add.routingType = c.getString(c.getColumnIndex("routing_type"));
        String type = c.getString(c.getColumnIndex("member_type"));
        if (!TextUtils.isEmpty(type)) add.memberType = MailboxType.valueOf(type);
        String memberServerId = c.getString(c.getColumnIndex("member_server_id"));
        if (!TextUtils.isEmpty(memberServerId)) add.memberServerId = new ItemId(memberServerId);

        return add;
    }

    /**
     * Uses the same column names fromCursor reads, except _id. Enums go in by name(), which is the
     * form valueOf expects when the row is read back.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("account_email", accountEmail);
        cv.put("group_id", groupId);
        cv.put("key", key);
        cv.put("status", (status != null) ? status.name() : null);
        cv.put("display_name", displayName);
        cv.put("email_address", emailAddress);
        cv.put("routing_type", routingType);
        cv.put("member_type", (memberType != null) ? memberType.name() : null);
        ServiceId serverId = memberServerId;
        // The ItemId is stored as its toString text, and fromCursor rebuilds it by passing that
        // text to new ItemId.
        cv.put("member_server_id", (serverId != null) ? serverId.toString() : null);

        return cv;
    }

    /**
     * Returns true at the first field that differs. The server id is compared through its string
     * form, so two ItemId objects with the same text count as equal. TextUtils.equals treats two
     * nulls as equal. id, accountEmail, groupId and key are not compared. other must not be null,
     * because its fields are read directly.
     */
    public boolean differsFrom(ContactGroupMember other) {
        final String serverIdString1 = (other.memberServerId != null) ? other.memberServerId.toString() : null;
        final String serverIdString2 = (this.memberServerId != null) ? this.memberServerId.toString() : null;
        if (!TextUtils.equals(serverIdString1, serverIdString2)) return true;

        if (this.status != other.status) return true;
        if (!TextUtils.equals(this.displayName, other.displayName)) return true;
        if (!TextUtils.equals(this.emailAddress, other.emailAddress)) return true;
        if (!TextUtils.equals(this.routingType, other.routingType)) return true;
        if (this.memberType != other.memberType) return true;

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means an instance of a subclass is never
        // equal to a plain ContactGroupMember.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ContactGroupMember other = (ContactGroupMember) obj;
        // Compares the same three fields hashCode uses, which keeps equal objects at equal hash
        // codes.
        if (accountEmail == null) {
            if (other.accountEmail != null) {
                return false;
            }
        } else if (!accountEmail.equals(other.accountEmail)) {
            return false;
        }
        if (groupId != other.groupId) {
            return false;
        }
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accountEmail == null) ? 0 : accountEmail.hashCode());
        // Folds the 64-bit group id into 32 bits by XOR-ing its high and low halves. For example,
        // groupId 1 contributes 1.
        result = prime * result + (int) (groupId ^ (groupId >>> 32));
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EwsContactGroupMember [mId=" + id + ", mAccountEmailAddress=" + accountEmail + ", mGroupId=" + groupId + ", mKey=" + key
                + ", mStatus=" + status + ", mDisplayName=" + displayName + ", mEmailAddress=" + emailAddress + ", mRoutingType=" + routingType
                + ", mMemberType=" + memberType + ", mMemberServerId=" + memberServerId + "]";
    }

    public ContactGroupMember() {
    }

    //region Parcelable

    public static final Parcelable.Creator<ContactGroupMember> CREATOR = new Parcelable.Creator<ContactGroupMember>() {

        @Override
        public ContactGroupMember createFromParcel(Parcel source) {
            return new ContactGroupMember(source);
        }

        @Override
        public ContactGroupMember[] newArray(int size) {
            return new ContactGroupMember[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in a fixed order, and the Parcel constructor reads them back in
        // that same order. A field added or moved here must change there at the same position.
        // Strings go through writeValue, so null values survive the round trip.
        dest.writeLong(id);
        dest.writeValue(accountEmail);
        dest.writeLong(groupId);
        dest.writeValue(key);
        dest.writeValue((status != null) ? status.name() : null);
        dest.writeValue(displayName);
        dest.writeValue(emailAddress);
        dest.writeValue(routingType);
        dest.writeValue((memberType != null) ? memberType.name() : null);
        dest.writeValue((memberServerId != null) ? memberServerId.toString() : null);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. An unknown status or type
     * name makes valueOf throw here.
     */
    public ContactGroupMember(Parcel in) {
        id = in.readLong();
        accountEmail = (String) in.readValue(String.class.getClassLoader());
        groupId = in.readLong();
        key = (String) in.readValue(String.class.getClassLoader());
        String status2 = (String) in.readValue(String.class.getClassLoader());
        if (!TextUtils.isEmpty(status2)) status = MemberStatus.valueOf(status2);
        displayName = (String) in.readValue(String.class.getClassLoader());
        emailAddress = (String) in.readValue(String.class.getClassLoader());
        routingType = (String) in.readValue(String.class.getClassLoader());
        String type = (String) in.readValue(String.class.getClassLoader());
        if (!TextUtils.isEmpty(type)) memberType = MailboxType.valueOf(type);
        // Only the server id is guarded. If reading or building it fails, the error is logged and
        // memberServerId stays null, and the rest of the object is kept.
        try {
            String memberServerId2 = (String) in.readValue(String.class.getClassLoader());
            if (!TextUtils.isEmpty(memberServerId2)) memberServerId = new ItemId(memberServerId2);
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        }
    }

    //endregion
}
