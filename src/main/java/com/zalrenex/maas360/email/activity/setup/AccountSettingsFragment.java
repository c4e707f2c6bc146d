package com.zalrenex.maas360.email.activity.setup;

import android.os.Bundle;

import com.zalrenex.maas360.android.pim.R;

/**
 * The email settings of one account: notifications, signature, sync and battery saver, S/MIME and
 * the download of attachments, each on its own screen.
 */
public class AccountSettingsFragment extends AccountPreferencesFragment {

    /**
     * Create an argument bundle for the account's settings screens.
     * @param accountId The account to display
     * @param accountEmail The e-mail address of the account to display
     * @return The argument bundle.
     */
    public static Bundle createArguments(long accountId, String accountEmail) {
        Bundle bundle = new Bundle();
        bundle.putLong("AccountSettingsFragment.AccountId", accountId);
        bundle.putString("AccountSettingsFragment.AccountEmail", accountEmail);
        return bundle;
    }

    @Override
    public int getPreferencesResId() {
        return R.xml.account_settings_preferences;
    }
}
