/*
 * Preference screen that edits one email account's default calendar reminder and calendar sync
 * lookback window. onCreate and onStart read the account id from the arguments and start
 * AccountLoadTask, which loads the account and both server configs off the main thread; its
 * onPostExecute builds the preferences from the loaded values. User edits go through
 * onPreferenceChange, which applies them and raises settingsChanged, and onPause writes them back
 * on a background thread. The change listener is attached in setupPreferences and onStart and
 * removed in onStop.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

/**
 * Handles management of account settings.
 */
@SuppressLint("InlinedApi")
public class AccountSettingsFragment2 extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Used only as the tag for verbose debug logging.
     */
    private static final String                                   TAG = "H2";

    //======================================================
    // Member variables
    //======================================================
    private BaseActivity2                                     hostActivity;
    /**
     * The in-flight account load, kept so it can be cancelled before a new load starts and on
     * destroy.
     */
    private AsyncTask<?, ?, ?>                                 loadTask;
    /**
     * Null until AccountLoadTask delivers a result; setupPreferences, the reset click handler and
     * saveSettings all dereference it.
     */
    private EmailAccount account;
    /**
     * Set once the preferences are built, so later onStart calls to loadArguments do not reload
     * the account or add the XML preferences a second time.
     */
    private boolean                                           preferencesInitialized;

    private ListPreference                      reminderPreference;
    private ListPreference                         syncWindowPreference;
    private Preference                             resetPreference;

    /**
     * Raised only when a preference value actually differs from the current one; cleared after
     * setup and when a save starts, so onPause writes only real edits.
     */
    private boolean                                            settingsChanged;

    //======================================================
    // Public methods
    //======================================================

    /**
     * Create an argument bundle for creating the AccountSettingsFragment.
     * @param accountId The account to display
     * @param accountEmail The e-mail address of the account to display
     * @return The argument bundle.
     */
    public static Bundle createArguments(long accountId, String accountEmail) {
        // These keys must match the ones read back in loadArguments.
        Bundle bundle = new Bundle();
        bundle.putLong("AccountSettingsFragment.AccountId", accountId);
        bundle.putString("AccountSettingsFragment.AccountEmail", accountEmail);
        return bundle;
    }

    //=========================================================================
    // Private methods
    //=========================================================================

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to -1 when absent, and any negative id skips the load below.
            long accountId = args.getLong("AccountSettingsFragment.AccountId", -1);
            String email = args.getString("AccountSettingsFragment.AccountEmail");

            hostActivity.setTitle(email);

            // Until the first load finishes the flag is still false, so an onStart call made in
            // the meantime restarts the load, cancelling the earlier one through loadAccount.
            if (accountId >= 0 && !preferencesInitialized) {
                loadAccount(accountId);
            }
        }

    }

    /**
     * Loads the preferences from XML and fills them with the values of the loaded account.
     */
    private void setupPreferences() {
    	// Set first so that calls to loadArguments made after this point no longer start a load.
    	preferencesInitialized = true;
        // Load the preferences from an XML resource

    	addPreferencesFromResource(R.xml.calendar_account_preferences);

        PreferenceGroup rootPreference = getPreferenceScreen();

        reminderPreference = (ListPreference) rootPreference.findPreference("preferences_default_reminder");
        syncWindowPreference = (ListPreference) rootPreference.findPreference("account_sync_window");
        // Must run after syncWindowPreference is looked up, since it only applies the trimmed
        // lists when that field is non-null.
        setSyncWindowEntries();

        // The value is set even when the row is removed below, so saveSettings still reads the
        // loaded lookback back from this preference and writes it unchanged.
        syncWindowPreference.setValue(Integer.toString(account.calendarSyncLookback));
        if (!account.isNonEwsAccount()) {
            rootPreference.removePreference(syncWindowPreference);
        }
        else {
	        syncWindowPreference.setSummary(syncWindowPreference.getEntry());
        }

        // ListPreference values are strings, so the minutes are stored as text here and parsed
        // back with Integer.valueOf in saveSettings.
        reminderPreference.setValue(Integer.toString(account.defaultReminderTimeMins));
        reminderPreference.setSummary(reminderPreference.getEntry());

        resetPreference = rootPreference.findPreference("account_reset_calendar");
        // Returning true marks the click as handled after the reset dialog is shown for the
        // calendar side of this account.
        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AccountResetDialogFragment.showResetDialog(hostActivity.getSupportFragmentManager(), account, AccountResetDialogFragment.AccountType.CALENDAR);
                return true;
            }
        });

        // Make sure we hear about changes
        setPreferenceListeners(this);
        // Starts the freshly loaded account in the unchanged state, so pausing without an edit
        // does not write anything back.
        settingsChanged = false;
    }

    /**
     * Save the settings that can be edited.  This is called from onPause and does the work on a background thread.
     */
    public void saveSettings() {
        // Cleared on the calling thread before the worker starts, so a second pause without new
        // edits does not save again.
        settingsChanged = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues accountValues = new ContentValues();

                // The in-memory account is updated along with the stored row, so both hold the
                // same values after the save.
                account.calendarSyncLookback = Integer.valueOf(syncWindowPreference.getValue());
                account.defaultReminderTimeMins = Integer.valueOf(reminderPreference.getValue());

                // Keys name the account fields being updated; both values are parsed from the same
                // preference strings used above.
                accountValues.put("calendarSyncLookback", Integer.valueOf(syncWindowPreference.getValue()));
                accountValues.put("defaultReminderTimeMins", Integer.valueOf(reminderPreference.getValue()));
                account.update(hostActivity, accountValues);

                // Ask the mail service to reschedule
                Analytics.sendAction("com.zalrenex.maas360.email.intent.action.MAIL_SERVICE_RESCHEDULE", MailSyncService.class.getSimpleName());
            }
        }).start();
    }

    /**
     * Attaches or removes the given listener from the preferences that we want to listen to.
     * @param listener The listener to add or null to remove the current listener.
     */
    private void setPreferenceListeners(Preference.OnPreferenceChangeListener listener) {
        // Null checks are needed because onStart and onStop call this before the account has
        // loaded and the preferences exist.
        if (reminderPreference != null) {
            reminderPreference.setOnPreferenceChangeListener(listener);
        }
        if (syncWindowPreference != null) {
            syncWindowPreference.setOnPreferenceChangeListener(listener);
        }
    }

    /**
     * Limits the sync window entries and values to the count given by AccountPolicy.
     */
    private void setSyncWindowEntries() {
    	Context appContext = getActivity();
        Resources res = appContext.getResources();
        CharSequence[] fullEntries = res.getTextArray(ArrayResourceIds5.account_settings_calendar_window_entries);
        CharSequence[] fullValues = res.getTextArray(ArrayResourceIds5.account_settings_calendar_window_values);
        int numPreference = AccountPolicy.getSyncWindowLimit(appContext);
        
        // Keeps the first numPreference - 3 items of each full array; for example, a limit of 7
        // keeps 4 entries. A limit below 3 gives a negative array size, and one larger than the
        // full array length plus 3 reads past the end of fullEntries.
        CharSequence[] entries = new CharSequence[numPreference - 3];
        CharSequence[] values = new CharSequence[numPreference - 3];
        
        for (int i = 0; i < numPreference - 3; i++) {
            entries[i] = fullEntries[i];
            values[i] = fullValues[i];
        }

        if (syncWindowPreference != null) {
            syncWindowPreference.setEntries(entries);
            syncWindowPreference.setEntryValues(values);
        }
    }

    //=========================================================================
    // Async utility methods
    //=========================================================================

    /**
     * Kick off a request to load the account.
     * @param accountId The account to load
     */
    public void loadAccount(long accountId) {
        // Cancel any load still running
        CollectionUtils.cancelTask(loadTask);
        // Runs on the thread pool executor, so the load proceeds in parallel with other
        // AsyncTasks.
        loadTask = new AccountLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountId);
    }

    /**
     * Async task for loading the account that we're currently editing, together with its incoming and outgoing server settings.
     * Should only be executed through loadAccount.
     */
    public class AccountLoadTask extends AsyncTask<Long, Void, EmailAccount> {

        /**
         * Returns null when the account is missing or either its incoming or outgoing server
         * config cannot be loaded; a null result leaves the preferences unbuilt.
         */
        @Override
        protected EmailAccount doInBackground(Long... params) {
        	// The single id passed in by loadAccount.
        	long accountId = params[0];
            EmailAccount inflateAccount = EmailAccount.getAccountById(hostActivity, accountId);
            if (inflateAccount != null) {
                inflateAccount.incomingServer = AccountConfig.loadById(hostActivity, inflateAccount.hostAuthKeyRecv);
                inflateAccount.outgoingServer = AccountConfig.loadById(hostActivity, inflateAccount.hostAuthKeySend);
                if (inflateAccount.incomingServer == null || inflateAccount.outgoingServer == null) {
                	inflateAccount = null;
                }
            }
            return inflateAccount;
        }

        @Override
        protected void onPostExecute(EmailAccount result) {
            // A result that arrives after cancellation, as in onDestroy, is dropped so preferences
            // are never built on a destroyed fragment.
            if (result != null && !isCancelled()) {
                account = result;
                setupPreferences();
            }
        }
    }

    //=========================================================================
    // Fragment overrides
    //=========================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// Each lifecycle method logs its name only when verbose logging is on.
    	if (FileLogger.isVerboseEnabled()) {
    		FileLogger.logDebug(TAG, "AccountSettingsFragment onActivityCreated");
    	}
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a BaseActivity2 or this cast throws; it is set here because onCreate
        // reads hostActivity through loadArguments.
        hostActivity = (BaseActivity2) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if (FileLogger.isVerboseEnabled()) {
    		FileLogger.logDebug(TAG, "AccountSettingsFragment onCreate");
    	}
        super.onCreate(savedInstanceState);

        // First chance to start the load; onStart calls loadArguments again, guarded by
        // preferencesInitialized.
        loadArguments();
    }

    @Override
    public void onDestroy() {
    	if (FileLogger.isVerboseEnabled()) {
    		FileLogger.logDebug(TAG, "AccountSettingsFragment onDestroy");
    	}
        super.onDestroy();
     // Make sure the load is canceled before it can deliver a result
        CollectionUtils.cancelTask(loadTask);
        // Dropping the reference lets a later loadAccount start cleanly.
        loadTask = null;
    }

    @Override
    public void onPause() {
    	if (FileLogger.isVerboseEnabled()) {
    		FileLogger.logDebug(TAG, "AccountSettingsFragment onPause");
    	}
        super.onPause();

        // Only edits recorded by onPreferenceChange trigger the background save.
        if (settingsChanged) {
        	saveSettings();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Matches the preference by identity against the two fields set up in setupPreferences.
        if (preference == reminderPreference) {
            if (!(reminderPreference.getValue().equals(newValue))) {
                settingsChanged = true;
                reminderPreference.setValue((String) newValue);
                reminderPreference.setSummary(reminderPreference.getEntry());
            }
        } else if (preference == syncWindowPreference) {
            // Same handling as the reminder branch: the value and its visible summary are updated
            // only when the selection changed.
            if (!(syncWindowPreference.getValue().equals(newValue))) {
                settingsChanged = true;
                syncWindowPreference.setValue((String) newValue);
                syncWindowPreference.setSummary(syncWindowPreference.getEntry());
            }
        } else {
            // Any other preference keeps the framework's default handling and stores its new
            // value.
            return true;
        }
        // Returning false stops the framework from storing the value itself; both branches have
        // already applied it with setValue and refreshed the summary.
        return false;   // don't update
    }

    @Override
    public void onResume() {
    	if (FileLogger.isVerboseEnabled()) {
    		FileLogger.logDebug(TAG, "AccountSettingsFragment onResume");
    	}
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	if (FileLogger.isVerboseEnabled()) {
    		FileLogger.logDebug(TAG, "AccountSettingsFragment onSaveInstanceState");
    	}
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
    	if (FileLogger.isVerboseEnabled()) {
    		FileLogger.logDebug(TAG, "AccountSettingsFragment onStart");
    	}
        super.onStart();

        // Also refreshes the title and, if the preferences are not yet built, restarts the load.
        loadArguments();

        // Make sure we hear about changes
        setPreferenceListeners(this);
    }

    @Override
    public void onStop() {
    	if (FileLogger.isVerboseEnabled()) {
    		FileLogger.logDebug(TAG, "AccountSettingsFragment onStop");
    	}

        // Don't want to hear anymore
        setPreferenceListeners(null);
        // Listeners are removed before super.onStop so no change callbacks arrive while the
        // fragment is stopped.
        super.onStop();
    }
}
