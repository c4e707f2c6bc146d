/*
 * Runs the contacts screen end to end under Robolectric. Each test adds contacts through the
 * shared helper, launches the app's contacts category through StartRunner, and polls until the
 * list fragment's adapter has a cursor before reading names. setUp stores one mail account with an
 * inbox in EmailProvider, and tearDown deletes the email databases and drops the contacts database
 * helper singleton, so each test starts with empty stores. tapContactsSetting walks the settings
 * activity down to the account's contacts preferences and taps one entry by key; callers then work
 * the dialog it opens.
 */
package com.zalrenex.maas360.android.control.contacts.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zalrenex.maas360.android.control.contacts.ui.preference.DefaultFolderPreferenceTest;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.activity.EmailSettingsActivity;
import com.zalrenex.maas360.email.activity.EmailSettingsActivityTest;
import com.zalrenex.maas360.email.activity.setup.AccountSettings;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.providers.contacts.ContactsDatabaseHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AccountFilterHelper;
import unnamed.AccountSource;
import unnamed.AccountUtils;
import unnamed.ContactPreferences;
import unnamed.EmailAccount;
import unnamed.Mailbox2;
import unnamed.ReadyApp;
import unnamed.ResourceIds3;
import unnamed.ViewIds;

// J43: the contacts category, opened from the launcher's shortcut, lands on the contacts screen
// listing every contact, and typing in its search narrows the list; J47: the sort order chosen in
// the account's contacts settings orders the list.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class PeopleActivityTest {
    /**
     * Helper whose addContact and names methods are reused here; its app and resolver fields are
     * filled in setUp, so they must be set before any test calls addContact.
     */
    ContactResultsActivityTest contacts = new ContactResultsActivityTest();

    @Before
    public void setUp() {
        contacts.app = RuntimeEnvironment.getApplication();
        contacts.resolver = contacts.app.getContentResolver();
        // Clears the static AccountSource instance so that nothing an earlier test left there is
        // seen by this one.
        AccountSource.instance = null;
        // The mail account the app was set up with, synced once (its inbox).
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        EmailAccount account = new EmailAccount();
        account.emailAddress = "user@example.com";
        // Set up by this version: its contacts are kept in folders already.
        account.flags |= 0x40000;
        // Saved before the inbox is built, because the inbox links to the account through
        // account.id.
        account.save(contacts.app);
        Mailbox2 inbox = new Mailbox2();
        inbox.accountKey = account.id;
        inbox.type = 0;
        inbox.serverId = "inbox";
        inbox.displayName = "Inbox";
        inbox.save(contacts.app);
    }

    @After
    public void tearDown() {
        // The mail account set up here is not left to the tests that follow.
        EmailProvider.closeDatabases();
        // The database files are deleted after closeDatabases, so the next test's EmailProvider
        // opens fresh, empty stores.
        contacts.app.deleteDatabase(EmailProvider.DATABASE_NAME);
        contacts.app.deleteDatabase(EmailProvider.BODY_DATABASE_NAME);
        // Closing and nulling the singleton makes the next test get a new helper instead of one
        // whose database was already closed.
        if (ContactsDatabaseHelper.instance != null) {
            ContactsDatabaseHelper.instance.close();
            ContactsDatabaseHelper.instance = null;
        }
    }

    /**
     * Polls at most 300 times with a 10 ms sleep each, so about 3 s, and idles the main looper on
     * every pass so posted load results reach the adapter. On timeout it returns quietly and the
     * assertion that follows fails.
     */
    void waitForList(PeopleActivity people) throws InterruptedException {
        for (int i = 0; i < 300 && people.listFragment.getAdapter().getCursor() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The account's contacts settings, opened from the settings, and a tap on the entry of the key. */
    PreferenceFragment tapContactsSetting(String key) throws InterruptedException {
        EmailSettingsActivity settings = Robolectric.buildActivity(EmailSettingsActivity.class,
                AccountSettings.createIntent(contacts.app)).setup().get();
        EmailSettingsActivityTest.idle();
        ((ListView) settings.findViewById(ResourceIds3.listView)).performItemClick(null, 1, 1);
        EmailSettingsActivityTest.idle();
        EmailSettingsActivityTest.click(settings, "account_contacts_settings");
        // After the click on account_contacts_settings, the fragment in content_frame is the
        // contacts settings screen.
        PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager().findFragmentById(ResourceIds3.content_frame);
        ListView entries = shown.getView().findViewById(android.R.id.list);
        // Matches rows to the preference by object identity, not by key text. If no row matches,
        // nothing is clicked and the caller finds no new dialog.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i) == shown.findPreference(key)) {
                entries.performItemClick(null, i, i);
            }
        }
        // Returned so the caller can read a preference's summary after answering the dialog.
        return shown;
    }

    @Test
    public void contactsCategoryOpensTheListAndSearchNarrowsIt() throws Exception {
        // The contacts are stored under two different addresses, and both show up, so the list
        // covers more than the signed-in address.
        contacts.addContact("user@example.com", "Ann", "Lee");
        contacts.addContact("other@example.com", "Bob", "Young");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory("com.zalrenex.maas360.android.APP_CONTACTS")
                .setPackage(contacts.app.getPackageName());
        // Waits up to 2 s for the launch chain to settle; the assertion message prints whatever
        // activity ended on top if it is not the contacts screen.
        Activity top = StartRunner.runActivities(contacts.app, launch, Duration.ofSeconds(2));
        assertTrue(String.valueOf(top), top instanceof PeopleActivity);
        PeopleActivity people = (PeopleActivity) top;
        waitForList(people);
        assertEquals(List.of("Ann Lee", "Bob Young"), ContactResultsActivityTest.names(people.listFragment));

        Toolbar toolbar = (Toolbar) people.findViewById(ViewIds.maas_common_toolbar);
        ((SearchView) toolbar.getMenu().findItem(ViewIds.menu_search).getActionView()).setQuery("you", false);
        // Clearing the cursor makes waitForList wait for the reload that the query triggers,
        // instead of returning at once on the old, unfiltered cursor.
        people.listFragment.getAdapter().changeCursor(null);
        waitForList(people);
        // "you" matches only "Young", so one name remains.
        assertEquals(List.of("Bob Young"), ContactResultsActivityTest.names(people.listFragment));
    }

    @Test
    public void theListsHeaderNamesTheFilterAndOpensTheFilterChoice() throws Exception {
        contacts.addContact("user@example.com", "Cleo", "Park");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory("com.zalrenex.maas360.android.APP_CONTACTS")
                .setPackage(contacts.app.getPackageName());
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(contacts.app, launch, Duration.ofSeconds(2));
        waitForList(people);
        assertEquals(View.VISIBLE, people.listFragment.accountFilterHeader.getVisibility());
        assertEquals("All contacts", AccountFilterHelper.findText(people.listFragment.accountFilterHeader).getText().toString());

        people.listFragment.accountFilterHeader.performClick();
        ShadowAlertDialog filters = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picks the item by its label; if "Favorites" were not offered, indexOf would give -1.
        filters.clickOnItem(Arrays.asList(filters.getItems()).indexOf("Favorites"));
        // Idling lets the chosen filter reach the header before it is read.
        EmailSettingsActivityTest.idle();
        assertEquals(View.VISIBLE, people.listFragment.accountFilterHeader.getVisibility());
        assertEquals("Favorites", AccountFilterHelper.findText(people.listFragment.accountFilterHeader).getText().toString());
    }

    @Test
    public void theDefaultFolderPickedInTheContactsSettingsIsKept() throws Exception {
        // Registers the platform account so the folder picker can find a matching account.
        shadowOf(AccountManager.get(contacts.app)).addAccount(new Account("user@example.com", AccountUtils.ACCOUNT_TYPE));
        EmailAccount account = new EmailAccount();
        account.emailAddress = "user@example.com";
        DefaultFolderPreferenceTest.folder(account, "C1", "Contacts", 66, 0, true);
        // The id of the non-primary folder, which the dialog choice below is expected to store.
        long team = ContentUris.parseId(DefaultFolderPreferenceTest.folder(account, "C2", "Team", 72, 0, false));

        // A tap on the entry opens the account's folders, the primary one first; a tap on the other keeps it
        PreferenceFragment shown = tapContactsSetting("default_folder");
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 1);
        EmailSettingsActivityTest.idle();
        assertEquals(team, new ContactPreferences(contacts.app).loadDefaultFolder());
        // The summary joins the folder name and the account address with " - ".
        assertEquals("Team - user@example.com", shown.findPreference("default_folder").getSummary().toString());
    }

    @Test
    public void theSortOrderSetInTheContactsSettingsOrdersTheList() throws Exception {
        // Added as Ann Young and then Bob Lee; sorting by family name puts Lee before Young, which
        // reverses the given-name order.
        contacts.addContact("user@example.com", "Ann", "Young");
        contacts.addContact("user@example.com", "Bob", "Lee");

        // The settings: the account, its contacts settings, and there the list sorted by family name
        tapContactsSetting("sort_order");
        ShadowAlertDialog sortBy = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        sortBy.clickOnItem(Arrays.asList(sortBy.getItems()).indexOf("Family name"));
        // The choice closes the dialog (the dismiss it posts to the dialog's window runs here)
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        EmailSettingsActivityTest.idle();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory("com.zalrenex.maas360.android.APP_CONTACTS")
                .setPackage(contacts.app.getPackageName());
        // The list is launched only after the setting is saved, so its first load already uses the
        // chosen sort order.
        PeopleActivity people = (PeopleActivity) StartRunner.runActivities(contacts.app, launch, Duration.ofSeconds(2));
        waitForList(people);
        assertEquals(List.of("Bob Lee", "Ann Young"), ContactResultsActivityTest.names(people.listFragment));
    }
}
