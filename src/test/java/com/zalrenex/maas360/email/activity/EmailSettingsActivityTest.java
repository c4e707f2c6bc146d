package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.email.activity.setup.AccountSettings;

import java.time.Duration;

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

    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Clicks the entry of the shown preference screen, as a tap on it does. */
    public static void click(EmailSettingsActivity activity, String key) throws InterruptedException {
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
        entry.getOnPreferenceChangeListener().onPreferenceChange(entry, "  Regards, User One ");
        idle();

        assertEquals("Regards, User One", EmailAccount.getAccountById(app, account.id).getSignature());
    }
}
