package unnamed;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.ServiceManager;

import com.zalrenex.maas360.copyblocker.CustomClipboardManager;

/**
 * Replaces system services that the agent's data-loss policy governs: the clipboard is served
 * through the copy blocker, which keeps copied text encrypted while copy-paste is restricted.
 */
public class ServiceInterceptor {

    public CustomClipboardManager clipboard;

    /**
     * @return the replacement service, or null to use the platform's
     */
    public synchronized Object intercept(ContextWrapper context, String name) {
        if (!Context.CLIPBOARD_SERVICE.equals(name)) {
            return null;
        }
        if (clipboard == null) {
            try {
                clipboard = new CustomClipboardManager(context,
                        (ClipboardManager) context.getBaseContext().getSystemService(name));
            } catch (ServiceManager.ServiceNotFoundException e) {
                FileLogger.logError("ServiceInterceptor", e, "No clipboard service to wrap");
            }
        }
        return clipboard;
    }
}
