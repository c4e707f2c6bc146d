/*
 * Account authenticator for the contacts-export account type that permits only one such account.
 * addAccount throws UnsupportedOperationException when an account of that type already exists.
 * Otherwise it returns an intent for NativeContactsAuthenticationActivity that carries the
 * caller's response, and AccountManager starts it to finish the request. The remaining operations
 * return null, throw, or report no features.
 */
package unnamed;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.contacts.ui.export.NativeContactsAuthenticationActivity;

public class ContactsAccountAuthenticator extends AbstractAccountAuthenticator {

    public Context context;

    public ContactsAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType, String[] requiredFeatures,
                             Bundle options) {
        AccountManager accountManager = AccountManager.get(context);

        String contactsAccountType = context.getString(R.string.contacts_export_account_type);

        Account[] exportedAccounts = accountManager.getAccountsByType(contactsAccountType);

        // A non-empty result means the single allowed export account already exists, so adding
        // another is refused by throwing rather than by returning an error bundle.
        if (exportedAccounts != null && exportedAccounts.length > 0) {
            throw new UnsupportedOperationException();
        }

        Intent intent = new Intent(context, NativeContactsAuthenticationActivity.class);
        // The response travels under AccountManager's response key, so the started activity
        // receives the caller's AccountAuthenticatorResponse.
        intent.putExtra("accountAuthenticatorResponse", response);
        Bundle bundle = new Bundle();
        // "intent" is the AccountManager key for an intent the framework starts to complete the
        // request.
        bundle.putParcelable("intent", intent);
        return bundle;

    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) {
        Bundle result = new Bundle();
        // "booleanResult" is the AccountManager result key; every feature query answers false,
        // whatever features are asked for.
        result.putBoolean("booleanResult", false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options) {
        return null;
    }

}
