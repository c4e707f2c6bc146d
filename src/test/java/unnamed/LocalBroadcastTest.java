package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalBroadcastTest {

    public static class CountingReceiver extends BroadcastReceiver {
        public int count;

        @Override
        public void onReceive(Context context, Intent intent) {
            count++;
        }
    }

    @Test
    public void aBroadcastReachesRegisteredReceiversOnly() {
        Context context = RuntimeEnvironment.getApplication();
        CountingReceiver registered = new CountingReceiver();
        CountingReceiver unregistered = new CountingReceiver();
        IntentFilter filter = new IntentFilter("com.zalrenex.maas360.android.pim.UPDATE_CALLER_INFO_CACHE");
        LocalBroadcast.getInstance(context).registerReceiver(registered, filter);
        LocalBroadcast.getInstance(context).registerReceiver(unregistered, filter);
        LocalBroadcast.getInstance(context).unregisterReceiver(unregistered);

        CallerInfoCacheNotifier.sendUpdate(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, registered.count);
        assertEquals(0, unregistered.count);
    }
}
