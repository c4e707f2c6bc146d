package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GmsServiceConnectionTest {

    static final class LocalBroker extends Binder implements IRemoteService {
        LocalBroker() {
            attachInterface(this, "com.google.android.gms.common.internal.IGmsServiceBroker");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void aLocalBrokerIsUsedDirectlyARemoteOneThroughAProxyAndALostOneIsCleared() {
        Handler handler = new Handler(Looper.getMainLooper());
        ServiceClient client = new ServiceClient(handler) {
        };
        GmsServiceConnection connection = new GmsServiceConnection(client, 3);

        LocalBroker local = new LocalBroker();
        connection.onServiceConnected(null, local);
        assertSame(local, client.serviceBroker);

        Binder remote = new Binder();
        connection.onServiceConnected(null, remote);
        assertTrue(client.serviceBroker instanceof ServiceProxy);
        assertSame(remote, client.serviceBroker.asBinder());

        connection.onServiceDisconnected(null);
        assertNull(client.serviceBroker);
        assertTrue(handler.hasMessages(6));
    }
}
