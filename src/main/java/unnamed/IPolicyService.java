/*
 * Declares the calls the policy service answers: saving and removing an account's policy, checking
 * whether a set of sync options is valid, and setting an account's flag. Stub is the base class of
 * the service-side implementation.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of PolicyService: stores and checks the accounts' policies.
 */
public interface IPolicyService extends IInterface {
    void savePolicy(long accountId, SyncOptions syncOptions, String securitySyncKey);

    void removePolicy(long accountId);

    boolean isValid(SyncOptions syncOptions);

    void setFlag(long accountId, boolean flag);

    abstract class Stub extends Binder implements IPolicyService {
        /**
         * The interface name carried in transactions; a caller must use the same string to reach
         * this interface.
         */
        private static final String DESCRIPTOR = "com.zalrenex.maas360.emailcommon.service.IPolicyService";

        public Stub() {
            // Registers this object under the descriptor, so a client in the same process gets the
            // object itself rather than a proxy.
            attachInterface(this, DESCRIPTOR);
        }


        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
