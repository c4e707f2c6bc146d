/*
 * Handles broadcasts for the TasksProvider2 action by forwarding the intent's extras to a
 * TasksIntentHandler through Analytics.dispatchIntent, but only while a TasksProvider2 instance
 * with a non-null database exists. The result code tells an ordered-broadcast sender whether the
 * action was accepted.
 */
package com.zalrenex.maas360.providers.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.Analytics;
import unnamed.BaseReceiver;
import unnamed.TasksIntentHandler;

/*
 * Forwards the received intent for handling while TasksProvider2 is still alive.
 */
public class TasksProviderBroadcastReceiver extends BaseReceiver {

    @Override
    public void handleReceive(Context context, Intent intent) {
        if (!"com.zalrenex.maas360.providers.tasks.intent.TasksProvider2".equals(intent.getAction())) {
            // 0 is the value of Activity.RESULT_CANCELED and is reported for any other or null
            // action.
            setResultCode(0);
            return;
        }
        TasksProvider2 currentProvider = TasksProvider2.getInstance();
        // When no provider instance or database exists, nothing is dispatched and the result code
        // is left as it was.
        if (currentProvider != null && currentProvider.getDatabase() != null) {
            // -1 is the value of Activity.RESULT_OK.
            setResultCode(-1);
            // The handler gets a new Bundle holding a copy of the extras, so null extras become an
            // empty Bundle.
            Bundle newExtras = new Bundle();
            Bundle theInitialExtras = intent.getExtras();
            if (theInitialExtras != null) {
                newExtras.putAll(theInitialExtras);
            }
            Analytics.dispatchIntent(intent.getAction(), new TasksIntentHandler("TPHT"), newExtras);
        }
    }
}
