/*
 * Writes contact folder rows through ContactFolderManager.upsertFolder, as a folder sync does, and
 * checks what DefaultFolderPreference offers. setUp readies the application and registers the
 * account with AccountManager before any folder is written. folder() is public and static so other
 * tests, such as PeopleActivityTest, can add folders the same way; it returns the row's URI, from
 * which callers parse the id.
 */
package com.zalrenex.maas360.android.control.contacts.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ContactFolderManager;
import unnamed.ContactPreferences;
import unnamed.ContactsContract2;
import unnamed.EmailAccount;
import unnamed.Mailbox2;

// J47: the contact folders the sync keeps for an account are offered as the default folder for new
// contacts: only visible folders the user can create contacts in, and the first one is taken when
// none was chosen yet.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class DefaultFolderPreferenceTest {
    static final String ACCOUNT = "user@example.com";

    CalendarProviderTest.App app;

    @Before
    public void setUp() {
        app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        CalendarProviderTest.ready(app);
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.zalrenex.maas360.exchange"));
    }

    /**
     * Copies the arguments into a Mailbox2 and upserts it; the application comes from
     * RuntimeEnvironment so static callers need no context. Calling it again with the same
     * serverId updates the existing row.
     */
    public static Uri folder(EmailAccount account, String serverId, String name, int type, int permissions, boolean primary) {
        Mailbox2 mailbox = new Mailbox2();
        mailbox.serverId = serverId;
        mailbox.displayName = name;
        mailbox.type = type;
        mailbox.permissionFlags = permissions;
        return ContactFolderManager.upsertFolder(RuntimeEnvironment.getApplication(), account, mailbox, primary);
    }

    @Test
    public void syncedFoldersAreOfferedAsDefault() {
        EmailAccount account = new EmailAccount();
        account.emailAddress = ACCOUNT;
        long primaryId = ContentUris.parseId(folder(account, "C1", "Contacts", 66, 0, true));
        // Two more folders that differ in type or permission flags; neither ends up among the
        // offered folders.
        folder(account, "S1", "Shared", 72, 4, false);
        folder(account, "RI", "Recipient cache", 72, 0, false);
        // The next folder sync renames the primary folder: the row stays the same.
        assertEquals(primaryId, ContentUris.parseId(folder(account, "C1", "Kontakte", 66, 0, true)));
        Cursor c = app.getContentResolver().query(ContactsContract2.AccountsContract.CONTENT_URI, null, null, null, null);
        // Three rows, not four, so the rename updated the primary folder in place.
        assertEquals(3, c.getCount());
        c.close();

        DefaultFolderPreference preference = new DefaultFolderPreference(app, null);

        // Only one folder id is offered out of the three rows.
        assertEquals(1, preference.folderIds.length);
        assertEquals("Kontakte - " + ACCOUNT, preference.getSummary().toString());
        // Building the preference stored the primary folder's id as the default, since none had
        // been chosen.
        assertEquals(primaryId, new ContactPreferences(app).loadDefaultFolder());
    }
}
