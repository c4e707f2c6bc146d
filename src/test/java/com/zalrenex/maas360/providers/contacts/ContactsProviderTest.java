/*
 * Checks the contacts provider through a ContentResolver, using the calendar test's application
 * and its ready step before each test. Rows are written the way the sync writes them, through URIs
 * that syncAdapter marks as sync-adapter calls for one account. They are then read back through
 * the contact names, filter, email lookup, raw-contact and entity URIs. addContact is the shared
 * fixture. It inserts one raw contact and then its name and email data rows, which need that raw
 * contact's id, so the order of the inserts matters.
 */
package com.zalrenex.maas360.providers.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ContactsContract2;
import unnamed.ContactsContract3;

// J43/J56: contacts written into the app's contacts provider show in its contact list under their
// names, are found by the filter, and a delete on the device waits for the sync.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class ContactsProviderTest {
    /**
     * Set anew in setUp for each test, and used for every insert, query and delete below.
     */
    ContentResolver resolver;

    @Before
    public void setUp() {
        // The configured application is the calendar test's App, so the cast holds; ready is
        // called on it before its resolver is taken.
        CalendarProviderTest.App app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        CalendarProviderTest.ready(app);
        resolver = app.getContentResolver();
    }

    /**
     * Adds caller_is_syncadapter=true and an account_name. The provider then treats the call as
     * coming from the sync for that account: rows added this way start with dirty 0, and a delete
     * through such a URI removes raw contacts instead of only marking them.
     */
    static Uri syncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", "user@example.com").build();
    }

    /** A raw contact as the sync writes it: a structured name and an email address. */
    long addContact(String given, String family, String email) {
        ContentValues raw = new ContentValues();
        // The source id is built from the given name, e.g. item-Zoe for Zoe.
        raw.put("sourceid", "item-" + given);
        // The raw contact's id is parsed from the URI the insert returns; the name and email rows
        // below need it as raw_contact_id.
        long rawId = ContentUris.parseId(resolver.insert(syncAdapter(ContactsContract2.RawContacts.CONTENT_URI), raw));
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", rawId);
        name.put("mimetype", ContactsProvider2.MIMETYPE_NAME);
        // data2 takes the given and data3 the family name, from which the provider builds the
        // display names the test expects, Bob Young and Young, Bob.
        name.put("data2", given);
        name.put("data3", family);
        resolver.insert(syncAdapter(ContactsContract2.ContactDataContract.CONTENT_URI), name);
        ContentValues address = new ContentValues();
        address.put("raw_contact_id", rawId);
        address.put("mimetype", ContactsProvider2.MIMETYPE_EMAIL);
        // data1 takes the address, which the filter and the email lookup search.
        address.put("data1", email);
        resolver.insert(syncAdapter(ContactsContract2.ContactDataContract.CONTENT_URI), address);
        return rawId;
    }

    @Test
    public void syncedContactsListByNameAndFilter() {
        addContact("Zoe", "Adams", "zoe@example.com");
        addContact("Bob", "Young", "bob@example.com");

        // Ordered by collation_key, so Bob comes first although Zoe was added first; display_name
        // is given-first, display_name_alt family-first, and collation_first_char is here B.
        Cursor c = resolver.query(ContactsContract2.ContactNamesContract.CONTENT_URI,
                new String[] {"display_name", "display_name_alt", "collation_first_char"}, null, null, "collation_key");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Bob Young", c.getString(0));
        assertEquals("Young, Bob", c.getString(1));
        assertEquals("B", c.getString(2));
        c.close();

        // zoe@ appears in neither name, so the one match must come from Zoe's email address.
        Cursor found = resolver.query(Uri.withAppendedPath(ContactsContract2.ContactNamesContract.CONTENT_FILTER_URI, "zoe@"),
                new String[] {"display_name"}, null, null, null);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("Zoe Adams", found.getString(0));
        found.close();

        Cursor email = resolver.query(Uri.withAppendedPath(ContactsContract3.EMAIL_LOOKUP_URI, "BOB@example.com"),
                new String[] {"display_name"}, null, null, null);
        assertEquals(1, email.getCount());
        email.close();
    }

    @Test
    public void deleteOnDeviceMarksRawContactForSync() {
        // Added through sync-adapter URIs, so the raw contact starts with dirty 0, as the next
        // read checks.
        long rawId = addContact("Ann", "Lee", "ann@example.com");
        Cursor raw = resolver.query(ContentUris.withAppendedId(ContactsContract2.RawContacts.CONTENT_URI, rawId),
                new String[] {"dirty"}, null, null, null);
        raw.moveToFirst();
        assertEquals(0, raw.getInt(0));
        raw.close();

        // A device-side delete through the contacts URI with rawId appended, without the
        // sync-adapter marks; it reports one row.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(ContactsContract2.CONTENT_URI, rawId), null, null));

        Cursor contacts = resolver.query(ContactsContract2.CONTENT_URI, null, null, null, null);
        // The contact no longer appears on the device-facing contacts list.
        assertFalse(contacts.moveToFirst());
        contacts.close();
        // The raw contact row is still there, with deleted and dirty both 1, so the sync can find
        // it and send the delete.
        Cursor deleted = resolver.query(ContactsContract2.RawContacts.CONTENT_URI, new String[] {"deleted", "dirty"},
                "_id=?", new String[] {Long.toString(rawId)}, null);
        assertTrue(deleted.moveToFirst());
        assertEquals(1, deleted.getInt(0));
        assertEquals(1, deleted.getInt(1));
        deleted.close();

        // The sync's delete removes it for good.
        resolver.delete(syncAdapter(ContactsContract2.RawContacts.CONTENT_URI), "deleted=1", null);
        // An unfiltered query sees no raw contacts at all, not even rows flagged deleted.
        Cursor gone = resolver.query(ContactsContract2.RawContacts.CONTENT_URI, null, null, null, null);
        assertEquals(0, gone.getCount());
        gone.close();
    }

    @Test
    public void limitedEntityQueryKeepsWholeContacts() {
        addContact("Ann", "Lee", "ann@example.com");
        addContact("Bob", "Young", "bob@example.com");
        // The sync reads changed contacts in pages; a page holds whole contacts with all their rows.
        Uri page = ContactsContract2.ContactEntitiesContract.CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build();
        // With limit 1 the page holds one raw contact; newEntityIterator groups the cursor's rows
        // by raw contact into entities.
        EntityIterator iterator = ContactsContract2.RawContacts.newEntityIterator(resolver.query(page, null, null, null, null));
        assertTrue(iterator.hasNext());
        Entity entity = iterator.next();
        // Two sub-values, the name and email rows addContact wrote, show that the limit counted
        // contacts rather than data rows; a row limit of one would have cut the contact down to a
        // single row.
        assertEquals(2, entity.getSubValues().size());
        // Only one entity fits in the page, so the second contact is not in it.
        assertFalse(iterator.hasNext());
        iterator.close();
    }
}
