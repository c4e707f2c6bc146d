/*
 * Exercises the contacts sync adapter end to end. The corporate contacts provider, the email
 * provider and a device contacts provider are registered. The test then writes a policy, a mail
 * account and a contact folder, and adds corporate contacts through sync-adapter URIs. Each test
 * calls onPerformSync directly and reads the device provider's email rows to see what was
 * exported. One test keeps its policy object so that updating it between syncs can turn the export
 * off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;
import com.zalrenex.maas360.providers.contacts.ContactsDatabaseHelper;
import com.zalrenex.maas360.providers.contacts.ContactsProvider2;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// J48: the system's sync of the contacts export copies the account's corporate contacts into the
// device's contacts, and a contact deleted from the corporate folders leaves the device too.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class ContactSyncAdapterTest {
    /**
     * The same address names the mail account, the sync account and the account_name on every
     * sync-adapter URI, which ties these parts together.
     */
    static final String ACCOUNT = "user@example.com";
    CalendarProviderTest.App app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        CalendarProviderTest.ready(app);
        resolver = app.getContentResolver();
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        // Registered under the platform contacts authority, so queries on the platform contact
        // URIs in these tests reach this provider.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        // The export writes to the device contacts, so the test grants the write permission up
        // front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
    }

    @After
    public void tearDown() {
        // The mail account set up here is not left to the tests that follow.
        EmailProvider.closeDatabases();
        app.deleteDatabase(EmailProvider.DATABASE_NAME);
        app.deleteDatabase(EmailProvider.BODY_DATABASE_NAME);
        // Closing and nulling the helper singleton makes the next test open its contacts database
        // anew instead of reusing this one's.
        if (ContactsDatabaseHelper.instance != null) {
            ContactsDatabaseHelper.instance.close();
            ContactsDatabaseHelper.instance = null;
        }
    }

    /**
     * Adds the caller_is_syncadapter flag and ACCOUNT as account_name, so every insert, update and
     * delete in these tests acts as the sync adapter for that account.
     */
    public static Uri syncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", ACCOUNT).build();
    }

    /** A contact written by the sync adapter into the folder; returns its raw id. */
    public static long addContact(ContentResolver resolver, long folderId, String given, String email) {
        ContentValues raw = new ContentValues();
        // The source id is built from the given name, for example item-Alice.
        raw.put("sourceid", "item-" + given);
        raw.put("account_type", "com.zalrenex.maas360.exchange");
        raw.put("folder_id", folderId);
        long rawId = ContentUris.parseId(resolver.insert(syncAdapter(ContactsContract2.RawContacts.CONTENT_URI), raw));
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", rawId);
        // data2 and data3 carry the given and family names, Alice and Smith. The email row below
        // puts the address in data1 and a type code in data2.
        name.put("mimetype", ContactsProvider2.MIMETYPE_NAME);
        name.put("data2", given);
        name.put("data3", "Smith");
        resolver.insert(syncAdapter(ContactsContract2.ContactDataContract.CONTENT_URI), name);
        ContentValues address = new ContentValues();
        address.put("raw_contact_id", rawId);
        address.put("mimetype", ContactsProvider2.MIMETYPE_EMAIL);
        address.put("data1", email);
        address.put("data2", 2);
        resolver.insert(syncAdapter(ContactsContract2.ContactDataContract.CONTENT_URI), address);
        return rawId;
    }

    void sync() {
        // Calls the adapter with the sync account, empty extras, the platform contacts authority
        // and no provider client. It uses the static adapter, which every test reaches only after
        // setUpAccount has created the service.
        ContactsSyncAdapterService.syncAdapter.onPerformSync(new Account(ACCOUNT, ContactsSyncHelper.ACCOUNT_TYPE),
                new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
    }

    String deviceEmails() {
        // Reads only email rows, sorted by address and joined with commas. A device with no email
        // rows gives an empty string.
        Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"}, "mimetype=?",
                new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, "data1");
        StringBuilder emails = new StringBuilder();
        while (c.moveToNext()) {
            emails.append(emails.length() == 0 ? "" : ",").append(c.getString(0));
        }
        c.close();
        return emails.toString();
    }

    /** The account with its policy and a contact folder synced to the device; returns the folder. */
    long setUpAccount(SyncOptions policy) {
        // Saved first so its id can be stored as the account's policyKey.
        policy.save(app);
        EmailAccount account = new EmailAccount();
        account.emailAddress = ACCOUNT;
        account.policyKey = policy.id;
        account.save(app);
        ContentValues folder = new ContentValues();
        folder.put("account_type", "com.zalrenex.maas360.exchange");
        folder.put("source_id", "contacts-1");
        Robolectric.buildService(ContactsSyncAdapterService.class).create();
        // Inserted through a sync-adapter URI, so the folder belongs to ACCOUNT. Its row id is the
        // folder id the contacts are filed under.
        return ContentUris.parseId(resolver.insert(syncAdapter(ContactsContract2.AccountsContract.CONTENT_URI), folder));
    }

    @Test
    public void exportCopiesTheCorporateContacts() {
        long folderId = setUpAccount(new SyncOptions());
        long alice = addContact(resolver, folderId, "Alice", "alice@example.com");
        addContact(resolver, folderId, "Bob", "bob@example.com");

        sync();
        // Both contacts reach the device, listed in address order.
        assertEquals("alice@example.com,bob@example.com", deviceEmails());

        // Deleted on the server: the next export removes it from the device.
        resolver.delete(syncAdapter(ContentUris.withAppendedId(ContactsContract2.RawContacts.CONTENT_URI, alice)), null, null);
        // The raw contact was deleted through the sync-adapter URI, and this second sync must
        // carry that deletion to the device.
        sync();
        assertEquals("bob@example.com", deviceEmails());
    }

    @Test
    public void changedAddressReachesTheDeviceAndARestrictedExportIsRemoved() {
        SyncOptions policy = new SyncOptions();
        long folderId = setUpAccount(policy);
        long alice = addContact(resolver, folderId, "Alice", "alice@example.com");
        sync();

        // The server changed the address: the contact is copied again.
        ContentValues address = new ContentValues();
        address.put("data1", "alice.smith@example.com");
        // Only Alice's email data row changes, matched by her raw id and the email mimetype.
        resolver.update(syncAdapter(ContactsContract2.ContactDataContract.CONTENT_URI), address, "raw_contact_id=? AND mimetype=?",
                new String[] {Long.toString(alice), ContactsProvider2.MIMETYPE_EMAIL});
        sync();
        // Only the new address remains, so the device copy was replaced, not added beside the old
        // one.
        assertEquals("alice.smith@example.com", deviceEmails());

        // The policy forbids the copy: the device copies go.
        ContentValues restrict = new ContentValues();
        restrict.put("dontAllowExportContacts", 1);
        // Updates the same saved policy the account's policyKey points at, and the next sync reads
        // the change.
        policy.update(app, restrict);
        sync();
        // An empty string means no email rows are left on the device.
        assertEquals("", deviceEmails());
    }

    @Test
    public void cleaningTheGoogleExportKeepsAGoogleContactOutsideItsGroup() {
        setUpAccount(new SyncOptions());
        // Adds a Google account to the shadow account manager, so the adapter finds one to clean.
        Account google = new Account("owner@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(google);
        Uri googleUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter("account_name", google.name).appendQueryParameter("account_type", google.type).build();
        ContentValues group = new ContentValues();
        group.put("account_name", google.name);
        group.put("account_type", google.type);
        group.put("title", app.getString(R.string.exported_corporate_contacts));
        // The group carries the exported contacts title, and the membership row below points at
        // its id.
        long groupId = ContentUris.parseId(resolver.insert(ContactsContract.Groups.CONTENT_URI, group));
        // The user's own Google contact, outside the group, whose phone number reads as the group's id
        long own = ContentUris.parseId(resolver.insert(googleUri, new ContentValues()));
        ContentValues phone = new ContentValues();
        phone.put("raw_contact_id", own);
        phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // The phone value is set to the group id's digits, so only a match on the membership
        // mimetype, not on data1 alone, keeps this contact.
        phone.put("data1", Long.toString(groupId));
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        long exported = ContentUris.parseId(resolver.insert(googleUri, new ContentValues()));
        ContentValues member = new ContentValues();
        member.put("raw_contact_id", exported);
        member.put("mimetype", ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        // This row makes the exported contact a group member, and it is the one the sync is
        // expected to remove.
        member.put("data1", groupId);
        resolver.insert(ContactsContract.Data.CONTENT_URI, member);

        // Export to Google is off, so the contacts exported there earlier go, and only they
        sync();
        Cursor c = resolver.query(googleUri, new String[] {"_id"}, null, null, null);
        StringBuilder left = new StringBuilder();
        while (c.moveToNext()) {
            left.append(c.getLong(0));
        }
        c.close();
        // The ids are concatenated with no separator, so matching own's id alone means exactly one
        // raw contact survived, the non-member.
        assertEquals(Long.toString(own), left.toString());
    }
}
