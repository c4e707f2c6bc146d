/*
 * Runs account-status work on new threads. fetchAccountStatus writes its outcome into the caller's
 * ResultHolder with no signal or synchronization, so a caller reading ok right after the call may
 * still see the old value. notifyState hands the activity and state to the provider off the
 * calling thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class BackgroundTasks {

    public static class ResultHolder {
        public boolean ok;
    }

    public static void fetchAccountStatus(final Context context, final ResultHolder resultHolder) {
        new Thread() {
            @Override
            public void run() {
                AccountStatusProvider.Status status = AccountStatusProvider.getInstance(context).getStatus();
                // A null status counts as not ok.
                resultHolder.ok = (status != null && status.ok);
            }
        }.start();
    }

    public static void notifyState(final Activity activity, final int state) {
        new Thread() {
            @Override
            public void run() {
                AccountStatusProvider.getInstance(activity.getApplicationContext()).updateState(activity, state);
            }
        }.start();
    }
}
