package unnamed;

import java.nio.channels.SelectionKey;

/**
 * Selection key helpers.
 */
public final class SelectionKeyUtil
{
    private SelectionKeyUtil()
    {
    }

    /**
     * Cancels the key; a key whose selector is already closed is left as it is.
     */
    public static void cancelKeySilently( SelectionKey key )
    {
        try
        {
            key.cancel();
        }
        catch ( Exception ignored )
        {
            // the selector is gone, and with it the registration
        }
    }
}
