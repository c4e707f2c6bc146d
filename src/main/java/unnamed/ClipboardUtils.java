package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Copying text to the clipboard (the app's copy blocker sees it on its way there).
 */
public final class ClipboardUtils {

    /**
     * @param showToast whether the copied text is shown in a toast
     */
    public static void copyToClipboard(Context context, String label, String text, boolean showToast) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(label, text));
        if (showToast) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
