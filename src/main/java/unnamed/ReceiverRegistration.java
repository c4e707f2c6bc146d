package unnamed;

import android.content.Context;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Internal helper class for receiver registration. Holds a callback with its intent filter and context,
 * the set of receivers and whether it is registered.
 */
public abstract class ReceiverRegistration {
    public final ReceiverCallback callback;
    public final IntentFilter filter;
    public final Context context;
    public final Set receivers = new HashSet();
    public volatile boolean registered = false;

    public ReceiverRegistration(ReceiverCallback callback, IntentFilter filter, Context context) {
        this.callback = callback;
        this.filter = filter;
        this.context = ContextUtils.resolve(context);
    }
}
