/*
 * Binds an Android account authenticator that creates sync accounts from credentials in the
 * add-account options. When those options are incomplete, it shows a centered toast instead.
 * Binding with the authenticator action starts a background looper thread, which publishes its
 * handler in the static handler field. addAccount posts an empty message to that handler, and the
 * handler queries the email account URI to choose the toast text. A successful add registers the
 * account, then sets syncability and automatic sync for five content authorities.
 */
package unnamed;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Service that exposes the account authenticator used to add sync accounts.
 */

public class AuthenticatorService
        extends BaseService {

    /**
     * Shared across instances and null until the looper thread has prepared its looper and built
     * the handler, so callers must check for null before posting.
     */
    public static Handler handler;
    // Runs a looper whose handler shows whether an account is already configured
    public final Thread looperThread = new Thread() {
        @Override
        public void run() {
            // prepare must run before the Handler is constructed, so that the handler binds to
            // this thread's looper rather than failing for lack of one.
            Looper.prepare();
            setHandler(new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    // Runs on the looper thread for every message, whatever it holds. A null
                    // cursor or zero rows keeps the configure_account_via_agent text, and one or
                    // more rows switches to account_configured.
                    final Cursor c = getContentResolver().query(EmailAccount.ACCOUNT_URI, Account2.ID_PROJECTION, null, null, null);
                    int id = R.string.configure_account_via_agent;
                    if (c != null && c.getCount() != 0) {
                        id = R.string.account_configured;
                    }
                    // The cursor is closed before the toast is built, so it is released whether or
                    // not it had rows.
                    if (c != null) {
                        c.close();
                    }

                    Toast toast = Toast.makeText(AuthenticatorService.this, id,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            });
            // loop returns only once the looper is quit, which nothing in this class does, so the
            // thread keeps serving toast requests.
            Looper.loop();
        }
    };

    public static Handler getHandler() {
        return handler;

    }

    public static void setHandler(final Handler handler) {
        AuthenticatorService.handler = handler;
    }

    @Override
    public IBinder onServiceBind(final Intent intent) {
        // Only an intent with the account-authenticator action gets a binder and starts the looper
        // thread; any other intent gets null.
        if ("android.accounts.AccountAuthenticator".equals(intent.getAction())) {
            looperThread.start();
            return new SyncAccountAuthenticator(this).getIBinder();
        } else {
            return null;
        }
    }

    public class SyncAccountAuthenticator
            extends AbstractAccountAuthenticator {
        public SyncAccountAuthenticator(Context p_context) {
            super(p_context);
        }

        /**
         * Only addAccount does any work; this and the other authenticator operations return null.
         */
        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response,
                                     String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response,
                                 String accountType, String authTokenType, String[] requiredFeatures,
                                 Bundle options) {


            // Both the password key and the "username" key are required, so a null bundle or
            // either key missing cancels the add. For example, options holding only "username"
            // yield a bundle with ERROR_CODE_CANCELED and the canceled message, and also request
            // the toast.
            if (options == null
                    || !(options.containsKey(AccountManager.KEY_PASSWORD) &&
                    options.containsKey("username"))) {
                Bundle returnValue = new Bundle();
                Handler target = getHandler();
                // If the looper thread has not yet created its handler, the toast is skipped but
                // the cancel result is still returned.
                if (target != null) {
                    Message msg = Message.obtain(target);
                    msg.sendToTarget();
                }
                returnValue.putInt(AccountManager.KEY_ERROR_CODE,
                        AccountManager.ERROR_CODE_CANCELED);
                returnValue.putString(AccountManager.KEY_ERROR_MESSAGE,
                        "Operation was canceled");
                return returnValue;
            }

            Account tempAccount = new Account(
                    options.getString("username"),
                    "com.zalrenex.maas360.exchange");
            AccountManager am = AccountManager.get(AuthenticatorService.this);
            // Stores the password with no user data; the settings below are applied without
            // checking what this call returned.
            am.addAccountExplicitly(tempAccount, options
                    .getString(AccountManager.KEY_PASSWORD), null);

            // Each authority is marked syncable (1) regardless of the options, while automatic
            // sync follows that authority's own boolean option, and a missing key counts as false.
            // For example, options with only "contacts" set to true enable automatic sync for
            // contacts alone.
            boolean setContacts = (options.containsKey("contacts") && options
                    .getBoolean("contacts"));
            ContentResolver.setIsSyncable(tempAccount,
                    "com.zalrenex.maas360.providers.contacts", 1);
            ContentResolver.setSyncAutomatically(tempAccount,
                    "com.zalrenex.maas360.providers.contacts", setContacts);

            boolean setCalendar = options
                    .containsKey("calendar")
                    && options.getBoolean("calendar");
            ContentResolver.setIsSyncable(tempAccount,
                    "com.zalrenex.maas360.calendar", 1);
            ContentResolver.setSyncAutomatically(tempAccount,
                    "com.zalrenex.maas360.calendar", setCalendar);

            boolean setTasks = options.containsKey("tasks")
                    && options.getBoolean("tasks");
            ContentResolver.setIsSyncable(tempAccount,
                    "com.zalrenex.maas360.tasks", 1);
            ContentResolver.setSyncAutomatically(tempAccount,
                    "com.zalrenex.maas360.tasks", setTasks);

            boolean setNotes = options.containsKey("notes")
                    && options.getBoolean("notes");
            ContentResolver.setIsSyncable(tempAccount,
                    "com.zalrenex.maas360.notes", 1);
            ContentResolver.setSyncAutomatically(tempAccount,
                    "com.zalrenex.maas360.notes", setNotes);

            boolean setEmail = options.containsKey("email")
                    && options.getBoolean("email");
            ContentResolver.setIsSyncable(tempAccount,
                    "com.zalrenex.maas360.email.provider", 1);
            ContentResolver.setSyncAutomatically(tempAccount,
                    "com.zalrenex.maas360.email.provider", setEmail);

            // On success the result carries only the account name and the fixed account type.
            Bundle extras = new Bundle();
            extras.putString(AccountManager.KEY_ACCOUNT_NAME,
                    options.getString("username"));
            extras.putString(AccountManager.KEY_ACCOUNT_TYPE,
                    "com.zalrenex.maas360.exchange");

            return extras;

        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                         Account account, Bundle options) {
            return null;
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
        public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                        Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response,
                                  Account account, String[] features) {
            return null;
        }
    }

    @Override
    public void onServiceCreate() {
    }

    @Override
    public int onServiceStartCommand(Intent intent, int flags, int startId) {
        return 0;
    }
}
