/*
 * Before each test, prepares the calendar provider test application. Raw contacts are then
 * inserted for two accounts before either has a folder. Linking a primary folder for one account
 * and upserting a folder for the other must file only the first account's early contact under that
 * account's folder. Deleting the first account's contact data must leave only the second account's
 * folder and contact.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// J48/J56: the contact folders follow the account's contact mailboxes: contacts synced before the
// folders existed join the primary folder, and removing the account's contact data removes only
// that account's folders and contacts, for good.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class ContactFolderManagerTest {
    CalendarProviderTest.App app;

    @Before
    public void setUp() {
        app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        // Runs before each test, so the providers used below are ready each time.
        CalendarProviderTest.ready(app);
    }

    static EmailAccount account(String address) {
        EmailAccount account = new EmailAccount();
        account.emailAddress = address;
        return account;
    }

    static Mailbox2 mailbox(String serverId, String name) {
        Mailbox2 mailbox = new Mailbox2();
        mailbox.serverId = serverId;
        mailbox.displayName = name;
        mailbox.type = 66;
        return mailbox;
    }

    long rawContact(String address) {
        ContentValues values = new ContentValues();
        values.put("display_name", "Someone");
        // The owning address goes into the insert URI through withAccount, not into the values,
        // and that is what ties the contact to its account.
        return ContentUris.parseId(app.getContentResolver().insert(
                UriHelper.withAccount(ContactsContract2.RawContacts.CONTENT_URI, address), values));
    }

    /**
     * Returns the number of matching rows; the selection may be null to count them all. The cursor
     * is closed before returning.
     */
    int count(Uri uri, String selection) {
        Cursor c = app.getContentResolver().query(uri, null, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void foldersFollowTheAccount() {
        long early = rawContact("a@example.com");
        rawContact("b@example.com");
        ContactFolderManager.linkPrimaryFolder(app, account("a@example.com"), mailbox("C1", "Contacts"));
        // Both accounts use server id C1, so their folders can only be told apart by account.
        ContactFolderManager.upsertFolder(app, account("b@example.com"), mailbox("C1", "Contacts"), true);

        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(ContactsContract2.RawContacts.CONTENT_URI, early),
                new String[] {"folder_id"}, null, null, null);
        c.moveToFirst();
        long folderId = c.getLong(0);
        c.close();
        // The folder the early contact was given must be a's folder, matched by both its id and
        // a's address.
        assertEquals(1, count(ContactsContract2.AccountsContract.CONTENT_URI, "_id=" + folderId + " AND account_name='a@example.com'"));
        // b's contact is not moved into a's folder.
        assertEquals(1, count(ContactsContract2.RawContacts.CONTENT_URI, "folder_id=0"));

        ContactFolderManager.deleteAllContactData(app, "a@example.com");

        // One folder and one contact remain after deletion, and that contact belongs to b.
        assertEquals(1, count(ContactsContract2.AccountsContract.CONTENT_URI, null));
        assertEquals(1, count(ContactsContract2.RawContacts.CONTENT_URI, null));
        assertEquals(1, count(ContactsContract2.RawContacts.CONTENT_URI, "account_name='b@example.com'"));
    }
}
