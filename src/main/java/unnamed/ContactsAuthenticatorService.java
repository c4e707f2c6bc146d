package unnamed;

import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account manager the authenticator of the contacts export account type.
 */
public class ContactsAuthenticatorService extends BaseService {

    @Override
    public IBinder onServiceBind(Intent intent) {
        // Only binds for the account authenticator action; any other action gets a null binder.
        if ("android.accounts.AccountAuthenticator".equals(intent.getAction())) {
            return new ContactsAccountAuthenticator(this).getIBinder();
        }
        return null;
    }
}
