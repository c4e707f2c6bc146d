/*
 * Converts stored email messages into conversation rows in one background pass run by an Android
 * service. runConversationBuild checks a preference flag and saves each account's auto-sync flags
 * and sync interval as JSON in preferences. It then turns sync off, fills in missing thread topics
 * from subjects, and for each account hands every mailbox to MailboxConversationBuilder. That
 * builder groups messages by thread topic and writes conversation rows plus message links in
 * batched provider operations. Progress and per-account results go to a bound client's listener
 * through UpgradeBinder, which shares one ProgressState instance that the worker thread mutates.
 * Afterwards the saved settings are written back, the build-required flag is cleared and the
 * service stops itself.
 */
package com.zalrenex.maas360.email.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zalrenex.maas360.exchange.ExchangeService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.MailPreferences;
import unnamed.AccountUtils;
import unnamed.Analytics;
import unnamed.AttachmentDownloadService;
import unnamed.BaseService;
import unnamed.EmailAccount;
import unnamed.Account2.Conversation;
import unnamed.Account2.EmailMessage2;
import unnamed.FileLogger;
import unnamed.Mailbox2;

public class UpgradeToConversationService extends BaseService {

    /**
     * Used as the log tag for every entry and as the name of the worker thread.
     */
    public static final String TAG = "UpgradeToConversationService";

    /**
     * One progress object, mutated by the worker thread and handed by reference to listeners, so a
     * listener reading its fields later sees the current values rather than a snapshot.
     */
    public volatile ProgressState progress = new ProgressState();

    /**
     * The same instance is returned from every bind, and the worker reports through it, so a
     * client receives updates only once it has called setListener.
     */
    public UpgradeBinder binder = new UpgradeBinder();

    /**
     * Set true just before the worker thread is started, so another start command reaching
     * runConversationBuild on this instance returns early instead of launching a second build;
     * volatile makes the write visible across threads.
     */
    public volatile boolean running = false;

    /**
     * Maximum number of provider operations per applyBatch call, used both for flushing
     * conversation batches and for chunking thread-topic updates.
     */
    private static final int BATCH_LIMIT = 300;


    /**
     * Only these exact spellings plus their all-lower and all-upper forms are recognised by
     * cleanSubject, so a mixed form such as "rE:" keeps its prefix.
     */
    public static final String[] REPLY_PREFIXES = new String[] { "Re:", "Re :",
            "Fwd:", "Fw:", "Fw :", "Fwd :" };

    /**
     * Notification id passed to startForeground.
     */
    private static final int NOTIF_ID = 767;

    /**
     * Counters for the account being processed: the position among its mailboxes and the position
     * among thread topics in the current mailbox. Both indexes are 1-based once work starts, e.g.
     * mailboxIndex 2 of totalMailboxes 5.
     */
    public static class ProgressState {
        public long totalMailboxes;
        public long mailboxIndex;
        public long totalThreads;
        public long threadIndex;
    }

    /**
     * Writes the same text to both the info log and the upgrade log, unlike the direct
     * FileLogger.logInfo calls, which write to only one of them.
     */
    public static final void logMessage(String msg) {
        FileLogger.logInfo(TAG, msg);
        FileLogger.logUpgrade(TAG, msg);
    }

    /**
     * Both callbacks are invoked on the worker thread rather than the main thread, so an
     * implementation that touches UI must post the work back itself.
     */
    public interface ProgressListener {
        void onProgressUpdate(String accountName, ProgressState progress);

        void onAccountFinished(String accountName, boolean success);
    }

    /**
     * Holds at most one listener, replaced by each setListener call; each report method is a no-op
     * while no listener is set.
     */
    public static class UpgradeBinder extends Binder {

        public ProgressListener listener;

        public void setListener(ProgressListener listener) {
            this.listener = listener;
        }

        public void reportProgress(EmailAccount account, ProgressState progress) {
            // Reading the field once into a local means the null check and the call use the same
            // listener even if setListener runs between them.
            ProgressListener current = listener;
            if (current != null) {
                current.onProgressUpdate(account.emailAddress, progress);
            }
        }

        /**
         * success is false only when thread-topic backfill or a mailbox build threw for this
         * account.
         */
        public void reportAccountDone(EmailAccount account, boolean success) {
            ProgressListener current = listener;
            if (current != null) {
                current.onAccountFinished(account.emailAddress, success);
            }
        }
    }

    /**
     * Builds conversation rows for a single mailbox. One builder is created per mailbox and used
     * once through buildConversations; it shares the service's ProgressState and binder, so
     * per-topic progress reaches the same listener as the mailbox-level reports.
     */
    public static class MailboxConversationBuilder {
        public Context context;
        public long mailboxId;

        public ProgressState progressState;

        public UpgradeBinder conversationBinder;

        public EmailAccount account;

