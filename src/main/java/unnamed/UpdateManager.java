package unnamed;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Queries for update availability and starts an update flow.
 */
public interface UpdateManager
{

    public abstract Promise<UpdateInfo> getUpdateInfoTask();

    @Deprecated
    public abstract boolean startUpdateFlow(UpdateInfo updateinfo, int i, Activity activity, int j)
        throws IntentSender.SendIntentException;
}
