/*
 * Adapts an Activity to the IntentSenderLauncher interface, so code that must launch an
 * IntentSender for a result can do it through the activity held here.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public final class ActivityIntentSenderStarter implements IntentSenderLauncher {
    /**
     * Every launch goes through this activity, so its results arrive on it.
     */
    public final Activity activity;

    public ActivityIntentSenderStarter(UpdateManager owner, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void startIntentSender(IntentSender intentSender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        // The result returns to this activity's onActivityResult with requestCode.
        this.activity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }
}
