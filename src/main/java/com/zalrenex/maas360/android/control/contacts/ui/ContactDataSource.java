/*
 * Loads one contact on a background thread and hands it to the loader framework as a
 * ContactDetail. load reads the contact row, then its folder row to decide writability, then every
 * raw-contact entity, closing each cursor as it goes; loadInBackground wraps load so any exception
 * becomes an error result instead of escaping. The loader caches its last result and registers one
 * content observer on the provider's authority, so onStartLoading can show the cached detail at
 * once and reload after a change; onReset undoes both. ContactDetail can also render the loaded
 * entities as a vCard.
 */
package com.zalrenex.maas360.android.control.contacts.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.zalrenex.maas360.providers.contacts.ContactsProvider2;

import java.util.ArrayList;

import unnamed.ContactsContract2;

/**
 * Loads one contact of the app's contacts provider (a contacts/#, or contacts/lookup/key[/#] URI):
 * its row, the permissions of its folder and the entities of its raw contacts.
 */
public class ContactDataSource extends AsyncTaskLoader<ContactDataSource.ContactDetail> {
    /**
     * load reads these columns by position, 0 through 12 in this order (0 _id, 4 lookup, 5
     * photo_id, 9 folder_id, 12 sourceid and so on), so inserting or reordering a name here shifts
     * every read.
     */
    public static final String[] CONTACT_PROJECTION = {"_id", "name_raw_contact_id", "display_name",
            "display_name_alt", "lookup", "photo_id", "starred", "custom_ringtone", "send_to_voicemail", "folder_id",
            "account_name", "account_type", "sourceid"};

    public final Uri contactUri;
    /**
     * The last result delivered, kept even while the loader is stopped so onStartLoading can
     * redeliver it; onReset clears it.
     */
    public ContactDetail result;
    /**
     * Null until the first onStartLoading, which registers it once; onReset unregisters it and
     * sets it back to null so the next start registers afresh.
     */
    public ForceLoadContentObserver observer;

    public ContactDataSource(Context context, Uri contactUri, boolean loadGroupMetaData,
            boolean loadInvitableAccountTypes, boolean loadExtendedFields, boolean postViewNotification) {
        super(context);
        this.contactUri = contactUri;
    }

    public Uri getContactUri() {
        return contactUri;
    }

    /**
     * Any exception from load becomes a ContactDetail with only the requested URI and the
     * exception set, so isError is true and id is -1 rather than the loader failing.
     */
    @Override
    public ContactDetail loadInBackground() {
        try {
            return load(getContext().getContentResolver());
        } catch (Exception e) {
            ContactDetail error = new ContactDetail(contactUri);
            error.exception = e;
            return error;
        }
    }

