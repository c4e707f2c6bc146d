package unnamed;

import android.content.Intent;

/**
 * Results of activities that a fragment started through its host activity: the host keeps the
 * fragment's listener and hands the result to it.
 */
public class TargetRequests {

    /** The host activity, which keeps the listener of the request that is running. */
    public interface Callback {
        void setTargetListener(TargetListener listener);
    }

    public interface TargetListener {
        /**
         * @return whether the result belonged to this listener's request
         */
        boolean onTargetResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * @return whether the listener took the result
     */
    public static boolean handleResult(int requestCode, int resultCode, Intent data, TargetListener listener) {
        return listener != null && listener.onTargetResult(requestCode, resultCode, data);
    }
}
