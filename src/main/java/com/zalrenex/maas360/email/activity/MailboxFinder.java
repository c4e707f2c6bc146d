package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import unnamed.BackgroundExecutor;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.Mailbox2;

/**
 * Waits for the mailbox of a type to appear in an account, as the first folder sync brings it.
 * The account is looked up at once and again each time the account's folders change, until one of
 * the listener's outcomes is reached: the account is gone or on security hold, the mailbox is
 * found, or the folder list came without it.
 */
public class MailboxFinder {

    public interface MailboxFinderListener {
        void onAccountNotFound();

        void onAccountSecurityHold(long accountId);

        void onMailboxFound(long accountId, long mailboxId);

        void onMailboxNotFound(long accountId);
    }

    public static final int RESULT_ACCOUNT_NOT_FOUND = 0;
    public static final int RESULT_ACCOUNT_SECURITY_HOLD = 1;
    public static final int RESULT_MAILBOX_FOUND = 2;
    public static final int RESULT_MAILBOX_NOT_FOUND = 3;
    /** The account has no folders yet: wait for the folder sync. */
    public static final int RESULT_WAIT = 4;
    /**
     * A folder list without the mailbox counts as final only when no folder came for this long,
     * as the folder sync may write the folders one by one.
     */
    public static final long SETTLE_MILLIS = 3000;

    public final Context context;
    public final long accountId;
    public final int mailboxType;
    public final MailboxFinderListener listener;
    public final BackgroundExecutor.Tracker tracker = new BackgroundExecutor.Tracker();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            find();
        }
    };
    public final ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            find();
        }
    };
    public boolean started;
    public boolean closed;
    public long mailboxId = -1;
    public int folderCount;
    public int lookedUpCount;
    /** The folder count of the last look-up that found folders but not the mailbox, or -1. */
    public int settlingCount = -1;

    public MailboxFinder(Context context, long accountId, int mailboxType, MailboxFinderListener listener) {
        this.context = context.getApplicationContext();
        this.accountId = accountId;
        this.mailboxType = mailboxType;
        this.listener = listener;
    }

    /**
     * Starts looking; can be called once.
     */
    public void start() {
        if (started) {
            throw new IllegalStateException("Already started");
        }
        started = true;
        context.getContentResolver().registerContentObserver(Mailbox2.NOTIFIER_URI, true, observer);
        find();
    }

    /**
     * Stops looking; no listener call follows.
     */
    public void stop() {
        close();
    }

    public final void close() {
        if (!closed) {
            closed = true;
            context.getContentResolver().unregisterContentObserver(observer);
            tracker.cancelAll();
            handler.removeCallbacks(settleCheck);
        }
    }

    public final void find() {
        if (closed) {
            return;
        }
        new BackgroundExecutor<Void, Void, Integer>(tracker) {
            int count;

            @Override
            public Integer doInBackground(Void... params) {
                Integer result = lookUp();
                count = lookedUpCount;
                return result;
            }

            @Override
            public void onSuccess(Integer result) {
                folderCount = count;
                deliver(result);
            }
        }.executeSerial();
    }

    public final int lookUp() {
        EmailAccount account = EmailAccount.getAccountById(context, accountId);
        if (account == null) {
            return RESULT_ACCOUNT_NOT_FOUND;
        }
        if (account.isOnHold()) {
            return RESULT_ACCOUNT_SECURITY_HOLD;
        }
        mailboxId = Mailbox2.findMailboxIdOfType(context, accountId, mailboxType);
        if (mailboxId != -1) {
            return RESULT_MAILBOX_FOUND;
        }
        lookedUpCount = countMailFolders();
        return lookedUpCount > 0 ? RESULT_MAILBOX_NOT_FOUND : RESULT_WAIT;
    }

    /**
     * @return the account's folders that hold mail (types below 64)
     */
    public final int countMailFolders() {
        Cursor c = context.getContentResolver().query(Mailbox2.CONTENT_URI, new String[] {"_id"},
                "accountKey=? AND type<64", new String[] {Long.toString(accountId)}, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public final void deliver(int result) {
        if (closed || result == RESULT_WAIT) {
            return;
        }
        if (result == RESULT_MAILBOX_NOT_FOUND && folderCount != settlingCount) {
            // folders are still coming in: look again once they have settled
            settlingCount = folderCount;
            handler.removeCallbacks(settleCheck);
            handler.postDelayed(settleCheck, SETTLE_MILLIS);
            return;
        }
        FileLogger.logInfo("Email", "MailboxFinder result " + result + " for account " + accountId);
        close();
        switch (result) {
            case RESULT_ACCOUNT_NOT_FOUND:
                listener.onAccountNotFound();
                break;
            case RESULT_ACCOUNT_SECURITY_HOLD:
                listener.onAccountSecurityHold(accountId);
                break;
            case RESULT_MAILBOX_FOUND:
                listener.onMailboxFound(accountId, mailboxId);
                break;
            default:
                listener.onMailboxNotFound(accountId);
                break;
        }
    }
}
