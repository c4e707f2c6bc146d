package unnamed;

import android.content.Context;
import android.content.IntentFilter;

import com.zalrenex.maas360.email.service.PIMNonSDKBroadcastReceiver;

/**
 * Registers the receivers that must be registered at run time: the manifest can't deliver the
 * agent's implicit broadcasts.
 */
public class ReceiverRegistrar {

    public static PIMNonSDKBroadcastReceiver logLevelReceiver;

    public static synchronized void register(Context context) {
        if (logLevelReceiver == null) {
            logLevelReceiver = new PIMNonSDKBroadcastReceiver();
            context.getApplicationContext().registerReceiver(logLevelReceiver,
                    new IntentFilter("com.zalrenex.maas360.android.UPDATE_LOG_LEVEL"), Context.RECEIVER_EXPORTED);
        }
    }
}
