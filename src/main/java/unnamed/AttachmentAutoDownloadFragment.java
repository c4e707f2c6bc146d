/*
 * Edits one account's attachment auto-download size limits for Wi-Fi, fast mobile network and
 * roaming through three list preferences. onCreate restores the account and an unsaved-changes
 * flag from saved state, or else loads the account by the "accountId" argument. It then fills each
 * list's summary and value from AttachmentLimitHelper. Each change listener writes the chosen
 * limit into the in-memory account and raises updateOnExit. Nothing is stored until handleBack
 * saves the account once and clears the flag, and onSaveInstanceState carries both values across
 * recreation so pending edits survive.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.zalrenex.maas360.email.activity.EmailSettingsActivity;
import com.zalrenex.maas360.email.activity.setup.AttachmentLimitHelper;

public class AttachmentAutoDownloadFragment extends BasePreferenceFragment implements EmailSettingsActivity.BackPressHandler {


    public ListPreference wifiLimitPreference;
    public ListPreference mobileLimitPreference;
    public ListPreference roamingLimitPreference;

    public EmailAccount account;
    /**
     * Set by any of the three change listeners; true means the in-memory account holds edits that
     * handleBack still has to save.
     */
    public boolean updateOnExit;


    @Override
    public void handleBack() {
        // Saving only when the flag is set avoids a write when leaving an untouched screen, and
        // clearing it keeps a second back press from saving again.
        if (updateOnExit) {
            AttachmentLimitHelper.saveAccount(getActivity(), account);
            updateOnExit = false;
        }
    }


    @Override
    public int getTitleResId() {
        return R.string.account_settings_background_attachments_label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLogger.logDebug("Email", "AccountSettingsEditAttachmentAutoDownloadSizeLimitsFragment onCreate");
        super.onCreate(savedInstanceState);


        // Saved state wins over a fresh getAccountById lookup, since reloading would throw away
        // limits that were edited but not yet saved.
        if (savedInstanceState != null) {

            account = (EmailAccount) savedInstanceState.getParcelable("account");
            updateOnExit = savedInstanceState.getBoolean("update_on_exit");

        } else {

            Bundle args = getArguments();
            long accountId = args.getLong("accountId");
            account = EmailAccount.getAccountById(getActivity(), accountId);

        }

        addPreferencesFromResource(PreferenceIds.attachment_auto_download_limit_preferences);

        PreferenceManager prefsMgr = getPreferenceManager();
        wifiLimitPreference = (ListPreference) prefsMgr.findPreference("wifi_limit");
        // Summary and value are both derived from the account's stored limit through
        // AttachmentLimitHelper, so the list opens on the current setting.
        int wifiLimit = account.getMaxAttachmentAutoLoadSizeOnWifi();
        Activity activity = getActivity();
        CharSequence summary = AttachmentLimitHelper.getSummary(activity, wifiLimit);
        wifiLimitPreference.setSummary(summary);
        String value = AttachmentLimitHelper.getValue(activity, wifiLimit);
        wifiLimitPreference.setValue(value);

        wifiLimitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                updateOnExit = true;

                String selected = newValue.toString();
                // The selected value's position in the list is reused as an index into
                // AttachmentLimitHelper.limitValues, so that array must be in the same order as
                // the entry values; picking the third entry (index 2) stores limitValues[2].
                int index = wifiLimitPreference.findIndexOfValue(selected);
                wifiLimitPreference.setSummary(wifiLimitPreference.getEntries()[index]);
                wifiLimitPreference.setValue(selected);
                account.setMaxAttachmentAutoLoadSizeOnWifi(AttachmentLimitHelper.limitValues[index]);
                // Returning false stops the framework from applying the change itself, because the
                // value and summary were already set by hand above.
                return false;

            }
        });


        // Same steps as the Wi-Fi list, for the limit the account reports as its fast-network
        // limit.
        mobileLimitPreference = (ListPreference) prefsMgr.findPreference("mobile_network_limit");
        int mobileLimit = account.getMaxAttachmentAutoLoadSizeOnFastNetwork();
        CharSequence mSummary = AttachmentLimitHelper.getSummary(activity, mobileLimit);
        mobileLimitPreference.setSummary(mSummary);
        String mValue = AttachmentLimitHelper.getValue(activity, mobileLimit);
        mobileLimitPreference.setValue(mValue);


        mobileLimitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updateOnExit = true;

                String selected = newValue.toString();
                int i = mobileLimitPreference.findIndexOfValue(selected);
                mobileLimitPreference.setSummary(mobileLimitPreference.getEntries()[i]);
                mobileLimitPreference.setValue(selected);
                account.setMaxAttachmentAutoLoadSizeOnFastNetwork(AttachmentLimitHelper.limitValues[i]);
                return false;
            }
        });


        // Same steps again, for the roaming limit.
        roamingLimitPreference = (ListPreference) prefsMgr.findPreference("roaming_limit");
        int roamingLimit = account.getMaxAttachmentAutoLoadSizeOnRoaming();
        CharSequence roamingSummary = AttachmentLimitHelper.getSummary(activity, roamingLimit);
        roamingLimitPreference.setSummary(roamingSummary);
        String roamingValue = AttachmentLimitHelper.getValue(activity, roamingLimit);
        roamingLimitPreference.setValue(roamingValue);


        roamingLimitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updateOnExit = true;
                String selected = newValue.toString();
                int i = roamingLimitPreference.findIndexOfValue(selected);

                roamingLimitPreference.setSummary(roamingLimitPreference.getEntries()[i]);
                roamingLimitPreference.setValue(selected);
                account.setMaxAttachmentAutoLoadSizeOnRoaming(AttachmentLimitHelper.limitValues[i]);

                return false;
            }
        });

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the edited account and the pending-save flag, so edits made before recreation are
        // still saved on back.
        outState.putParcelable("account", account);
        outState.putBoolean("update_on_exit", updateOnExit);
    }
}
