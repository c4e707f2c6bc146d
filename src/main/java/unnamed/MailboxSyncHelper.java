package unnamed;

import android.net.Uri;

/**
 * Tells the mailbox lists that the stored mailboxes changed under them (a schema upgrade rewrote
 * them), so they load again.
 */
public class MailboxSyncHelper {

    public static void refreshMailboxes() {
        AppContext.getInstance().getContentResolver().notifyChange(
                Uri.parse(Account2.PROVIDER_BASE_URI + "/mailbox"), null);
    }
}
