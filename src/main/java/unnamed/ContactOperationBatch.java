package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A batch of {@link ContactsContract} operations that create or update raw contacts and their data rows in the
 * given account. Data rows whose stored values already match the given ones are left untouched.
 */
public class ContactOperationBatch extends ArrayList<ContentProviderOperation> {
    /** Holds the account name */
    public String accountName;

    /** Holds the account type */
    public String accountType;

    /** Shared list of named content values. */
    public static final ArrayList<Entity.NamedContentValues> sharedValues = new ArrayList<>();

    /** Counts how many operations have been generated so far. */
    public int operationCount = 0;

    /** Index of the operation that inserts the current raw contact, used as back reference by new data rows. */
    public int rawContactIndex = 0;

    /** Serialization version, to prevent warnings. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new contact operation set for the given account.
     *
     * @param accountType the account type associated with the contacts to be built
     * @param accountName the account name associated with the contacts to be built
     */
    public ContactOperationBatch(String accountType, String accountName) {
        this.accountType = accountType;
        this.accountName = accountName;
    }

    /** Adds an operation and counts it. */
    @Override
    public boolean add(ContentProviderOperation operation) {
        // The count doubles as the index the next operation will take in this batch, which back
        // references rely on, so operations should be queued through this method.
        super.add(operation);
        this.operationCount++;
        return true;
    }

    /** Saves the value into the appropriate field in the group membership mimetype */
    public void addGroupMembership(Entity target, long groupId) {
        // Type -1 and no match value take the first group-membership row of the target; that row
        // is removed from the target's sub-values, so a second call gets the next row or a new
        // insert.
        ContactOperationBatch.OperationBuilder builder = this.findOrCreateDataBuilder(target, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, -1, null);
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        // cv is null only for a new row, which is always inserted; an existing row is updated only
        // when its stored data1, compared as a string, differs from the group id.
        if (cv == null || this.matchesString(cv, "data1", String.valueOf(groupId)) == false) {
            builder.withValue("data1", groupId);
            this.add(builder.build2());
        }
    }

