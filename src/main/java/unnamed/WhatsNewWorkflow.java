package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * What choosing a "what's new" permission entry starts.
 */
public interface WhatsNewWorkflow {
    /**
     * @return the screen to start, or null when there is nothing left to do
     */
    Intent createIntent(Activity activity, PermissionCallback callback);
}
