package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * Names, icons and shown counts of mailboxes: the system mailboxes (by type) and the combined
 * views with negative ids get names of their own, other mailboxes keep their server names.
 * Combined views: -2 all inboxes, -3 unread, -4 flagged, -7 important, -8 snoozed; list rows:
 * -10 the accounts, -12 all folders.
 */
public class MailboxDrawables {

    public static MailboxDrawables instance;

    public final Context context;

    public MailboxDrawables(Context context) {
        this.context = context;
    }

    public static synchronized MailboxDrawables getInstance(Context context) {
        if (instance == null) {
            instance = new MailboxDrawables(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The name of a combined view or list row, or null for other ids.
     */
    public String getSpecialMailboxName(long mailboxId) {
        int resId;
        if (mailboxId == -2L) {
            resId = R.string.mailbox_name_display_all_inboxes;
        } else if (mailboxId == -3L) {
            resId = R.string.mailbox_name_display_unread;
        } else if (mailboxId == -4L) {
            resId = R.string.mailbox_name_display_flagged;
        } else if (mailboxId == -7L) {
            resId = R.string.mailbox_name_display_important;
        } else if (mailboxId == -8L) {
            resId = R.string.mailbox_name_display_snoozed;
        } else if (mailboxId == -10L) {
            resId = R.string.mailbox_name_display_accounts;
        } else if (mailboxId == -12L) {
            resId = R.string.mailbox_name_display_all_folders;
        } else {
            return null;
        }
        return context.getString(resId);
    }

    /**
     * Combined views and system mailboxes get their own names; any other mailbox keeps the given
     * one.
     */
    public String getDisplayNameOrDefault(int type, long mailboxId, String defaultName) {
        String name = mailboxId < 0 ? getSpecialMailboxName(mailboxId) : null;
        if (name == null) {
            name = getTypeName(type);
        }
        return name != null ? name : defaultName;
    }

    public String getDisplayName(Mailbox2 mailbox) {
        return getDisplayNameOrDefault(mailbox.type, mailbox.id, mailbox.displayName);
    }

    public String getTypeName(int type) {
        switch (type) {
            case 0:
                return context.getString(R.string.mailbox_name_display_inbox);
            case 3:
                return context.getString(R.string.mailbox_name_server_drafts);
            case 4:
                return context.getString(R.string.mailbox_name_server_outbox);
            case 5:
                return context.getString(R.string.mailbox_name_display_sent);
            case 6:
                return context.getString(R.string.mailbox_name_server_trash);
            case 7:
                return context.getString(R.string.mailbox_name_display_junk);
            default:
                return null;
        }
    }

    /**
     * The count shown beside a mailbox: drafts and outbox show all their messages, sent and trash
     * none, the others their unread messages.
     */
    public int pickByMailboxType(int type, int unreadCount, int messageCount) {
        switch (type) {
            case 3:
            case 4:
                return messageCount;
            case 5:
            case 6:
                return 0;
            default:
                return unreadCount;
        }
    }

    public Drawable getMailboxIcon(int type, long mailboxId, int colorIndex) {
        int resId = type == 0 || mailboxId == -2L ? R.drawable.navigator_email : R.drawable.ic_folder;
        return context.getResources().getDrawable(resId);
    }

    /**
     * Where mailboxes of delegates are set up beside their main accounts, the title carries the
     * icon of a main account or of a delegate; otherwise there is none.
     */
    public Drawable getWhiteAccountIcon(boolean hasDelegate, boolean mainAccount) {
        if (!hasDelegate) {
            return null;
        }
        return context.getResources().getDrawable(mainAccount ? R.drawable.ic_primary_account_blue
                : R.drawable.ic_secondary_account_blue);
    }

    /**
     * The messages of a combined view in one account (or in all accounts).
     */
    public static int getAccountMailboxCount(Context context, long mailboxId, long accountId) {
        String selection = Account2.EmailMessage2.buildBaseSelection(context, accountId, mailboxId, -1L);
        return Account2.count(context, Account2.EmailMessage2.CONTENT_URI,
                TextUtils.isEmpty(selection) ? null : selection, null);
    }
}
