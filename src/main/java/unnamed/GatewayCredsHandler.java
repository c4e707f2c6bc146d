/*
 * A service-connection handler whose event is SHOW_GATEWAY_CREDS_ACTIVITY. Once the shared secret
 * is ready, it encrypts the gateway GUID given at construction with that secret. It sends the
 * result to the service along with caller info built from the account's package name.
 */
package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;

public class GatewayCredsHandler extends MaaSServiceConnection {
    public static final String TAG4 = GatewayCredsHandler.class.getSimpleName();
    public MaaS360GatewayGuid gatewayGuid;

    public GatewayCredsHandler(String iGuid) {
        this.gatewayGuid = new MaaS360GatewayGuid(iGuid);
    }

    @Override
    public Event getEvent() {
        return Event.SHOW_GATEWAY_CREDS_ACTIVITY;
    }

    @Override
    public void onSharedSecretReady(AccountAuthStore account, String sharedSecret, IMaaSService iMaaSService) throws RemoteException {
        FileLogger.logInfo(TAG4, "Prompting for gateway creds activity");
        iMaaSService.sendRequest(PackageUtil.toCallerInfo(account.getPackageName()), CryptoUtil.encrypt(sharedSecret, this.gatewayGuid));
    }
}
