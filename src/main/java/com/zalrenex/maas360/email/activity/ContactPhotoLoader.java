/*
 * Finds contact details for email addresses (photo, presence icon, lookup URI and starred flag)
 * and packs them into ContactInfo values. loadContacts queries the app's own contact data first.
 * If READ_CONTACTS is granted, it then queries the platform Contacts provider only for addresses
 * still unmatched. loadContact wraps this for one address and always returns a ContactInfo, and
 * the loader runs loadContact for each address in its list on a background thread, keeping list
 * order. isContactStarred checks the same two stores, and load fetches one contact photo
 * asynchronously into an attendee badge.
 */
package com.zalrenex.maas360.email.activity;

import static android.R.drawable.presence_offline;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zalrenex.maas360.calendar.event.AttendeeBadges;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.BackgroundLoader;
import unnamed.CollectionUtils;
import unnamed.ContactsContract2;
import unnamed.ContactsContract3;
import unnamed.DocumentTypes;
import unnamed.FileLogger;
import unnamed.PermissionStore;

public class ContactPhotoLoader extends BackgroundLoader<List<ContactPhotoLoader.ContactInfo>> {

    /**
     * loadContacts reads these columns by index: 0 is the photo row id, 1 the email address, and 3
     * the starred flag; column 2 is projected but never read in this class.
     */
    public static final String[] PHOTO_PROJECTION = new String[] {
        "photo_id",
        "data1",
        "contact_presence",
        "starred"
    };
    /**
     * Used for the app's own store in isContactStarred, where only starred is read, by column
     * name.
     */
    public static final String[] STARRED_PROJECTION = new String[] {
        "folder_id",
        "display_name",
        "data1",
        "starred",
        "mimetype"
    };
    /**
     * The same columns as STARRED_PROJECTION without folder_id, used against the platform Contacts
     * provider.
     */
    public static final String[] NATIVE_STARRED_PROJECTION = new String[] {
        "display_name",
        "data1",
        "starred",
        "mimetype"
    };
    /**
     * The single column read as a blob by queryBlob and handed to BitmapFactory as encoded image
     * bytes.
     */
    public static final String[] PHOTO_BLOB_PROJECTION = new String[] {
        "data15"
    };

    /**
     * One result per address; every field is final except emailAddress, and photo is null when no
     * photo id is stored, no blob is found or decoding fails.
     */
    public static class ContactInfo {
        /**
         * Placeholder with no photo, offline presence, no lookup URI, not starred and not native.
         */
        public static final ContactInfo EMPTY = new ContactInfo(null, presence_offline, null, false, false, null);

        public final Bitmap photo;
        public final int presenceIcon;
        public final Uri lookupUri;
        public final boolean starred;
        public String emailAddress;
        public final boolean nativeContact;

        public ContactInfo(final Bitmap _photo, final int _presenceIcon,
                final Uri _lookupUri, final boolean _starred, final boolean _nativeContact, String emailAddress) {
            photo = _photo;
            presenceIcon = _presenceIcon;
            lookupUri = _lookupUri;
            starred = _starred;
            nativeContact = _nativeContact;
            this.emailAddress = emailAddress;
        }

        public String getEmailAddress() {
            return emailAddress;
        }
        
        public boolean isNativeContact() {
            return nativeContact;
        }

        /**
         * True whenever the icon is the offline drawable, which is also the fallback when presence
         * is not looked up or not found.
         */
        public boolean isOffline() {
            return presence_offline == presenceIcon;
        }
    }

    public static final String TAG = "b";

    public final Context context;
    /**
     * The order of this list sets the order of the list returned by loadInBackground.
     */
    public final List<String> emailAddresses;
    public final boolean workContactsOnly;
    /**
     * The domain of this account is compared with each address when workContactsOnly decides
     * whether to look up presence.
     */
    public String account;

    public ContactPhotoLoader(final Context _context, final List<String> _emailAddresses,
            final boolean _workContactsOnly, String account) {
        super(_context);
        context = _context;
        emailAddresses = _emailAddresses;
        workContactsOnly = _workContactsOnly;
        this.account = account;
    }

