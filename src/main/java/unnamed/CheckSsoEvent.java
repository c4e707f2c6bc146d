/*
 * Runs an SSO check once the connection's shared secret is ready, passing the service, the secret
 * and the fromUser and silent flags to SsoManager.checkForSso; getEvent reports it as
 * CHECK_FOR_SSO.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.Event;

public class CheckSsoEvent extends MaaSServiceConnection {
    public boolean fromUser;
    public boolean silent;
    public CheckSsoEvent(boolean fromUser, boolean silent) {
        this.fromUser = fromUser;
        this.silent = silent;
    }

    @Override
    public void onSharedSecretReady(AccountAuthStore authStore, String sharedSecret,
                                    IMaaSService maasService) {
        SsoManager.checkForSso(maasService, sharedSecret, fromUser, silent);
    }

    @Override
    public Event getEvent() {
        return Event.CHECK_FOR_SSO;
    }
}
