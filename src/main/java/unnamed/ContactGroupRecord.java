/*
 * Moves one contact group between three forms: a database row, a Parcel and a recipient list. The
 * row form (fromCursor and toContentValues) carries only the scalar columns, while the Parcel form
 * also carries members and nested groups. Identity is the account email plus the server id's text,
 * shared by equals and hashCode; differsFrom compares the remaining content so a caller can tell a
 * changed copy of the same group. getRecipients walks members depth-first, stepping into
 * nestedGroups for members that are themselves groups.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import microsoft.exchange.webservices.data.core.enumeration.property.MailboxType;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;

/**
 * An EWS contact group (distribution list) of an account, with its members and the groups nested
 * in it. Rows of ContactsContract2.Data.
 */
public class ContactGroupRecord implements Parcelable {

    public static final String TAG = "ContactGroupRecord";

    public long id;
    public String accountEmail;
    /**
     * Null when the source had no server id; equals, hashCode and getSubgroup all compare its text
     * rather than the object.
     */
    public ItemId serverId;
    public FolderId folderId;
    public String displayName;
    /**
     * A stored number, not derived from members: a group read by fromCursor can carry a positive
     * count with an empty member list.
     */
    public int memberCount;
    public String notes;
    /**
     * Both lists start empty rather than null, and the loops in addRecipients and writeToParcel
     * depend on that.
     */
    public List<ContactGroupMember> members = new ArrayList<ContactGroupMember>();
    public List<ContactGroupRecord> nestedGroups = new ArrayList<ContactGroupRecord>();

    /**
     * Columns are looked up by name; members and nested groups are left empty.
     */
    public static ContactGroupRecord fromCursor(Cursor c) throws Exception {
        ContactGroupRecord add = new ContactGroupRecord();

        // Each named column has to be in the cursor's projection. For the two id columns, null or
        // empty text leaves the field null rather than building an id from it.
        add.id = c.getLong(c.getColumnIndex("_id"));
        add.accountEmail = c.getString(c.getColumnIndex("account_email"));
        String serverId = c.getString(c.getColumnIndex("server_id"));
        if (!TextUtils.isEmpty(serverId)) add.serverId = new ItemId(serverId);
        String folderId = c.getString(c.getColumnIndex("folder_server_id"));
        if (!TextUtils.isEmpty(folderId)) add.folderId = new FolderId(folderId);
        add.displayName = c.getString(c.getColumnIndex("display_name"));
        add.memberCount = c.getInt(c.getColumnIndex("member_count"));
        add.notes = c.getString(c.getColumnIndex("notes"));

        return add;
    }

    /**
     * The id is not written, so the _id column is left to the database; the provider adds the
     * collation columns from the display name.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("account_email", accountEmail);
        cv.put("server_id", (serverId != null) ? serverId.toString() : null);
        cv.put("folder_server_id", (folderId != null) ? folderId.toString() : null);
        cv.put("display_name", displayName);
        cv.put("member_count", memberCount);
        cv.put("notes", notes);

        return cv;
    }

    /**
     * Compares only content fields, never id, accountEmail or serverId, which form the identity
     * used by equals. other must be non-null.
     */
    public boolean differsFrom(ContactGroupRecord other) {
        // The ids are compared by their text, and TextUtils.equals counts two nulls as equal. For
        // example, a copy that only renamed the group passes this check and returns true at the
        // display name.
        final String folderString1 = (other.folderId != null) ? other.folderId.toString() : null;
        final String folderString2 = (this.folderId != null) ? this.folderId.toString() : null;
        if (!TextUtils.equals(folderString1, folderString2)) return true;

        if (this.memberCount != other.memberCount) return true;
        if (!TextUtils.equals(this.displayName, other.displayName)) return true;
        if (!TextUtils.equals(this.notes, other.notes)) return true;

        return false;
    }

    /**
     * The nested group that a member of type ContactGroup points at, or null.
     */
    public ContactGroupRecord getSubgroup(ItemId memberServerId) {
        if (memberServerId == null) {
            return null;
        }
        for (ContactGroupRecord group : nestedGroups) {
            // Only groups that have a server id can match; a member pointing at a group absent
            // from nestedGroups yields null.
            if (group.serverId != null && group.serverId.toString().equals(memberServerId.toString())) {
                return group;
            }
        }
        return null;
    }

    /**
     * The addresses to mail the group at: each member's address, with nested groups resolved to
     * their own members; every address once.
     */
    public List<RecipientEntry> getRecipients() {
        List<RecipientEntry> recipients = new ArrayList<RecipientEntry>();
        addRecipients(recipients, new HashSet<String>(), new HashSet<ContactGroupRecord>());
        return recipients;
    }

