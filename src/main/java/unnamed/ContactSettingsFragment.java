/*
 * Shows the contact-export settings for one account: a native-sync checkbox, a Google-sync
 * checkbox where offered, and a reset entry. onCreate reads the account id from the arguments
 * built by createArguments and starts a background load of the account and its SyncOptions. When
 * the load finishes, the preference screen is inflated and updatePreferences copies the settings
 * onto the checkboxes. onPause writes the checkbox state back and then enables or resyncs
 * contacts. The loading flag blocks saves and extra tasks while a load is running, and
 * permissionRequested makes the pause and resume caused by the permission screen neither save nor
 * reload.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

public class ContactSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Log tag used by every FileLogger call in this class.
     */
    public static final String TAG;
    private static final String ACCOUNT_ID_KEY = "AccountSettingsFragment.AccountId";
    private static final String ACCOUNT_EMAIL_KEY = "AccountSettingsFragment.AccountEmail";
    public PreferenceCategory contactsCategory;
    public CheckBoxPreference nativeSyncPref;
    public CheckBoxPreference googleSyncPref;
    public Preference resetPref;
    public BaseActivity2 host;
    public EmailAccount account;
    public long accountId;
    /**
     * True from just before a task is executed until its onPostExecute finishes, so at most one
     * load or refresh runs at a time and onPause never reads checkboxes that are not wired up yet.
     */
    public boolean loading;
    public SyncOptions accountSettings;
    /**
     * Set once the permission screen is started, so the onPause and onResume it causes neither
     * save nor reload; onResume clears it.
     */
    public boolean permissionRequested = false;

    static {
        TAG = "I2";
    }

    public ContactSettingsFragment() {
    }
    /**
     * Builds the Bundle that onCreate reads; the id picks the account to load, and the email is
     * only used as the host's title.
     */
    public static Bundle createArguments(long accountId, String accountEmail) {
        Bundle args = new Bundle();

        args.putLong(ACCOUNT_ID_KEY, accountId);
        args.putString(ACCOUNT_EMAIL_KEY, accountEmail);

        return args;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host must be a BaseActivity2, or this cast throws; host is later used for titles,
        // storage updates and the reset dialog.
        host = (BaseActivity2)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.logDebug(TAG, "onCreate");

        Bundle args = getArguments();

        if (args != null) {
            // With no id in the arguments, accountId becomes -1; with no arguments at all, it
            // stays 0.
            accountId = args.getLong(ACCOUNT_ID_KEY, -1);
            String accountEmail = args.getString(ACCOUNT_EMAIL_KEY);
            host.setTitle(accountEmail);
        }

        if (!loading) {
            loading = true;
            new PreferencesLoadTask().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FileLogger.logDebug(TAG, "onPause");

        // Saving is skipped right after the permission screen, before settings load, during a
        // load, and when restrictContactExport is set, because updatePreferences then removes the
        // whole category.
        if (!permissionRequested && accountSettings != null && !loading && !accountSettings.restrictContactExport) {
            // Old values are kept to tell below which way the settings changed.
            boolean oldSyncToGoogle = accountSettings.exportContactsToGoogleUser;
            boolean oldDontAllowExportContacts = accountSettings.restrictContactExportUserValue;

            // The stored flag is the inverse of the checkbox: checked means export is allowed.
            accountSettings.restrictContactExportUserValue = !nativeSyncPref.isChecked();

            // Google sync is kept only if native export is on and Google export is offered. For
            // example, unchecking native sync while Google is checked stores restrict=true and
            // Google=false.
            if (!accountSettings.restrictContactExportUserValue && accountSettings.exportContactsToGoogle) {
                accountSettings.exportContactsToGoogleUser = googleSyncPref.isChecked();
            } else {
                accountSettings.exportContactsToGoogleUser = false;
            }

            ContentValues cv = new ContentValues();

            cv.put("syncContactsToGoogleUserValue", accountSettings.exportContactsToGoogleUser);
            cv.put("dontAllowExportContactsUserValue",
                   accountSettings.restrictContactExportUserValue);

            accountSettings.update(host, cv);

            // Export was restricted before and still is, so neither enable nor resync runs.
            if (oldDontAllowExportContacts && accountSettings.restrictContactExportUserValue) {
                return;
            }

            // Enable runs only when syncToGoogle changes from off to on. Every other case that
            // reaches here resyncs, and the sync applies the new settings: export or Google sync
            // turned off removes the contacts exported before.
            if (!oldSyncToGoogle && accountSettings.exportContactsToGoogleUser) {
                ContactsSyncHelper.INSTANCE.enable(host, account.emailAddress);
            } else {
                ContactsSyncHelper.INSTANCE.resyncContacts(host, account.emailAddress);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("export_contacts_to_native".equals(preference.getKey())) {
            // Turning native export on needs WRITE_CONTACTS. Returning true accepts the check even
            // while the permission is still being requested; onPermissionDenied unchecks it again
            // if the request fails.
            if ((Boolean) newValue) {
                // Native sync needs the WRITE_CONTACTS permission
                if (PermissionStore.hasPermission(AppContext.getContext(),
                                                  "android.permission.WRITE_CONTACTS")) {
                    if (accountSettings.exportContactsToGoogle) {
                        googleSyncPref.setEnabled(true);
                    }
                } else {
                    // Request WRITE_CONTACTS permission if it is not already granted
                    requestWriteContactsPermission();
                }
            } else {
                // Turning native export off also unchecks and disables Google sync, matching
                // onPause, which stores Google as false whenever native export is off.
                if (accountSettings.exportContactsToGoogle) {
                    googleSyncPref.setChecked(false);
                    googleSyncPref.setEnabled(false);
                }
            }

            return true;
        } else if ("export_contacts_to_google".equals(preference.getKey())) {
            // The Google checkbox is accepted as is; its value is only read in onPause.
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLogger.logDebug(TAG, "onResume");

        // Because onCreate sets loading, the first onResume does not start a second task while the
        // initial load runs.
        if (!permissionRequested && !loading) {
            loading = true;
            new PreferencesRefreshTask().execute();
        }

        // Cleared so the next ordinary pause and resume save and refresh again.
        permissionRequested = false;
    }

    public final void requestWriteContactsPermission() {
        FileLogger.logInfo(TAG,
                        "WRITE_CONTACTS permission not available. Starting AppPermissionActivity");
        String title = host.getString(R.string.write_contacts_permission_blocking_title);
        String msg = String.format(host.getString(R.string.write_contacts_permission_blocking_msg, getString(R.string.pim_app_name)));

        // Describes a request for WRITE_CONTACTS alone with no rationale screen, carrying the
        // title and message built above.
        TransferPacket permissionModel =
                new TransferPacket(
                   PermissionScreen.DO_NOT_SHOW_RATIONALE_SCREEN,
                   2,
                                 PermissionStore.toList(new String[]{"android.permission.WRITE_CONTACTS"}), "", "", title, msg
                );

        // The listener's callbacks act directly on this fragment's checkboxes and settings.
        Intent intent =
                PermissionStore.createRequestIntent(host, permissionModel, new
                        WriteContactsPermissionListener());

        startActivity(intent);
        // Set only after the activity starts, so the pause it triggers skips saving.
        permissionRequested = true;
    }

    /**
     * Copies the loaded settings onto the screen. If the account or its settings could not be
     * loaded, the category is shown disabled instead.
     */
    public final void updatePreferences() {

        if (accountSettings != null) {
            PreferenceGroup screen = getPreferenceScreen();
            if (accountSettings.restrictContactExport) {
                screen.removePreference(contactsCategory);
            } else {
                nativeSyncPref.setChecked(!accountSettings.restrictContactExportUserValue);

                // Google sync stays only when it is offered and account.isReservedId() is true;
                // otherwise it is removed from the category. With native export off, it stays but
                // is disabled.
                if (accountSettings.exportContactsToGoogle && account.isReservedId()) {
                    if (!accountSettings.restrictContactExportUserValue) {
                        googleSyncPref.setChecked(accountSettings.exportContactsToGoogleUser);
                    } else {
                        googleSyncPref.setEnabled(false);
                    }
                } else {
                    contactsCategory.removePreference(googleSyncPref);
                }
            }

            // Disable contact sync if WRITE_CONTACTS permission not granted
            if (!PermissionStore.hasPermission(AppContext.getContext(), "android.permission.WRITE_CONTACTS")) {
                FileLogger.logError(TAG,
                               "WRITE_CONTACTS permission not available. Disabling native contacts"
                               + " sync");

                nativeSyncPref.setChecked(false);

                if (accountSettings.exportContactsToGoogle) {
                    googleSyncPref.setChecked(false);
                    googleSyncPref.setEnabled(false);
                }
            }
        } else {
            contactsCategory.setShouldDisableView(true);
            contactsCategory.setEnabled(false);
        }
    }

    /**
     * Preferences are inflated only after the account loads, so the checkbox fields stay null
     * until this onPostExecute runs.
     */
    public class PreferencesLoadTask extends AccountLoadTask {
        @Override
        public void onPostExecute(Void result) {
            addPreferencesFromResource(PreferenceIds.contact_account_preferences);

            contactsCategory = (PreferenceCategory)findPreference("export_contacts");
            nativeSyncPref = (CheckBoxPreference)findPreference("export_contacts_to_native");
            googleSyncPref = (CheckBoxPreference)findPreference("export_contacts_to_google");

            // Both checkboxes report to onPreferenceChange, which handles each by its key.
            nativeSyncPref.setOnPreferenceChangeListener(ContactSettingsFragment.this);
            googleSyncPref.setOnPreferenceChangeListener(ContactSettingsFragment.this);

            resetPref = findPreference("account_reset_contacts");

            resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AccountResetDialogFragment.showResetDialog(host.getSupportFragmentManager
                                                               (), account, AccountResetDialogFragment.AccountType.CONTACTS);
                    return true;
                }
            });

            updatePreferences();
            // Cleared only after the UI is wired and filled, so onPause cannot save half-set
            // values.
            loading = false;
        }
    }

    /**
     * Runs on resume; the screen is already inflated, so it only reloads the data and reapplies
     * it.
     */
    public class PreferencesRefreshTask extends AccountLoadTask {
        @Override
        public void onPostExecute(Void result) {
            updatePreferences();
            loading = false;
        }
    }

    /**
     * Loads on a background thread and writes the fragment's fields directly; subclasses read them
     * in onPostExecute on the main thread. If no account is found, accountSettings keeps its
     * earlier value, which is null on the first load.
     */
    public class AccountLoadTask extends AsyncTask<Void, Void, Void> {
        public AccountLoadTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            account = EmailAccount.getAccountById(host, accountId);
            if (account != null) {
                accountSettings = SyncOptions.forAccount(host, account.id);
            }

            return null;
        }
    }

    public class WriteContactsPermissionListener implements PermissionResultListener {
        public WriteContactsPermissionListener() {
        }

        @Override
        public void onPermissionGranted(Context context, TransferPacket permissionModel) {
            FileLogger.logInfo(TAG, "WRITE_CONTACTS permission granted");

            // Also request READ_CONTACTS and GET_ACCOUNTS on Android 8 and later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8 and later, READ_CONTACTS and GET_ACCOUNTS are also requested; the
                // context must be an Activity for this cast.
                PermissionStore.requestPermissions((Activity)context, new String[]{ android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.GET_ACCOUNTS }, 2);
            }

            // enable google sync switch check-box
            if (accountSettings.exportContactsToGoogle) {
                googleSyncPref.setEnabled(true);
            }
        }

        @Override
        public void onPermissionDenied(Context context, TransferPacket permissionModel, boolean showBlockScreen) {
            FileLogger.logWarning(TAG, "WRITE_CONTACTS permission denied");

            // onPreferenceChange already accepted the check, so it is undone here.
            nativeSyncPref.setChecked(false);

            // no google sync option if not supported
            if (accountSettings.exportContactsToGoogle) {
                googleSyncPref.setChecked(false);
                googleSyncPref.setEnabled(false);
            }

            // A failure to serialize the model for the block screen is only logged, and the screen
            // is not shown.
            if (showBlockScreen) {
                try {
                    PermissionStore.showBlockScreen(host,
                                                    TransferPacket.serialize(permissionModel),
                                                    true);
                } catch (Exception e) {
                    FileLogger.logInfo(TAG, "Unable to parse permission model");
                }
            } else {
                FileLogger.logInfo(TAG, "Not required to show block screen");
            }
        }
    }
}
