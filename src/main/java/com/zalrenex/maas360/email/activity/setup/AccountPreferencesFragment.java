/*
 * Shows one account's settings list and opens each sub-screen in its place. onCreate reads the
 * account id and address packed by createArguments, then inflates the XML that getPreferencesResId
 * names, so subclasses change the list by overriding that method. onResume titles the activity
 * with the address. A click on an entry that names a fragment swaps that fragment into this
 * container.
 */
package com.zalrenex.maas360.email.activity.setup;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BasePreferenceFragment;
import unnamed.FileLogger;

/**
 * The settings of one account, one entry per app (email, calendar, contacts). Each entry names the
 * fragment that holds its settings; that fragment replaces this one, with the account's arguments
 * (those of {@link AccountSettingsFragment#createArguments}, plus "accountId"), and Back returns
 * here.
 */
public class AccountPreferencesFragment extends BasePreferenceFragment {
    public static final String TAG = "AccountPreferencesFragment";

    /**
     * Stays -1 when the fragment has no arguments or they lack the prefixed id key.
     */
    public long accountId = -1;
    public String accountEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            accountId = args.getLong("AccountSettingsFragment.AccountId", -1);
            accountEmail = args.getString("AccountSettingsFragment.AccountEmail");
        }
        // Subclasses that look up preferences in their own onCreate rely on this having run inside
        // super.onCreate.
        addPreferencesFromResource(getPreferencesResId());
    }

    public int getPreferencesResId() {
        return R.xml.account_preferences;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (accountEmail != null && getActivity() != null) {
            getActivity().setTitle(accountEmail);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Entries that name no fragment, such as those carrying an intent, keep the default
        // handling.
        if (preference.getFragment() == null) {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        Bundle args = new Bundle();
        if (getArguments() != null) {
            args.putAll(getArguments());
        }
        // Added under the plain key, besides the prefixed keys copied above.
        args.putLong("accountId", accountId);
        FileLogger.logDebug(TAG, "Opening " + preference.getFragment() + " for account " + accountId);
        Fragment fragment = Fragment.instantiate(getActivity(), preference.getFragment(), args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replacing through this fragment's own container id puts the new screen where the list
        // was; Back pops it and the list returns.
        transaction.replace(getId(), fragment);
        transaction.addToBackStack("backStackprefs");
        transaction.commitAllowingStateLoss();
        return true;
    }
}
