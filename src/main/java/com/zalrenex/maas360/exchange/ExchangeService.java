package com.zalrenex.maas360.exchange;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import com.zalrenex.maas360.emailcommon.adrms.RightsManagementInfo;
import com.zalrenex.maas360.emailcommon.batterysaver.BatterySaverInfo;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;

import unnamed.Account2;
import unnamed.AccountConfig;
import unnamed.AccountInfo;
import unnamed.AppContext;
import unnamed.BaseService;
import unnamed.DeviceIdStore;
import unnamed.EasSyncTask;
import unnamed.EmailAccount;
import unnamed.EmailService;
import unnamed.EmailServiceCallback;
import unnamed.EwsAttachmentDownloader;
import unnamed.EwsSyncService;
import unnamed.FileLogger;
import unnamed.ItemUpdate;
import unnamed.Mailbox2;
import unnamed.MailboxResetter;
import unnamed.MeetingResponseRequest;
import unnamed.MessageRecord;
import unnamed.ReaderOptions;
import unnamed.RecipientInfoResponse;
import unnamed.SyncOptions;

/**
 * The sync manager: one thread that starts the sync task of each mailbox when it is due (the
 * account mailbox first, which keeps the folders and pushes changes; then the push mailboxes, the
 * ones with an interval, the requested ones and outboxes with mail), and wakes again when kicked
 * or when the next interval is up. The tasks report their status through the callback proxy.
 */
public class ExchangeService extends BaseService implements Runnable {
    public static final String TAG = "ExchangeService";
    public static final long MAX_WAIT = 30 * 60 * 1000L;
    /**
     * The version of the requests the binder takes
     */
    public static final int API_LEVEL = 1;

    public static volatile ExchangeService INSTANCE;
    public static final Object syncLock = new Object();
    /**
     * The running sync task of each mailbox
     */
    public static final HashMap<Long, EasSyncTask> syncTasks = new HashMap<>();
    /**
     * Mailboxes whose sync was asked for since they last ran
     */
    public static final HashSet<Long> requestedMailboxes = new HashSet<>();
    /**
     * When each waiting (pinging) mailbox must be awake again
     */
    public static final HashMap<Long, Long> sleepingMailboxes = new HashMap<>();
    /**
     * When each mailbox's task last started
     */
    public static final HashMap<Long, Long> lastStarted = new HashMap<>();
    /**
     * Accounts whose device is being provisioned
     */
    public static final HashSet<Long> provisioningAccounts = new HashSet<>();
    public static final long MIN_RESTART = 60 * 1000L;
    public static final List<EmailServiceCallback> callbacks = new ArrayList<>();
    public static final CallbackProxy callbackProxy = new CallbackProxy();
    public static final SyncService syncService = new SyncService();
    public static volatile boolean conversationUpgrade = false;

    public volatile boolean stopped = false;
    /**
     * Hears the battery saver and logon hours changes of the accounts
     */
    public final RestrictionTracker restrictionTracker = new RestrictionTracker();
    public boolean kicked = false;
    public Thread serviceThread;