    public ContactDetail load(ContentResolver resolver) {
        ContactDetail detail;
        Cursor c = resolver.query(contactUri, CONTACT_PROJECTION, null, null, null);
        try {
            // A null cursor and an empty one both end in a not-found result; the finally below
            // still closes a non-null cursor on this early return.
            if (c == null || !c.moveToFirst()) {
                ContactDetail notFound = new ContactDetail(contactUri);
                notFound.notFound = true;
                return notFound;
            }
            long id = c.getLong(0);
            String lookupKey = c.getString(4);
            long folderId = c.getLong(9);
            // These defaults stay when the folder row is missing: no permission flags and not
            // writable.
            int folderFlags = 0;
            boolean writable = false;
            Cursor f = resolver.query(ContentUris.withAppendedId(ContactsContract2.AccountsContract.CONTENT_URI, folderId),
                    new String[] {"permission_flags", "is_deleted"}, null, null, null);
            try {
                // A contact outside a live folder has nowhere to write its changes back.
                if (f != null && f.moveToFirst()) {
                    folderFlags = f.getInt(0);
                    // A folder row whose is_deleted is 0 makes the contact writable; any other
                    // value leaves writable false.
                    writable = f.getInt(1) == 0;
                }
            } finally {
                if (f != null) {
                    f.close();
                }
            }
            Uri uri = ContentUris.withAppendedId(ContactsContract2.CONTENT_URI, id);
            Uri lookupUri = ContactsContract2.ContactNamesContract.getLookupUri(id, lookupKey);
            // A contact with no photo_id gets a null photoUri; otherwise the photo is the data row
            // of that id, so photo_id 42 gives the data content URI ending in /42.
            String photoUri = c.isNull(5) ? null : ContentUris.withAppendedId(ContactsContract2.ContactDataContract.CONTENT_URI,
                    c.getLong(5)).toString();
            // readOnly comes not from a column but from ContactsContract2.isProfileId(id), and
            // directoryId is always 0 here; starred and sendToVoicemail turn nonzero ints into
            // true.
            detail = new ContactDetail(contactUri, uri, lookupUri, 0L, lookupKey, id, c.getLong(1), folderFlags,
                    folderId, c.getString(10), c.getString(2), c.getString(3), photoUri, c.getInt(6) != 0,
                    c.getInt(8) != 0, c.getString(7), ContactsContract2.isProfileId(id), c.getString(11), writable);
            // sourceid is not a constructor argument, so it is set after construction while the
            // cursor is still open.
            detail.sourceId = c.getString(12);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The entity query runs after the contact cursor is closed, keyed by the id just read;
        // each raw contact of the contact comes back as one Entity.
        EntityIterator entities = ContactsContract2.RawContacts.newEntityIterator(resolver.query(
                ContactsContract2.ContactEntitiesContract.CONTENT_URI, null, "contact_id=?",
                new String[] {Long.toString(detail.getId())}, null));
        try {
            // Entities go into the final list the detail already holds, in the order the provider
            // returns them.
            while (entities.hasNext()) {
                detail.getEntities().add(entities.next());
            }
        } finally {
            // Closing the iterator in finally releases its cursor even if next throws partway.
            entities.close();
        }
        return detail;
    }

    @Override
    public void deliverResult(ContactDetail data) {
        // Caching first means a load that finishes while stopped is not lost: it is held and
        // delivered at the next onStartLoading.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            // The provider announces each change of its contacts at its authority's URI.
            observer = new ForceLoadContentObserver();
            // Passing true also reports changes to URIs below the authority; each change makes
            // ForceLoadContentObserver reload a started loader or mark a stopped one as changed.
            getContext().getContentResolver().registerContentObserver(ContactsContract2.AUTHORITY_URI, true, observer);
        }
        // Redelivers the cached detail at once so the last contact shows before any reload
        // finishes.
        if (result != null) {
            deliverResult(result);
        }
        // Reloads when a change arrived while stopped or when nothing is cached yet, as on first
        // start; a cached result with no pending change is not reloaded.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping only cancels a running load; result and the observer stay, so a later start can
        // reuse them.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // After the base reset, any load in progress is cancelled, the cache dropped and the
        // observer unregistered, so no change notification reaches a reset loader.
        super.onReset();
        cancelLoad();
        result = null;
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * A loaded contact, or the error or absence that its load ended in.
     */
    public static class ContactDetail {
        public final Uri requestedUri;
        public final Uri uri;
        public final Uri lookupUri;
        public final long directoryId;
        public final String lookupKey;
        public final long id;
        public final long rawContactId;
        public final int folderFlags;
        public final long folderId;
        public final String accountName;
        public final String displayName;
        public final String altDisplayName;
        public final String photoUri;
        public final boolean starred;
        public final boolean sendToVoicemail;
        public final String customRingtone;
        public final boolean readOnly;
        public final String accountType;
        public final boolean writable;
        /**
         * Filled by load after construction; a not-found or error result keeps it empty.
         */
        public final ArrayList<Entity> entities = new ArrayList<Entity>();
        public String sourceId;
        /**
         * sourceType and placeholder are never set by load; they stay 0 and false unless a caller
         * sets them.
         */
        public int sourceType;
        public boolean placeholder;
        public boolean notFound;
        public Exception exception;

        public ContactDetail(Uri requestedUri, Uri uri, Uri lookupUri, long directoryId, String lookupKey, long id,
                long rawContactId, int folderFlags, long folderId, String accountName, String displayName,
                String altDisplayName, String photoUri, boolean starred, boolean sendToVoicemail,
                String customRingtone, boolean readOnly, String accountType, boolean writable) {
            this.requestedUri = requestedUri;
            this.uri = uri;
            this.lookupUri = lookupUri;
            this.directoryId = directoryId;
            this.lookupKey = lookupKey;
            this.id = id;
            this.rawContactId = rawContactId;
            this.folderFlags = folderFlags;
            this.folderId = folderId;
            this.accountName = accountName;
            this.displayName = displayName;
            this.altDisplayName = altDisplayName;
            this.photoUri = photoUri;
            this.starred = starred;
            this.sendToVoicemail = sendToVoicemail;
            this.customRingtone = customRingtone;
            this.readOnly = readOnly;
            this.accountType = accountType;
            this.writable = writable;
        }

        /** The result of a load that found no contact or failed. */
        ContactDetail(Uri requestedUri) {
            // The not-found and error results: id, rawContactId, folderFlags and folderId are -1,
            // every name and URI but requestedUri is null, readOnly is true and writable false.
            this(requestedUri, null, null, 0L, null, -1L, -1L, -1, -1L, null, null, null, null, false, false, null,
                    true, null, false);
        }

        public Uri getRequestedUri() {
            return requestedUri;
        }

        public long getId() {
            return id;
        }

        public long getRawContactId() {
            return rawContactId;
        }

        public int getFolderFlags() {
            return folderFlags;
        }

        public long getFolderId() {
            return folderId;
        }

        public String getAccountName() {
            return accountName;
        }

        /** The account type, which decides what the contact's source lets a user do with it. */
        public String isEditable() {
            return accountType;
        }

        public String getSourceId() {
            return sourceId;
        }

        public String getCustomRingtone() {
            return customRingtone;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        public boolean isWritable() {
            return writable;
        }

        public ArrayList<Entity> getEntities() {
            return entities;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public void setPlaceholder(boolean placeholder) {
            this.placeholder = placeholder;
        }

        /**
         * An error and a not-found result are distinct: a not-found one has no exception, so
         * isError is false for it and callers check both.
         */
        public boolean isError() {
            return exception != null;
        }

        public Exception getException() {
            return exception;
        }

        public boolean isNotFound() {
            return notFound;
        }

        /**
         * The contact as a vCard (3.0): its name, and the email addresses, phone numbers and
         * organization of its raw contacts.
         */
        public String getSendData() {
            // Every line ends in CRLF as vCard requires; the card always has BEGIN, VERSION, FN
            // and END, even when no entity adds anything.
            StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
            // A null display name becomes an empty FN value through escape.
            card.append("FN:").append(escape(displayName)).append("\r\n");
            for (Entity entity : entities) {
                // Walks the data rows of every raw contact, so a contact joined from two raw
                // contacts can get two N lines and repeated emails.
                for (Entity.NamedContentValues row : entity.getSubValues()) {
                    String mimetype = row.values.getAsString("mimetype");
                    String data1 = row.values.getAsString("data1");
                    if (ContactsProvider2.MIMETYPE_NAME.equals(mimetype)) {
                        // N takes data3 in its first component and data2 in its second, leaving
                        // the last three empty; this row is written even when both are null, as
                        // N:;;;;.
                        card.append("N:").append(escape(row.values.getAsString("data3"))).append(';')
                                .append(escape(row.values.getAsString("data2"))).append(";;;\r\n");
                    } else if (ContactsProvider2.MIMETYPE_EMAIL.equals(mimetype) && data1 != null) {
                        // Email, phone and organization rows are skipped when data1 is null,
                        // unlike the name row.
                        card.append("EMAIL;TYPE=INTERNET:").append(escape(data1)).append("\r\n");
                    } else if (ContactsProvider2.MIMETYPE_PHONE.equals(mimetype) && data1 != null) {
                        card.append("TEL:").append(escape(data1)).append("\r\n");
                    } else if (ContactsProvider2.MIMETYPE_ORGANIZATION.equals(mimetype) && data1 != null) {
                        card.append("ORG:").append(escape(data1)).append("\r\n");
                    }
                }
            }
            return card.append("END:VCARD\r\n").toString();
        }

        private static String escape(String value) {
            // Backslashes are doubled first so the ones added for ; , and newline are not doubled
            // again; a\b;c,d becomes a\\b\;c\,d, and a line break becomes the two characters \n.
            return value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                    .replace("\n", "\\n");
        }
    }
}
