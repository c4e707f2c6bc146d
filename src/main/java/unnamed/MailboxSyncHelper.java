package unnamed;

/**
 * Tells the screens and services that watch the mailboxes that they changed, so that they read
 * them again (after an upgrade rewrote mailbox rows underneath them).
 */
public class MailboxSyncHelper {

    public static void refreshMailboxes() {
        AppContext.getContext().getContentResolver().notifyChange(Mailbox2.NOTIFIER_URI, null);
        AppContext.getContext().getContentResolver().notifyChange(Mailbox2.CONTENT_URI, null);
    }
}
