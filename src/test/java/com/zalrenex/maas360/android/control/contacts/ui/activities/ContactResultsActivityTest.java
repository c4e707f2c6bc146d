/*
 * Robolectric tests of ContactResultsActivity, opened the way ContactHelper.openContactResults
 * starts it. setUp readies the providers, clears the cached account source and saves a default
 * mail account. addContact writes a raw contact and its name row as the sync adapter under a given
 * account. open starts the screen, with or without a name, and waits for its list cursor, and
 * names reads each row's shown name. tearDown closes and deletes the mail databases and the shared
 * contacts helper.
 */
package com.zalrenex.maas360.android.control.contacts.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.zalrenex.maas360.android.control.contacts.ui.list.DefaultContactBrowseListFragment;
import com.zalrenex.maas360.android.control.contacts.ui.preference.DisplayOrderPreference;
import com.zalrenex.maas360.android.control.contacts.ui.preference.SortOrderPreference;
import com.zalrenex.maas360.assistantsdk.models.client.ActionInfo;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;
import com.zalrenex.maas360.providers.contacts.ContactsDatabaseHelper;
import com.zalrenex.maas360.providers.contacts.ContactsProvider2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AccountSource;
import unnamed.ContactHelper;
import unnamed.ContactListItemView;
import unnamed.ContactsContract2;
import unnamed.EmailAccount;

// J43/J47: the contact results screen, opened as the assistant's contact search opens it, lists the account's contacts
// in the order of the contact settings, the name it was given narrows them, and a tap opens the
// contact's detail.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class ContactResultsActivityTest {
    android.app.Application app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        CalendarProviderTest.App app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        this.app = app;
        CalendarProviderTest.ready(app);
        resolver = app.getContentResolver();
        // AccountSource.instance is static; clearing it drops whatever a previous test left there.
        AccountSource.instance = null;
        // The default mail account, whose contacts the assistant's search shows.
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        EmailAccount account = new EmailAccount();
        account.emailAddress = "user@example.com";
        account.setIsDefault(true);
        account.save(app);
    }

    @After
    public void tearDown() {
        // The mail account set up here is not left to the tests that follow.
        EmailProvider.closeDatabases();
        app.deleteDatabase(EmailProvider.DATABASE_NAME);
        app.deleteDatabase(EmailProvider.BODY_DATABASE_NAME);
        // The shared helper is closed and cleared so the next test opens the contacts database
        // anew.
        if (ContactsDatabaseHelper.instance != null) {
            ContactsDatabaseHelper.instance.close();
            ContactsDatabaseHelper.instance = null;
        }
    }

    void addContact(String account, String given, String family) {
        Uri raws = ContactsContract2.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", account).build();
        ContentValues raw = new ContentValues();
        raw.put("sourceid", "item-" + given);
        long rawId = ContentUris.parseId(resolver.insert(raws, raw));
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", rawId);
        name.put("mimetype", ContactsProvider2.MIMETYPE_NAME);
        // data2 holds the given name and data3 the family name, as in the platform's structured
        // name rows.
        name.put("data2", given);
        name.put("data3", family);
        resolver.insert(ContactsContract2.ContactDataContract.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build(), name);
    }

    /** The screen as the assistant's contact search opens it, once its list has loaded. */
    ContactResultsActivity open(String name) throws InterruptedException {
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("CONTACT_NAME", name);
        // A null name passes no extras at all, so the screen opens unfiltered.
        ContactHelper.openContactResults(new ActionInfo(0, name == null ? null : extras));
        Intent intent = shadowOf(app).getNextStartedActivity();
        ContactResultsActivity activity = Robolectric.buildActivity(ContactResultsActivity.class, intent).setup().get();
        // Waits up to 300 rounds of 10 ms, about three seconds, idling the main looper until the
        // list adapter has a cursor; it returns even if no cursor arrives.
        for (int i = 0; i < 300 && activity.listFragment.getAdapter().getCursor() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The names the list's rows show. */
    static List<String> names(DefaultContactBrowseListFragment list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a ContactListItemView, and its name view holds the name as formatted for
            // display.
            ContactListItemView row = (ContactListItemView) list.getAdapter().getView(i, null, list.getListView());
            names.add(row.getNameTextView().getText().toString());
        }
        return names;
    }

    @Test
    public void listsSearchesAndOpensContacts() throws Exception {
        addContact("user@example.com", "Zoe", "Adams");
        addContact("user@example.com", "Bob", "Young");
        addContact("user@example.com", "Ann", "Lee");
        // A contact under another account, expected to be left out of every list.
        addContact("other@example.com", "Carl", "Other");

        ContactResultsActivity all = open(null);
        // With no settings changed, rows are ordered by given name and show the given name first.
        assertEquals(List.of("Ann Lee", "Bob Young", "Zoe Adams"), names(all.listFragment));

        // The lowercase query still finds the contact, so the name match ignores case.
        ContactResultsActivity found = open("zoe");
        assertEquals(List.of("Zoe Adams"), names(found.listFragment));
        ListView list = found.listFragment.getListView();
        // The position skips any header views, so the click lands on the first contact row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent view = shadowOf(found).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The device resolves the intent by the type the contacts provider gives its data.
        view.setDataAndType(view.getData(), view.resolveType(app));
        assertEquals(ContactDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
    }

    @Test
    public void sortOrderSettingReordersTheList() throws Exception {
        addContact("user@example.com", "Zoe", "Adams");
        addContact("user@example.com", "Ann", "Lee");
        // Sorted by family name, shown family name first.
        new SortOrderPreference(app).persistString("2");
        new DisplayOrderPreference(app).persistString("2");
        ContactResultsActivity activity = open(null);
        // Both rows now read family name, comma, given name, and they are ordered by family name.
        assertEquals(List.of("Adams, Zoe", "Lee, Ann"), names(activity.listFragment));
    }
}
