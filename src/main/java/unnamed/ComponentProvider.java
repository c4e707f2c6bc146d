/*
 * Looks up the UpdateManager from the application component for the given context.
 */
package unnamed;

import android.content.Context;

public final class ComponentProvider
{
    public static UpdateManager getComponent(Context context)
    {
        return AppComponent.from(context).getUpdateManager();
    }
}
