package com.zalrenex.maas360.email.activity.setup;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.activity.OofActivity;
import com.zalrenex.maas360.email.activity.RightsManagementActivity;

/**
 * The email settings of one account: notifications, signature, sync and battery saver, S/MIME and
 * the download of attachments, each on its own screen; out of office and the rights management
 * templates open their own activities for the account's address.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findPreference("account_out_of_office").setIntent(new Intent(getActivity(), OofActivity.class)
                .putExtra("account_email", accountEmail));
        findPreference("account_rights_management").setIntent(new Intent(getActivity(), RightsManagementActivity.class)
                .putExtra(RightsManagementActivity.EXTRA_ACCOUNT_EMAIL, accountEmail));
    }

    @Override
    public int getPreferencesResId() {
        return R.xml.account_settings_preferences;
    }
}
