/*
 * Fetches update information as a Task and starts an update flow from an activity with a request
 * code.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

import android.app.Activity;
import android.content.IntentSender;

public interface UpdateManager
{

    public abstract Task<UpdateInfo> getUpdateInfoTask();

    @Deprecated
    public abstract boolean startUpdateFlow(UpdateInfo info, int type, Activity activity, int requestCode)
        throws IntentSender.SendIntentException;
}
