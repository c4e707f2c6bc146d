package com.zalrenex.maas360.email;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.Account2;
import unnamed.CodedException;
import unnamed.EmailAccount;
import unnamed.ItemUpdate;
import unnamed.Mailbox2;

/**
 * What the lists need to know about syncs: which mailboxes are syncing, when each last synced,
 * which accounts' folder lists changed. Syncs, searches and sends go through the Controller, and
 * its reports move the state and reach the listeners.
 */
public class MailController {
    public static final String TAG = "MailController";

    /** A mailbox synced longer ago than this is synced again when its list opens. */
    public static final long SYNC_INTERVAL = 5 * 60 * 1000L;

    /**
     * Told when a mailbox finished syncing or an account's folder list changed, and of sync errors.
     */
    public interface MailListener {
        void onMailboxError(long accountId, long mailboxId, String error);

        void onMailboxesChanged(long accountId, long mailboxId);
    }

    public static MailController instance;

    public final Context context;
    public final Controller controller;
    public final Set<MailListener> listeners = new CopyOnWriteArraySet<MailListener>();
    public final Set<Long> syncingMailboxes = new HashSet<Long>();
    public final Map<Long, Long> lastSyncTimes = new HashMap<Long, Long>();
    public final Set<Long> changedMailboxLists = new HashSet<Long>();
    public long lastAccountId = -1;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Controller.Callback controllerCallback = new Controller.Callback() {
        @Override
        public void onMailboxStatus(CodedException error, long accountId, long mailboxId, int progress) {
            synchronized (MailController.this) {
                if (error == null && progress < 100) {
                    syncingMailboxes.add(mailboxId);
                    return;
                }
                syncingMailboxes.remove(mailboxId);
                if (error == null) {
                    lastSyncTimes.put(mailboxId, System.currentTimeMillis());
                }
            }
            notifyListeners(error, accountId, mailboxId);
        }

        @Override
        public void onFolderListStatus(CodedException error, long accountId, long mailboxId, int progress) {
            if (error == null && progress < 100) {
                return;
            }
            if (error == null && progress == 100) {
                synchronized (MailController.this) {
                    changedMailboxLists.add(accountId);
                }
            }
            notifyListeners(error, accountId, mailboxId);
        }
    };

    public MailController(Context context) {
        this.context = context.getApplicationContext();
        this.controller = Controller.getInstance(context);
        controller.addResultCallback(controllerCallback);
    }

    public static synchronized MailController getInstance(Context context) {
        if (instance == null) {
            instance = new MailController(context);
        }
        return instance;
    }

    public void addListener(MailListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MailListener listener) {
        listeners.remove(listener);
    }

    /**
     * The sync threads report here; the listeners touch views, so they are told on the main thread.
     */
    private void notifyListeners(CodedException error, long accountId, long mailboxId) {
        mainHandler.post(() -> {
            for (MailListener listener : listeners) {
                if (error != null) {
                    listener.onMailboxError(accountId, mailboxId, error.getMessage());
                } else {
                    listener.onMailboxesChanged(accountId, mailboxId);
                }
            }
        });
    }

    /**
     * Whether the account differs from the one asked about last time.
     */
    public synchronized boolean hasAccountChanged(long accountId) {
        boolean changed = accountId != lastAccountId;
        lastAccountId = accountId;
        return changed;
    }

    public synchronized boolean isSyncing(long mailboxId) {
        return syncingMailboxes.contains(mailboxId);
    }

    /**
     * A mailbox needs a sync when it is not syncing and has not synced in the last SYNC_INTERVAL.
     */
    public synchronized boolean needsSync(long mailboxId) {
        Long last = lastSyncTimes.get(mailboxId);
        return !syncingMailboxes.contains(mailboxId)
                && (last == null || System.currentTimeMillis() - last > SYNC_INTERVAL);
    }

    public synchronized boolean isMailboxListChanged(long accountId) {
        return changedMailboxLists.contains(accountId);
    }

    public synchronized void clearMailboxListChanged(long accountId) {
        changedMailboxLists.remove(accountId);
    }

    /**
     * Syncs the mailbox unless it is syncing already.
     */
    public void requestSync(long mailboxId, long listId, boolean isDeltaSync) {
        Mailbox2 mailbox = Mailbox2.getMailboxById(context, mailboxId);
        if (mailbox == null) {
            return;
        }
        synchronized (this) {
            if (!syncingMailboxes.add(mailboxId)) {
                return;
            }
        }
        controller.syncMailbox(mailboxId, mailbox.accountKey, true);
    }

    /**
     * Asks the server for (more) results of the search; reset starts it over.
     */
    public void searchOnServer(long mailboxId, long listId, boolean reset, ItemUpdate searchInfo) {
        Mailbox2 mailbox = Mailbox2.getMailboxById(context, mailboxId);
        long accountId = mailbox != null ? mailbox.accountKey : EmailAccount.getDefaultAccountId(context);
        controller.loadMailbox(accountId, searchInfo, reset);
    }

    public void sendPending(long accountId) {
        controller.resendOutbox(accountId);
    }

    public void sendAllPending() {
        for (EmailAccount account : EmailAccount.getAllAccounts(context)) {
            sendPending(account.id);
        }
    }

    /**
     * Turns the mailbox's own automatic sync on or off; turned on, it syncs at once.
     */
    public void setMailboxAutoSync(long accountId, long mailboxId, boolean enabled) {
        ContentValues cv = new ContentValues();
        cv.put("userEnabledAutoSync", enabled ? 1 : 0);
        Account2.updateById(context, Mailbox2.CONTENT_URI, mailboxId, cv);
        if (enabled) {
            requestSync(mailboxId, mailboxId, false);
        }
    }
}
