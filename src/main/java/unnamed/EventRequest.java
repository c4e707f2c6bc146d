package unnamed;

import android.os.RemoteException;

import com.zalrenex.maas360.android.ipc.model.Event;

import java.io.Serializable;

/**
 * Asks the agent for an event again (see MaaSServiceConnection.RetryTask): the event is sent with
 * its payload, encrypted with the shared secret, once the connection has the secret.
 */
public class EventRequest extends MaaSServiceConnection {

    public final Event event;
    public final Serializable payload;

    public EventRequest(Event event, Serializable payload) {
        this.event = event;
        this.payload = payload;
    }

    @Override
    public void onSharedSecretReady(AccountAuthStore clientInfo, String sharedSecret,
            IMaaSService maaSService) throws RemoteException {
        maaSService.sendEvent(event.name(),
                payload == null ? null : CryptoUtil.encrypt(sharedSecret, payload));
    }

    @Override
    public Event getEvent() {
        return event;
    }
}