    /**
     * Loads the photo of the contact at contactUri off the main thread into the badge as a rounded
     * picture, then runs onLoaded on the main thread; a contact without a readable photo keeps the
     * badge's photo.
     */
    public static void load(final Context context, final AttendeeBadges.BadgeInfo badgeInfo,
            final Runnable onLoaded, final Uri contactUri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                // The last argument is the value used when nothing is read; any id of 0 or below
                // returns null, so onPostExecute keeps the badge's photo.
                long photoId = CollectionUtils.getFirstRowLong(context, contactUri, new String[] {"photo_id"},
                        null, null, null, 0, 0L);
                if (photoId <= 0) {
                    return null;
                }
                // The photo row id is appended to the app's own contact data URI; a missing blob
                // gives null instead of a decode attempt.
                byte[] photoData = CollectionUtils.queryBlob(context,
                        ContentUris.withAppendedId(getContentUri(false), photoId), PHOTO_BLOB_PROJECTION,
                        null, null, null, 0, null);
                return photoData == null ? null : BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
            }

            @Override
            public void onPostExecute(Bitmap photo) {
                if (photo != null) {
                    badgeInfo.photo = RoundedBitmapDrawableFactory.create(context.getResources(), photo);
                }
                // onLoaded runs even when no photo was set, so the caller is notified after every
                // load.
                onLoaded.run();
            }
        }.execute();
    }

    public static ContactInfo loadContact(final Context context, String emailAddress,
            final boolean workContactsOnly, String account) {
        // Wraps the one address for the batch query, then picks the entry whose address equals it
        // exactly.
        final Set<String> emailAddresses = new HashSet<String>();
        emailAddresses.add(emailAddress);
        Set<ContactInfo> contacts = loadContacts(context, emailAddresses, workContactsOnly, account);
        if (null != contacts && !contacts.isEmpty()) {
            for (final ContactInfo contact : contacts) {
                if(emailAddress.equals(contact.getEmailAddress())) {
                    return contact;
                }
            }
        }
        // Nothing matched in either store: returns a fallback with offline presence and
        // nativeContact true, not EMPTY, so the address is kept. loadContact therefore never
        // returns null.
        return new ContactInfo(null, presence_offline, null, false, true, emailAddress);
    }

    public static Set<ContactInfo> loadContacts(final Context context,
            final Set<String> _emailAddresses, final boolean workContactsOnly, String account) {
        final Set<ContactInfo> contactList = new HashSet<ContactInfo>();
        // Working copy: each matched address is removed from it, so the caller's set is untouched
        // and the second pass asks only for what the first pass missed. Example: for {a, b} with
        // only a in the app's store, {b} is left for the platform query.
        final Set<String> emailAddresses = new HashSet<String>();
        Bitmap photo;
        emailAddresses.addAll(_emailAddresses);
        final Uri contactUri = getContentUri(false);
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    contactUri,
                    PHOTO_PROJECTION,
                    "data1 in (" + makePlaceholders(emailAddresses.size())
                            + ")", emailAddresses.toArray(new String[emailAddresses.size()]), null);
            if (c != null && c.moveToFirst()) {
                do {
                    String emailAddress = c.getString(1);
                    Uri lookupUri = Uri.withAppendedPath(ContactsContract3.EMAIL_LOOKUP_URI,
                            Uri.encode(emailAddress));
                    
                    // Rows for addresses already handled are skipped, so when one address has
                    // several rows only the first becomes a ContactInfo. Inside a do-while,
                    // continue jumps to the moveToNext condition.
                    if (!emailAddresses.contains(emailAddress)) {
                        continue;
                    }
                    
                    long photoId = c.getLong(0);
                    // -1 means no presence code was found; it becomes the offline icon below.
                    int presenceCode = -1;
                    int presenceIcon;
                    boolean starred = c.getInt(3) == 1;
                    
                    // Presence is only looked up for contacts that pass the account checks.
                    if (workContactsOnly
                            && (CollectionUtils.isSameDomain(CollectionUtils.getDomain(account),
                                    emailAddress, context)
                                    || CollectionUtils.isInternalAddress(emailAddress, context))) {
                        final Uri presenceUri = DocumentTypes.PresenceUris.presenceUri;
                        Cursor presenceCur = null;
                        try {
                            presenceCur = context.getContentResolver().query(presenceUri, null, null,
                                    new String[] {
                                    emailAddress
                                    }, null);
                            if (presenceCur != null && presenceCur.moveToFirst()) {
                                presenceCode = CollectionUtils
                                        .parsePresenceCode(presenceCur.getString(1));
                            }
                        } catch (Exception e) {
                            // A presence failure is only logged; the contact is still added with
                            // the offline icon.
                            FileLogger.logError(TAG, e);
                        } finally {
                            if (presenceCur != null) {
                                presenceCur.close();
                            }
                        }
                    }
                    presenceIcon = ((presenceCode == -1) ? presence_offline
                            : ContactsContract2.Presence.getPresenceIconResource(presenceCode));
                            
                    final Uri loadedLookupUri;
                    photo = null;
                    loadedLookupUri = getLookupUri(context, lookupUri, false);
                    // A photo is fetched only for an id other than -1; an OutOfMemoryError while
                    // decoding is logged and leaves photo null.
                    if (photoId != -1) {
                        final Uri dataUri = ContentUris.withAppendedId(getContentUri(false), photoId);
                        byte[] photoData = CollectionUtils.queryBlob(context, dataUri,
                                PHOTO_BLOB_PROJECTION,
                                null, null, null, 0, null);
                        if (photoData != null) {
                            try {
                                photo = BitmapFactory.decodeByteArray(photoData, 0,
                                        photoData.length, null);
                            } catch (OutOfMemoryError e) {
                                FileLogger.logInfo("Email",
                                        "Decoding bitmap failed with " + e.getMessage());
                            }
                        }
                    }
                    // nativeContact is false for entries from the app's own store.
                    contactList
                            .add(new ContactInfo(photo, presenceIcon, loadedLookupUri, starred, false, ((emailAddress))));
                    emailAddresses.remove(emailAddress);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any failure ends this pass early. Contacts added so far are kept, and the platform
            // pass still runs for the addresses left.
            FileLogger.logError(TAG, e, "Exception loading contact photo and status ");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Without READ_CONTACTS, or when every address was matched, the platform provider is not
        // queried.
        if (PermissionStore.hasPermission(AppContext.getContext(),
                "android.permission.READ_CONTACTS") && !emailAddresses.isEmpty()) {
            final Uri nativeContactUri = getContentUri(true);
            try {
                c = context.getContentResolver().query(
                        nativeContactUri,
                        PHOTO_PROJECTION,
                        "data1 in (" + makePlaceholders(emailAddresses.size())
                        + ")", emailAddresses.toArray(new String[emailAddresses.size()]), null);
                if (c != null && c.moveToFirst()) {
                    do {
                        String emailAddress = c.getString(1);

                        if (!emailAddresses.contains(emailAddress)) {
                            continue;
                        }

                        long photoId = c.getLong(0);
                        // Presence is not looked up in this pass, so native contacts always get
                        // the offline icon.
                        int presenceIcon = presence_offline;
                        boolean starred = c.getInt(3) == 1;
                        // The lookup URI comes from the platform Contacts API here, unlike the
                        // first pass.
                        Uri lookupUri = getLookupUri(context, Uri.withAppendedPath(ContactsContract3.EMAIL_LOOKUP_URI,
                                Uri.encode(emailAddress)), true);

                        photo = null;
                        if (photoId != -1) {
                            byte[] photoData = CollectionUtils.queryBlob(context, ContentUris.withAppendedId(
                                    getContentUri(true), photoId),
                                    PHOTO_BLOB_PROJECTION,
                                    null, null, null, 0, null);
                            if (photoData != null) {
                                try {
                                    photo = BitmapFactory.decodeByteArray(photoData, 0,
                                            photoData.length, null);
                                } catch (OutOfMemoryError e) {
                                    FileLogger.logInfo("Email",
                                            "Decoding bitmap failed with " + e.getMessage());
                                }
                            }
                        }
                        contactList
                                .add(new ContactInfo(photo, presenceIcon,
                                                lookupUri, starred, true, ((emailAddress))));
                        emailAddresses.remove(emailAddress);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                FileLogger.logError(TAG, e,
                        "Exception loading native contact photo and status ");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // May be empty and may hold fewer entries than addresses asked for.
        return contactList;
    }

    /**
     * true selects the platform Contacts data table and false the app's own contact data table;
     * getLookupUri makes the same choice.
     */
    public static Uri getContentUri(boolean isNative) {
        return isNative ? ContactsContract.Data.CONTENT_URI : ContactsContract2.ContactDataContract.CONTENT_URI;
    }
    
    public static Uri getLookupUri(Context context, Uri uri, boolean isNative) {
        return isNative ? ContactsContract.Data.getContactLookupUri(context.getContentResolver(), uri)
                : ContactsContract2.ContactDataContract.getContactLookupUri(context.getContentResolver(), uri);
    }

    public static boolean isContactStarred(Context context, String email) {
        final Uri contactUri = getContentUri(false);
        Cursor c = null;
        try {
            // Only rows with the app's own email MIME type count. The first row with starred equal
            // to 1 returns true at once, and finally still closes the cursor.
            c = context.getContentResolver().query(contactUri, STARRED_PROJECTION,
                    "data1=? AND mimetype=?",
                    new String[] {
                            email, "vnd.android.cursor.item/vnd.maas360.email_v2"
                    }, null);
            if (c != null && c.moveToFirst()) {
                do {
                    int starred = c.getInt(c.getColumnIndex("starred"));
                    if (starred == 1) {
                        return true;
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception loading contact starred");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Reached when no app row was starred or the query failed; it uses the standard email MIME
        // type instead.
        if (PermissionStore.hasPermission(AppContext.getContext(),
                "android.permission.READ_CONTACTS")) {
            final Uri nativeContactUri = getContentUri(true);

            try {
                c = context.getContentResolver().query(nativeContactUri, NATIVE_STARRED_PROJECTION,
                        "data1=? AND mimetype=?",
                        new String[] {
                                email, "vnd.android.cursor.item/email_v2"
                        }, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        int starred = c.getInt(c.getColumnIndex("starred"));
                        if (starred == 1) {
                            return true;
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                FileLogger.logError(TAG, e, "Exception loading native contact starred");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // Also returned when both queries fail, since errors are only logged.
        return false;
    }

    /**
     * @param number A positive integer
     * @return A string of comma-separated question marks. The number of question marks is
     *     equal to {@code number}.
     */
    public static String makePlaceholders(int number) {
        // Capacity 2*number-1 is the exact output length: for 3 it is 5, matching "?,?,?".
        StringBuilder sb = new StringBuilder(2 * number - 1);
        sb.append("?");
        for (int i = 1; i < number; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }
    
    @Override
    public List<ContactInfo> loadInBackground() {
        // Makes one loadContact call per address, each running its own queries. No entry is ever
        // null, so result index i matches emailAddresses index i.
        List<ContactInfo> result = new ArrayList<ContactInfo>();
        for (String emailAddress : emailAddresses) {
            ContactInfo contact = loadContact(context, emailAddress, workContactsOnly, account);
            result.add(contact);
        }
        return result;
    }

    @Override
    public void onStartLoading() {
        // Forces a fresh load on every start rather than delivering an earlier result.
        forceLoad();
    }

    @Override
    public void onReset() {
        // Cancels any running load, then drops the held result.
        cancelLoad();
        releaseResult();
    }

    @Override
    public void onStopLoading() {
        // Only cancels the running load; unlike onReset, the result is kept.
        cancelLoad();
    }

}