    /** Saves the value into the appropriate field in the event mimetype */
    public void addContactEvent(Entity target, String dateString) {
        // Only a birthday event row, or one without data2, is reused; other event types lead to a
        // new insert.
        ContactOperationBatch.OperationBuilder builder = this.findDataBuilderWithType(target, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        if (cv == null || this.matchesString(cv, "data1", dateString) == false) {
            builder.withValue("data1", dateString);
            builder.withValue("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
            this.add(builder.build2());
        }
    }

    /**
     * Saves a IM address
     */
    public void addIm(Entity target, String data, int type) {
        ContactOperationBatch.OperationBuilder builder =
                this.findDataBuilder(target, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        // The protocol in data5 is compared as an integer; a row lacking data5 never matches a
        // concrete type, so it gets rewritten.
        if (cv == null || this.matchesString(cv, "data1", data) == false || this.matchesInteger(cv, "data5", type) == false) {
            builder.withValue("data1", data);
            builder.withValue("data5", type);
            this.add(builder.build2());
        }
    }

    /** Saves an e-mail address */
    public void addEmail(Entity target, int type, String data, String label) {
        // Type -1 lets the first email row be reused whatever its data2; the type is written but
        // not compared, so a type change alone produces no update.
        ContactOperationBatch.OperationBuilder builder = this.findDataBuilderWithType(target, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, -1);
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        if (cv == null || this.matchesString(cv, "data1", data) == false || this.matchesString(cv, "data4", label) == false) {
            builder.withValue("data2", type);
            builder.withValue("data1", data);
            builder.withValue("data4", label);
            this.add(builder.build2());
        }
    }

    /** Saves a nickname */
    public void addNickname(Entity target, String yomi) {
        ContactOperationBatch.OperationBuilder builder = this.findDataBuilderWithType(target, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        if (cv == null || this.matchesString(cv, "data1", yomi) == false) {
            builder.withValue("data2", ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
            builder.withValue("data1", yomi);
            this.add(builder.build2());
        }
    }

    /** Saves a structured name. */
    public void addName(Entity target, String displayName, String givenName, String familyName, String phoneticGivenName, String phoneticMiddleName, String phoneticFamilyName, String prefix, String suffix) {
        ContactOperationBatch.OperationBuilder builder = this.findDataBuilder(target, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        // A difference in any one of the seven name parts rewrites all seven, so unchanged parts
        // are resent with the update.
        if (cv == null || this.matchesString(cv, "data2", givenName) == false || this.matchesString(cv, "data3", familyName) == false || this.matchesString(cv, "data5", phoneticGivenName) == false || this.matchesString(cv, "data4", displayName) == false || this.matchesString(cv, "data7", prefix) == false || this.matchesString(cv, "data9", suffix) == false || this.matchesString(cv, "data6", phoneticMiddleName) == false) {
            builder.withValue("data2", givenName);
            builder.withValue("data3", familyName);
            builder.withValue("data5", phoneticGivenName);
            builder.withValue("data6", phoneticMiddleName);
            builder.withValue("data7", prefix);
            builder.withValue("data9", suffix);
            builder.withValue("data4", displayName);
            this.add(builder.build2());
        }
    }

    /** Saves an address */
    public void addPostalAddress(Entity target, int type, String street, String city, String state, String country, String zip) {
        // Rows are matched by address type, so each type is kept in its own row.
        ContactOperationBatch.OperationBuilder builder = this.findDataBuilderWithType(target, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, type);
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        if (cv == null || this.matchesString(cv, "data7", city) == false || this.matchesString(cv, "data4", street) == false || this.matchesString(cv, "data10", country) == false || this.matchesString(cv, "data9", zip) == false || this.matchesString(cv, "data8", state) == false) {
            builder.withValue("data2", type);
            builder.withValue("data7", city);
            builder.withValue("data4", street);
            builder.withValue("data10", country);
            builder.withValue("data9", zip);
            builder.withValue("data8", state);
            this.add(builder.build2());
        }
    }

    /**
     * Saves a note.
     */
    public void addNote(Entity target, String note) {
        ContactOperationBatch.OperationBuilder builder = this.findDataBuilderWithType(target, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, -1);
        String processednote;
        if (note == null) {
            return;
        }
        else {
            // Line endings are normalized to LF before comparing, so "a\r\nb" matches a stored
            // "a\nb" and causes no update.
            processednote = note.replaceAll("\r\n", "\n");
        }
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        if (cv == null || this.matchesString(cv, "data1", processednote) == false) {
            // An empty or whitespace-only note is never written; an existing row with different
            // text is then left unchanged, not cleared.
            if (processednote == null || processednote.length() < 1) {
                return; // we don't need to put empty notes
            }
            int blanks = 0, strlen = processednote.length();
            // Counts leading whitespace; reaching the end means the note holds nothing else.
            while (blanks < strlen && Character.isWhitespace(processednote.charAt(blanks))) {
                blanks++;
            }
            if (blanks == strlen) { // we are all blanks
                return;
            }
            builder.withValue("data1", processednote);
            this.add(builder.build2());
        }
    }

    /**
     * Inserts a new raw contact in this account. The index of the insert is remembered so that data rows
     * added afterwards for a new contact refer back to it.
     *
     * @param sourceId the source id of the contact
     */
    public void addRawContact(String sourceId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(this.withAccount(ContactsContract.RawContacts.CONTENT_URI));
        ContentValues cv = new ContentValues();
        cv.put("account_type", this.accountType);
        cv.put("account_name", this.accountName);
        cv.put("sourceid", sourceId);
        builder.withValues(cv);
        // Recorded before the add, so it is this insert's own position: with 3 operations already
        // queued the insert becomes operation 3, and later new data rows back-reference result 3.
        this.rawContactIndex = this.operationCount;
        this.add(builder.build());
    }

    /**
     * Saves an organization.
     */
    public void addOrganization(Entity target, int type, String organizationName, String title, String department, String phoneticName, String officeLocation) {
        ContactOperationBatch.OperationBuilder builder = this.findDataBuilderWithType(target, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, type);
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        if (cv == null || this.matchesString(cv, "data1", organizationName) == false || this.matchesString(cv, "data8", phoneticName) == false || this.matchesString(cv, "data5", department) == false || this.matchesString(cv, "data4", title) == false || this.matchesString(cv, "data9", officeLocation) == false) {
            builder.withValue("data2", type);
            builder.withValue("data1", organizationName);
            builder.withValue("data4", title);
            builder.withValue("data5", department);
            builder.withValue("data8", phoneticName);
            builder.withValue("data9", officeLocation);
            this.add(builder.build2());
        }
    }

    /** Saves a phone number. */
    public void addPhone(Entity target, int type, String phoneNumber) {
        ContactOperationBatch.OperationBuilder builder = this.findDataBuilderWithType(target, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, type);
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        if (cv == null || this.matchesString(cv, "data1", phoneNumber) == false) {
            builder.withValue("data2", type);
            builder.withValue("data1", phoneNumber);
            this.add(builder.build2());
        }
    }

    /** Saves an avatar */
    public void addPhoto(Entity target, byte[] data) {
        ContactOperationBatch.OperationBuilder builder = this.findDataBuilder(target, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        // Nothing is compared here, so the photo is written on every call, as an update of the
        // first photo row or as an insert.
        if (builder != null) {
            builder.withValue("data15", data);
            this.add(builder.build2());
        }
    }

    /** Saves a website */
    public void addWebsite(Entity target, String website) {
        ContactOperationBatch.OperationBuilder builder = this.findDataBuilder(target, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
        ContentValues cv = null;
        if (builder != null) {
            cv = builder.values;
        }
        if (cv == null || this.matchesString(cv, "data1", website) == false) {
            builder.withValue("data2", 5);
            builder.withValue("data1", website);
            this.add(builder.build2());
        }
    }

    /**
     * Applies all the operations in this batch, if there are any.
     *
     * @throws OperationApplicationException
     * @throws RemoteException
     */
    public void apply(Context context) throws OperationApplicationException, RemoteException {
        // Skips the provider call when nothing was queued.
        if (this.isEmpty() == false) {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, this);
        }
    }

    /** Delete a full Raw Contact. */
    public void deleteRawContact(long id) {
        Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
        // The raw contact is addressed by its row id, with the account parameters and the sync
        // adapter flag added to the uri.
        this.add(ContentProviderOperation.newDelete(this.withAccount(rawContactUri).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()).build());
    }

    /** Deletes a group */
    public void deleteGroup(long id) {
        Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);
        this.add(ContentProviderOperation.newDelete(this.withAccount(groupUri).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()).build());
    }

    /** Deletes a raw entry data */
    public void deleteData(Entity parent, Entity.NamedContentValues ncv) {
        // The delete targets the row's own uri with its _ID appended, as built by buildUpdateUri.
        this.add(ContentProviderOperation.newDelete(this.addSyncAdapterFlag(this.buildUpdateUri(ncv))).build());
    }

    /** Helper function that removes and returns the first data row of the given mimetype that matches the type or data1 value */
    public final Entity.NamedContentValues extractMatchingValues(ArrayList<Entity.NamedContentValues> list, String matchValue, int type, String match) {
        Entity.NamedContentValues value = null;
        for (Iterator<Entity.NamedContentValues> i = list.iterator(); i.hasNext();) {
            Entity.NamedContentValues d = i.next();
            Uri uri = d.uri;
            ContentValues fields = d.values;
            // Only rows from the Data table are considered; other sub-value uris are skipped.
            if (ContactsContract.Data.CONTENT_URI.equals(uri) == false) {
                continue;
            }
            String mimetype = fields.getAsString("mimetype");
            if (mimetype == null || mimetype.equals(matchValue) == false) {
                continue;
            }

            // if caller wants to match a specific data1 value
            if (match != null) {
                // A match value takes precedence: when one is given, the type is not checked at
                // all.
                String data = fields.getAsString("data1");
                if (data.equals(match) == false) {
                    continue;
                }
            }

            // Also require a specific type if passed; rows without a type match any type
            else if (type >= 0 && fields.containsKey("data2")) {
                // A negative type accepts any row, and a row without data2 accepts any type.
                int matchType = fields.getAsInteger("data2");
                if (matchType != type) {
                    continue;
                }
            }
            value = d;
            break;
        }
        if (value != null) {
            // Removing the row hands each stored row out at most once, so repeated lookups of one
            // mimetype walk through its rows in order.
            list.remove(value);
        }
        return value;
    }

    /**
     * A builder for a {@link ContentProviderOperation}.
     */
    public class OperationBuilder {
        public ContentProviderOperation.Builder builder; /** Holds the provider operation builder */
        /**
         * Stays null when built by the one-argument constructor, which is how callers tell an
         * insert from an update.
         */
        public ContentValues values; /** Holds the actual content values represented by this op */

        /** Builds a new operation from the given Builder. */
        public OperationBuilder(ContentProviderOperation.Builder builder) {
            this.builder = builder;
        }

        /** Builds an operation for updating a pre-existing row. */
        public OperationBuilder(ContentProviderOperation.Builder builder, Entity.NamedContentValues ncv) {
            this.builder = builder;
            this.values = ncv.values;
        }

        /**
         * Builds and returns an operation.
         *
         * @return a new {@link ContentProviderOperation} based on this builder
         */
        public ContentProviderOperation build2() {
            return this.builder.build();
        }

        /**
         * Adds a ContentProviderOperation.Builder.withValueBackReference. Note that the builder returned by this call
         * should be used for further operations. This is the same as {@link ContentProviderOperation.Builder#withValueBackReference}.
         *
         * @return this builder, with the back reference set
         */
        public ContactOperationBatch.OperationBuilder withBackReference(String key, int previousResult) {
            this.builder.withValueBackReference(key, previousResult);
            return this;
        }

        /**
         * Adds a ContentProviderOperation.Builder.withValue. Note that the builder returned by this call
         * should be used for further operations. This is the same as {@link ContentProviderOperation.Builder#withValue}.
         *
         * @return this builder, with a value set.
         */
        public ContactOperationBatch.OperationBuilder withValue(String key, Object value) {
            this.builder.withValue(key, value);
            return this;
        }
    }
    /**-------------------------------------------------------------------------------
     * Helpers functions
     *-------------------------------------------------------------------------------*/

    /** Helper to create an OperationBuilder for a data row, backed by raw contact. */
    public final ContactOperationBatch.OperationBuilder newDataBuilder(Entity target, String mimetype) {
        ContactOperationBatch.OperationBuilder builder;
        int rawContactIndex = this.rawContactIndex;
        if (target != null) {
            ContentValues entityValues = target.getEntityValues();
            // For an existing raw contact its id comes from the entity values and is written
            // directly; the local name is reused to hold it.
            rawContactIndex = entityValues.getAsInteger(ContactsContract.Data._ID);
        }
        builder = new ContactOperationBatch.OperationBuilder(ContentProviderOperation.newInsert(this.addSyncAdapterFlag(ContactsContract.Data.CONTENT_URI)));
        // With no target the row belongs to the raw contact inserted earlier in this batch, so
        // addRawContact must be called first; the back reference resolves to that insert's result
        // id.
        if (target == null) {
            builder.withBackReference("raw_contact_id", rawContactIndex);
        }
        else {
            builder.withValue("raw_contact_id", rawContactIndex);
        }
        builder.withValue("mimetype", mimetype);
        return builder;
    }

    /** Function to create an operation to update a {@link ContentProviderOperation}. */
    public ContactOperationBatch.OperationBuilder findOrCreateDataBuilder(Entity target, String mimetype, int type, String match) {
        ContactOperationBatch.OperationBuilder builder = null;
        if (target != null) {
            ArrayList<Entity.NamedContentValues> subValues = target.getSubValues();
            Entity.NamedContentValues values = this.extractMatchingValues(subValues, mimetype, type, match);
            if (values != null) {
                // Updates address the stored row by its uri and _ID, flagged as sync adapter
                // calls.
                builder = this.new OperationBuilder(ContentProviderOperation.newUpdate(this.addSyncAdapterFlag(this.buildUpdateUri(values))), values);
            }
        }
        // When no stored row matches, a new insert is created instead, so this method never
        // returns null.
        if (builder == null) {
            builder = this.newDataBuilder(target, mimetype);
        }
        return builder;
    }

    /** Get the update Uri on a Named Content Values. */
    public final Uri buildUpdateUri(Entity.NamedContentValues value) {
        // The row's _ID must be present; a Data row with _ID 42 yields the Data uri with /42
        // appended.
        Long id = value.values.getAsLong(ContactsContract.Data._ID);
        return ContentUris.withAppendedId(value.uri, id);
    }

    /** Returns back an operation builder for the given mime-type. Depending if the
     * entity is from s new or existing one ,we'll return a built operation ready for a pending insert or an update
    */
    public final ContactOperationBatch.OperationBuilder findDataBuilder(Entity rawContact, String mimetype) {
        return this.findOrCreateDataBuilder(rawContact, mimetype, -1, null);
    }

    public final ContactOperationBatch.OperationBuilder findDataBuilderWithType(Entity rawContact, String mimetype, int type) {
        return this.findOrCreateDataBuilder(rawContact, mimetype, type, null);
    }

    /** Wraps an Uri with the account information. */
    public final Uri withAccount(Uri uri) {
        // Account name and type go in as query parameters together with the sync adapter flag,
        // tying the operation to this batch's account.
        return uri.buildUpon().appendQueryParameter("account_name", this.accountName).appendQueryParameter("account_type", this.accountType).appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * Gets the account type used by the contacts builder
     */
    public String getAccountType() {
        return this.accountType;
    }

    /**
     * Gets the account name by the contacts builder
     */
    public String getAccountName() {
        return this.accountName;
    }

    /** Gets the currently accumulated number of operations */
    public int getOperationCount() {
        return this.operationCount;
    }

    /** Helper function to get back a boolean assertion */
    public final boolean matchesString(ContentValues cv, String field, String value) {
        // A present key needs both values non-null and equal: a stored null never matches, not
        // even a null argument.
        if (cv.containsKey(field)) {
            String val = cv.getAsString(field);
            if (value == null || val == null || val.equals(value) == false) {
                return false;
            }
        }
        else {
            // An absent key matches only null or "", so empty input for a field never stored does
            // not force a write.
            return value == null || value.length() == 0;
        }
        return true;
    }

    /** Helper function to get back a boolean assertion */
    public final boolean matchesInteger(ContentValues cv, String field, Integer integer) {
        if (cv.containsKey(field)) {
            Integer val = cv.getAsInteger(field);
            if (integer == null || val == null || val.equals(integer) == false) {
                return false;
            }
        }
        else {
            // An absent key matches only a null argument; any concrete number forces a write.
            return integer == null;
        }
        return true;
    }

    /** Flags ops as Sync Adapter operations */
    public final Uri addSyncAdapterFlag(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }
}
