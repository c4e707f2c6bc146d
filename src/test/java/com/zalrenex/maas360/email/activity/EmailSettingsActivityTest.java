/*
 * Robolectric tests of the email settings screen under MailApp. One test saves an account and an
 * inbox, walks the settings list into the account's signature preference and checks that the saved
 * signature is trimmed. The other starts an ExchangeServer with out-of-office data, saves an
 * account for it, and opens the out-of-office and rights-management screens from the email
 * settings to check the values they load. The helpers click and tap both work on the
 * PreferenceFragment shown in content_frame: click calls the fragment directly, while tap goes
 * through its list and returns the intent it started. idle follows every step.
 */
package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.email.activity.setup.AccountSettings;

import exchangeserver.ExchangeServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.EmailAccount;
import unnamed.MailApp;
import unnamed.ResourceIds3;

@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class EmailSettingsActivityTest {

    /**
     * Set only by the server test; tearDown stops it after each test whenever it is non-null.
     */
    public ExchangeServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * 10 rounds of a 20 ms real sleep and 100 ms of looper time: about 200 ms of wall time and 1 s
     * of main-looper time.
     */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Clicks the entry of the shown preference screen, as a tap on it does. */
    public static void click(EmailSettingsActivity activity, String key) throws InterruptedException {
        // Calls onPreferenceTreeClick directly instead of going through the list view, so it also
        // works for entries not laid out on screen.
        PreferenceFragment shown = (PreferenceFragment) activity.getFragmentManager().findFragmentById(ResourceIds3.content_frame);
        Preference entry = shown.findPreference(key);
        shown.onPreferenceTreeClick(shown.getPreferenceScreen(), entry);
        idle();
    }

    @Test
    public void theSettingsListTheAccountAndSaveItsNewSignature() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(app, "user1@example.test");
        MailApp.saveMailbox(app, account, 0, "Inbox");

        // The mail screen's drawer opens the settings
        EmailSettingsActivity activity = Robolectric.buildActivity(EmailSettingsActivity.class,
                AccountSettings.createIntent(app)).setup().get();
        idle();
        ListView list = activity.findViewById(ResourceIds3.listView);
        // The list must have 3 entries, and position 1 must be the account's row.
        assertEquals(3, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("user1@example.test", row.getText().toString());

        list.performItemClick(row, 1, 1);
        idle();
        click(activity, "account_email_settings");
        click(activity, "account_signature");
        PreferenceFragment signature = (PreferenceFragment) activity.getFragmentManager().findFragmentById(ResourceIds3.content_frame);
        // The signature dialog's OK hands the text to the preference's listener
        Preference entry = signature.findPreference("account_signature");
        // The signature is handed over with leading and trailing spaces; the stored value must
        // come back trimmed.
        entry.getOnPreferenceChangeListener().onPreferenceChange(entry, "  Regards, User One ");
        idle();

        assertEquals("Regards, User One", EmailAccount.getAccountById(app, account.id).getSignature());
    }

    /** Taps the entry of the shown preference screen in its list; returns the screen it starts. */
    public static Intent tap(EmailSettingsActivity activity, String key) throws InterruptedException {
        PreferenceFragment shown = (PreferenceFragment) activity.getFragmentManager().findFragmentById(ResourceIds3.content_frame);
        ListView list = shown.getView().findViewById(android.R.id.list);
        ListAdapter entries = list.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Entries are matched by identity with the fragment's preference. If none matches,
            // nothing is clicked and the returned intent may be null.
            if (entries.getItem(i) == shown.findPreference(key)) {
                list.performItemClick(entries.getView(i, null, list), i, entries.getItemId(i));
            }
        }
        idle();
        // Robolectric only records the started screen; the caller builds it from this intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theAccountsEmailSettingsOpenItsOutOfOfficeAndRightsTemplatesFromTheServer() throws Exception {
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        server.oof.put("state", "1");
        server.oof.put("internal", "At the trade fair until Friday");
        server.oof.put("internal.enabled", "1");
        Application app = RuntimeEnvironment.getApplication();
        MailApp.saveServerAccount(app, server.listen(0));
        EmailSettingsActivity activity = Robolectric.buildActivity(EmailSettingsActivity.class,
                AccountSettings.createIntent(app)).setup().get();
        idle();
        ListView list = activity.findViewById(ResourceIds3.listView);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        click(activity, "account_email_settings");

        OofActivity oof = Robolectric.buildActivity(OofActivity.class, tap(activity, "account_out_of_office")).setup().get();
        // Waits until the screen has loaded its settings from the server before reading its
        // checkbox and reply text.
        MailApp.idleUntil(() -> oof.settings != null);
        assertTrue(oof.sendRepliesCheckbox.isChecked());
        assertEquals("At the trade fair until Friday", oof.internalReplyMessage.getText().toString());

        RightsManagementActivity rights = Robolectric.buildActivity(RightsManagementActivity.class,
                tap(activity, "account_rights_management")).setup().get();
        MailApp.idleUntil(() -> rights.adapter.getCount() > 0);
        // Exactly one rights-management template is expected from the server.
        assertEquals(1, rights.adapter.getCount());
    }
}
