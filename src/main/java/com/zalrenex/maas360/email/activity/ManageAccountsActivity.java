/*
 * Lists the user's mail accounts together with policy-defined mail accounts that are not yet set
 * up, and opens the matching info or configuration screen when a row is tapped. AccountLoader
 * builds one AccountEntry per stored account in the background. The loader callbacks merge those
 * entries with the policy's additional mail accounts and any pending configuration into ListItem
 * rows kept in items. AccountAdapter draws the rows, and onItemClick hands each tap to the row's
 * own onClick. Loader 0 is restarted on every onResume, and again through AccountObserver's
 * throttle whenever mailbox or account content changes; the observer is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zalrenex.maas360.email.activity;

import android.app.LoaderManager;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalrenex.maas360.android.apppolicy.models.PIMPersona.AdditionalMailAccount;
import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.emailcommon.pendingconfiguration.PendingConfigurationInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountConfig;
import unnamed.AgentRegistry;
import unnamed.BaseActivity;
import unnamed.ConfigureAccountDialog;
import unnamed.DelegateDialog;
import unnamed.DrawableIds2;
import unnamed.EmailAccount;
import unnamed.ListItem;
import unnamed.Mailbox2;
import unnamed.PimAppPolicy;
import unnamed.Throttle;
import unnamed.ResourceIds3;

public class ManageAccountsActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Built with a main-looper handler, so change callbacks and the throttled reload in run()
     * happen on the main thread.
     */
    public AccountObserver accountObserver = new AccountObserver(new Handler(Looper.getMainLooper()));

    public AccountAdapter adapter = new AccountAdapter();
    /**
     * Loader id 0 is used throughout; onCreateLoader ignores the id and bundle and always returns
     * a new AccountLoader.
     */
    public LoaderCallbacks<List<AccountEntry>> loaderCallbacks = new LoaderCallbacks<List<AccountEntry>>() {
        @Override
        public Loader<List<AccountEntry>> onCreateLoader(int id, Bundle data) {
            return new AccountLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<List<AccountEntry>> loader, List<AccountEntry> accounts) {
            // Rows are built in a fixed order: the reserved-id account, a header, the other
            // top-level accounts, at most one pending row, the unconfigured policy accounts, and
            // last the delegate accounts.
            List<ListItem> items = new ArrayList<ListItem>();
            List<AdditionalMailAccount> unconfiguredAccounts = new ArrayList<AdditionalMailAccount>();

            PimAppPolicy pimPolicy = AgentRegistry.getPolicy();
            if (pimPolicy != null) {
                // Copied so the removals below change only this local list.
                unconfiguredAccounts = new ArrayList<AdditionalMailAccount>(pimPolicy.getAdditionalMailAccounts());
            }

            // The break keeps this to a single row, even if more than one account has a reserved
            // id.
            for (AccountEntry account : accounts) {
                if (account.account.isReservedId()) {
                    items.add(new ManagedAccountItem(account));
                    break;
                }
            }

            boolean hasDelegateAccounts = false;
            final ArrayList<EmailAccount> delegates = new ArrayList<EmailAccount>();
            // This pass over top-level accounts does two jobs: it gathers the accounts that can
            // take delegates for the add-delegate picker, and it drops policy accounts that
            // already have a stored account. Generic policy entries stay in the list even when
            // matched.
            for (AccountEntry account : accounts) {
                if (!account.account.hasDelegateParent()) {
                    if (account.account.hasFlagsExtraBit1() && account.account.hasFlagsExtraBit4()) {
                        hasDelegateAccounts = true;
                        delegates.add(account.account);
                    }
                    // Remove corresponding additionalMailAccount
                    if (account.additionalAccount != null && !account.additionalAccount.isGeneric()) {
                        unconfiguredAccounts.remove(account.additionalAccount);
                    }
                }
            }

            // Index where the header may go: 1 if a reserved-id row was added above, otherwise 0.
            final int firstSecondaryAccount = items.size();

            for (final AccountEntry account : accounts) {
                // Reserved-id accounts are skipped because the first one was already added, and
                // delegate accounts are added later, after the policy rows.
                if (!account.account.hasDelegateParent() && !account.account.isReservedId()) {
                    items.add(new ManagedAccountItem(account));
                }
            }

            boolean configuring = false;
            PendingConfigurationInfo pendingInfo = PendingConfigurationInfo.getPendingConfigurationInfo(getApplicationContext());
            // The pending configuration is matched only against policy accounts that are still
            // unconfigured after the removals above.
            AdditionalMailAccount matchedAccount = EmailAccount.findBestPendingMatch(unconfiguredAccounts, pendingInfo);
            if (matchedAccount != null) {
                // Remove only if it's not a generic account
                if (!matchedAccount.isGeneric()) {
                    unconfiguredAccounts.remove(matchedAccount);
                }
                // Once a pending row exists, every unconfigured row gets configuring set, so a tap
                // shows a toast instead of opening setup.
                configuring = true;
                items.add(new PendingAccountItem(matchedAccount, pendingInfo));
            }

            for (AdditionalMailAccount account : unconfiguredAccounts) {
                items.add(new UnconfiguredAccountItem(account, configuring));
            }

            Button addDelegate = (Button) findViewById(ResourceIds3.add_delegate_account);
            // Delegate rows are listed only when some top-level account has both extra flag bits;
            // otherwise no delegate rows are added and the button is hidden.
            if (hasDelegateAccounts) {
                for (final AccountEntry account : accounts) {
                    if (account.account.hasDelegateParent()) {
                        items.add(new ManagedAccountItem(account));
                    }
                }
                addDelegate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DelegateDialog.showAccountPicker(getSupportFragmentManager(), delegates);
                    }
                });
                addDelegate.setVisibility(View.VISIBLE);
            } else {
                addDelegate.setVisibility(View.GONE);
            }

            // Example: a reserved account followed by two secondary rows gives size 3 > 1, so the
            // header goes in at index 1 and pushes the secondaries to 2 and 3. With only the
            // reserved account the size is 1, and no header is added. Pending, unconfigured or
            // delegate rows alone also bring the header.
            if (items.size() > firstSecondaryAccount) {
                items.add(firstSecondaryAccount, new HeaderItem(getString(R.string.manage_accounts_additional_accounts)));
            }

            // The list is replaced whole rather than edited in place, and the adapter reads this
            // field directly, so the notify must follow the assignment.
            ManageAccountsActivity.this.items = items;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<AccountEntry>> loader) {
        }
    };

    /**
     * Rows shown by AccountAdapter, indexed by list position; empty until the first load finishes.
     */
    public List<ListItem> items = new ArrayList<ListItem>();

    public LoaderManager loaderManager;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manage_accounts_activity);

        Toolbar toolbar = (Toolbar) findViewById(ResourceIds3.maas_common_toolbar);
        setSupportActionBar(toolbar);

        // Registering here does not load anything; the first load starts in onResume.
        accountObserver.register();

        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loaderManager = getLoaderManager();
    }

    @Override
    public void onDestroy() {
        accountObserver.unregister();
        // Same id 0 that onResume and the observer restart.
        loaderManager.destroyLoader(0);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows never reach this point, because isEnabled returns false for them and their
        // onClick does nothing.
        ListItem item = (ListItem) adapter.getItem(position);
        item.onClick(view, position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume, so changes made in the info or configuration screens show up
        // on return.
        loaderManager.restartLoader(0, null, loaderCallbacks);
    }

    public static class AccountLoader extends AsyncTaskLoader<List<AccountEntry>> {

        public AccountLoader(Context context) {
            super(context);
        }

        @Override
        public List<AccountEntry> loadInBackground() {
            // For each non-null account, the loader reads its mailboxes and incoming server
            // settings. It collects delegates by scanning all accounts for a matching
            // delegateParentId, and it looks up the parent by id. The policy match is searched
            // only for accounts that neither have a reserved id nor are delegates, and is null
            // otherwise.
            List<EmailAccount> accounts = EmailAccount.getAllAccounts(getContext());
            List<AccountEntry> entries = new ArrayList<AccountEntry>();
            List<AdditionalMailAccount> additionalAccounts = new ArrayList<AdditionalMailAccount>();
            PimAppPolicy pimPolicy = AgentRegistry.getPolicy();
            if (pimPolicy != null) {
                // With no policy the list stays empty, so findMatchingPolicyAccount is given an
                // empty list.
                additionalAccounts = pimPolicy.getAdditionalMailAccounts();
            }
            for (EmailAccount account : accounts) {
                if (account != null) {

                    List<Mailbox2> policies = account.getMailboxes(getContext(), null, false);
                    AccountConfig settings = account.getIncomingServer(getContext());
                    ArrayList<EmailAccount> delegates = new ArrayList<>();
                    for (EmailAccount a : accounts) {
                        if (a.hasDelegateParent() && a.delegateParentId == account.id) {
                            delegates.add(a);
                        }
                    }
                    EmailAccount parentAccount = EmailAccount.findById(account.delegateParentId, accounts);
                    AdditionalMailAccount additionalAccount = account.isReservedId() || account.hasDelegateParent() ? null
                            : account.findMatchingPolicyAccount(getContext(), accounts, additionalAccounts);
                    entries.add(new AccountEntry(account, parentAccount, settings, delegates, policies, additionalAccount));
                }
            }
            return entries;
        }

        @Override
        public void onStartLoading() {
            // Loads again every time loading starts, since the loader keeps no cached result.
            forceLoad();
        }
    }

    /**
     * One stored account plus everything a row needs to display it or open AccountInfoActivity.
     * parentAccount is set only for delegates, and additionalAccount only for top-level,
     * non-reserved accounts with a policy match.
     */
    public static class AccountEntry {
        public EmailAccount account;
        public EmailAccount parentAccount;
        public ArrayList<EmailAccount> delegates;
        public AccountConfig settings;
        public AdditionalMailAccount additionalAccount;
        public List<Mailbox2> policies;

        public AccountEntry(EmailAccount account, EmailAccount parentAccount, AccountConfig settings,
                ArrayList<EmailAccount> delegates, List<Mailbox2> policies, AdditionalMailAccount additionalAccount) {
            this.account = account;
            this.parentAccount = parentAccount;
            this.settings = settings;
            this.policies = policies;
            this.delegates = delegates;
            this.additionalAccount = additionalAccount;
        }

    }

    /**
     * Section title row; it is not selectable and ignores taps.
     */
    public class HeaderItem extends ListItem {
        public String title;

        public HeaderItem(String title) {
            this.title = title;
        }

        @Override
        public int getLayoutResource() {
            return R.layout.manage_accounts_header;
        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        public void bindView(View view, int position) {
            TextView titleView = (TextView) view.findViewById(ResourceIds3.text1);
            titleView.setText(title);
        }

        @Override
        public void onClick(View view, int position) {
        }
    }

    public class ManagedAccountItem extends ListItem {
        public AccountEntry entry;

        public ManagedAccountItem(AccountEntry entry) {
            this.entry = entry;
        }

        @Override
        public int getLayoutResource() {
            return R.layout.manage_accounts_item;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public void onClick(View view, int position) {
            // Sends only whether a password exists, not the password itself, along with the parent
            // account and the delegate list.
            Intent intent = new Intent(ManageAccountsActivity.this, AccountInfoActivity.class);
            intent.putExtra("account", entry.account);
            intent.putExtra("certAlias", entry.settings.certAlias);
            intent.putExtra("hasPassword", !TextUtils.isEmpty(entry.settings.password));
            intent.putExtra("parent_account", entry.parentAccount);
            intent.putExtra("delegate_accounts", entry.delegates);
            intent.putExtra("use_azure_sso", entry.settings.useAzureSso);
            startActivity(intent);
        }

        @Override
        public void bindView(View view, int position) {
            TextView nameView = (TextView) view.findViewById(ResourceIds3.name);
            nameView.setText(entry.account.emailAddress);

            String desc;
            // The reserved-id check comes first, so a reserved account is always described as
            // primary; delegate text is filled in with the parent's address.
            if (entry.account.isReservedId()) {
                desc = getString(R.string.manage_accounts_primary_account);
            } else if (entry.account.hasDelegateParent()) {
                desc = String.format(getString(R.string.manage_accounts_policy_account_delegate), entry.parentAccount.emailAddress);
            } else {
                desc = getString(R.string.manage_accounts_policy_account_configured);
            }

            TextView descView = (TextView) view.findViewById(ResourceIds3.description);
            descView.setText(desc);
            view.setContentDescription(entry.account.emailAddress + " " + desc);

            // Delegates get the secondary icon; every other account, reserved or not, gets the
            // primary icon.
            int resId = DrawableIds2.ic_primary_account_blue;
            if (entry.account.hasDelegateParent()) {
                resId = DrawableIds2.ic_secondary_account_blue;
            } else if (entry.account.isReservedId()) {
                resId = DrawableIds2.ic_primary_account_blue;
            }

            ImageView imgView = (ImageView) view.findViewById(ResourceIds3.icon);
            imgView.setImageResource(resId);
        }
    }

    public class PendingAccountItem extends ListItem {
        public PendingConfigurationInfo pendingInfo;
        public AdditionalMailAccount additionalAccount;

        public PendingAccountItem(AdditionalMailAccount additionalAccount, PendingConfigurationInfo pendingInfo) {
            this.additionalAccount = additionalAccount;
            this.pendingInfo = pendingInfo;
        }

        @Override
        public int getLayoutResource() {
            return R.layout.manage_accounts_item;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public void onClick(View view, int position) {
            // State 0 shows the certificate-request-in-progress dialog, state 1 opens account
            // setup pre-filled from the pending data, and any other value shows the
            // approval-needed dialog.
            int state = pendingInfo.mState;
            switch (state) {
            case 0:
                ConfigureAccountDialog.showConfigurationInProgressDialog(ManageAccountsActivity.this, getSupportFragmentManager(),
                        pendingInfo.mEmailAddress,
                        String.format(getString(R.string.configure_account_certificate_request_in_progress), pendingInfo.mEmailAddress));
                break;
            case 1:
                Intent intent = new Intent(ManageAccountsActivity.this, ConfigureAccountActivity.class);
                intent.putExtra("server", pendingInfo.mServerAddress);
                intent.putExtra("ssl", pendingInfo.mSsl);
                intent.putExtra("email", pendingInfo.mEmailAddress);
                intent.putExtra("username", pendingInfo.mUserName);
                intent.putExtra("domain", pendingInfo.mDomain);
                intent.putExtra("certPassword", pendingInfo.mCertPassword);
                intent.putExtra("certData", pendingInfo.mCertData);
                intent.putExtra("certAlias", pendingInfo.mCertAlias);
                intent.putExtra("certPasscode", pendingInfo.mCertPasscode);
                intent.putExtra("useAzureSSO", pendingInfo.mUseAzureSSO);
                intent.putExtra("azureClientId", pendingInfo.mAzureClientId);
                intent.putExtra("azureResourceEndpoint", pendingInfo.mAzureResourceEndpoint);
                intent.putExtra("authType", additionalAccount.getAuthType());
                startActivity(intent);
                // Runs after setup has been started, and clears account notifications for all
                // accounts.
                NotificationController.getInstance(ManageAccountsActivity.this).cancelAllAccounts();
                break;
            default:
                ConfigureAccountDialog.showConfigurationInProgressDialog(ManageAccountsActivity.this, getSupportFragmentManager(),
                        pendingInfo.mEmailAddress,
                        String.format(getString(R.string.configure_account_approval_needed), pendingInfo.mEmailAddress));
                break;
            }
        }

        @Override
        public void bindView(View view, int position) {

            String name;
            // The pending email address is preferred; otherwise the display name, then the policy
            // email, then a blank-name string is used.
            if (pendingInfo != null) {
                name = pendingInfo.mEmailAddress;
            } else {
                name = additionalAccount.getDisplayName();
                if (TextUtils.isEmpty(name)) {
                    name = additionalAccount.getEmailAddress();
                    if (TextUtils.isEmpty(name)) {
                        name = getString(R.string.manage_accounts_policy_account_blank_name);
                    }
                }
            }

            String statusDesc;
            // Status text follows the same three cases as onClick: 0, 1, and any other state.
            switch (pendingInfo.mState) {
            case 0:
                statusDesc = getString(R.string.configure_account_certificate_request_in_progress_short);
                break;
            case 1:
                statusDesc = getString(R.string.configure_account_certificate_received_short);
                break;
            default:
                statusDesc = getString(R.string.configure_account_approval_needed_short);
                break;
            }

            TextView nameView = (TextView) view.findViewById(ResourceIds3.name);
            nameView.setText(name);

            TextView descView = (TextView) view.findViewById(ResourceIds3.description);
            descView.setText(statusDesc);
            view.setContentDescription(name + " " + statusDesc);

            ImageView imgView = (ImageView) view.findViewById(ResourceIds3.icon);
            imgView.setImageResource(DrawableIds2.ic_primary_account_grey);

        }
    }

    public class UnconfiguredAccountItem extends ListItem {
        public AdditionalMailAccount additionalAccount;
        public boolean configuring;

        public UnconfiguredAccountItem(AdditionalMailAccount additionalAccount, boolean configuring) {
            this.additionalAccount = additionalAccount;
            this.configuring = configuring;
        }

        @Override
        public int getLayoutResource() {
            return R.layout.manage_accounts_item;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public void onClick(View view, int position) {
            // Set when a pending configuration exists, so no second setup can be started from an
            // unconfigured row.
            if (configuring) {
                Toast.makeText(getApplicationContext(), R.string.configure_account_configuration_in_progress,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Setup is pre-filled from the policy account; unlike the pending case, no
                // certificate data, password or passcode is passed.
                Intent intent = new Intent(ManageAccountsActivity.this, ConfigureAccountActivity.class);
                intent.putExtra("server", additionalAccount.getHost());
                intent.putExtra("ssl", additionalAccount.isSsl());
                intent.putExtra("email", additionalAccount.getEmailAddress());
                intent.putExtra("username", additionalAccount.getUserName());
                intent.putExtra("domain", additionalAccount.getUserDomain());
                intent.putExtra("certAlias", additionalAccount.getIdCertMail());
                intent.putExtra("authType", additionalAccount.getAuthType());
                intent.putExtra("useAzureSSO", additionalAccount.isUseAzureSSO());
                intent.putExtra("azureClientId", additionalAccount.getAzureClientId());
                intent.putExtra("azureResourceEndpoint", additionalAccount.getAzureResourceEndpoint());
                startActivity(intent);
            }
        }

        @Override
        public void bindView(View view, int position) {

            // Same fallback as the pending row: display name, then email address, then the
            // blank-name string.
            String name = additionalAccount.getDisplayName();
            if (TextUtils.isEmpty(name)) {
                name = additionalAccount.getEmailAddress();
                if (TextUtils.isEmpty(name)) {
                    name = getString(R.string.manage_accounts_policy_account_blank_name);
                }
            }

            String statusDesc = getString(R.string.manage_accounts_policy_account_unconfigured);

            TextView nameView = (TextView) view.findViewById(ResourceIds3.name);
            nameView.setText(name);

            TextView descView = (TextView) view.findViewById(ResourceIds3.description);
            descView.setText(statusDesc);
            view.setContentDescription(name + " " + statusDesc);

            ImageView imgView = (ImageView) view.findViewById(ResourceIds3.icon);
            imgView.setImageResource(DrawableIds2.ic_primary_account_grey);
        }
    }

    /**
     * Reads items directly, so it reflects whatever list onLoadFinished last assigned.
     */
    public class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = (ListItem) getItem(position);
            // The row's inflate is given convertView, so recycled views can be reused before
            // bindView fills them.
            View v = item.inflate(getLayoutInflater(), convertView, parent);
            item.bindView(v, position);
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Makes header rows unclickable through their isSelectable value.
            ListItem item = items.get(position);
            return item.isSelectable();
        }
    }

    /**
     * Listens for content changes and, through a Throttle, runs itself to restart the loader, so
     * that a burst of changes leads to fewer reloads.
     */
    public class AccountObserver extends ContentObserver implements Runnable {

        public boolean registered;
        public final Throttle refresher;

        public AccountObserver(Handler handler) {
            super(handler);
            refresher = new Throttle("AccountObserver", this, handler);
        }

        public void register() {
            // Clear first in case register() was called without unregister()
            unregister();
            // Both registrations use notifyForDescendants true, so changes under either URI also
            // trigger onChange.
            getContentResolver().registerContentObserver(Mailbox2.CONTENT_URI, true, accountObserver);
            getContentResolver().registerContentObserver(EmailAccount.PROVIDER_ACCOUNT_URI, true, accountObserver);
            registered = true;
        }

        public void unregister() {
            if (!registered)
                return;
            // A pending throttled reload is cancelled before unregistering, so none runs after
            // teardown.
            refresher.cancel();
            getContentResolver().unregisterContentObserver(this);
            registered = false;
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made by this process also trigger a reload.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // If not registered, ignore
            if (!registered)
                return;
            // Does not reload directly; the throttle later calls run().
            refresher.onEvent();
        }

        @Override
        public void run() {
            try {
                // Checked again because run() may fire from the throttle after unregister; any
                // exception from the restart is caught and dropped.
                if (registered) {
                    loaderManager.restartLoader(0, null, loaderCallbacks);
                }
            } catch (Exception e) {
            }
        }
    }
}