    private void addRecipients(List<RecipientEntry> recipients, Set<String> addresses, Set<ContactGroupRecord> visited) {
        // A group reached again through groups that contain each other is skipped.
        if (!visited.add(this)) {
            return;
        }
        for (ContactGroupMember member : members) {
            // A group member whose group is not in nestedGroups is not expanded; it falls through
            // and is added by its own address like any other member.
            ContactGroupRecord subgroup = member.memberType == MailboxType.ContactGroup ? getSubgroup(member.memberServerId) : null;
            if (subgroup != null) {
                subgroup.addRecipients(recipients, addresses, visited);
            } else if (!TextUtils.isEmpty(member.emailAddress) && addresses.add(member.emailAddress.toLowerCase())) {
                recipients.add(new RecipientEntry(member.displayName, member.emailAddress, null));
            }
        }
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
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Display name, id and content fields play no part, so two unsaved groups of one account,
        // both with a null server id, are equal.
        ContactGroupRecord other = (ContactGroupRecord) obj;
        final String serverString1 = (other.serverId != null) ? other.serverId.toString() : null;
        final String serverString2 = (this.serverId != null) ? this.serverId.toString() : null;
        return TextUtils.equals(accountEmail, other.accountEmail) && TextUtils.equals(serverString1, serverString2);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accountEmail == null) ? 0 : accountEmail.hashCode());
        // Built from the same two values as equals, so the visited HashSet in addRecipients treats
        // any copy of a group with the same account and server id as already seen.
        result = prime * result + ((serverId == null) ? 0 : serverId.toString().hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EwsContactGroup [mId=" + id + ", mAccountEmailAddress=" + accountEmail + ", mServerId=" + serverId
                + ", mFolderId=" + folderId + ", mDisplayName=" + displayName + ", mMemberCount=" + memberCount
                + ", mMembers=" + members.size() + ", mNestedGroups=" + nestedGroups.size() + "]";
    }

    public ContactGroupRecord() {
    }

    //region Parcelable

    public static final Parcelable.Creator<ContactGroupRecord> CREATOR = new Parcelable.Creator<ContactGroupRecord>() {

        @Override
        public ContactGroupRecord createFromParcel(Parcel source) {
            return new ContactGroupRecord(source, true);
        }

        @Override
        public ContactGroupRecord[] newArray(int size) {
            return new ContactGroupRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest, flags, true);
    }

    /**
     * Nested groups are written one level deep, without their own nested groups, since groups may
     * contain each other.
     */
    private void writeToParcel(Parcel dest, int flags, boolean nested) {
        // The write order here is the read order of the Parcel constructor; moving or adding a
        // field on one side only misaligns every read after it.
        dest.writeLong(id);
        dest.writeValue(accountEmail);
        dest.writeValue((serverId != null) ? serverId.toString() : null);
        dest.writeValue((folderId != null) ? folderId.toString() : null);
        dest.writeValue(displayName);
        dest.writeInt(memberCount);
        dest.writeValue(notes);
        dest.writeTypedList(members);
        if (nested) {
            // A count comes first, then each nested group is written with nested false, so no
            // count follows them and their own nested groups are dropped.
            dest.writeInt(nestedGroups.size());
            for (ContactGroupRecord group : nestedGroups) {
                group.writeToParcel(dest, flags, false);
            }
        }
    }

    public ContactGroupRecord(Parcel in, boolean nested) {
        id = in.readLong();
        accountEmail = (String) in.readValue(String.class.getClassLoader());
        String serverId2 = (String) in.readValue(String.class.getClassLoader());
        String folderId2 = (String) in.readValue(String.class.getClassLoader());
        // A malformed id is logged and the group is still read to the end, which keeps the Parcel
        // position aligned for the fields that follow.
        try {
            if (!TextUtils.isEmpty(serverId2)) serverId = new ItemId(serverId2);
            if (!TextUtils.isEmpty(folderId2)) folderId = new FolderId(folderId2);
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        }
        displayName = (String) in.readValue(String.class.getClassLoader());
        memberCount = in.readInt();
        notes = (String) in.readValue(String.class.getClassLoader());
        in.readTypedList(members, ContactGroupMember.CREATOR);
        if (nested) {
            // Nested entries are read with nested false, matching how they were written, so they
            // come back with empty nestedGroups.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                nestedGroups.add(new ContactGroupRecord(in, false));
            }
        }
    }

    //endregion
}
