/*
 * Robolectric tests that save an email account to the app's store, attach the account settings
 * fragment to a started activity with the account's id and address as arguments, and wait until
 * the fragment's preference screen exists before inspecting it. One test ties the sync window
 * choices to the saved policy's calendar lookback. The other calls the reminder preference's
 * change listener directly, pauses the activity and polls the stored account until the new value
 * appears.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class AccountSettingsFragment2Test {

    /** The calendar sync windows offered stop at the policy's longest one. */
    @Test
    public void syncWindowEntriesStopAtThePolicyLookback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncOptions policy = new SyncOptions();
        policy.calendarLookback = 6; // three months
        // Saved before the account so that policy.id is set when it is copied into the account's
        // policyKey.
        policy.save(app);
        EmailAccount account = new EmailAccount();
        account.displayName = account.emailAddress = "user1@example.test";
        account.isDefault = true;
        account.policyKey = policy.id;
        account.incomingServer = new AccountConfig();
        account.outgoingServer = new AccountConfig();
        account.save(app);

        BaseActivity2 activity = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        AccountSettingsFragment2 fragment = new AccountSettingsFragment2();
        fragment.setArguments(AccountSettingsFragment2.createArguments(account.id, account.emailAddress));
        // commitNow adds the fragment at once, but the test still waits for the preference screen
        // rather than assuming it exists when the commit returns.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MailApp.idleUntil(() -> fragment.getPreferenceScreen() != null);

        ListPreference window = (ListPreference) fragment.findPreference("account_sync_window");
        // With a lookback of 6 the values offered are 4, 5 and 6, each matched to one label, and
        // nothing longer than the policy's value appears.
        assertEquals("[Two weeks, One month, Three months]", Arrays.toString(window.getEntries()));
        assertEquals("[4, 5, 6]", Arrays.toString(window.getEntryValues()));
    }

    /** An Exchange Web Services account, without the sync window entry, saves a changed reminder. */
    @Test
    public void ewsAccountSavesAChangedReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount account = new EmailAccount();
        account.displayName = account.emailAddress = "user1@example.test";
        account.isDefault = true;
        // No policy is linked here. The lookback of 5 is set only so the test can check that it
        // survives the reminder save unchanged.
        account.serverName = "MaaS360_Microsoft_EWS_Office365";
        account.calendarSyncLookback = 5;
        account.defaultReminderTimeMins = 15;
        account.incomingServer = new AccountConfig();
        account.outgoingServer = new AccountConfig();
        account.save(app);

        ActivityController<BaseActivity2> screen = Robolectric.buildActivity(BaseActivity2.class).setup();
        AccountSettingsFragment2 fragment = new AccountSettingsFragment2();
        fragment.setArguments(AccountSettingsFragment2.createArguments(account.id, account.emailAddress));
        screen.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MailApp.idleUntil(() -> fragment.getPreferenceScreen() != null);
        Preference reminder = fragment.findPreference("preferences_default_reminder");
        // The new value is passed as the string "30", and the stored int field is then expected to
        // read 30.
        reminder.getOnPreferenceChangeListener().onPreferenceChange(reminder, "30");
        // Pausing is what the test relies on to get the change written; the stored account is
        // polled rather than the write being assumed synchronous.
        screen.pause();
        MailApp.idleUntil(() -> EmailAccount.getAccountById(app, account.id).defaultReminderTimeMins == 30);

        assertEquals(30, EmailAccount.getAccountById(app, account.id).defaultReminderTimeMins);
        // The lookback still reads 5, so saving the reminder did not overwrite the sync window
        // even though this account shows no sync window entry.
        assertEquals(5, EmailAccount.getAccountById(app, account.id).calendarSyncLookback);
    }
}
