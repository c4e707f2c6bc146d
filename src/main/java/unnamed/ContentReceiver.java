/*
 * Callback that takes a content payload and returns a ContentInfoCompat result.
 */
package unnamed;

import androidx.core.view.ContentInfoCompat;

public interface ContentReceiver
{
    public abstract ContentInfoCompat onReceiveContent(ContentInfoCompat payload);
}
