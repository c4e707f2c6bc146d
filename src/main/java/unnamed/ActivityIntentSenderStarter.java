package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public final class ActivityIntentSenderStarter implements IntentSenderLauncher {
    public final Activity activity;

    /**
     * owner is not kept; only the activity is used.
     */
    public ActivityIntentSenderStarter(UpdateManager owner, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void startIntentSender(IntentSender intentSender, int i, Intent intent, int i2, int i3, int i4, Bundle bundle)
            throws IntentSender.SendIntentException {
        // The result returns to this activity's onActivityResult with request code i.
        this.activity.startIntentSenderForResult(intentSender, i, intent, i2, i3, i4, bundle);
    }
}