        public MailboxConversationBuilder(Context context, long mailboxId,
                                          ProgressState progressState, UpgradeBinder binder,
                                          EmailAccount account) {
            this.context = context;
            this.mailboxId = mailboxId;
            this.progressState = progressState;
            this.conversationBinder = binder;
            this.account = account;
        }

        /**
         * Sends the whole list as one applyBatch to the email provider authority. It returns true
         * or throws, and the caller clears the list only after a successful return.
         */
        public final boolean applyOperations(ArrayList<ContentProviderOperation> batch)
                throws OperationApplicationException, RemoteException {
            FileLogger.logInfo(TAG,
                    "Applying conversation builder ops batch of size:" + batch.size());
            FileLogger.logDebug(TAG, "ops are:" + batch);
            context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", batch);
            return true;
        }

        /**
         * For each distinct threadTopic in the mailbox, this loads the messages not yet linked to
         * a conversation, newest first, and reads any existing conversation row with the same
         * topic and mailbox. It then queues one insert or update of that row, followed by one
         * update per message that sets conversationId. Stored counts are added to rather than
         * recomputed, which holds because only unlinked messages are read. Operations accumulate
         * across topics, are flushed whenever the next group would push the batch past
         * BATCH_LIMIT, and the rest is applied at the end. Provider failures propagate as
         * exceptions.
         */
        public boolean buildConversations() throws OperationApplicationException, RemoteException {
            Cursor c;
            c = context.getContentResolver().query(EmailMessage2.CONTENT_URI,
                    new String[] {
                            "distinct threadTopic"
                    },
                    "mailboxKey=?", new String[] {
                            String.valueOf(mailboxId)
                    }, null);
            // Aggregates for the current topic, seeded from an existing conversation row or from
            // zero, then extended by the messages read below.
            long repressentativeMessageId;
            long lastMessageTimestamp;
            long numAttachments;
            long numMessages;
            long numInvites;
            long numUnread;
            long conversationRowId;
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            // totalThreads counts distinct topic values, a null topic included; a null cursor
            // yields zero and the loop below does not run.
            progressState.totalThreads = c == null ? 0 : c.getCount();
            progressState.threadIndex = 0;
            try {
                ArrayList<ContentProviderOperation.Builder> messageUpdateOps;
                // The loop update sets backRef to batch.size() before each topic, which is the
                // index the conversation op for that topic will take. For example, with 4 ops
                // already queued, the insert lands at index 4 and its message updates take the new
                // row id from result 4.
                for (int backRef = 0; c != null && c.moveToNext(); backRef = batch.size()) {
                    progressState.threadIndex += 1;
                    conversationBinder.reportProgress(account, progressState);
                    String[] selectionArgs;
                    String threadTopic = c.getString(0);
                    String query;
                    // isEmpty covers both null and "", and both are matched with "threadTopic is
                    // null", so rows stored with an empty-string topic do not match this
                    // selection.
                    if (TextUtils.isEmpty(threadTopic)) {
                        query = "mailboxKey=? and threadTopic is null and conversationId is null";
                        selectionArgs = new String[] {
                                String.valueOf(mailboxId)
                        };
                    } else {
                        // "conversationId is null" limits the group to messages not yet linked, so
                        // a rerun does not add a message to the counts twice.
                        query = "mailboxKey=? and threadTopic=? and conversationId is null";
                        selectionArgs = new String[] {
                                String.valueOf(mailboxId), threadTopic
                        };
                    }
                    // Sorting newest first means the first message that beats the stored timestamp
                    // becomes the representative, and a later message with an equal timestamp does
                    // not replace it.
                    Cursor messagesCursor = context.getContentResolver().query(EmailMessage2.CONTENT_URI,
                            EmailMessage2.CONTENT_PROJECTION, query, selectionArgs,
                            "timeStamp DESC");
                    try {
                        Cursor ccursor;
                        if (TextUtils.isEmpty(threadTopic)) {
                            // The conversation lookup uses the same topic and mailbox, and only
                            // the first matching row is read.
                            query = "threadTopic is null and mailboxKey=?";
                            selectionArgs = new String[] {
                                    String.valueOf(mailboxId)
                            };
                        } else {
                            query = "threadTopic=? and mailboxKey=?";
                            selectionArgs = new String[] {
                                    threadTopic, String.valueOf(mailboxId)
                            };
                        }
                        ccursor = context.getContentResolver().query(Conversation.CONTENT_URI,
                                new String[] {
                                        "_id", "threadTopic", "repMessageId", "timeStamp",
                                        "numAttachments", "numMessages", "numCalInvites",
                                        "unreadCount"
                                }, query, selectionArgs,
                                null);
                        try {
                            // With no existing row, every aggregate starts at zero, and
                            // conversationRowId 0 selects the insert path below.
                            if (ccursor == null || !ccursor.moveToFirst()) {
                                repressentativeMessageId = 0;
                                lastMessageTimestamp = 0;
                                numAttachments = 0;
                                numMessages = 0;
                                numInvites = 0;
                                numUnread = 0;
                                conversationRowId = 0;
                            } else {
                                repressentativeMessageId = ccursor.getLong(2);
                                lastMessageTimestamp = ccursor.getLong(3);
                                numAttachments = ccursor.getLong(4);
                                numMessages = ccursor.getLong(5);
                                numInvites = ccursor.getLong(6);
                                numUnread = ccursor.getLong(7);
                                conversationRowId = ccursor.getLong(0);
                            }
                        } finally {
                            if (ccursor != null) {
                                ccursor.close();
                            }
                        }
                        ContentProviderOperation.Builder messageOp;
                        // An existing row is updated by its _id; otherwise a new row is inserted
                        // carrying mailboxKey and threadTopic. The aggregates are set later on
                        // whichever builder is chosen here.
                        if (conversationRowId > 0) {
                            query = "_id=?";
                            messageOp = ContentProviderOperation.newUpdate(Conversation.CONTENT_URI);
                            messageOp.withSelection(query, new String[] {
                                    String.valueOf(conversationRowId)
                            });
                        } else {
                            messageOp = ContentProviderOperation.newInsert(Conversation.CONTENT_URI);
                            messageOp.withValue("mailboxKey", mailboxId);
                            messageOp.withValue("threadTopic", threadTopic);
                        }
                        messageUpdateOps = new ArrayList<ContentProviderOperation.Builder>();
                        // Message builders are collected instead of built at once, because their
                        // conversationId value depends on backRef, which the flush check below may
                        // reset.
                        while (messagesCursor != null && messagesCursor.moveToNext()) {
                            query = "_id=?";
                            selectionArgs = new String[] {
                                    String.valueOf(messagesCursor.getLong(0))
                            };
                            ContentProviderOperation.Builder opBuilder = ContentProviderOperation
                                    .newUpdate(EmailMessage2.CONTENT_URI);
                            opBuilder.withSelection(query, selectionArgs);
                            long timestamp = messagesCursor.getLong(2);
                            // Worked example: with a stored timestamp of 100 and messages at 300
                            // then 200, 300 > 100 makes the first message the representative with
                            // timestamp 300, and 200 is not greater, so nothing changes.
                            if (timestamp > lastMessageTimestamp) {
                                lastMessageTimestamp = timestamp;
                                repressentativeMessageId = messagesCursor.getLong(0);
                            }
                            // Per-message tallies read projection columns by index: a non-zero
                            // column 7 adds one attachment, a non-null column 20 adds one invite,
                            // and a zero in column 4 adds one unread message. Column 2 is the
                            // timestamp and column 0 the id.
                            numAttachments += messagesCursor.getInt(7) == 0 ? 0 : 1;
                            numMessages += 1;
                            numInvites += messagesCursor.getString(20) == null ? 0 : 1;
                            numUnread += messagesCursor.getInt(4) != 0 ? 0 : 1;
                            messageUpdateOps.add(opBuilder);
                        }
                        // The flush happens before this topic's group is added, so the
                        // conversation op and its message updates always share one batch and the
                        // back-reference stays valid. For example, 290 queued + 1 + 15 messages =
                        // 306 > 300, so the 290 are applied first and this group starts at index
                        // 0. A single group larger than the limit is not split.
                        if (batch.size() + 1 + messageUpdateOps.size() > BATCH_LIMIT) {
                            if (applyOperations(batch)) {
                                batch.clear();
                                backRef = 0;
                            } else {
                                return false;
                            }
                        }
                        // Aggregates are written onto the builder after the flush check. A
                        // conversation op is queued even when no unlinked messages were found,
                        // which rewrites the stored values unchanged or inserts a row with zero
                        // counts.
                        messageOp.withValue("repMessageId", repressentativeMessageId);
                        messageOp.withValue("timeStamp", lastMessageTimestamp);
                        messageOp.withValue("numAttachments", numAttachments);
                        messageOp.withValue("numMessages", numMessages);
                        messageOp.withValue("numCalInvites", numInvites);
                        messageOp.withValue("unreadCount", numUnread);
                        // The conversation op is added before its message updates, so its position
                        // in the batch equals backRef.
                        batch.add(messageOp.build());
                        Iterator<ContentProviderOperation.Builder> iterator = messageUpdateOps
                                .iterator();
                        while (iterator.hasNext()) {
                            ContentProviderOperation.Builder opBuilder = iterator.next();
                            // Links to an existing row use its known id; links to a new row take
                            // the id produced by the insert at index backRef within the same
                            // applyBatch.
                            if (conversationRowId > 0) {
                                opBuilder.withValue("conversationId", conversationRowId);
                            } else {
                                opBuilder.withValueBackReference("conversationId", backRef);
                            }
                            batch.add(opBuilder.build());
                        }
                    } finally {
                        if (messagesCursor != null) {
                            messagesCursor.close();
                        }
                    }
                }
                // Applies whatever remains, possibly an empty list. The outer finally closes the
                // topic cursor even if an apply throws.
                return applyOperations(batch);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    @Override
    public IBinder onServiceBind(Intent intent) {
        // Every bind returns the same binder, so all bound clients share one listener slot.
        FileLogger.logInfo(TAG, "Bind Service called" + hashCode());
        return this.binder;
    }

    @Override
    public int onServiceStartCommand(Intent intent, int flags, int startId) {
        FileLogger.logInfo(TAG, "onStartCommand requested");
        // START_STICKY asks the system to recreate the service if it is killed. Each start command
        // re-enters runConversationBuild, whose preference check stops a finished build from
        // running again and whose running check stops a second thread on this instance.
        runConversationBuild();
        return START_STICKY;
    }

    @Override
    public void onServiceCreate() {
        // From O on, a service started with startForegroundService must call startForeground soon
        // after starting, so the notification is posted at creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification();
        }
    }

    @Override
    public void onServiceDestroy() {
        FileLogger.logInfo(TAG, "Service is destroyed " + hashCode());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the foreground notification posted in onServiceCreate.
            stopForeground(true);
        }
        super.onServiceDestroy();
    }