    /**
     * Hears the changes made to messages on the device (the syncs write through syncedMessage): the
     * mailboxes whose changes wait to be sent are synced now, as a refresh would.
     */
    public final ContentObserver upsyncObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            HashSet<Long> mailboxIds = new HashSet<>();
            for (Uri pending : new Uri[]{Account2.EmailMessage2.UPDATED_CONTENT_URI, Account2.EmailMessage2.DELETED_CONTENT_URI}) {
                Cursor c = getContentResolver().query(pending, new String[]{"mailboxKey"}, null, null, null);
                if (c == null) {
                    continue;
                }
                try {
                    while (c.moveToNext()) {
                        mailboxIds.add(c.getLong(0));
                    }
                } finally {
                    c.close();
                }
            }
            for (Long mailboxId : mailboxIds) {
                startManualSync(mailboxId, 0, null);
            }
        }
    };

    /**
     * Called when an account reset has been done.
     */
    public interface Callback {
        void onComplete();
    }

    public static ExchangeService getInstance() {
        return INSTANCE;
    }

    public static Object getSyncLock() {
        return syncLock;
    }

    public static Context getServiceContext(ExchangeService service) {
        return service;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void log(String message) {
        FileLogger.logInfo(TAG, message);
    }

    public static Context context() {
        ExchangeService service = INSTANCE;
        return service != null ? service : AppContext.getInstance();
    }

    @Override
    public void onServiceCreate() {
        INSTANCE = this;
        synchronized (syncLock) {
            // A new service starts each mailbox afresh
            lastStarted.clear();
        }
        BatterySaverHandlerThread.addListener(restrictionTracker);
        getContentResolver().registerContentObserver(Account2.EmailMessage2.CONTENT_URI, true, upsyncObserver);
        serviceThread = new Thread(this, TAG);
        serviceThread.start();
    }

    @Override
    public int onServiceStartCommand(Intent intent, int flags, int startId) {
        kick("start command");
        return START_STICKY;
    }

    @Override
    public IBinder onServiceBind(Intent intent) {
        return binder;
    }

    /**
     * The task of the account's mailbox for account-level requests, set up, or null.
     */
    public static ReaderOptions accountTask(Context context, long accountId) {
        EasSyncTask task = EasSyncTask.createForAccount(context, accountId);
        return task instanceof ReaderOptions && task.shouldSync() ? (ReaderOptions) task : null;
    }

    public static long accountOf(Context context, Uri uri, long id) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(uri, id), new String[]{"accountKey"},
                null, null, null);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * What the app's screens ask of the syncs (through the Controller).
     */
    public final EmailService.Stub binder = new EmailService.Stub() {

        @Override
        public Bundle fetchExtras(AccountConfig accountConfig) {
            return new ReaderOptions().onInitialSync(accountConfig, ExchangeService.this, null);
        }

        @Override
        public void setStarred(long mailboxId, boolean userRequest) {
            startManualSync(mailboxId, userRequest ? 1 : 0, null);
        }

        @Override
        public void open(long mailboxId) {
            stopMailboxSync(mailboxId);
        }

        @Override
        public void setActive(final long messageId, final boolean mime) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Context context = ExchangeService.this;
                    ReaderOptions task = accountTask(context, accountOf(context, Account2.EmailMessage2.CONTENT_URI, messageId));
                    boolean loaded = false;
                    if (task != null && mime) {
                        Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
                        File file = new File(context.getCacheDir(), "mime_" + messageId + ".eml");
                        loaded = message != null && task.downloadFile(message, file);
                    } else if (task != null) {
                        loaded = task.fetchMessageBody(messageId);
                    }
                    for (EmailServiceCallback callback : callbackProxy.listeners()) {
                        try {
                            callback.onProgress(messageId, loaded ? 100 : -1);
                        } catch (RemoteException e) {
                            FileLogger.logError(TAG, e);
                        }
                    }
                }
            }, "Load message " + messageId).start();
        }

        @Override
        public void setEnabled(final long attachmentId, boolean background) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Context context = ExchangeService.this;
                    long accountId = accountOf(context, Account2.CalendarAttachment.CONTENT_URI, attachmentId);
                    ReaderOptions task = accountTask(context, accountId);
                    boolean loaded = task != null && task.loadAttachment(attachmentId);
                    EmailAccount account = EmailAccount.getAccountById(context, accountId);
                    EwsSyncService ews = account != null && account.isEwsAccount()
                            ? EwsSyncService.createForAccount(context, account) : null;
                    if (ews != null) {
                        // Over EWS the account's task loads it as it takes a queued download (AccountInfo)
                        try {
                            new EwsAttachmentDownloader(ews, ews.createExchangeService(null), new AccountInfo(
                                    Account2.CalendarAttachment.restoreAttachmentWithId(context, attachmentId))).downloadAttachment();
                            loaded = Account2.CalendarAttachment.restoreAttachmentWithId(context, attachmentId).uiState == 3;
                        } catch (Exception e) {
                            FileLogger.logError(TAG, e);
                        }
                    }
                    for (EmailServiceCallback callback : callbackProxy.listeners()) {
                        try {
                            callback.onAttachmentStatus(attachmentId, loaded ? 0 : 32, loaded ? 100 : 0);
                        } catch (RemoteException e) {
                            FileLogger.logError(TAG, e);
                        }
                    }
                }
            }, "Load attachment " + attachmentId).start();
        }

        @Override
        public void remove(long attachmentId) {
            ContentValues cv = new ContentValues();
            cv.put("uiState", 0);
            getContentResolver().update(ContentUris.withAppendedId(Account2.CalendarAttachment.CONTENT_URI, attachmentId), cv, null, null);
        }

        @Override
        public void resume(long accountId) {
            Mailbox2 accountMailbox = Mailbox2.findMailbox(ExchangeService.this, accountId, 68);
            if (accountMailbox != null) {
                startManualSync(accountMailbox.id, 1, null);
            }
        }

        @Override
        public boolean hasAccount(long accountId, String name) {
            FileLogger.logWarning(TAG, "Folders are not created from the device");
            return false;
        }

        @Override
        public boolean hasEntry(long accountId, String name) {
            FileLogger.logWarning(TAG, "Folders are not deleted from the device");
            return false;
        }

        @Override
        public boolean checkAccess(long accountId, String oldName, String newName) {
            FileLogger.logWarning(TAG, "Folders are not renamed from the device");
            return false;
        }

        @Override
        public void registerListener(EmailServiceCallback callback) {
            registerCallback(callback);
        }

        @Override
        public void setMode(int level) {
            FileLogger.setLogLevel(level);
        }

        @Override
        public void delete(long accountId) {
            restartAccountSync(ExchangeService.this, accountId, false, false);
        }

        @Override
        public void scheduleSync(final String attendeeStatus, final long messageId, final int response,
                boolean thisInstanceOnly, long oldStartTime, long oldEndTime) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Context context = ExchangeService.this;
                    long accountId = accountOf(context, Account2.EmailMessage2.CONTENT_URI, messageId);
                    EmailAccount account = EmailAccount.getAccountById(context, accountId);
                    if (account != null && account.isEwsAccount()) {
                        // Over EWS the answer goes to the organizer as a response object, the user's comment its text
                        EwsSyncService ews = EwsSyncService.createForAccount(context, account);
                        try {
                            if (ews != null) {
                                ews.respondToMeetingRequest(new MeetingResponseRequest(messageId, response, true,
                                        attendeeStatus), ews.createExchangeService(null));
                                Mailbox2 calendar = Mailbox2.findMailbox(context, accountId, 65);
                                if (calendar != null) {
                                    startManualSync(calendar.id, 1, null);
                                }
                            }
                        } catch (Exception e) {
                            FileLogger.logError(TAG, e);
                        }
                        return;
                    }
                    ReaderOptions task = accountTask(context, accountId);
                    if (task != null && task.sendMeetingResponse(messageId, response)) {
                        Mailbox2 calendar = Mailbox2.findMailbox(context, task.account.id, 65);
                        if (calendar != null) {
                            startManualSync(calendar.id, 1, null);
                        }
                    }
                }
            }, "Meeting response " + messageId).start();
        }

        @Override
        public void cancel(long accountId) {
            EmailAccount account = EmailAccount.getAccountById(ExchangeService.this, accountId);
            if (account != null) {
                for (int type : new int[]{65, 66, 67, 71, 72, 73}) {
                    MailboxResetter.resetMailbox(ExchangeService.this, account, type);
                }
            }
        }

        @Override
        public int count() {
            return API_LEVEL;
        }

        @Override
        public int updateItem(long accountId, ItemUpdate searchInfo, long destMailboxId) {
            FileLogger.logWarning(TAG, "The server is not searched; the search stays on the device");
            return 0;
        }

        @Override
        public void dispose(long accountId) {
            Mailbox2 outbox = Mailbox2.findMailbox(ExchangeService.this, accountId, 4);
            if (outbox != null) {
                startManualSync(outbox.id, 1, null);
            }
        }

        @Override
        public void moveTo(long messageId, long mailboxId) {
            Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(ExchangeService.this, messageId);
            if (message == null) {
                return;
            }
            long source = message.mailboxKey;
            ContentValues cv = new ContentValues();
            cv.put("mailboxKey", mailboxId);
            getContentResolver().update(ContentUris.withAppendedId(Account2.EmailMessage2.CONTENT_URI, messageId), cv, null, null);
            startManualSync(source, 1, null);
        }

        @Override
        public long getTimestamp(long mailboxId) {
            Mailbox2 mailbox = Mailbox2.getMailboxById(ExchangeService.this, mailboxId);
            return mailbox == null ? 0 : mailbox.syncTime;
        }

        @Override
        public RecipientInfoResponse[] listItems(String accountEmail, String[] recipients) {
            ReaderOptions task = ReaderOptions.forAccount(ExchangeService.this, accountEmail);
            return task == null ? new RecipientInfoResponse[0]
                    : task.fetchItems(ExchangeService.this, accountEmail, true, false, recipients, 0, 0);
        }

        @Override
        public RecipientInfoResponse[] fetchItems(String accountEmail, String[] recipients, long startTime, long endTime) {
            EmailAccount account = EmailAccount.findByEmailAddress(accountEmail,
                    EmailAccount.getAllAccounts(ExchangeService.this));
            if (account != null && account.isEwsAccount()) {
                // Over EWS the availability comes from GetUserAvailability
                return new EwsSyncService().fetchItems(ExchangeService.this, accountEmail, false, true, recipients,
                        startTime, endTime);
            }
            ReaderOptions task = ReaderOptions.forAccount(ExchangeService.this, accountEmail);
            return task == null ? new RecipientInfoResponse[0]
                    : task.fetchItems(ExchangeService.this, accountEmail, false, true, recipients, startTime, endTime);
        }

        @Override
        public MessageRecord loadRecord(String accountEmail) {
            EasSyncTask task = oofTask(accountEmail);
            return task == null ? null : task.fetchRemoteItem(ExchangeService.this, accountEmail);
        }

        @Override
        public boolean saveRecord(String accountEmail, MessageRecord record) {
            EasSyncTask task = oofTask(accountEmail);
            return task != null && task.applyRemoteItem(ExchangeService.this, accountEmail, record);
        }

        /** The account's out-of-office task: over EWS EwsSyncService (GetUserOofSettings), else ReaderOptions (Settings). */
        private EasSyncTask oofTask(String accountEmail) {
            EmailAccount account = EmailAccount.findByEmailAddress(accountEmail,
                    EmailAccount.getAllAccounts(ExchangeService.this));
            return account != null && account.isEwsAccount() ? new EwsSyncService()
                    : ReaderOptions.forAccount(ExchangeService.this, accountEmail);
        }

        @Override
        public RightsManagementInfo getRightsInfo(String accountEmail, boolean refresh) {
            ReaderOptions task = ReaderOptions.forAccount(ExchangeService.this, accountEmail);
            return task == null ? null : task.getRightsManagementInfo();
        }
    };

    @Override
    public void onServiceDestroy() {
        stopped = true;
        BatterySaverHandlerThread.removeListener(restrictionTracker);
        getContentResolver().unregisterContentObserver(upsyncObserver);
        synchronized (syncLock) {
            for (EasSyncTask task : syncTasks.values()) {
                task.stop();
            }
        }
        kick("destroy");
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }

    /**
     * Starts the service (and with it the syncs) unless it runs already.
     */
    public static void forceStart(String reason) {
        log("forceStart: " + reason);
        if (INSTANCE == null) {
            Context context = AppContext.getInstance();
            context.startService(new Intent(context, ExchangeService.class));
        } else {
            kick(reason);
        }
    }

    /**
     * Wakes the service thread to look at the mailboxes again.
     */
    public static void kick(String reason) {
        ExchangeService service = INSTANCE;
        if (service == null) {
            return;
        }
        FileLogger.logDebug(TAG, "kick: " + reason);
        synchronized (service) {
            service.kicked = true;
            service.notifyAll();
        }
    }

    @Override
    public void run() {
        // The accounts' battery saver and logon states, before any of their syncs starts
        BatterySaverHandlerThread.scheduleNextRefresh(this);
        while (!stopped) {
            long wait;
            try {
                wait = checkMailboxes();
            } catch (Exception e) {
                FileLogger.logError(TAG, e, "Checking the mailboxes failed");
                wait = 60 * 1000L;
            }
            if (wait < MAX_WAIT) {
                EmailJobSchedulerService.scheduleDelayedJob(this, wait);
            }
            synchronized (this) {
                if (!kicked && !stopped) {
                    try {
                        wait(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                kicked = false;
            }
        }
    }

    /**
     * Starts every mailbox sync that is due; returns how long until the next one is.
     */
    public long checkMailboxes() {
        if (conversationUpgrade) {
            return MAX_WAIT;
        }
        long now = System.currentTimeMillis();
        long nextWait = MAX_WAIT;
        for (EmailAccount account : EmailAccount.getAllAccounts(this)) {
            if (account.hasExceededAuthFailures(this) || account.isLogonRestricted()) {
                continue;
            }
            if (Mailbox2.findMailbox(this, account.id, 68) == null) {
                // The account's own mailbox runs its folder sync and push
                Mailbox2 accountMailbox = Mailbox2.createOfType(account.id, 68, account.emailAddress);
                accountMailbox.syncInterval = -2;
                accountMailbox.flagVisible = false;
                accountMailbox.save(this);
            }
            Cursor c = getContentResolver().query(Mailbox2.CONTENT_URI, Mailbox2.CONTENT_PROJECTION,
                    "accountKey=?", new String[]{Long.toString(account.id)}, null);
            if (c == null) {
                continue;
            }
            try {
                while (c.moveToNext()) {
                    Mailbox2 mailbox = Account2.restoreContent(c, Mailbox2.class);
                    long due = dueIn(account, mailbox, now);
                    if (due <= 0) {
                        startSync(this, mailbox);
                    } else {
                        nextWait = Math.min(nextWait, due);
                    }
                }
            } finally {
                c.close();
            }
        }
        return nextWait;
    }

    /**
     * How long until the mailbox's sync is due: 0 when it is (the account mailbox, push mailboxes
     * not synced yet, requested ones, outboxes with mail), the rest of its interval otherwise.
     */
    public long dueIn(EmailAccount account, Mailbox2 mailbox, long now) {
        synchronized (syncLock) {
            if (syncTasks.containsKey(mailbox.id)) {
                return MAX_WAIT;
            }
            if (requestedMailboxes.contains(mailbox.id)) {
                return 0;
            }
            // A task that ended (or failed) starts again on its own only after a pause
            Long started = lastStarted.get(mailbox.id);
            if (started != null && now - started < MIN_RESTART) {
                return started + MIN_RESTART - now;
            }
            if (mailbox.type == 68) {
                return 0;
            }
        }
        if (mailbox.type == 4) {
            return Account2.count(this, Account2.EmailMessage2.CONTENT_URI, "mailboxKey=?",
                    new String[]{Long.toString(mailbox.id)}) > 0 ? 0 : MAX_WAIT;
        }
        if (mailbox.syncInterval == -2 || mailbox.syncInterval == -3) {
            if ("0".equals(mailbox.syncKey) || mailbox.syncKey == null) {
                return 0;
            }
            if (BatterySaverHandlerThread.isOffPeak(account.id)) {
                // Off peak the battery saver syncs push mailboxes at its interval instead
                int interval = BatterySaverInfo.fromJson(account.batterySaverInfo).mOffPeakSyncInterval;
                return Math.max(0, mailbox.syncTime + interval * 60 * 1000L - now);
            }
            return MAX_WAIT;
        }
        if (mailbox.syncInterval > 0) {
            return Math.max(0, mailbox.syncTime + mailbox.syncInterval * 60 * 1000L - now);
        }
        return MAX_WAIT;
    }

    /**
     * Starts the mailbox's sync task on a thread of its own, unless one runs already.
     */
    public static void startSync(Context context, Mailbox2 mailbox) {
        synchronized (syncLock) {
            if (syncTasks.containsKey(mailbox.id)) {
                return;
            }
            final EasSyncTask task = EasSyncTask.createSyncTask(context, mailbox);
            if (task == null || !task.valid) {
                return;
            }
            requestedMailboxes.remove(mailbox.id);
            lastStarted.put(mailbox.id, System.currentTimeMillis());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        // Also a task that returned before its sync (stopped, or unable to sync) leaves its mailbox
                        synchronized (syncLock) {
                            syncTasks.remove(task.mailboxId, task);
                        }
                        kick("sync thread ended");
                    }
                }
            }, "Sync " + mailbox.displayName);
            task.syncThread = thread;
            syncTasks.put(mailbox.id, task);
            thread.start();
        }
    }

    /**
     * Asks for a sync of the mailbox now (reason tells why, for the log).
     */
    public static void startManualSync(long mailboxId, int reason, Object request) {
        log("Sync of mailbox " + mailboxId + " requested, reason " + reason);
        synchronized (syncLock) {
            requestedMailboxes.add(mailboxId);
            EasSyncTask task = syncTasks.get(mailboxId);
            if (task != null) {
                // A running task loops once more for it; a stopped one's mailbox starts again once its thread ended
                if (!task.isStopped()) {
                    task.userRequestFlag = System.currentTimeMillis();
                }
                return;
            }
        }
        if (INSTANCE != null) {
            kick("manual sync");
        } else {
            Mailbox2 mailbox = Mailbox2.getMailboxById(context(), mailboxId);
            if (mailbox != null) {
                startSync(context(), mailbox);
            }
        }
    }

    public static void stopMailboxSync(long mailboxId) {
        synchronized (syncLock) {
            requestedMailboxes.remove(mailboxId);
            // A stopped task stays registered until its thread ends (onSyncFinished): no second one starts beside it
            EasSyncTask task = syncTasks.get(mailboxId);
            if (task != null) {
                task.stop();
            }
        }
    }

    public static void stopAccountSync(long accountId) {
        synchronized (syncLock) {
            for (Long mailboxId : new ArrayList<>(syncTasks.keySet())) {
                EasSyncTask task = syncTasks.get(mailboxId);
                if (task.account != null && task.account.id == accountId) {
                    task.stop();
                }
            }
        }
    }

    /**
     * Stops the account's syncs except its account mailbox's, which is (re)starting.
     */
    public static void stopNonAccountMailboxSyncs(long accountId) {
        synchronized (syncLock) {
            for (Long mailboxId : new ArrayList<>(syncTasks.keySet())) {
                EasSyncTask task = syncTasks.get(mailboxId);
                if (task.account != null && task.account.id == accountId && task.mailbox.type != 68) {
                    task.stop();
                }
            }
        }
    }

    /**
     * Whether the account may sync on its own now: not while roaming when its policy asks for
     * manual sync when roaming.
     */
    public static boolean canAutoSync(EmailAccount account) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isRoaming()) {
            return true;
        }
        SyncOptions policy = SyncOptions.forAccount(context(), account.id);
        return policy == null || !policy.manualSyncOnRoaming;
    }

    /**
     * Syncs all the account's mailboxes that sync by push or interval.
     */
    public static void startAccountSync(Context context, long accountId, boolean userRequest, boolean force) {
        // Push mailboxes synced before (-3, over EWS) too, unless the battery saver holds them off peak (see dueIn)
        Cursor c = context.getContentResolver().query(Mailbox2.CONTENT_URI, Account2.ID_PROJECTION,
                "accountKey=? AND (syncInterval IN (-2,?) OR syncInterval>0 OR type=68)", new String[]{Long.toString(accountId),
                BatterySaverHandlerThread.isOffPeak(accountId) ? "-2" : "-3"}, null);
        if (c != null) {
            try {
                synchronized (syncLock) {
                    while (c.moveToNext()) {
                        // A running account mailbox (which asks for this after each folder sync) is not asked
                        // again: it would start again at once when it ends, not after the pause (a stopped one is
                        // asked again: it starts once its thread ended)
                        EasSyncTask running = syncTasks.get(c.getLong(0));
                        if (running == null || running.mailbox.type != 68 || running.isStopped()) {
                            requestedMailboxes.add(c.getLong(0));
                        }
                    }
                }
            } finally {
                c.close();
            }
        }
        forceStart("account sync " + accountId);
    }

    /**
     * Syncs the account again; forced, its folder list first.
     */
    public static void syncAccount(EmailAccount account, Context context, boolean force) {
        if (force) {
            resetFolderSync(context, account.id, false, true);
        }
        startAccountSync(context, account.id, false, force);
    }

    public static void restartAccountSync(Context context, long accountId, boolean userRequest, boolean force) {
        stopAccountSync(accountId);
        startAccountSync(context, accountId, userRequest, force);
    }

    /**
     * A sync task ended: its mailbox may be started again.
     */
    public static void onSyncFinished(EasSyncTask task) {
        synchronized (syncLock) {
            if (syncTasks.get(task.mailboxId) == task) {
                syncTasks.remove(task.mailboxId);
            }
            sleepingMailboxes.remove(task.mailboxId);
        }
    }

    public static void releaseSyncThread(long accountId, Thread thread) {
        FileLogger.logDebug(TAG, "Sync thread " + (thread == null ? "-" : thread.getName()) + " of account " + accountId + " done");
        kick("thread released");
    }

    /**
     * A request id that ties a sync's log lines together.
     */
    public static String createSyncRequestId(Context context, String emailAddress) {
        return UUID.randomUUID().toString();
    }

    /**
     * The device id the server knows this device by for the account.
     */
    public static String getAccountIdentifier(Context context, String emailAddress) {
        try {
            return DeviceIdStore.getDeviceId(context);
        } catch (IOException e) {
            FileLogger.logError(TAG, e);
            return null;
        }
    }

    /**
     * The mailbox's task waits (e.g. on a Ping) for at most millis: a job wakes the service then.
     */
    public static void runAsleep(long mailboxId, long millis) {
        synchronized (syncLock) {
            sleepingMailboxes.put(mailboxId, System.currentTimeMillis() + millis);
        }
        EmailJobSchedulerService.scheduleDelayedJob(context(), millis);
    }

    public static void runAwake(long mailboxId) {
        synchronized (syncLock) {
            sleepingMailboxes.remove(mailboxId);
        }
    }

    /**
     * The server wants the device provisioned again: the account's mailbox provisions it (new
     * policy key) and the account's syncs start over.
     */
    public static void onProvisioningRequired(final Context context, final long accountId, boolean userRequest, boolean force) {
        synchronized (syncLock) {
            // One provisioning at a time: a second would replace the policy key the first gets
            if (!provisioningAccounts.add(accountId)) {
                return;
            }
        }
        stopAccountSync(accountId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The account's own mailbox provisions: the account may have no folders yet
                Mailbox2 accountMailbox = Mailbox2.findMailbox(context, accountId, 68);
                EasSyncTask task = accountMailbox == null ? null : EasSyncTask.createSyncTask(context, accountMailbox);
                try {
                    if (task instanceof ReaderOptions && task.shouldSync() && ((ReaderOptions) task).provision()) {
                        ContentValues cv = new ContentValues();
                        cv.put("securitySyncKey", ((ReaderOptions) task).policyKeyHeader);
                        context.getContentResolver().update(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId), cv, null, null);
                        startAccountSync(context, accountId, false, false);
                    }
                } catch (IOException e) {
                    FileLogger.logError(TAG, e, "Provisioning failed");
                } finally {
                    synchronized (syncLock) {
                        provisioningAccounts.remove(accountId);
                    }
                }
            }
        }, "Provision " + accountId).start();
    }

    /**
     * Syncs the folder hierarchy of the account from the start.
     */
    public static void resetFolderSync(Context context, long accountId, boolean userRequest, boolean force) {
        ContentValues cv = new ContentValues();
        cv.put("syncKey", "0");
        context.getContentResolver().update(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId), cv, null, null);
        Mailbox2 accountMailbox = Mailbox2.findMailbox(context, accountId, 68);
        if (accountMailbox != null) {
            stopMailboxSync(accountMailbox.id);
            startManualSync(accountMailbox.id, 0, null);
        }
    }

    /**
     * Drops the data the account's reset flags name (see EasSyncTask.resetAccount), then syncs
     * the account again and calls back.
     */
    public static void resetAccount(final Context context, final long accountId, final boolean userRequest, boolean force,
            final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EasSyncTask task = EasSyncTask.createForAccount(context, accountId);
                if (task != null) {
                    task.resetAccount();
                }
                startAccountSync(context, accountId, userRequest, false);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, "Reset " + accountId).start();
    }

    public void refresh() {
        kick("refresh");
    }

    public static void reloadAccounts() {
        kick("reload accounts");
    }

    /**
     * Stops the syncs of accounts that are gone.
     */
    public static void reconcileAccounts(Context context) {
        HashSet<Long> accountIds = new HashSet<>();
        for (EmailAccount account : EmailAccount.getAllAccounts(context)) {
            accountIds.add(account.id);
        }
        synchronized (syncLock) {
            for (Long mailboxId : new ArrayList<>(syncTasks.keySet())) {
                EasSyncTask task = syncTasks.get(mailboxId);
                if (task.account == null || !accountIds.contains(task.account.id)) {
                    task.stop();
                }
            }
        }
        kick("reconcile accounts");
    }

    /**
     * Whether the mailbox may sync in the background now: its first sync always may, later ones
     * not while the account's logon hours restrict it.
     */
    public static boolean isMailboxSyncable(EmailAccount account, String syncKey, int type) {
        if (syncKey == null || "0".equals(syncKey)) {
            return true;
        }
        return !account.isLogonRestricted();
    }

    /**
     * Whether the mailbox can be pinged now: 0 yes, 1 its sync runs, 2 its sync was asked for.
     */
    public static int pingStatus(long mailboxId) {
        synchronized (syncLock) {
            if (syncTasks.containsKey(mailboxId)) {
                return 1;
            }
            return requestedMailboxes.contains(mailboxId) ? 2 : 0;
        }
    }

    public static void handleServiceAlarm() {
        kick("service alarm");
    }

    public static void handleMailboxAlarm(Context context, long mailboxId) {
        startManualSync(mailboxId, 0, null);
    }

    public static void handleBootCompleted() {
        forceStart("boot completed");
    }

    public static void onExactAlarmPermissionChanged() {
        kick("exact alarm permission changed");
    }

    /**
     * The battery saver or logon state of the account changed (the saver's listeners are told per
     * account): the account mailbox's Ping starts again with the push folders of the new state;
     * the other mailboxes are due as the state has them (see dueIn).
     */
    public static void onSaverStateChanged(long accountId) {
        Mailbox2 accountMailbox = Mailbox2.findMailbox(context(), accountId, 68);
        if (accountMailbox != null) {
            stopMailboxSync(accountMailbox.id);
            startManualSync(accountMailbox.id, 0, null);
        }
    }

    /**
     * Syncs pause while the mail database is upgraded.
     */
    public static void beginConversationUpgrade() {
        conversationUpgrade = true;
        synchronized (syncLock) {
            for (EasSyncTask task : syncTasks.values()) {
                task.stop();
            }
        }
    }

    public static void endConversationUpgrade() {
        conversationUpgrade = false;
        kick("conversation upgrade done");
    }

    public void setSyncStatus(long mailboxId, int status, int progress) throws RemoteException {
        callbackProxy.syncMailboxStatus(mailboxId, status, progress);
    }

    public void setMessageStatus(long messageId, int status, int progress) throws RemoteException {
        callbackProxy.reportItemStatus(messageId, status);
    }

    public static CallbackProxy getCallbackProxy() {
        return callbackProxy;
    }

    public static SyncService getService() {
        return syncService;
    }

    public static SyncService getSyncService() {
        return syncService;
    }

    public static void registerCallback(EmailServiceCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    /**
     * Hands the sync tasks' status to the mailbox rows and to the registered callbacks.
     */
    public static class CallbackProxy {

        public void syncMailboxStatus(long mailboxId, int status, int progress) throws RemoteException {
            ContentValues cv = new ContentValues();
            cv.put("uiSyncStatus", status == 1 ? 1 : 0);
            if (status != 1) {
                cv.put("uiLastSyncResult", status);
            }
            context().getContentResolver().update(ContentUris.withAppendedId(Mailbox2.CONTENT_URI, mailboxId), cv, null, null);
            for (EmailServiceCallback callback : listeners()) {
                try {
                    callback.onMailboxStatus(mailboxId, status, progress);
                } catch (RemoteException e) {
                    FileLogger.logError(TAG, e);
                }
            }
        }

        /**
         * The status of the account's folder list: reported as that of its account mailbox.
         */
        public void syncMailboxListStatus(long accountId, int status, int progress) throws RemoteException {
            Mailbox2 accountMailbox = Mailbox2.findMailbox(context(), accountId, 68);
            if (accountMailbox != null) {
                syncMailboxStatus(accountMailbox.id, status, progress);
            }
        }

        /**
         * The download of an attachment of a message: its status and progress.
         */
        public void onMessageUpdate(long messageId, long attachmentId, int status, int progress, int size,
                String fileName) throws RemoteException {
            for (EmailServiceCallback callback : listeners()) {
                try {
                    callback.onAttachmentStatus(attachmentId, status, progress);
                } catch (RemoteException e) {
                    FileLogger.logError(TAG, e);
                }
            }
        }

        public void reportItemStatus(long itemId, int status) throws RemoteException {
            for (EmailServiceCallback callback : listeners()) {
                try {
                    callback.onSendResult(itemId, status, 0);
                } catch (RemoteException e) {
                    FileLogger.logError(TAG, e);
                }
            }
        }

        public List<EmailServiceCallback> listeners() {
            synchronized (callbacks) {
                return new ArrayList<>(callbacks);
            }
        }
    }

    /**
     * What the app asks of the syncs: a mailbox's sync, and sending a message of an outbox.
     */
    public static class SyncService {

        public void startSync(long mailboxId, boolean userRequest) throws RemoteException {
            startManualSync(mailboxId, userRequest ? 1 : 0, null);
        }

        /**
         * The message is in its account's outbox; that outbox's sync sends it.
         */
        public void sendMessage(long messageId, String params, int deliveryMechanism, int flags) throws RemoteException {
            long mailboxId = Account2.EmailMessage2.getColumnLong(context(), messageId, "mailboxKey");
            if (mailboxId > 0) {
                startManualSync(mailboxId, 2, null);
            }
        }
    }
}
