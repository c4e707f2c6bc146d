/*
 * Shows one text preference holding an account's signature and writes edits back to that account.
 * onCreate looks up the account from the fragment arguments and builds the screen. Only when the
 * account exists does it fill in the text and register this fragment as the change listener.
 * onPreferenceChange then updates the in-memory account, refreshes the summary and stores the
 * trimmed text on a background thread.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

/**
 * Edits the signature of the account named by the "accountId" argument. With "finish_on_save"
 * the screen was opened for the signature alone, and saving closes it.
 */
public class SignatureSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    public static final String TAG = "SignatureSettingsFragment";

    public EmailAccount account;
    public EditTextPreference signaturePref;
    public boolean finishOnSave;

    @Override
    public int getTitleResId() {
        return R.string.configure_signature;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must return a bundle here. Without "finish_on_save", the screen stays
        // open after a save.
        finishOnSave = args.getBoolean("finish_on_save", false);
        account = EmailAccount.getAccountById(getActivity(), args.getLong("accountId"));

        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        signaturePref = new EditTextPreference(getActivity());
        signaturePref.setKey("account_signature");
        // The account row holds the value, written in onPreferenceChange, not shared preferences.
        signaturePref.setPersistent(false);
        signaturePref.setTitle(R.string.current_signature);
        signaturePref.setDialogTitle(R.string.change_signature);
        screen.addPreference(signaturePref);
        setPreferenceScreen(screen);

        // With no account the preference is disabled and no listener is set, so updateSummary and
        // onPreferenceChange, which both dereference account, never run.
        if (account == null) {
            FileLogger.logError(TAG, "No account for the signature settings");
            signaturePref.setEnabled(false);
            return;
        }
        signaturePref.setText(account.getSignature());
        updateSummary();
        signaturePref.setOnPreferenceChangeListener(this);
    }

    public final void updateSummary() {
        String signature = account.getSignature();
        // A null or empty signature shows the no_signature text instead, for example after the
        // user saves only spaces, which trim to "".
        signaturePref.setSummary(TextUtils.isEmpty(signature) ? getString(R.string.no_signature) : signature);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true below lets the preference keep the untrimmed dialog text, while the
        // account and the database get the trimmed one.
        final String signature = ((String) newValue).trim();
        account.setSignature(signature);
        updateSummary();
        // Taken before the background task and before finish, so the task holds this activity even
        // if getActivity() would return null by then.
        final Activity activity = getActivity();
        BackgroundExecutor.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("signature", signature);
                account.update(activity, cv);
            }
        });
        if (finishOnSave) {
            activity.finish();
        }
        return true;
    }
}