    /**
     * Both guards run on the calling thread before any work starts. The heavy work runs on a new
     * thread, so the start command returns at once.
     */
    public final void runConversationBuild() {
        if (!MailPreferences.getInstance(this).isConversationBuildRequired()) {
            FileLogger.logInfo(TAG, "Conversation build is not required, exiting..");
            return;
        }
        if (running) {
            FileLogger.logInfo(TAG, "Service thread is already running");
            return;
        }

        running = true;
        Thread runner = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The begin call is paired with endConversationUpgrade in the outer finally,
                    // which runs even if any step below throws.
                    ExchangeService.beginConversationUpgrade();
                    Thread.currentThread().setName(TAG);
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    FileLogger.logInfo(TAG, "Started running service in a separate thread");
                    // Provider account ids drive the per-account mailbox work, while the Android
                    // accounts from AccountUtils drive the auto-sync changes; the two are matched
                    // by email address against account name.
                    Set<Long> accountIds = new HashSet<Long>();
                    String[] columns = new String[] {
                            "_id"
                    };
                    Cursor c = getContentResolver().query(EmailAccount.ACCOUNT_URI, columns, null,
                            null, null);
                    try {
                        while (c.moveToNext()) {
                            accountIds.add(c.getLong(0));
                        }
                    } finally {
                        c.close();
                    }

                    android.accounts.Account[] accounts = AccountUtils.getAccounts(
                            UpgradeToConversationService.this);
                    HashMap<String, PreUpgradeAccountSetting> accountAndSyncDetails
                            = new HashMap<String, PreUpgradeAccountSetting>();
                    MailPreferences prefs = MailPreferences.getInstance(UpgradeToConversationService.this
                            .getApplicationContext());
                    String preUpgradeAccountSyncDetails = prefs.getPreUpgradeAccountSettings();
                    HashMap<String, PreUpgradeAccountSetting>
                            accountSyncDetailsMap = new HashMap<String, PreUpgradeAccountSetting>();
                    // Settings are captured only when none are stored. A stored JSON array means
                    // they were saved earlier, and reading it keeps the values from before sync
                    // was disabled instead of the false values written below.
                    if (TextUtils.isEmpty(preUpgradeAccountSyncDetails)) {
                        logMessage("trying to save pre upgrade account settings");
                        for (android.accounts.Account account : accounts) {
                            PreUpgradeAccountSetting data = new PreUpgradeAccountSetting();
                            data.setSyncAutomaticallyContacts(ContentResolver.getSyncAutomatically(account,
                                    "com.zalrenex.maas360.providers.contacts"));
                            data.setSyncAutomaticallyCalendar(ContentResolver.getSyncAutomatically(account,
                                    "com.zalrenex.maas360.calendar"));
                            data.setSyncAutomaticallyEmail(ContentResolver.getSyncAutomatically(account,
                                    "com.zalrenex.maas360.email.provider"));
                            data.setAccountEmail(account.name);
                            accountAndSyncDetails.put(account.name, data);
                        }
                        logMessage("sync automatically pre upgrade data:" + accountAndSyncDetails);
                    } else {
                        Gson gson = new Gson();
                        PreUpgradeAccountSetting[] accountData =
                                gson.fromJson(
                                        preUpgradeAccountSyncDetails, PreUpgradeAccountSetting[].class);
                        // Entries are keyed by accountEmail, so a duplicate email keeps the last
                        // entry in the array.
                        for (PreUpgradeAccountSetting accountSetting : accountData) {
                            accountSyncDetailsMap.put(accountSetting.getAccountEmail(),
                                    accountSetting);
                        }
                    }
                    // get account details
                    for (long accountId : accountIds) {
                        EmailAccount account = EmailAccount.getAccountById(UpgradeToConversationService.this, accountId);
                        // Only freshly captured settings are filled in further: account id,
                        // current sync interval and policy key come from the provider account
                        // whose emailAddress equals the Android account name.
                        if (!accountAndSyncDetails.isEmpty()) {
                            PreUpgradeAccountSetting setting =
                                    accountAndSyncDetails.get(account
                                            .emailAddress);
                            if (setting != null) {
                                setting.setAccountId(account.id);
                                setting.setAccountSyncInterval(account.getSyncInterval());
                                setting.setPolicyKey(account.policyKey);
                            }
                        }
                    }
                    // Saving happens before auto-sync is switched off below, so the stored values
                    // are the ones to restore. The fresh map is merged into accountSyncDetailsMap,
                    // which both restore steps read.
                    if (!accountAndSyncDetails.isEmpty()) {
                        Gson gson = new Gson();
                        PreUpgradeAccountSetting[] settings = new PreUpgradeAccountSetting[accountAndSyncDetails
                                .size()];
                        accountAndSyncDetails.values().toArray(settings);
                        logMessage("Saving pre upgrade account preferences:" + gson.toJson(settings));
                        prefs.setPreUpgradeAccountSettings(gson.toJson(settings));
                        accountSyncDetailsMap.putAll(accountAndSyncDetails);
                    }
                    // Set setSyncAutomatically for all accounts to false
                    for (android.accounts.Account account : accounts) {
                        ContentResolver.setSyncAutomatically(account, "com.zalrenex.maas360"
                                + ".providers.contacts", false);
                        ContentResolver.setSyncAutomatically(account, "com.zalrenex.maas360"
                                + ".calendar", false);
                        ContentResolver.setSyncAutomatically(account, "com.zalrenex.maas360"
                                + ".email.provider", false);
                    }
                    // Stop attachmentDownload service for build conversations
                    FileLogger.logUpgrade(TAG, "stopping the attachment download service for " +
                            "conversations upgrade");
                    // Sends an event named stop with the download service class name; a matching
                    // initAfterUpgrade event is sent once the build ends.
                    Analytics.sendEvent("stop", AttachmentDownloadService.class.getSimpleName());

                    // Set by either failure path; once it is true, the labelled break ends
                    // processing of all remaining accounts.
                    boolean errorDuringRun = false;
                    aggregateEmails: for (long accountId : accountIds) {
                        FileLogger.logInfo(TAG, "Running conversation builder: " +
                                "Disabling account sync for account:"
                                + accountId);
                        FileLogger.logUpgrade(TAG, "Running conversation builder: " +
                                "Disabling account sync for account:"
                                + accountId);
                        // The account is loaded again here and is the object later written with
                        // the restored syncInterval.
                        EmailAccount account = EmailAccount.getAccountById
                                (UpgradeToConversationService.this, accountId);

                        // Update the sync interval of the Account to "Don't Sync"
                        ContentValues accountValues = new ContentValues();
                        accountValues.put("syncInterval", -1);
                        account.update(UpgradeToConversationService.this, accountValues);

                        // Stop exchange service from syncing this account.
                        ExchangeService.stopAccountSync(accountId);
                        logMessage("Sent exchange service stop sync notificaiton");

                        // Look for any existing messages with empty threadTopic
                        FileLogger.logInfo(TAG, "looking for empty threadtopic");
                        // The selection has no account or mailbox filter, so every message with a
                        // non-empty subject and a null or empty topic is included, and one update
                        // per distinct subject is queued.
                        Cursor subjectCursor = getContentResolver()
                                .query(EmailMessage2.CONTENT_URI,
                                        new String[] {
                                                "distinct subject"
                                        },
                                        "(subject IS NOT NULL AND subject <> '') AND (threadTopic IS NULL OR threadTopic LIKE '')",
                                        null, null);
                        // A null cursor is only logged, and processing continues to the mailbox
                        // step either way.
                        if (subjectCursor != null && subjectCursor.getCount() > 0) {
                            FileLogger.logInfo(
                                    TAG,
                                    "Total subjects with empty threadtopic are: "
                                            + subjectCursor.getCount());
                            ArrayList<ContentProviderOperation> compatUpgradeBatch = new ArrayList<ContentProviderOperation>();
                            ContentValues threadTopics = new ContentValues();
                            try {
                                while (subjectCursor.moveToNext()) {
                                    String subject = subjectCursor.getString(0);
                                    // Each update sets the cleaned subject as the topic on every
                                    // row with exactly that subject, whatever its current topic;
                                    // for example, all "Re: Budget" rows get "Budget".
                                    String threadTopic = cleanSubject(subject);
                                    threadTopics.put("threadTopic", threadTopic);
                                    ContentProviderOperation.Builder opBuilder = ContentProviderOperation.newUpdate(EmailMessage2.CONTENT_URI);
                                    opBuilder.withSelection("subject=?", new String[] {
                                            subject
                                    });
                                    opBuilder.withValue("threadTopic", threadTopic);
                                    compatUpgradeBatch.add(opBuilder.build());
                                }
                            } finally {
                                subjectCursor.close();
                            }
                            try {
                                // Chunks are applied as separate applyBatch calls. With 650 ops,
                                // i=0 and i=300 take full chunks of 300, and i=600 takes the last
                                // 50; chunks applied before a failing one are not undone here.
                                if (compatUpgradeBatch.size() > BATCH_LIMIT) {
                                    int size = compatUpgradeBatch.size();
                                    for (int i = 0; i < size; i += BATCH_LIMIT) {
                                        if (i + BATCH_LIMIT < size) {
                                            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(
                                                    compatUpgradeBatch.subList(i,
                                                            i + BATCH_LIMIT));
                                            applyThreadTopicBatch(batch);
                                        } else {
                                            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(
                                                    compatUpgradeBatch.subList(i,
                                                            size));
                                            applyThreadTopicBatch(batch);
                                        }
                                    }
                                    FileLogger.logUpgrade(TAG, "ThreadTopic created and updated");
                                    FileLogger.logInfo(TAG, "ThreadTopic created and updated");
                                } else {
                                    applyThreadTopicBatch(compatUpgradeBatch);
                                    FileLogger.logUpgrade(TAG, "ThreadTopic created and updated");
                                    FileLogger.logInfo(TAG, "ThreadTopic created and updated");
                                }
                            } catch (Exception e) {
                                // A failure here reports the account as failed and leaves the
                                // account loop at once, skipping both the mailbox build and the
                                // syncInterval restore for this account.
                                FileLogger.logError(TAG,
                                        "Fatal: Conversation upgrade failed as creating " +
                                                "threadtopics failed");
                                FileLogger.logError(TAG, e);
                                FileLogger.logUpgrade(TAG,
                                        "Fatal: Conversation upgrade failed as creating " +
                                                "threadtopics failed");
                                FileLogger.logError(TAG, "Creating threadTopics failed");
                                errorDuringRun = true;
                                binder.reportAccountDone(account, !errorDuringRun);
                                break aggregateEmails;
                            }
                        } else if (subjectCursor != null){

                            FileLogger.logInfo(
                                    TAG, "There are no messages with null ThreadTopic");
                            subjectCursor.close();

                        } else {
                            FileLogger.logError(
                                    TAG, "The subject cursor is null"
                            );
                        }

                        // Query all mailboxes except those of type 8
                        Cursor mailboxesCursor = getContentResolver().query(
                                Mailbox2.CONTENT_URI,
                                new String[] {
                                        "_id"
                                },
                                "type NOT IN (?)",
                                new String[] {
                                        TextUtils.join(",",
                                                new Object[] {
                                                        8
                                                })
                                },
                                null);

                        // The mailbox query above binds "8", made by TextUtils.join of a single
                        // value, as its only argument and has no account filter, so each account
                        // pass collects the same set; a null cursor leaves the set empty.
                        Set<
                                Long
                                > mailboxIds = new HashSet<Long>();

                        // Collect mailboxIds from the cursor
                        try {
                            while (mailboxesCursor != null &&
                                    mailboxesCursor.moveToNext()) {
                                mailboxIds.add(mailboxesCursor.getLong(0));
                            }
                        } finally {
                            if (mailboxesCursor != null) {
                                mailboxesCursor.close();
                            }
                        }

                        // totalMailboxes is set per account, and mailboxIndex restarts at 1 for
                        // each account.
                        progress.totalMailboxes = mailboxIds.size();
                        // One try wraps the whole loop, so the first mailbox whose build throws
                        // ends the loop for this account and the remaining mailboxes are not
                        // built.
                        try {

                            // iterate over the collected mailboxes
                            int index = 0;
                            for (long mailboxId : mailboxIds) {
                                progress.mailboxIndex = ++index;
                                logMessage("Building conversation for mailboxId:" +
                                        mailboxId);
                                binder.reportProgress(account, progress);
                                MailboxConversationBuilder conversationBuilder =
                                        new MailboxConversationBuilder(
                                                UpgradeToConversationService.this, mailboxId,
                                                progress, binder, account
                                        );
                                // The elapsed wall-clock time for each mailbox goes to both logs
                                // through logMessage.
                                long start = System.currentTimeMillis();
                                conversationBuilder.buildConversations();
                                long timeTakenForConversationBuilder = System.currentTimeMillis()
                                        - start;
                                logMessage("Conversation builder for mailbox with id:" + mailboxId
                                        + " took " + timeTakenForConversationBuilder +
                                        " milli seconds");
                            }
                        } catch (Exception e) {
                            errorDuringRun = true;
                            logMessage("Fatal: Conversation upgrade failed");
                        }
                        // Reported once per account after the mailbox loop, whether or not it
                        // failed.
                        binder.reportAccountDone(account, !errorDuringRun);

                        // Set the syncInterval to the saved value
                        accountValues.clear();
                        // Restores the interval saved before the upgrade. Without a saved entry,
                        // -2 is set on the account and written.
                        if (accountSyncDetailsMap.containsKey(account.emailAddress)) {
                            // The saved interval is the one read from this account when settings
                            // were first captured.
                            int syncInterval = accountSyncDetailsMap.get(account.emailAddress)
                                    .getAccountSyncInterval();
                            logMessage("policy sync interval and saving sync interval to:" +
                                    syncInterval);
                            accountValues.put("syncInterval", syncInterval);
                        } else {
                            // setting syncInterval to -2
                            account.setSyncInterval(-2);
                            accountValues.put("syncInterval", -2);
                            logMessage("No saved data found:-2");
                        }
                        // Both branches above put exactly one value, so the account is always
                        // written here.
                        if (accountValues.size() > 0) {
                            account.update(UpgradeToConversationService.this, accountValues);
                        }
                        // The break comes after the restore, so an account whose mailbox build
                        // failed still gets its interval written back, unlike one whose
                        // thread-topic step failed.
                        if (errorDuringRun) {
                            break aggregateEmails;
                        }
                    }
                    MailPreferences buildPrefs = MailPreferences.getInstance(UpgradeToConversationService.this);
                    // Cleared on failure too, so a later start command exits at the first check
                    // instead of retrying; the outcome is kept separately in
                    // conversationBuildSucceeded.
                    buildPrefs.setConversationBuildRequired(false);
                    String msg = errorDuringRun ? "Conversation build failed" : "Conversation build succeeded";

                    if (errorDuringRun) {
                        logMessage("Conversation build failed");
                        // A failed run also marks the first conversation sync as not done.
                        buildPrefs.setConversationBuildSucceeded(false);
                        buildPrefs.setConversationsFirstTimeSyncDone(false);
                    } else {
                        logMessage("Conversation build succeeded");
                        buildPrefs.setConversationBuildSucceeded(true);
                    }
                    // Start attachmentDownload service
                    FileLogger.logUpgrade(TAG,
                            "Starting the attachment downloadService after the upgrade " +
                                    "completed with msg: "
                                    + msg);
                    FileLogger.logInfo(TAG,
                            "Starting the attachmentdownloadService after the upgrade " +
                                    "completed with msg: " + msg);
                    Analytics.sendEvent("initAfterUpgrade", AttachmentDownloadService.class.getSimpleName());
                    // Restore sync automatically for all accounts
                    for (android.accounts.Account account : accounts) {
                        // set the sync automatically to the saved values
                        // after the conversation build is completed
                        if (accountSyncDetailsMap.containsKey(account.name)) {
                            PreUpgradeAccountSetting setting =
                                    accountSyncDetailsMap.get(account
                                            .name);
                            logMessage("Found saved setting for restoring sync automatically:"
                                    + setting);
                            ContentResolver.setSyncAutomatically(account, "com.zalrenex.maas360"
                                            + ".providers.contacts",
                                    setting.isSyncAutomaticallyContacts()
                            );
                            ContentResolver.setSyncAutomatically(account,
                                    "com.zalrenex.maas360"
                                            + ".calendar",
                                    setting.isSyncAutomaticallyCalendar());
                            ContentResolver.setSyncAutomatically(account,
                                    "com.zalrenex.maas360"
                                            + ".email.provider",
                                    setting.isSyncAutomaticallyEmail());
                        } else {
                            logMessage("Did not find saved setting of auto sync for " +
                                    "this account:" + account.name
                                    + " falling back to setting value to true");
                            ContentResolver.setSyncAutomatically(account, "com.zalrenex.maas360"
                                    + ".providers" + ".contacts", true);
                            ContentResolver.setSyncAutomatically(account, "com.zalrenex.maas360"
                                    + ".calendar", true);
                            ContentResolver.setSyncAutomatically(account, "com.zalrenex.maas360"
                                            + ".email.provider",
                                    true
                            );
                        }
                    }

                } finally {
                    // Runs after success or after any exception: stopSelf ends the service, and
                    // endConversationUpgrade balances the earlier begin call.
                    stopSelf();
                    ExchangeService.endConversationUpgrade();
                }
            }

        });
        runner.start();
    }

    // Strips one leading reply or forward prefix in any of its known spellings
    public final String cleanSubject(String subject) {
        // Worked example: "RE: Budget" fails "Re:" and its lower form but matches the upper form
        // "RE:", giving "Budget"; "Re: Re: x" gives "Re: x" because only the first match is
        // removed. The backfill query passes only non-empty subjects.
        for (String prefixToRemove : REPLY_PREFIXES) {
            if (subject.startsWith(prefixToRemove) || subject.startsWith(prefixToRemove
                    .toLowerCase()) || subject.startsWith(prefixToRemove.toUpperCase())) {
                return subject.substring(prefixToRemove.length()).trim();
            }
        }
        return subject.trim();
    }

    /**
     * Like applyOperations, this returns true or throws, and callers detect failure only through
     * the exception.
     */
    public final boolean applyThreadTopicBatch(ArrayList<ContentProviderOperation> batch)
            throws OperationApplicationException, RemoteException {
        FileLogger.logInfo(TAG, "Applying threadTopic builder ops batch of size:" + batch.size());
        FileLogger.logDebug(TAG, "ops are:" + batch);
        getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", batch);
        return true;
    }

    @SuppressLint("ForegroundServiceType")
    public final void showForegroundNotification() {
        // The notification has only its channel id set; startForeground with NOTIF_ID meets the
        // requirement that follows startForegroundService.
        Notification notification = new NotificationCompat.Builder(this, "M360IMP")
                .build();
        startForeground(NOTIF_ID, notification);
    }

    /**
     * Stored in preferences as a JSON array through Gson, which uses field names as keys, so
     * renaming a field stops stored values from loading into it; a field missing from stored JSON
     * keeps its Java default, e.g. false for the sync flags.
     */
    public static class PreUpgradeAccountSetting {
        String accountEmail;
        long accountId;
        /**
         * Read from the provider account when settings are captured, and written back as the
         * account's syncInterval after the build.
         */
        int accountSyncInterval;
        boolean syncAutomaticallyContacts;
        boolean syncAutomaticallyCalendar;
        boolean syncAutomaticallyEmail;
        long policyKey;

        public String getAccountEmail() {
            return accountEmail;
        }

        public long getAccountId() {
            return accountId;
        }

        public int getAccountSyncInterval() {
            return accountSyncInterval;
        }

        public long getPolicyKey() {
            return policyKey;
        }

        public boolean isSyncAutomaticallyCalendar() {
            return syncAutomaticallyCalendar;
        }

        public boolean isSyncAutomaticallyContacts() {
            return syncAutomaticallyContacts;
        }

        public boolean isSyncAutomaticallyEmail() {
            return syncAutomaticallyEmail;
        }

        public void setAccountEmail(String accountEmail) {
            this.accountEmail = accountEmail;
        }

        public void setAccountId(long accountId) {
            this.accountId = accountId;
        }

        public void setAccountSyncInterval(int accountSyncInterval) {
            this.accountSyncInterval = accountSyncInterval;
        }

        public void setPolicyKey(long policyKey) {
            this.policyKey = policyKey;
        }

        public void setSyncAutomaticallyCalendar(boolean syncAutomaticallyCalendar) {
            this.syncAutomaticallyCalendar = syncAutomaticallyCalendar;
        }

        public void setSyncAutomaticallyContacts(boolean syncAutomaticallyContacts) {
            this.syncAutomaticallyContacts = syncAutomaticallyContacts;
        }

        public void setSyncAutomaticallyEmail(boolean syncAutomaticallyEmail) {
            this.syncAutomaticallyEmail = syncAutomaticallyEmail;
        }

        @Override
        public String toString() {
            return "PreUpgradeAccountSetting [accountEmail=" + accountEmail + ", accountId="
                    + accountId + ", accountSyncInterval=" + accountSyncInterval +
                    ", syncAutomaticallyContacts=" + syncAutomaticallyContacts +
                    ", syncAutomaticallyCalendar=" + syncAutomaticallyCalendar +
                    ", syncAutomaticallyEmail=" + syncAutomaticallyEmail +
                    ", policyKey=" + policyKey + "]";
        }
    }

    /**
     * On API 31 and later nothing is started; the call only logs, and UpgradeToConversationActivity
     * starts the service from the foreground. On O through 30, onServiceCreate
     * supplies the required foreground notification.
     */
    public static final void startUpgrade(Context context) {
        final Intent intent = new Intent(
                context.getApplicationContext(),
                UpgradeToConversationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The service is not started from the background on S and later
            FileLogger.logError(TAG, "Upgrade to conversation service cannot start " +
                    "from the background on S+");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            // Below O a plain startService is used, and onServiceCreate posts no notification.
            context.getApplicationContext().startService(intent);
        }
    }

}
