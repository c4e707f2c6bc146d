/*
 * Service connection that carries one gateway guid. When the shared secret is ready, it delivers
 * that guid to the service. getEvent ties this connection to the gateway status change event.
 */
package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;

public class GatewayStatusReceiver  extends MaaSServiceConnection
{

    public MaaS360GatewayGuid gatewayGuid;

    public GatewayStatusReceiver(String guid)
    {
        // Wrapped once here and reused for every delivery.
        gatewayGuid = new MaaS360GatewayGuid(guid);
    }

    @Override
    public void onSharedSecretReady(AccountAuthStore authData, String deviceId, IMaaSService maasService)
            throws RemoteException
    {
        // The gateway guid is handed over encrypted with the shared secret (named deviceId here).
        maasService.deliverSharedSecret(CryptoUtil.encrypt(deviceId, gatewayGuid));
    }

    @Override
    public Event getEvent()
    {
        return Event.MAAS360_GATEWAY_STATUS_CHANGE;
    }
}
