/*
 * Shows a read-only list of label/value rows describing one email account passed in through the
 * launching intent, along with optional delete and change-password actions. onCreate copies the
 * intent extras into fields and finishes at once when no account was supplied. It then sets the
 * visibility and click handling of the two action views, attaches the adapter and calls
 * populateItems. populateItems rebuilds the items list and notifies AccountInfoAdapter, which
 * reads the activity's current items reference and renders each row through InfoItem's static
 * accessors.
 */
package com.zalrenex.maas360.email.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BaseActivity;
import unnamed.DelegateDialog;
import unnamed.DeleteAccountDialog;
import unnamed.EmailAccount;
import unnamed.GalService;
import unnamed.ResourceIds3;

/**
 * Activity to show the basic info of a maas360 email account
 */

public class AccountInfoActivity extends BaseActivity {

    /**
     * Rows shown by the list; populateItems replaces this list rather than clearing it, and the
     * inner adapter always reads whatever list the field currently holds.
     */
    public List<InfoItem> items = new ArrayList<>();
    public AccountInfoAdapter adapter = new AccountInfoAdapter();

    public EmailAccount account;
    public EmailAccount parentAccount;
    public String certAlias;
    public boolean hasPassword;
    public boolean useAzureSso;
    public ListView listView;
    /**
     * Replaced by the intent extra in onCreate whenever an intent exists, and handed to
     * DeleteAccountDialog together with the account being deleted.
     */
    public ArrayList<EmailAccount> delegateAccounts = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.account_info_activity);
        setSupportActionBar((Toolbar)findViewById(ResourceIds3.maas_common_toolbar));
        setTitle(getString(R.string.manage_accounts_account_info_title));
        listView = (ListView) findViewById(android.R.id.list);

        if(getIntent() != null){
            account = getIntent().getParcelableExtra("account");
            certAlias = getIntent().getStringExtra("certAlias");
            hasPassword = getIntent().getBooleanExtra("hasPassword",false);
            parentAccount = getIntent().getParcelableExtra("parent_account");
            delegateAccounts = getIntent().getParcelableArrayListExtra("delegate_accounts");
            useAzureSso = getIntent().getBooleanExtra("use_azure_sso", false);
        }
        // Every later step dereferences account, so without one the activity closes before
        // touching any views.
        if(account == null){
            finish();
            return;
        }
        View deleteAccountView = findViewById(ResourceIds3.delete_account);
        // Delete is offered for delegate accounts and for any account whose id is not reserved;
        // only a reserved-id account with no delegate parent gets no delete action.
        if ((account.hasDelegateParent() || !account.isReservedId())) {
            deleteAccountView.setVisibility(View.VISIBLE);
            deleteAccountView
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The handler re-checks the same conditions to pick a dialog: a
                            // delegate account goes to DelegateDialog even when its id is not
                            // reserved, and any other non-reserved account goes to
                            // DeleteAccountDialog along with delegateAccounts.
                            if (account.hasDelegateParent()) {
                                DelegateDialog.showDeleteConfirmation(
                                        AccountInfoActivity.this,
                                        getSupportFragmentManager(),
                                        account);
                            } else if (!account.isReservedId()) {
                                DeleteAccountDialog.showDeleteConfirmation(
                                        AccountInfoActivity.this,
                                        getSupportFragmentManager(),
                                        account,
                                        delegateAccounts);
                            }
                        }
                    });
        } else {
            deleteAccountView.setVisibility(View.GONE);
        }

        // don't allow change password for SSO accounts
        View updatePasswordView = findViewById(ResourceIds3.update_password);
        // Shown only for non-delegate accounts that do not use Azure SSO, and then either when no
        // certificate alias is set or when a certificate is combined with a password. For example,
        // certAlias "x" with hasPassword false hides it, while an empty certAlias shows it
        // whatever hasPassword is.
        if(!account.hasDelegateParent() && (TextUtils.isEmpty(certAlias) ||
                !TextUtils.isEmpty(certAlias) && hasPassword) && !useAzureSso){
            updatePasswordView.setVisibility(View.VISIBLE);
            updatePasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The password screen is built from the account's incoming server settings and
                    // the same SSO flag used in the visibility check.
                    startActivity(GalService.createPasswordIntent(AccountInfoActivity.this, account.incomingServer, useAzureSso));
                }
            });
        }else{
            updatePasswordView.setVisibility(View.GONE);
        }
        // The adapter is attached before any rows exist; populateItems then fills the list and
        // calls notifyDataSetChanged so the rows appear.
        listView.setAdapter(adapter);
        populateItems();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar behaves like Back, and the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows are built in a fixed order: address, type, parent (only for a delegate whose parent was
     * supplied), protocol, then certificate (only when the alias is non-empty). For type, a
     * reserved id wins and reads as primary even when a delegate parent exists, then delegate,
     * otherwise user.
     */
    public final void populateItems(){
        items = new ArrayList<>();
        items.add(new InfoItem(getString(R.string.manage_accounts_email_address), account.emailAddress));
        items.add(new InfoItem(getString(R.string.manage_accounts_type),
                account.isReservedId() ? getString(R.string.manage_accounts_type_primary) : account
                        .hasDelegateParent() ? getString(R.string.manage_accounts_type_delegate) : getString(R.string.manage_accounts_type_user)));
        if (account.hasDelegateParent() && parentAccount != null) {
            items.add(new InfoItem(getString(R.string.manage_accounts_parent_account),
                    parentAccount.emailAddress));
        }
        // isNonEwsAccount true selects the EAS label; false selects EWS.
        items.add(new InfoItem(getString(R.string.manage_accounts_protocol), getString(account.isNonEwsAccount() ?
                R.string.manage_accounts_protocol_eas : R.string.manage_accounts_protocol_ews)));

        if(!TextUtils.isEmpty(certAlias)){
            items.add(new InfoItem(getString(R.string.account_setup_exchange_certificate_title), certAlias));
        }
        adapter.notifyDataSetChanged();
    }

    public class AccountInfoAdapter extends BaseAdapter{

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
            // The position doubles as the id, so ids identify slots rather than particular rows
            // after items is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row view is reused as is, and only a missing one is inflated; both text
            // views are overwritten below, so no stale text remains.
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.manage_accounts_account_info_item, parent, false);
            }
            InfoItem item = (InfoItem) getItem(position);
            TextView title = (TextView)view.findViewById(ResourceIds3.title);
            TextView value = (TextView)view.findViewById(ResourceIds3.value);
            title.setText(InfoItem.getLabel(item));
            value.setText(InfoItem.getValue(item));
            return view;
        }
    }

    public static class InfoItem{

        public String label;
        public String value;

        public InfoItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public static String getLabel(InfoItem item){
            return item.label;
        }

        public static String getValue(InfoItem item){
            return item.value;
        }
    }
}
