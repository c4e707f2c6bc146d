package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalrenex.maas360.email.activity.ChangePasswordActivity;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Intents to the account screens that fix a failed sign-in, and the sync engine's service for
 * what only the server answers (out-of-office settings, rights management templates).
 */
public class GalService {
    public static final String TAG = "GalService";

    /** The sync engine's service, which answers {@link EmailService}. */
    public static final String SERVICE_CLASS = "com.zalrenex.maas360.exchange.ExchangeService";

    /**
     * Opens the password screen of the account. An account that signs in through Azure SSO gets
     * no password field there: the screen verifies it again at once, interactively when needed.
     */
    public static Intent buildAuthIntent(Context context, long accountId, boolean interactiveLogin) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.putExtra("account_id", accountId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the password screen of the account that signs in with these server settings (its
     * incoming server).
     */
    public static Intent createPasswordIntent(Context context, AccountConfig serverConfig, boolean useAzureSso) {
        long accountId = -1;
        for (EmailAccount account : EmailAccount.getAllAccounts(context)) {
            if (account.hostAuthKeyRecv == serverConfig.id) {
                accountId = account.id;
                break;
            }
        }
        return buildAuthIntent(context, accountId, useAzureSso);
    }

    /**
     * A screen opened for the account (-1: for all accounts): starts the sync engine's service,
     * which syncs the accounts once it runs. Starting it while it runs already does no harm.
     */
    public static void onAccountOpened(Context context, long accountId) {
        FileLogger.logDebug(TAG, "Opened for account " + accountId);
        context.startService(new Intent().setClassName(context, SERVICE_CLASS));
    }

    public static ServiceProxy getServiceProxy(Context context) {
        return new ServiceProxy(context.getApplicationContext());
    }

    /**
     * Calls the sync engine's service: each call binds to it, waits for it off the main thread and
     * lets it go again.
     */
    public static class ServiceProxy {
        public final Context context;

        public ServiceProxy(Context context) {
            this.context = context;
        }

        public interface Call<T> {
            T run(EmailService service) throws RemoteException;
        }

        public <T> T call(Call<T> call) throws RemoteException {
            final CountDownLatch connected = new CountDownLatch(1);
            final IBinder[] binder = new IBinder[1];
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    binder[0] = service;
                    connected.countDown();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            Intent intent = new Intent().setClassName(context, SERVICE_CLASS);
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new RemoteException("Sync service is not available");
            }
            try {
                if (!connected.await(30, TimeUnit.SECONDS)) {
                    throw new RemoteException("Sync service did not connect");
                }
                return call.run(EmailService.Stub.asInterface(binder[0]));
            } catch (InterruptedException e) {
                throw new RemoteException("Interrupted waiting for the sync service");
            } finally {
                context.unbindService(connection);
            }
        }

        /**
         * @return the settings, or null when the server could not be asked
         */
        public MessageRecord getOofSettings(final String accountEmail) {
            try {
                return call(new Call<MessageRecord>() {
                    @Override
                    public MessageRecord run(EmailService service) throws RemoteException {
                        return service.loadRecord(accountEmail);
                    }
                });
            } catch (RemoteException e) {
                FileLogger.logError(TAG, e, "Unable to get out-of-office settings");
                return null;
            }
        }

        public Boolean setOofSettings(final String accountEmail, final MessageRecord settings) {
            try {
                return call(new Call<Boolean>() {
                    @Override
                    public Boolean run(EmailService service) throws RemoteException {
                        return service.saveRecord(accountEmail, settings);
                    }
                });
            } catch (RemoteException e) {
                FileLogger.logError(TAG, e, "Unable to save out-of-office settings");
                return false;
            }
        }

        /**
         * The server's free/busy answers for the addresses over the time span, the account's own
         * first; null when the server could not be asked.
         */
        public RecipientInfoResponse[] getAvailability(final String accountEmail, final String[] addresses,
                final long startMillis, final long endMillis) {
            try {
                return call(new Call<RecipientInfoResponse[]>() {
                    @Override
                    public RecipientInfoResponse[] run(EmailService service) throws RemoteException {
                        return service.fetchItems(accountEmail, addresses, startMillis, endMillis);
                    }
                });
            } catch (RemoteException e) {
                FileLogger.logError(TAG, e, "Unable to get availability");
                return null;
            }
        }

        public RightsManagementInfo getRightsManagementInfo(final String accountEmail, final boolean force)
                throws RemoteException {
            return call(new Call<RightsManagementInfo>() {
                @Override
                public RightsManagementInfo run(EmailService service) throws RemoteException {
                    return service.getRightsInfo(accountEmail, force);
                }
            });
        }

        /**
         * The server's directory entries (with their certificates) for the addresses; null when the
         * server could not be asked.
         */
        public RecipientInfoResponse[] resolveRecipients(final String accountEmail, final String[] addresses) {
            try {
                return call(new Call<RecipientInfoResponse[]>() {
                    @Override
                    public RecipientInfoResponse[] run(EmailService service) throws RemoteException {
                        return service.listItems(accountEmail, addresses);
                    }
                });
            } catch (RemoteException e) {
                FileLogger.logError(TAG, e, "Unable to resolve recipients");
                return null;
            }
        }
    }
}
