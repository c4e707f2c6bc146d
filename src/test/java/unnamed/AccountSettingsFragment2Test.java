package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.ListPreference;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MailApp.idleUntil(() -> fragment.getPreferenceScreen() != null);

        ListPreference window = (ListPreference) fragment.findPreference("account_sync_window");
        assertEquals("[Two weeks, One month, Three months]", Arrays.toString(window.getEntries()));
        assertEquals("[4, 5, 6]", Arrays.toString(window.getEntryValues()));
    }
}
