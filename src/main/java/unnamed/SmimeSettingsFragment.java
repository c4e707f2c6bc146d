/*
 * Preference screen for one email account's S/MIME options. onCreate loads the account and its
 * settings, from saved state when recreated or else by account id and JSON, and binds the
 * preference views; onResume then mirrors the settings into them. Checkbox clicks copy their state
 * into mSettings and set mDirty, and handleBack writes the settings back as JSON only when mDirty
 * is set. onSaveInstanceState keeps the account, settings and flag so unsaved edits survive
 * recreation.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;

import com.zalrenex.maas360.email.activity.EmailSettingsActivity;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

public class SmimeSettingsFragment extends BasePreferenceFragment
    implements Preference.OnPreferenceClickListener, EmailSettingsActivity.BackPressHandler {
    public static final String TAG = "po0";
    private static final String EXTRA_ACCOUNT_ID = "accountId";
    private static final String ARG_ACCOUNT = "account";
    private static final String ARGS_UPDATE_ON_EXIT = "update_on_exit";

    private static final String PREF_ENCRYPT_BY_DEFAULT = "smime_default_encrypt";
    private static final String PREF_SIGN_BY_DEFAULT = "smime_default_sign";
    private static final String PREF_TRIPLE_WRAP = "smime_triple_wrap";
    private static final String PREF_ALWAYS_ENCRYPT = "smime_always_encrypt";
    private static final String PREF_ALWAYS_SIGN = "smime_always_sign";
    private static final String PREF_ALWAYS_TRIPLE_WRAP = "smime_always_triple_wrap";
    private static final String PREF_ALLOW_PER_MSG = "smime_allow_per_message_controls";

    public SMIMESettingsInfo mSettings;
    public EmailAccount mAccount;
    /**
     * True after any checkbox click and until handleBack saves, and carried across recreation so
     * pending edits still get written.
     */
    public boolean mDirty;

    public CheckBoxPreference mEncryptByDefaultPref;
    public CheckBoxPreference mSignByDefaultPref;
    public CheckBoxPreference mTripleWrapPref;
    public Preference mAlwaysEncryptPref;
    public Preference mAlwaysSignPref;
    public Preference mAlwaysTripleWrapPref;
    public Preference mAllowPerMessagePref;

    private void updatePreferenceStates() {
        mEncryptByDefaultPref.setChecked(mSettings.mEncryptByDefault);
        // A policy that forces signing shows the box checked and disabled whatever the user's own
        // choice, while the stored mSignByDefault is left unchanged; triple wrap below follows the
        // same rule.
        mSignByDefaultPref.setChecked(mSettings.mSignByDefault || mSettings.mPolicyAlwaysSign);
        mSignByDefaultPref.setEnabled(!mSettings.mPolicyAlwaysSign);
        mTripleWrapPref.setChecked(mSettings.mTripleWrap || mSettings.mPolicyAlwaysTripleWrap);
        mTripleWrapPref.setEnabled(!mSettings.mPolicyAlwaysTripleWrap);

        // The always-encrypt summary shows the policy's domain text when present, and otherwise
        // the disabled string.
        if (!TextUtils.isEmpty(mSettings.mPolicyForceEncryptionOnDomains)) {
            mAlwaysEncryptPref.setSummary(mSettings.mPolicyForceEncryptionOnDomains);
        }
        else {
            mAlwaysEncryptPref.setSummary(R.string.smime_setting_policy_disabled);
        }
        mAlwaysSignPref.setSummary((mSettings.mPolicyAlwaysSign ? R.string.smime_setting_policy_enabled : R.string.smime_setting_policy_disabled));
        mAlwaysTripleWrapPref.setSummary((mSettings.mPolicyAlwaysTripleWrap ? R.string.smime_setting_policy_enabled : R.string.smime_setting_policy_disabled));
        mAllowPerMessagePref.setSummary((mSettings.mPolicyAllowCustomization ? R.string.smime_setting_policy_enabled : R.string.smime_setting_policy_disabled));

    }

    @Override
    public void handleBack() {
        // Nothing is written when no checkbox was clicked, so leaving an untouched screen triggers
        // no update.
        if (mDirty) {
            FileLogger.logInfo(TAG, "Saving mSMIMESettings=", mSettings.toString());
            ContentValues values = new ContentValues();
            // Only the smimeSettings value is put into the update.
            values.put("smimeSettings", mSettings.toJson());
            mAccount.update(getActivity(), values);
            // Cleared after saving so that a second back press does not write again.
            mDirty = false;
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.smime_settings_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLogger.logDebug("Email", "SMIMESettingsFragment onCreate");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read even when restoring, but used only on a fresh start.
        long accountId = args.getLong(EXTRA_ACCOUNT_ID);

        // On recreation the parcelled account and settings are used instead of reloading, so
        // unsaved clicks are not lost.
        if (savedInstanceState != null) {
            mDirty = savedInstanceState.getBoolean(ARGS_UPDATE_ON_EXIT);
            mAccount = ((EmailAccount) savedInstanceState.getParcelable(ARG_ACCOUNT));
            mSettings = ((SMIMESettingsInfo) savedInstanceState.getParcelable("settings"));
        }
        else {
            mAccount = EmailAccount.getAccountById(getActivity(), accountId);
            mSettings = SMIMESettingsInfo.fromJson(mAccount.smimeSettings);
        }

        // The resource must be inflated before the findPreference lookups below; a key missing
        // from it leaves null, and the call that follows on that field fails.
        addPreferencesFromResource(PreferenceIds.smime_preferences);

        PreferenceGroup prefSet = getPreferenceScreen();
        mEncryptByDefaultPref = ((CheckBoxPreference) prefSet.findPreference(PREF_ENCRYPT_BY_DEFAULT));
        mEncryptByDefaultPref.setOnPreferenceClickListener(this);
        mSignByDefaultPref = ((CheckBoxPreference) prefSet.findPreference(PREF_SIGN_BY_DEFAULT));
        mSignByDefaultPref.setOnPreferenceClickListener(this);
        mTripleWrapPref = ((CheckBoxPreference) prefSet.findPreference(PREF_TRIPLE_WRAP));
        mTripleWrapPref.setOnPreferenceClickListener(this);
        // The four policy entries get no click listener; they only show the summaries set in
        // updatePreferenceStates.
        mAlwaysEncryptPref = prefSet.findPreference(PREF_ALWAYS_ENCRYPT);
        mAlwaysSignPref = prefSet.findPreference(PREF_ALWAYS_SIGN);
        mAlwaysTripleWrapPref = prefSet.findPreference(PREF_ALWAYS_TRIPLE_WRAP);
        mAllowPerMessagePref = prefSet.findPreference(PREF_ALLOW_PER_MSG);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String prefKey = preference.getKey();
        boolean isChecked = false;

        if ((preference instanceof CheckBoxPreference)) {
            // By the time this listener runs the checkbox has already toggled, so isChecked is the
            // new state.
            isChecked = ((CheckBoxPreference) preference).isChecked();
        }

        FileLogger.logDebug(TAG, "preference key=", prefKey, " isChecked=" + isChecked);

        if (PREF_ENCRYPT_BY_DEFAULT.equals(prefKey)) {
            mSettings.mEncryptByDefault = mEncryptByDefaultPref.isChecked();
        }
        else if (PREF_SIGN_BY_DEFAULT.equals(prefKey)) {
            mSettings.mSignByDefault = mSignByDefaultPref.isChecked();
        }
        else if (PREF_TRIPLE_WRAP.equals(prefKey)) {
            mSettings.mTripleWrap = mTripleWrapPref.isChecked();
        }
        // Set for every click, which can only come from the three checkboxes that carry this
        // listener.
        mDirty = true;
        // Returning false lets the framework's normal click handling continue.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreate has bound the preference fields it updates.
        updatePreferenceStates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back when restoring.
        outState.putParcelable(ARG_ACCOUNT, mAccount);
        outState.putBoolean(ARGS_UPDATE_ON_EXIT, mDirty);
        outState.putParcelable("settings", mSettings);
    }
}
