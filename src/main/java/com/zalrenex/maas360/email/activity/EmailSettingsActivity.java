/*
 * Picks the first page from intent flags on first creation only, defaulting to the account
 * selector. A recreated activity keeps whatever fragment the fragment manager restored. Choosing
 * an account replaces the content with a general or per-account preference page on the back stack.
 * currentFragment, set in onAttachFragment for fragments implementing BackPressHandler, gets first
 * say on back before the stack is popped or the activity finishes.
 */
package com.zalrenex.maas360.email.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.activity.setup.AccountPreferencesFragment;
import com.zalrenex.maas360.email.activity.setup.AccountSettingsFragment;

import unnamed.AccountNotificationFragment;
import unnamed.AccountSelectorFragment;
import unnamed.AccountAuthStore;
import unnamed.AuthException2;
import unnamed.BatterySaverSettingsFragment;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.GeneralPreferenceFragment;
import unnamed.Mailbox2;
import unnamed.ResourceIds3;
import unnamed.SdkActivity;
import unnamed.SignatureSettingsFragment;

/**
 * Implements the Email settings preferences activity for the Email module. This will launch {@link AccountSelectorFragment},
 * or the {@link BatterySaverSettingsFragment}, {@link AccountNotificationFragment} or signature settings of one account
 * when the intent asks for them. On user selecting an account, this {@link EmailSettingsActivity} will add the relevant
 * fragment to fragment manager.
 *
 */
public class EmailSettingsActivity extends SdkActivity implements AccountSelectorFragment.AccountSelectionListener {

    /**
     * The last attached fragment that implements BackPressHandler; cleared after it handles one
     * back press.
     */
    public Fragment currentFragment;
    public static final String TAG = EmailSettingsActivity.class.getSimpleName();

    /**
     * Lets a fragment act on back before the activity pops the stack; since it returns nothing, it
     * cannot stop the pop.
     */
    public interface BackPressHandler {
        void handleBack();
    }

    @Override
    public void callSuperOnCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);

        setContentView(R.layout.email_settings);
        Toolbar toolbar = (Toolbar) findViewById(ResourceIds3.maas_common_toolbar);
        setSupportActionBar(toolbar);
        // Skipped on recreation, because the fragment manager restores the fragment already in
        // content_frame.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();

            // check if the request is for battery saver settings
            Fragment containerFragment;
            // Flags are checked in order, battery saver, then notifications, then signature, so
            // the earliest set flag wins. A missing account id defaults to 0.
            if (getIntent().getBooleanExtra("KEY_SHOW_BATTERY_SAVER", false)) {
                containerFragment = new BatterySaverSettingsFragment();
                Bundle args = new Bundle();
                args.putLong("accountId", getIntent().getLongExtra("KEY_ACCOUNT_ID", 0));
                containerFragment.setArguments(args);
            } else if (getIntent().getBooleanExtra("KEY_SHOW_NOTIFICATIONS", false)) {
                containerFragment = new AccountNotificationFragment();
                Bundle args = new Bundle();
                args.putLong("accountId", getIntent().getLongExtra("KEY_ACCOUNT_ID", 0));
                containerFragment.setArguments(args);
            } else if (getIntent().getBooleanExtra("KEY_SHOW_SIGNATURE", false)) {
                containerFragment = new SignatureSettingsFragment();
                Bundle args = new Bundle();
                args.putLong("accountId", getIntent().getLongExtra("KEY_ACCOUNT_ID", 0));
                // Only the signature page gets finish_on_save.
                args.putBoolean("finish_on_save", true);
                containerFragment.setArguments(args);
            } else {
                containerFragment = new AccountSelectorFragment();
                // Only the selector page sets the branded title here; the other pages leave the
                // title unchanged.
                updateTitle();
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Not added to the back stack, so back from this first page finishes the activity.
            ft.replace(ResourceIds3.content_frame, containerFragment, "emailSettings");
            ft.commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BackPressHandler) {
            this.currentFragment = fragment;
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // A count of 1 means this pop returns to the first page, so the branded title is restored
        // before popping.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            updateTitle();
        }
        if (this.currentFragment instanceof BackPressHandler) {
            ((BackPressHandler) this.currentFragment).handleBack();
            this.currentFragment = null;
        }

        // Example: with one account page stacked, back pops it; with none, the activity finishes
        // without calling super.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isSelectable(final EmailAccount account) {
        // A null account is always selectable. Otherwise the account needs a mailbox of type 0
        // whose id is above 0.
        return account == null || Mailbox2.findMailboxIdOfType(getApplicationContext(),
                account.id, 0) > 0;
    }

    public void updateTitle() {
        String defaultActionBarTitle = getResources().getString(R.string.email_app_name);
        // Falls back to the app-name string when the branded title is empty or when reading it
        // throws either caught exception; the failure is only logged.
        try {
            String brandedTitle = AccountAuthStore.getInstance(true)
                    .getPimAppConfig().getBrandedEmailTitle();
            if(!TextUtils.isEmpty(brandedTitle)) {
                defaultActionBarTitle = brandedTitle;
            }
        } catch (AuthException2 authException) {
            // Email activity should be launched only if SDK is activated
            FileLogger.logError(TAG, authException, "Viewing settings activity when sdk is not activated, unexpected case");
        } catch (NullPointerException npEx) {
            FileLogger.logError(TAG, npEx, "Pim app config is null");
        }

        setTitle(defaultActionBarTitle);
    }

    @Override
    public void onAccountSelected(EmailAccount account) {
        Fragment accountFragment;
        if (account == null) {
            accountFragment = new GeneralPreferenceFragment();
        } else {
            accountFragment = new AccountPreferencesFragment();
            Bundle args = AccountSettingsFragment.createArguments(account.id,
                    account.emailAddress);
            accountFragment.setArguments(args);
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(ResourceIds3.content_frame, accountFragment);
        // Added to the back stack so back returns to the previous page; commitAllowingStateLoss
        // lets the selection commit even after state was saved.
        ft.addToBackStack("backStackprefs");
        ft.commitAllowingStateLoss();
    }
}
