/*
 * Declares the calls the account service answers: reconciling accounts for an incoming host, the
 * device id, an account's status and configuration, and showing or removing account notifications.
 * Stub is the base class of the service-side implementation.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of AccountService: account reconciliation, the device id, account status and
 * configuration, and the account notifications.
 */
public interface IAccountSync extends IInterface {
    void syncAccounts(String incomingHostName, String serviceTag);

    String getDeviceId();

    void updateNotification(long accountId, long timeMillis, long subject);

    int getStatus(long accountId);

    Bundle getConfiguration(String incomingHostName);

    void dismissNotification(long accountId);

    void removeNotifications(long[] accounts);

    void removeNotification(long accountId);

    abstract class Stub extends Binder implements IAccountSync {
        /**
         * The interface name carried in transactions; a caller must use the same string to reach
         * this interface.
         */
        private static final String DESCRIPTOR = "com.zalrenex.maas360.emailcommon.service.IAccountSync";

        public Stub() {
            // Registers this object under the descriptor, so a client in the same process that
            // asks the binder for this interface receives the object itself.
            attachInterface(this, DESCRIPTOR);
        }


        @Override
        public IBinder asBinder() {
            // The stub is a Binder, so it hands itself out as its own binder.
            return this;
        }
    }
}
