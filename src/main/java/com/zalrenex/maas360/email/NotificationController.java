package com.zalrenex.maas360.email;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.activity.ContactPhotoLoader;
import com.zalrenex.maas360.email.activity.ManageAccountsActivity;
import com.zalrenex.maas360.email.activity.MessageCompose;
import com.zalrenex.maas360.email.activity.Welcome;
import com.zalrenex.maas360.email.activity.setup.AccountSecurity;
import com.zalrenex.maas360.email.service.NotificationActionReceiver;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AccountAuthStore;
import unnamed.AccountConfig;
import unnamed.MailPreferences;
import unnamed.AgentRegistry;
import unnamed.AppContext;
import unnamed.AuthException2;
import unnamed.AvatarUtils;
import unnamed.BackgroundExecutor;
import unnamed.BitmapTools;
import unnamed.BrandingIconCache;
import unnamed.Clock;
import unnamed.ColorResources;
import unnamed.CollectionUtils;
import unnamed.ContactPair;
import unnamed.ContainerBadges;
import unnamed.DrawableIds;
import unnamed.EmailAccount;
import unnamed.EmailUtility;
import unnamed.FileLogger;
import unnamed.GalService;
import unnamed.InviteQueries;
import unnamed.LocalBroadcast;
import unnamed.Account2;
import unnamed.Mailbox2;
import androidx.core.app.NotificationCompat;
import unnamed.NotificationChannels;
import unnamed.NotificationHelper2;
import unnamed.PendingIntents;
import unnamed.ProcessingException;
import unnamed.ResourceIds2;
import unnamed.SubjectLine;
import unnamed.TextTokens;

@SuppressLint("InlinedApi")
public class NotificationController {

    public static final String TAG = "NotificationController";

    /** Account id that stands for all accounts */
    private static final long ALL_ACCOUNTS_ID = 1152921504606846976L;

    private static final String ACTION_DISMISS = "com.zalrenex.maas360.android.NotificationDismissReceiver.ACTION_DISMISS";

    public static NotificationController instance;
    public static NotificationThread thread;
    public static Handler mainHandler;
    public static Handler workerHandler;

    public static Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            NotificationController controller = peekInstance();
            if (controller != null) {
                for (ContentObserver observer : controller.messageObservers.values()) {
                    if (observer != null) {
                        ((AccountMessageObserver) observer).processChanges(false);
                    }
                }
            }
        }
    };

    public static Runnable inviteBadgeRunnable = new Runnable() {
        @Override
        public void run() {
            NotificationController controller = peekInstance();
            if (controller != null) {
                long numPending = NotificationController.countPendingInvites(controller.context);
                if (numPending != controller.inviteCount) {
                    FileLogger.logDebug(TAG, "Pending invite count changed, updating container calendar badge count");
                    controller.inviteCount = numPending;
                    ContainerBadges.setInviteCount(controller.context, numPending);
                }
            }
        }
    };

    public static long lastChangeTime;

    private final static String PUSH_UNREAD_COUNT_TO_CONTAINER_DB_INTENT = "com.zalrenex.maas360.email.INTENT_ACTION_PUSH_EMAIL_UNREAD_COUNT_TO_CONTAINER_DB";

    public final Context context;

    public final NotificationManager notificationManager;
    public final AudioManager audioManager;

    public final HashMap<Long, ContentObserver> messageObservers;
    public final HashMap<Long, ContentObserver> unreadObservers;

    public final Clock clock;

    public final Bitmap brandedIcon;
    public final Bitmap defaultIcon;

    public ContentObserver accountObserver;
    public ContentObserver inviteObserver;

    public ArrayList<Long> shownMessageIds;

    public long inviteCount = Long.MIN_VALUE;

    public long suspendedAccountId = -1;
    public long lastNotifyTime;

    public ContainerLockReceiver lockReceiver;

    public NotificationController(final Context c, final Clock clock) {
        context = c.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalrenex.maas360.androidbase.app.CONTAINER_LOCK_STATUS_CHANGED");
        lockReceiver = new ContainerLockReceiver();
        LocalBroadcast.getInstance(context).registerReceiver(lockReceiver, filter);
        notificationManager = (NotificationManager) c.getSystemService(
                Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        if (BrandingIconCache.getIcon("brandedAndroidEmailShortcutIcon") != null) {
            brandedIcon = BrandingIconCache.getIcon("brandedAndroidEmailShortcutIcon");
        } else {
            brandedIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.stat_notify_email_generic);
        }
        defaultIcon = brandedIcon;

        this.clock = clock;

        messageObservers = new HashMap<Long, ContentObserver>();
        unreadObservers = new HashMap<>();

        shownMessageIds = new ArrayList<>();

        registerPushReceiver();
    }

    public final void registerPushReceiver() {
        IntentFilter intentFilter = new IntentFilter(PUSH_UNREAD_COUNT_TO_CONTAINER_DB_INTENT);
        LocalBroadcast.getInstance(context.getApplicationContext()).registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (PUSH_UNREAD_COUNT_TO_CONTAINER_DB_INTENT.equals(intent.getAction())) {
                    FileLogger.logInfo(TAG, "Received broadcast to push unread count to container db");
                    for (ContentObserver observer : unreadObservers.values()) {
                        if (observer instanceof UnreadCountObserver) {
                            ((UnreadCountObserver) observer).updateBadge(true);
                        }
                    }
                }
            }
        }, intentFilter);
    }

    /** Synchronized singleton access */
    public synchronized static NotificationController getInstance(final Context c) {
        if (instance == null) {
            instance = new NotificationController(c, Clock.INSTANCE);
        }
        return instance;
    }

    public void addShownMessage(long messageId) {
        synchronized (shownMessageIds) {
            if (!shownMessageIds.contains(messageId)) {
                shownMessageIds.add(messageId);
            }
        }
    }

    public void removeShownMessages(ArrayList<Long> messageIds) {
        synchronized (shownMessageIds) {
            shownMessageIds.removeAll(messageIds);
        }
    }

    public static class MailboxMessages {
        public final long mailboxId;
        public final ArrayList<Long> messageIds;

        public MailboxMessages(final long mailboxId, final long latestMessageId, final ArrayList<Long> messageIds) {
            this.mailboxId = mailboxId;
            this.messageIds = messageIds;
        }

    }

    public static boolean isFavoriteSender(final String fromList, final Context context, EmailAccount account) {
        return isStarredSender(fromList, context, account);
    }

    public static boolean matchesSubjectRule(String subject, final Context context, EmailAccount account) {
        boolean found = false;
        String[] tokens = null;

        if (!account.subjectSettings) {
            return found;
        }
        if (subject != null) {
            SubjectLine[] subjects = SubjectLine.getSubjectLines(context, account.id);
            if (subjects == null || subjects.length == 0) {
                return found;
            }
            String[] subjectNames = SubjectLine.extractNames(subjects);
            for (int j = 0; j < subjectNames.length; j++) {
                tokens = TextTokens.split(subjectNames[j].toLowerCase());
                List<String> subjTokens = Arrays.asList(TextTokens.split(subject.toLowerCase()));
                boolean allFound = true;
                for (String token : tokens) {
                    if (!(subjTokens.contains(token) || containsWord(subject.toLowerCase(), token))) {
                        allFound = false;
                        break;
                    }
                }
                if (allFound) {
                    return true;
                }
            }
        }
        return found;
    }

    public static boolean matchesSubject(String subject, final Context context, EmailAccount account) {
        return matchesSubjectRule(subject, context, account);
    }

    public static boolean isStarredSender(final String fromList, final Context context, EmailAccount account) {
        boolean isStarred = false;
        ContactPair pair = ContactPair.parseFirst(fromList);
        if (pair == null) {
            return isStarred;
        }
        String address = pair.getAddress();
        if (TextUtils.isEmpty(address)) {
            return isStarred;
        }
        isStarred = ContactPhotoLoader.loadContact(context, address, false, null).starred;
        return isStarred;

    }

    public static boolean containsWord(String text, String word) {
        String r = ".*\\b" + Pattern.quote(word) + "\\b.*";
        Pattern p = Pattern.compile(r);
        Matcher m = p.matcher(text);
        return m.find();
    }

    public static class NotificationThread implements Runnable {
        public Looper looper;
        public final Object lock = new Object();

        public NotificationThread() {
            Thread t = new Thread(null, this, "EmailNotification");
            t.start();
            synchronized (lock) {
                while (looper == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }

        public Looper getLooper() {
            return looper;
        }

        public void quit() {
            looper.quit();
        }

        @Override
        public void run() {
            synchronized (lock) {
                Looper.prepare();
                looper = Looper.myLooper();
                lock.notifyAll();
            }

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            Looper.loop();
        }
    }

    public static class AccountMessageObserver extends ContentObserver {
        public final Context context;
        public final long accountId;

        public AccountMessageObserver(Handler handler, Context c, long accountId) {
            super(handler);
            this.context = c;
            this.accountId = accountId;
        }

        @Override
        public void onChange(boolean selfChange) {
            NotificationController controller = peekInstance();
            if (controller == null) {
                return;
            }

            ensureThread();
            long currentTime = System.currentTimeMillis();
            // Drop any pending refresh; refresh right away unless the last change was recent
            workerHandler.removeCallbacks(refreshRunnable);
            if (currentTime - getLastChangeTime() > 5000) {
                setLastChangeTime(currentTime);
                workerHandler.post(refreshRunnable);
            } else {
                workerHandler.postDelayed(refreshRunnable, 1000);
            }
        }

        public final void processChanges(final boolean lockStateChanged) {
            setLastChangeTime(System.currentTimeMillis());
            if (AccountConfig.isNotificationsDisallowed(context)) {
                FileLogger.logInfo(TAG, "Clearing notification because notifications is disallowed");
                int notificationId = peekInstance().accountNotificationId(accountId);
                NotificationHelper2.cancel(peekInstance().notificationManager, "EMAIL", notificationId);
            }
            ContentObserver thisObserver = peekInstance().messageObservers.get(accountId);
            if (thisObserver == null) {
                FileLogger.logWarning(TAG, "Received notification when observer data was null");
                return;
            }

            EmailAccount account = EmailAccount.getAccountById(context, accountId);
            if (account == null) {
                FileLogger.logWarning(TAG, "Couldn't find account for changed message notification");
                return;
            }
            final boolean notifyOn = account.getNotifyOnNewEmail() == 1;
            final boolean notifyOnFavoritesOnly = account.getNotifyOnNewEmail() == 2;
            final boolean separateFavoriteSettings = account.isFavoriteSettings();
            ContentResolver resolver = context.getContentResolver();
            final long inboxId = Mailbox2.findMailboxIdOfType(context, accountId, 0);
            if (inboxId == -1) {
                FileLogger.logWarning(TAG, "Could not load INBOX for account id: " + accountId);
                return;
            }

            final boolean autoSyncEnabled = (account.flags & 0x1000000) != 0;
            final Set<Long> mailboxIds = new HashSet<Long>();
            mailboxIds.add(inboxId);

            if (autoSyncEnabled) {
                String selection = "userEnabledAutoSync=? AND accountKey=? AND type!=?";
                Cursor mailboxCursor = resolver.query(Mailbox2.CONTENT_URI, Account2.ID_PROJECTION,
                        selection, new String[] {
                                "1", String.valueOf(accountId),
                                String.valueOf(3)
                        }, null);

                try {
                    if (mailboxCursor != null && mailboxCursor.getCount() > 0) {
                        while (mailboxCursor.moveToNext()) {
                            final long mailboxId = mailboxCursor.getLong(0);
                            mailboxIds.add(mailboxId);
                        }
                    }
                } finally {
                    if (mailboxCursor != null) {
                        mailboxCursor.close();
                    }
                }
            }

            long latestNewMessageMailBoxId = 0;
            long latestNewMessageId = 0;
            long latestFavoriteMessageMailBoxId = 0;
            long latestFavoriteMessageId = 0;
            int totalNewMessageCount = 0;
            int totalUnreadCount = 0;
            boolean groupFilteredSubject = false;
            boolean groupFavorite = false;
            boolean anyNewMessagesFound = false;

            ContentValues values = new ContentValues();
            List<MailboxMessages> favoriteMessageIds = new ArrayList<MailboxMessages>();
            List<MailboxMessages> newMessageIds = new ArrayList<MailboxMessages>();
            for (Long longId : mailboxIds) {
                final long mailboxId = longId;
                Cursor c = resolver.query(Account2.EmailMessage2.CONTENT_URI,
                        new String[] { "_id", "fromList", "subject" },
                        "mailboxKey=? AND messageNotified!=2 AND flagRead=0 AND flagLoaded IN (2,1,4,5)",
                        new String[] { Long.toString(mailboxId) }, "_id ASC");
                try {
                    if (c == null) {
                        FileLogger.logWarning(TAG, "#onChange(); NULL response for message id query");
                        continue;
                    }
                    values.clear();

                    if (accountId == peekInstance().suspendedAccountId
                            || peekInstance().suspendedAccountId == ALL_ACCOUNTS_ID) {
                        return;
                    }

                    long maxMessageId = 0;
                    long maxFavoriteMessageId = 0;
                    ArrayList<Long> sortedMessageIds = new ArrayList<Long>();
                    ArrayList<Long> novelUnreadMessageIds = new ArrayList<Long>();
                    ArrayList<Long> filteredNovelUnreadMessageIds = new ArrayList<Long>();
                    ArrayList<Long> filteredNovelUnreadFavoriteMessageIds = new ArrayList<Long>();
                    ArrayList<Long> favoriteMessageIdList = new ArrayList<Long>();
                    while (c.moveToNext()) {
                        final long messageId = c.getLong(0);
                        boolean favorite = isFavoriteSender(c.getString(1), context, account);
                        String subj = c.getString(2);
                        boolean filterSubMatch = subj != null && matchesSubject(subj, context, account);
                        FileLogger.logInfo(TAG, "New message eligible for a notification: " + "mailboxId=" + mailboxId + " messageId=" + messageId +
                                " favorite=" + favorite + " subjectBasedNotification=" + filterSubMatch);
                        totalNewMessageCount++;

                        if (filterSubMatch) {
                            filteredNovelUnreadMessageIds.add(messageId);
                            groupFilteredSubject = true;
                        } else if (favorite) {
                            filteredNovelUnreadFavoriteMessageIds.add(messageId);
                            groupFavorite = true;
                        } else {
                            novelUnreadMessageIds.add(messageId);
                        }

                        if (favorite) {
                            favoriteMessageIdList.add(messageId);
                            if (latestFavoriteMessageId < messageId) {
                                latestFavoriteMessageId = messageId;
                                latestFavoriteMessageMailBoxId = mailboxId;
                                maxFavoriteMessageId = latestFavoriteMessageId;
                            } else {
                                maxFavoriteMessageId = messageId;
                            }
                        }

                        if (latestNewMessageId < messageId) {
                            latestNewMessageId = messageId;
                            latestNewMessageMailBoxId = mailboxId;

                        }
                        maxMessageId = messageId;

                        anyNewMessagesFound = true;
                    }
                    // Subject matches first, then favorites, then the rest
                    sortedMessageIds.addAll(filteredNovelUnreadMessageIds);
                    sortedMessageIds.addAll(filteredNovelUnreadFavoriteMessageIds);
                    sortedMessageIds.addAll(novelUnreadMessageIds);

                    Integer storedUnreadCount = CollectionUtils.queryInteger(context,
                            ContentUris.withAppendedId(Mailbox2.CONTENT_URI, mailboxId),
                            new String[] { "unreadCount" }, null, null, null, 0, null);
                    final int unreadCount;
                    if (storedUnreadCount != null) {
                        unreadCount = storedUnreadCount.intValue();
                    } else {
                        unreadCount = 0;
                    }

                    totalUnreadCount += unreadCount;

                    if (!favoriteMessageIdList.isEmpty()) {
                        favoriteMessageIds.add(new MailboxMessages(mailboxId, maxFavoriteMessageId, favoriteMessageIdList));

                    }
                    if (!sortedMessageIds.isEmpty()) {
                        newMessageIds.add(new MailboxMessages(mailboxId, maxMessageId, sortedMessageIds));
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

            if (totalNewMessageCount == 0) {
                FileLogger.logInfo(TAG, "Clearing notification because there is no new message");
                int notificationId = peekInstance().accountNotificationId(accountId);
                NotificationHelper2.cancel(peekInstance().notificationManager, "EMAIL", notificationId);
            } else {
                if (lockStateChanged || anyNewMessagesFound) {
                    if (totalUnreadCount == 0) {
                        FileLogger.logWarning(TAG, "Couldn't find unread count for mailbox");
                        return;
                    }
                    Map<Integer, Notification> notificationsMap = null;


                    if (notifyOn) {
                        boolean shouldPlayFavoriteNotificationRingtone = separateFavoriteSettings && groupFavorite;
                        FileLogger.logInfo(TAG, "Notify is ON. separateFavoriteSettings=" + separateFavoriteSettings +
                                " groupFavorite=" + groupFavorite +
                                " shouldPlayFavoriteNotificationRingtone=" + shouldPlayFavoriteNotificationRingtone +
                                " latestMessageMailboxId=" + latestNewMessageMailBoxId +
                                " latestNewMessageId=" + latestNewMessageId +
                                " groupFilteredSubject=" + groupFilteredSubject +
                                " lockStateChanged=" + lockStateChanged);
                        notificationsMap = peekInstance().buildNotifications(accountId, latestNewMessageMailBoxId, newMessageIds,
                                totalNewMessageCount, totalUnreadCount, shouldPlayFavoriteNotificationRingtone, lockStateChanged, groupFilteredSubject);
                    } else if (notifyOnFavoritesOnly &&  latestFavoriteMessageId != 0) {
                        FileLogger.logInfo(TAG, "Notify is FAVORITES ONLY. separateFavoriteSettings=" + separateFavoriteSettings +
                                " groupFavorite=" + groupFavorite +
                                " latestFavoriteMessageMailboxId=" + latestFavoriteMessageMailBoxId +
                                " latestFavoriteMessageId=" + latestFavoriteMessageId +
                                " groupFilteredSubject=" + groupFilteredSubject +
                                " lockStateChanged=" + lockStateChanged);
                        notificationsMap = peekInstance().buildNotifications(accountId, latestFavoriteMessageMailBoxId, favoriteMessageIds,
                                totalNewMessageCount, totalUnreadCount, separateFavoriteSettings, lockStateChanged, groupFilteredSubject);
                    } else {
                        FileLogger.logInfo(TAG, "Notify is OFF. notifyOn=" + notifyOn +
                                " notifyOnFavoritesOnly=" + notifyOnFavoritesOnly +
                                " latestFavoriteMessageId=" + latestFavoriteMessageId);
                    }
                    if (notificationsMap != null) {
                        for (Map.Entry<Integer, Notification> entry : notificationsMap.entrySet()) {
                            if (lockStateChanged) {
                                EmailUtility.playAlert(entry.getValue());
                            }
                            NotificationHelper2.notify(peekInstance().notificationManager, "EMAIL", entry.getKey(), entry.getValue());
                        }
                    } else {
                        FileLogger.logInfo(TAG, "Created notification was null, notification failed or no notifications to show");
                    }
                }
            }

            values.clear();
            values.put("notifiedMessageCount", totalNewMessageCount);
            resolver.update(
                    ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId),
                    values, null, null);
        }
    }

    public static class AccountListObserver extends ContentObserver {
        public final Context context;
        public Handler handler;


        public AccountListObserver(Handler h, final Context c) {
            super(h);
            this.context = c;
            this.handler = h;
        }

        @Override
        public void onChange(boolean selfChange) {
            Cursor c = null;
            ContentResolver resolver = context.getContentResolver();
            Set<Long> activeAccounts = new HashSet<Long>();
            Set<Long> removedAccounts = new HashSet<Long>();
            try {
                c = resolver.query(EmailAccount.ACCOUNT_URI, Account2.ID_PROJECTION, "notifyOnNewEmail != 0", null, null);
                if (c == null) {
                    FileLogger.logError(TAG, "#onChange(); NULL response for account id query");
                    return;
                }
                while (c.moveToNext()) {
                    Long id = c.getLong(0);
                    activeAccounts.add(id);
                }
            } catch (Exception e) {
                FileLogger.logError(TAG, e);
                return;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Removed accounts, cancel any outstanding notifications and remove
            // observers
            Iterator<Long> old = peekInstance().messageObservers.keySet().iterator();
            while (old.hasNext()) {
                long oldId = old.next();
                if (!activeAccounts.remove(oldId)) {
                    removedAccounts.add(oldId);
                }
            }
            // Any ids remaining are new accounts, add an observer for these.
            for (Long newId : activeAccounts) {
                peekInstance().registerAccount(newId);
            }

            // Finally remove any accounts that no longer exist.
            for (Long removedId : removedAccounts) {
                peekInstance().unregisterAccount(removedId);
                int notificationId = peekInstance().accountNotificationId(removedId);
                NotificationHelper2.cancel(peekInstance().notificationManager, "EMAIL", notificationId);
            }
            // Check if there are no accounts left, then turn notifications off
            String[] projection = {"_id"};
            try {
                c = resolver.query(EmailAccount.ACCOUNT_URI, projection, null, null, null);
                if (c != null) {
                    if (c.getCount() == 0) {
                        FileLogger.logInfo(TAG, "No Accounts found, de activating notifications");
                        handler.post (new Runnable() {
                            @Override
                            public void run() {
                                NotificationController.getInstance(context).setNotificationsEnabled(false);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                FileLogger.logError(TAG, e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    public final void registerAccount(final long accountId) {
        ContentResolver resolver = context.getContentResolver();
        if (accountId == ALL_ACCOUNTS_ID) {
            Cursor c = resolver.query(EmailAccount.ACCOUNT_URI, Account2.ID_PROJECTION, "notifyOnNewEmail != 0", null, null);
            try {
                while (c.moveToNext()) {
                    registerAccount(c.getLong(0));
                }
            } finally {
                c.close();
            }
        } else {
            ContentObserver oldObserver = messageObservers.get(accountId);
            if (oldObserver != null) {
                resolver.unregisterContentObserver(oldObserver);
            }
            FileLogger.logInfo(TAG, "Registering for notifications for account " + accountId);
            ContentObserver messageObserver = new AccountMessageObserver(mainHandler, context, accountId);
            resolver.registerContentObserver(Account2.EmailMessage2.NOTIFIER_URI, true, messageObserver);
            messageObservers.put(accountId, messageObserver);
            messageObserver.onChange(true);
        }
    }

    public final void unregisterAccount(final long accountId) {
        ContentResolver resolver = context.getContentResolver();
        if (accountId == ALL_ACCOUNTS_ID) {
            FileLogger.logInfo(TAG, "Unregistering notifications for all accounts");
            for (ContentObserver observer : messageObservers.values()) {
                resolver.unregisterContentObserver(observer);
            }
            messageObservers.clear();
        } else {
            FileLogger.logInfo(TAG, "Unregistering notifications for account " + accountId);
            ContentObserver observer = messageObservers.remove(accountId);
            if (observer != null) {
                resolver.unregisterContentObserver(observer);
            }
        }
    }

    public void setNotificationsEnabled(final boolean enabled) {
        FileLogger.logInfo(TAG, "Notifications being toggled: " + enabled);

        if (enabled || thread != null) {
            startThread();
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    ContentResolver contentResolver = context.getContentResolver();
                    if (enabled) {
                        if (accountObserver == null) {
                            FileLogger.logInfo(TAG, "Observing account changes for notifications");
                            accountObserver = new AccountListObserver(workerHandler, context);
                            contentResolver.registerContentObserver(EmailAccount.PROVIDER_ACCOUNT_URI, true, accountObserver);
                        }
                        // After the account observer: an account added between the two is seen by one of them
                        registerAccount(ALL_ACCOUNTS_ID);
                        if (inviteObserver == null) {
                            FileLogger.logInfo(TAG, "Observing pending invites changes");
                            inviteObserver = new PendingInviteObserver(workerHandler);
                            contentResolver.registerContentObserver(Account2.EmailMessage2.NOTIFIER_URI, true, inviteObserver);
                            inviteObserver.onChange(true);
                        }
                        String[] projection = { "_id" };
                        Cursor cursor = contentResolver.query(EmailAccount.ACCOUNT_URI, projection, null, null, null);
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    long accountId = cursor.getLong(0);
                                    if (!unreadObservers.containsKey(accountId)) {
                                        FileLogger.logInfo(TAG, "Registering unread count observer for accountt id:" + accountId);
                                        ContentObserver unreadCountObserver = new UnreadCountObserver(workerHandler, context);
                                        contentResolver.registerContentObserver(Account2.EmailMessage2.NOTIFIER_URI, true, unreadCountObserver);
                                        contentResolver.registerContentObserver(Mailbox2.NOTIFIER_URI, true, unreadCountObserver);
                                        unreadObservers.put(accountId, unreadCountObserver);
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    } else {
                        unregisterAccount(ALL_ACCOUNTS_ID);
                        if (accountObserver != null) {
                            contentResolver.unregisterContentObserver(accountObserver);
                            accountObserver = null;
                        }
                        if (inviteObserver != null) {
                            contentResolver.unregisterContentObserver(inviteObserver);
                            inviteObserver = null;
                        }
                        for (Map.Entry<Long, ContentObserver> entry : unreadObservers.entrySet()) {
                            FileLogger.logInfo(TAG, "Unregistering unread content observer for accoundId:" + entry.getKey());
                            ContentObserver unreadCountObserver = entry.getValue();
                            contentResolver.unregisterContentObserver(unreadCountObserver);
                        }
                        unreadObservers.clear();
                        thread.quit();
                        thread = null;
                    }
                }
            });
        }
    }

    public static void ensureThread() {
        startThread();
    }

    public synchronized static void startThread() {
        if (thread == null) {
            thread = new NotificationThread();
            workerHandler = new Handler(thread.getLooper());
        }
    }

    public class PendingInviteObserver extends ContentObserver {
        public PendingInviteObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            NotificationController controller = peekInstance();
            if (controller == null) {
                return;
            }
            ensureThread();
            workerHandler.removeCallbacks(inviteBadgeRunnable);
            workerHandler.postDelayed(inviteBadgeRunnable, 1000 /* delay in ms */);
        }
    }

    /**
     * Keeps the container's unread badge count in step with the inbox unread counts.
     */
    public static class UnreadCountObserver extends ContentObserver {
        public Context context;
        public long lastCount = Long.MIN_VALUE;

        public UnreadCountObserver(Handler handler, Context c) {
            super(handler);
            context = c;
        }

        public void refresh() {
            updateBadge(false);
        }

        public void updateBadge(boolean forceUpdate) {
            final long unreadCount = NotificationController.countUnread(context);
            final long previousCount = lastCount;
            if (unreadCount != previousCount || forceUpdate) {
                if (unreadCount != previousCount) {
                    FileLogger.logDebug(TAG, "unread count changed, updating container badge count");
                }
                if (forceUpdate) {
                    FileLogger.logDebug(TAG, "forceUpdate requested, updating container badge count");
                }
                lastCount = unreadCount;
                ContainerBadges.setUnreadCount(context, unreadCount);
            }
        }
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    }

    public static int countPendingInvites(final Context context) {
        return countInvites(context);
    }

    public static int countUnread(final Context context) {
        return countUnreadMessages(context);
    }

    public static void markMessageNotified(Context context, long accountId, long mailboxId, int status) {
        Set<Long> mailboxIds = new HashSet<Long>();
        mailboxIds.add(mailboxId);
        setMailboxesNotified(context, accountId, mailboxIds, status);
    }

    public static void markMessagesNotified(final Context context, final ArrayList<Long> messageIds, final int status) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!AppContext.getInstance().isReady()) {
                        FileLogger.logInfo(TAG, "Application not ready - Sleeping for 1 second");
                        Thread.sleep(1000);
                    }
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    for (Long id : messageIds) {
                        ops.add(ContentProviderOperation.newUpdate(Account2.EmailMessage2.CONTENT_URI).withSelection(
                                "messageNotified!=? AND _id=?", new String[] { Integer.toString(status), Long.toString(id) })
                                .withValue("messageNotified", status).build());
                    }
                    if (!ops.isEmpty()) {
                        context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", ops);
                    }
                } catch (Exception e) {
                    FileLogger.logError(TAG, e, "Setting Message notified flag failed ");
                } finally {
                    getInstance(context).removeShownMessages(messageIds);
                }
            }
        });
    }

    /**
     * Update notification flag for the new messages in the provided set of mailboxes
     * @param context
     * @param accountId
     * @param mailboxIds
     * @param status
     */
    public static void setMailboxesNotified(final Context context, final long accountId, final Set<Long> mailboxIds, final int status) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!AppContext.getInstance().isReady()) {
                        FileLogger.logInfo(TAG, "Application not ready - Sleeping for 1 second");
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    FileLogger.logError(TAG, e, "Application not ready");
                }
                markAccount(accountId);
            }

            public final void markAccount(long accountIdMark) {
                ContentResolver resolver = context.getContentResolver();
                if (accountIdMark == ALL_ACCOUNTS_ID) {
                    Cursor c = resolver.query(EmailAccount.ACCOUNT_URI, Account2.ID_PROJECTION, null, null, null);
                    if (c == null) {
                        throw new ProcessingException();
                    }
                    try {
                        while (c.moveToNext()) {
                            long id = c.getLong(0);
                            markAccount(id);
                        }
                    } finally {
                        c.close();
                    }
                } else if (accountIdMark > 0) {
                    for (long mailboxId : mailboxIds) {
                        // -3 stands for the account's inbox-type mailboxes
                        if (mailboxId == -3L) {
                            Cursor c = resolver.query(Mailbox2.CONTENT_URI, Account2.ID_PROJECTION, "accountKey=? AND (type=0 OR type=1)",
                                    new String[] { Long.toString(accountIdMark) }, null);
                            if (c == null) {
                                throw new ProcessingException();
                            }
                            try {
                                while (c.moveToNext()) {
                                    long id = c.getLong(0);
                                    markMailbox(id);
                                }
                            } finally {
                                c.close();
                            }
                            continue;
                        }
                        markMailbox(mailboxId);
                    }
                }
            }

            public void markMailbox(long mailboxId) {
                if (mailboxId < 0) {
                    FileLogger.logError(TAG, "unable to update Notification Flag for mailbox ID" + mailboxId);
                }
                ContentValues cv = new ContentValues();
                cv.put("messageNotified", status);
                try {
                    context.getContentResolver().update(Account2.EmailMessage2.CONTENT_URI, cv,
                            "mailboxKey=? AND messageNotified!=?", new String[] { String.valueOf(mailboxId), String.valueOf(status) });
                } catch (Exception e) {
                    FileLogger.logError(TAG, e, "Setting Message notified flag failed for mailbox" + mailboxId);
                }

            }
        });
    }

    public Map<Integer, Notification> buildNotifications(long accountId, long latestMessageMailBoxId,
            List<MailboxMessages> mailboxMessages, int totalNewMessageCount, int totalUnreadCount,
            boolean filteredNotification, boolean newAccount, boolean filterSubMatch) {
        return buildNotificationsInternal(accountId, latestMessageMailBoxId, mailboxMessages, totalNewMessageCount,
                filteredNotification, newAccount, filterSubMatch);
    }

    public Map<Integer, Notification> buildNotificationsInternal(long accountId, long latestMessageMailBoxId,
            List<MailboxMessages> mailboxMessages, int totalNewMessageCount, boolean filteredNotification,
            boolean newAccount, boolean filterSubMatch) {
        Map<Integer, Notification> notificationsMap = new LinkedHashMap<Integer, Notification>();
        boolean secureContainer = true;
        try {
            AccountAuthStore accountAuthStore = AccountAuthStore.getInstance(false);
            secureContainer = accountAuthStore.isSdkActivated() && AgentRegistry.getInstance() !=null && AgentRegistry.getInstance().isActive() && AgentRegistry.getInstance().isContainerLocked();
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, "SDK not activated");
        }
        EmailAccount account =
                EmailAccount.getAccountById(context, accountId);
        if (account == null) {
            return null;
        }

        ArrayList<String> mailboxIds = new ArrayList<String>();
        if (mailboxMessages == null) {
            mailboxIds.add(String.valueOf(latestMessageMailBoxId));
        } else {
            for (MailboxMessages mailboxMessage : mailboxMessages) {
                String mailboxId = String.valueOf(mailboxMessage.mailboxId);
                if (!mailboxIds.contains(mailboxId)) {
                    mailboxIds.add(mailboxId);
                }
            }
        }
        if (mailboxMessages != null) {
            String email = account.emailAddress;
            // Clear out the existing notifications before showing a new
            // combined one.
            if (newAccount) {
                NotificationHelper2.cancel((NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE), "EMAIL",
                        peekInstance().accountNotificationId(accountId));
            }
            final SpannableString title = buildSummary(null,
                    totalNewMessageCount, secureContainer);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "M360INFO").setSubText(email)
                    .setSmallIcon(DrawableIds.notification_small_email)
                    .setContentTitle(title)
                    .setGroupSummary(true)
                    .setWhen(clock.currentMillis())
                    .setAutoCancel(true)
                    .setGroup(email);
            Intent notificationIntent = null;
            if (mailboxIds.size() == 1) {
                notificationIntent = Welcome.buildFolderIntent(context, accountId, Long.valueOf(mailboxIds.get(0)));
            } else if (mailboxIds.size() >= 2) {
                notificationIntent = Welcome.buildFolderIntent(context, accountId, -3L);
            } else {
                notificationIntent = Welcome.buildAccountIntent(context, accountId);
            }

            if (notificationIntent != null) {
                PendingIntent pending = PendingIntents.getActivity(context, (int) accountId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pending);
            }
            Intent dismissIntent = new Intent(context,NotificationDismissReceiver.class);
            dismissIntent.setAction(ACTION_DISMISS);
            dismissIntent.putExtra("EXTRA_ACCOUNT_ID", accountId);
            PendingIntent deletePendingIntent = PendingIntents.getBroadcast(context, actionRequestCode(accountId, ACTION_DISMISS), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setDeleteIntent(deletePendingIntent);
            if (secureContainer) {
                long currentTime = clock.currentMillis();
                boolean newNotification = currentTime - lastNotifyTime > 15000 ;
                if (newNotification || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    applyRingtoneAndChannel(notificationBuilder, account, filteredNotification, filterSubMatch, newAccount, newNotification);
                }
                applyPersistence(notificationBuilder, account, filteredNotification, filterSubMatch, false);
                lastNotifyTime = currentTime;
            } else if (totalNewMessageCount > 1) {
                notificationBuilder.setSubText(email + " (" + totalNewMessageCount + ")");
            }

            notificationsMap.put(peekInstance().accountNotificationId(accountId), notificationBuilder.build());

            for (MailboxMessages mailboxUpdate : mailboxMessages) {
                for (Long id : mailboxUpdate.messageIds) {
                    final long messageId = id;
                    final Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
                    if (message == null || !(newAccount || message.notified == 0) || shownMessageIds.contains(messageId)) {
                        continue;
                    }
                    if (!secureContainer) {
                        String fromAsString = ContactPair.displayName(ContactPair.normalize(message.fromList));
                        if (fromAsString == null) {
                            fromAsString = "";
                        }
                        final int notificationId = peekInstance().messageNotificationId(messageId);
                        Bitmap senderPhoto = loadSenderAvatar(message);

                        SpannableString messageTitle = buildSummary(fromAsString, 1,
                                secureContainer);

                        String text = message.subject;
                        Bitmap photoAttachment = secureContainer ? defaultIcon
                                : (senderPhoto != null ? senderPhoto : createAvatar(fromAsString));

                        Intent intent = Welcome.buildConversationIntent(context, accountId, latestMessageMailBoxId, messageId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        long currentTime = clock.currentMillis();
                        boolean newNotification = currentTime - lastNotifyTime > 15000 ;
                        boolean filteredNotificationChild = account.favoriteSettings && isStarredSender(message.fromList, context, account);
                        boolean subjectMatch = matchesSubjectRule(message.subject, context, account);
                        NotificationCompat.Builder messageBuilder =
                                buildNotification(account, messageTitle.toString(), messageTitle, text, intent, DrawableIds.notification_small_email, photoAttachment, null, newNotification, false, filteredNotificationChild, subjectMatch, newAccount, true);
                        Intent messageDismissIntent = new Intent(context,NotificationDismissReceiver.class);
                        messageDismissIntent.setAction(ACTION_DISMISS);
                        messageDismissIntent.putExtra("EXTRA_ACCOUNT_ID", accountId);
                        messageDismissIntent.putExtra("EXTRA_MESSAGE_ID", messageId);
                        messageDismissIntent.putExtra("EXTRA_MAILBOX_ID", mailboxUpdate.mailboxId);
                        PendingIntent messageDeletePendingIntent = PendingIntents.getBroadcast(context, actionRequestCode(messageId, ACTION_DISMISS), messageDismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        messageBuilder.setDeleteIntent(messageDeletePendingIntent);
                        messageBuilder.setContentText(buildTitle(context, message.subject));

                        NotificationCompat.BigTextStyle bigTextStyle =
                                new NotificationCompat.BigTextStyle(messageBuilder);
                        CharSequence bigText = buildBigText(context, message);
                        bigTextStyle.bigText(bigText);

                        if (message.isMeetingRequest()) {
                            Intent acceptIntent = buildActionIntent(notificationId, messageId);
                            acceptIntent.putExtra("NOTIFICATION_ACTION", NOTIFICATION_ACTION_INVITE_ACCEPT);
                            PendingIntent acceptPendingIntent = PendingIntents.getBroadcast(context, actionRequestCode(messageId, NOTIFICATION_ACTION_INVITE_ACCEPT), acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            messageBuilder.addAction(DrawableIds.btn_yes_off_holo_dark,
                                    context.getText(R.string.message_view_invite_accept),
                                    acceptPendingIntent);
                            if (!message.isSimpleInvite()) {
                                Intent maybeIntent = buildActionIntent(notificationId, messageId);
                                maybeIntent.putExtra("NOTIFICATION_ACTION", NOTIFICATION_ACTION_INVITE_MAYBE);
                                PendingIntent maybePendingIntent = PendingIntents.getBroadcast(context, actionRequestCode(messageId, NOTIFICATION_ACTION_INVITE_MAYBE), maybeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                messageBuilder.addAction(DrawableIds.btn_maybe_off_holo_dark,
                                        context.getText(R.string.message_view_invite_maybe),
                                        maybePendingIntent);
                            }
                            Intent declineIntent = buildActionIntent(notificationId, messageId);
                            declineIntent.putExtra("NOTIFICATION_ACTION", NOTIFICATION_ACTION_INVITE_DECLINE);
                            PendingIntent declinePendingIntent = PendingIntents.getBroadcast(context, actionRequestCode(messageId, NOTIFICATION_ACTION_INVITE_DECLINE), declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            messageBuilder.addAction(DrawableIds.btn_no_off_holo_dark,
                                    context.getText(R.string.message_view_invite_decline),
                                    declinePendingIntent);
                        } else {
                            addMessageActions(messageBuilder, message, notificationId);
                        }

                        messageBuilder.setGroup(email);
                        notificationsMap.put(notificationId, messageBuilder.build());
                        lastNotifyTime = currentTime;
                    }
                    // Mark the message as notified in the provider
                    markMessagesNotified(context, new ArrayList<Long>(Arrays.asList(messageId)), 1);
                }
            }
            notificationBuilder.setSortKey(String.valueOf(accountId));
            if (notificationsMap.size() == 1 && !secureContainer) {
                notificationsMap.clear();
            }
        }

        return notificationsMap;
    }

    /**
     * Constants for notification action
     */
    private static final String NOTIFICATION_ACTION_RESEND = "RESEND";
    private static final String NOTIFICATION_ACTION_DELETE = "DELETE";
    private static final String NOTIFICATION_ACTION_MARK_READ = "MARK_READ";
    private static final String NOTIFICATION_ACTION_INVITE_ACCEPT = "ACCEPT";
    private static final String NOTIFICATION_ACTION_INVITE_MAYBE = "MAYBE";
    private static final String NOTIFICATION_ACTION_INVITE_DECLINE = "DECLINE";

    public final int accountNotificationId(long accountId) {
        return (int) (accountId + 256L);
    }

    public static class ContainerLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, final Intent intent) {
            if (intent == null) {
                return;
            }
            if ("com.zalrenex.maas360.androidbase.app.CONTAINER_LOCK_STATUS_CHANGED".equals(intent.getAction()) && peekInstance() != null) {
                ensureThread();
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (peekInstance() != null) {
                            for (ContentObserver observer : peekInstance().messageObservers.values()) {
                                if (observer != null) {
                                    ((AccountMessageObserver) observer).processChanges(true);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public static class NotificationDismissReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_DISMISS.equals(intent.getAction())) {
                long accountId = intent.getLongExtra("EXTRA_ACCOUNT_ID", -1L);
                long mailboxId = intent.getLongExtra("EXTRA_MAILBOX_ID", -1L);
                long messageId = intent.getLongExtra("EXTRA_MESSAGE_ID", -1L);
                if (accountId != -1L) {
                    if (mailboxId != -1L && messageId != -1L) {
                        FileLogger.logDebug(TAG, "Email notification dismissed for message: " + messageId);
                        markMessagesNotified(context, new ArrayList<Long>(Arrays.asList(messageId)), 2);
                    } else {
                        FileLogger.logDebug(TAG, "All email notifications dismissed for account: " + accountId);
                    }
                }
            }
        }
    }

    public final int outboxNotificationId(long messageId) {
        return (int) messageId + 0x30000000; // 805306368
    }

    public final int authNotificationId(long accountId) {
        return (int) accountId + 0x20000000; // 536870912
    }

    public final int messageNotificationId(long messageId) {
        return (int) (messageId + 0x00100000L);
    }

    public final int actionRequestCode(long messageId, String action) {
        long offset;
        if (action.equals(ACTION_DISMISS)) {
            offset = 0x00200000L;
        } else if (action.equals("REPLY")) {
            offset = 0x00300000L;
        } else if (action.equals(NOTIFICATION_ACTION_DELETE)) {
            offset = 0x00400000L;
        } else if (action.equals(NOTIFICATION_ACTION_MARK_READ)) {
            offset = 0x00800000L;
        } else if (action.equals(NOTIFICATION_ACTION_INVITE_ACCEPT)) {
            offset = 0x00500000L;
        } else if (action.equals(NOTIFICATION_ACTION_INVITE_MAYBE)) {
            offset = 0x00700000L;
        } else if (action.equals(NOTIFICATION_ACTION_INVITE_DECLINE)) {
            offset = 0x00600000L;
        } else {
            return -1;
        }
        return (int) (messageId + offset);
    }

    public final Intent buildActionIntent(int notificationId, long messageId) {
        Intent i = new Intent(context, NotificationActionReceiver.class);
        i.putExtra("MESSAGE_ID", messageId);
        i.putExtra("NOTIFICATION_ID", notificationId);
        return i;
    }

    public static CharSequence buildBigText(Context context, Account2.EmailMessage2 message) {
        final TextAppearanceSpan notificationPrimarySpan =
                new TextAppearanceSpan(context, ResourceIds2.NotificationPrimaryTextEmail);

        String subject = message.subject;
        String snippet = message.snippet;

        // Handle the case where we don't have one or the other.
        if (TextUtils.isEmpty(subject)) {
            return snippet;
        }
        if (TextUtils.isEmpty(snippet)) {
            SpannableString content = new SpannableString(subject);
            content.setSpan(notificationPrimarySpan, 0, subject.length(), 0 /* flags */);
            return content;
        }
        final String inputFormat = context.getResources().getString(
                R.string.single_new_message_notification_big_text);

        char firstToken = '2';
        if (inputFormat.indexOf("%2$s") > inputFormat.indexOf("%1$s")) {
            firstToken = '1'; // subject comes first
        }
        String content = String.format(inputFormat, subject, snippet);
        SpannableString spannableString = new SpannableString(content);

        // Style the subject: search from the start if it comes first, else from the end
        final int styleStart;
        if (firstToken == '1') {
            styleStart = content.indexOf(subject);
        } else {
            styleStart = content.lastIndexOf(subject);
        }
        final int styleEnd = styleStart + subject.length();
        spannableString.setSpan(notificationPrimarySpan, styleStart, styleEnd,
                0 /* flags */);

        return spannableString;
    }

    public static CharSequence buildTitle(Context context, String message) {
        if (message == null) {
            return null;
        }
        final TextAppearanceSpan notificationPrimarySpan =
                new TextAppearanceSpan(context, ResourceIds2.NotificationPrimaryTextEmail);
        SpannableString content = new SpannableString(message);
        content.setSpan(notificationPrimarySpan, 0, message.length(), 0 /* flags */);
        return content;
    }

    public SpannableString buildSummary(String senderInfo, int totalNewMessageCount, boolean secureContainer) {
        String summaryText;
        if (totalNewMessageCount > 1) {
            summaryText = String.format(context.getString(R.string.notification_multiple_new_messages_fmt), totalNewMessageCount);
        } else if (secureContainer) {
            summaryText = context.getString(R.string.notification_new_message);
        } else {
            summaryText = senderInfo;
            if (senderInfo == null) {
                return null;
            }
        }

        return new SpannableString(summaryText);
    }

    public final NotificationCompat.Builder buildNotification(EmailAccount account, String ticker, CharSequence title,
            String text, Intent launchIntent, int icon, Bitmap largeIcon, Integer number,
            boolean alert, boolean ongoing, boolean showFav, boolean showSub, boolean lockStateChange, boolean autoCancel) {
        PendingIntent contentIntent = null;
        if (launchIntent != null) {
            contentIntent = PendingIntents.getActivity(context,
                    0,
                    launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (largeIcon == null && BrandingIconCache.getIcon("brandedAndroidEmailShortcutIcon") != null){
            largeIcon = BrandingIconCache.getIcon("brandedAndroidEmailShortcutIcon");
        }

        if (icon == -1) {
            icon = DrawableIds.notification_small_email;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "M360INFO")
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon)
                .setNumber(number != null ? number : 0)
                .setSmallIcon(icon)
                .setWhen(clock.currentMillis())
                .setTicker(ticker)
                .setAutoCancel(autoCancel);

        if (alert || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applyRingtoneAndChannel(builder, account, showFav, showSub, lockStateChange, alert);
        }
        applyPersistence(builder, account, showFav, showSub, ongoing);
        return builder;
    }

    public void applyPersistence(NotificationCompat.Builder builder,
                                  EmailAccount account,
                                  boolean isfavorite,
                                  boolean subjectMatch,
                                  boolean ongoing) {
        builder.setOngoing(
                subjectMatch ? account.subjectPersistent :
                        isfavorite ? account.favoritePersistent
                                : ongoing );
    }

    public void applyRingtoneAndChannel(NotificationCompat.Builder builder,
                                         EmailAccount account,
                                         boolean isFavorite,
                                         boolean subjectSetting,
                                         boolean lockStateChange,
                                         boolean newNotification) {
        boolean vibrate = false;
        String ringtoneUri = null;
        if (subjectSetting) {
            ringtoneUri = account.subjectRingtoneUri;
            vibrate = account.subjectVibrate;
        } else {
            ringtoneUri = (isFavorite ? account.favoriteRingtoneUri :account.ringtoneUri);
            vibrate = isFavorite ? account.favoriteVibrate : ((account.flags & 2) != 0);
        }
        int defaults = Notification.DEFAULT_LIGHTS | (vibrate ? Notification.DEFAULT_VIBRATE : 0);

        if (!TextUtils.isEmpty(ringtoneUri)) {
            // File ringtones use the default sound instead of a sound uri
            if (!ringtoneUri.startsWith("file://")) {
                builder.setSound(Uri.parse(ringtoneUri));
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }
        builder.setDefaults(defaults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = "M360INFO";
            if (!lockStateChange && newNotification) {
                if (subjectSetting) {
                    channel = NotificationChannels.getSubjectLineChannelId(account.emailAddress);
                } else if (isFavorite) {
                    channel = NotificationChannels.getFavoriteChannelId(account.emailAddress);
                } else {
                    channel = NotificationChannels.getMailChannelId(account.emailAddress);
                }
            }
            builder.setChannelId(channel);
        }
    }

    public final void addMessageActions(NotificationCompat.Builder builder,
            Account2.EmailMessage2 message, int notificationId) {
        final long messageId = message.id;
        RightsManagementTemplate rights = RightsManagementTemplate.fromJson(message.rightsManagementInfo);

        Mailbox2 mailbox = Mailbox2.getMailboxById(context, message.mailboxKey);
        if (mailbox != null && mailbox.allowsDelete()) {
            Intent delete = buildActionIntent(notificationId, messageId);
            delete.putExtra("NOTIFICATION_ACTION", NOTIFICATION_ACTION_DELETE);
            PendingIntent deletePendingIntent = PendingIntents.getBroadcast(context, actionRequestCode(messageId, NOTIFICATION_ACTION_DELETE), delete, PendingIntent.FLAG_UPDATE_CURRENT);

            int actionIconDrawable = DrawableIds.ic_menu_delete_holo_dark;
            CharSequence actionName = context.getText(R.string.delete_action);

            builder.addAction(actionIconDrawable, actionName,
                    deletePendingIntent);
        }

        if (mailbox != null && mailbox.allowsMarkRead()) {
            Intent read = buildActionIntent(notificationId, messageId);
            read.putExtra("NOTIFICATION_ACTION", NOTIFICATION_ACTION_MARK_READ);
            PendingIntent readPendingIntent = PendingIntents.getBroadcast(context, actionRequestCode(messageId, NOTIFICATION_ACTION_MARK_READ),read, PendingIntent.FLAG_UPDATE_CURRENT);

            int actionIconDrawable = DrawableIds.ic_menu_mark_read_holo_dark;
            CharSequence actionName = context.getText(R.string.read_action);

            builder.addAction(actionIconDrawable, actionName,
                    readPendingIntent);
        }

        final boolean replyPreferred = !MailPreferences.getInstance(context).isReplyAllEnabled();

        boolean reply = replyPreferred
                && !message.isSentByMe()
                && (rights == null || rights.mReplyAllowed);

        boolean replyAll = !replyPreferred
                && !message.isSentByMe()
                && (rights == null || rights.mReplyAllAllowed);

        // Fall back to the other reply kind when the preferred one is not available
        if (!reply && !replyAll) {
            reply = !replyPreferred && (rights == null || rights.mReplyAllowed);
            replyAll = replyPreferred && (rights == null || rights.mReplyAllAllowed);
        }

        if (reply || replyAll) {
            Intent replyIntent;
            PendingIntent replyPendingIntent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                replyIntent = buildActionIntent(notificationId, messageId);
                replyIntent.putExtra("NOTIFICATION_ACTION", reply ? "REPLY" : "REPLY_ALL");
                replyIntent.putExtra("MESSAGE_ID", messageId);
                replyPendingIntent = PendingIntents.getBroadcast(context, actionRequestCode(messageId, "REPLY"), replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                replyIntent = new Intent(context, MessageCompose.class);
                replyIntent.putExtra("message_id", messageId);
                replyIntent.putExtra("mark_read_on_close", true);
                replyIntent.putExtra("notification_id", notificationId);
                replyIntent.setAction(reply
                        ? "com.zalrenex.maas360.email.intent.action.REPLY"
                        : "com.zalrenex.maas360.email.intent.action.REPLY_ALL");
                replyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                replyPendingIntent = PendingIntents.getActivity(context, actionRequestCode(messageId, "REPLY"), replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.addAction(reply ? DrawableIds.ic_menu_reply_holo_dark
                    : DrawableIds.ic_menu_reply_all_holo_dark, reply ? context
                    .getText(R.string.reply_action) :
                    context.getText(R.string.reply_all_action), replyPendingIntent);

        }
    }

    public final Bitmap createAvatar(String name) {
        if (TextUtils.isEmpty(name)) {
            return defaultIcon;
        }
        CharSequence initials = AvatarUtils.getInitials(name.trim());

        Resources res = context.getResources();
        int height = res.getDimensionPixelSize(
                android.R.dimen.notification_large_icon_height);
        int width = res.getDimensionPixelSize(
                android.R.dimen.notification_large_icon_width);
        int iconSize = Math.min(width, height);
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int halfSize = iconSize / 2;
        float radius = halfSize;
        float fontSize = 3.0f * radius / 4.0f;

        TextPaint tp = new TextPaint();
        tp.setTextSize(fontSize);
        tp.setColor(res.getColor(ColorResources.WHITE));
        tp.setTextAlign(Paint.Align.CENTER);
        tp.setAntiAlias(true);

        Rect bounds = new Rect();
        tp.getTextBounds(initials.toString(), 0, 2, bounds);

        // Scale font to fit within the circle's radius if not already
        if (radius < bounds.width()) {
            tp.setTextSize(fontSize * radius / bounds.width());
        }

        // Draw avatar background circle
        Paint paint = new Paint();
        paint.setColor(
                context.getResources().getColor(
                        AvatarUtils.getColorResource(name)));
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius, radius, paint);

        // Draw initials text
        canvas.drawText(initials, 0, 2,
                radius, halfSize + (bounds.height() >> 1), tp);

        return bitmap;
    }

    @SuppressLint("InlinedApi")
    public final Bitmap loadSenderAvatar(Account2.EmailMessage2 message) {
        ContactPair pair = ContactPair.parseFirst(message.fromList);
        if (pair == null) {
            return null;
        }
        String address = pair.getAddress();
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        Bitmap photo = ContactPhotoLoader.loadContact(context,
                address, false, null).photo;

        if (photo != null) {
            Resources res = context.getResources();
            int iconHeight = res.getDimensionPixelSize(
                    android.R.dimen.notification_large_icon_height);
            int iconWidth = res.getDimensionPixelSize(
                    android.R.dimen.notification_large_icon_width);

            if (photo.getHeight() < iconHeight) {
                photo = Bitmap.createScaledBitmap(
                        photo, iconWidth, iconHeight, true);
            }
            int cropDim = photo.getHeight() > photo.getWidth() ? photo.getWidth() : photo.getHeight();
            photo = BitmapTools.cropCircle(photo, (cropDim / 2));
        }

        return photo;
    }

    public void showSecurityNotification(EmailAccount account) {
        Intent i = AccountSecurity.createSecurityIntent(context, account.id, true);
        String displayName = account.getEmailAddress();
        showAuthNotification(account, context.getString(
                R.string.security_notification_ticker_fmt, displayName),
                context.getString(R.string.security_notification_content_title),
                displayName, i, 1);
    }

    public void showLoginFailed(long accountId) {
        final EmailAccount account = EmailAccount.getAccountById(context, accountId);
        if (account == null) return;
        final AccountConfig config = account.getIncomingServer(context);
        final boolean interactiveLogin = config != null && config.useAzureSso;
        int message = interactiveLogin
                ? R.string.adal_interactive_login_required_message
                : R.string.login_failed_ticker;
        int title = interactiveLogin
                ? R.string.adal_interactive_login_required_message
                : R.string.login_failed_title;
        showAuthNotification(account,
                context.getString(message),
                context.getString(title),
                account.getEmailAddress(), GalService.buildAuthIntent(context, accountId, interactiveLogin), authNotificationId(accountId));
        showPimWarning(accountId);
    }

    public final void showPimWarning(final long accountId) {
        FileLogger.logInfo(TAG, "Showing agent PIM warning icon accountId=" + accountId);
        ContainerBadges.showPimWarning(context);
    }

    public void showForwardFailed(Account2.CalendarAttachment attachment) {
        EmailAccount account = EmailAccount.getAccountById(context, attachment.accountKey);
        if (account == null) return;
        showAuthNotification(account,
                context.getString(R.string.forward_download_failed_ticker),
                context.getString(R.string.forward_download_failed_title),
                attachment.fileName, null, 3);
    }

    public void showCertificateNotification(String certificateName) {
        PendingIntent pending =
                PendingIntents.getActivity(context, 0, new Intent(context,
                        ManageAccountsActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BrandingIconCache.getIcon("brandedAndroidEmailShortcutIcon");
        String message = String.format(
                context.getString(R.string.configure_account_certificate_received), certificateName);
        int icon = DrawableIds.notification_small_email;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "M360INFO").setContentText(message)
                .setContentIntent(pending)
                .setLargeIcon(largeIcon)
                .setSmallIcon(icon)
                .setWhen(clock.currentMillis())
                .setAutoCancel(true);

        EmailAccount defaultAccount = EmailAccount.getAccountById(context, 1);

        if ( defaultAccount != null) {
            applyRingtoneAndChannel(builder, defaultAccount, false, false, false, true);
            applyPersistence(builder, defaultAccount, false, false, false);
        }


        Notification notification = builder.build();
        NotificationHelper2.notify(notificationManager, "EMAIL", 1073741824, notification);
    }

    public void showOutboxNotification(long accountId, long messageId, long mailboxId) {
        final EmailAccount account = EmailAccount.getAccountById(context, accountId);
        if (account == null) {
            return;
        }
        if (Account2.EmailMessage2.getMessageById(context, messageId) == null) {
            return;
        }

        if (account.isLogonRestricted()) {
            FileLogger.logInfo(TAG, "Account is logon restricted so not showing outbox notification");
            return;
        }

        final int notificationId = outboxNotificationId(accountId);
        final Intent intent = buildActionIntent(notificationId, messageId);
        intent.putExtra("NOTIFICATION_ACTION", NOTIFICATION_ACTION_RESEND);
        intent.putExtra("ACCOUNT_ID", accountId);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.stat_notify_email_generic);
        Intent notificationIntent = Welcome.buildFolderIntent(context, accountId, mailboxId);

        NotificationCompat.Builder builder = buildNotification(account, context.getString(R.string.resend_ticker),
                context.getString(R.string.email_failed_title), null, notificationIntent, -1, largeIcon, 0,
                true, false, false, false, false, true);
        builder.setGroup(account.emailAddress);

        final PendingIntent pendingIntent = PendingIntents.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setAutoCancel(true);
        builder.addAction(DrawableIds.refresh_icon, context.getString(R.string.resend_action), pendingIntent);
        Notification n = builder.getNotification();
        NotificationHelper2.notify(notificationManager, "EMAIL", notificationId, n);
    }

    /**
     * Show a notification for an account that needs help authenticating or
     * otherwise logging into the server.
     */
    public final void showAuthNotification(EmailAccount acct,
                                      String ticker, String title, String text, Intent intent,
                                      int notificationId) {
        int icon = DrawableIds.auth_error_icon;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
        NotificationCompat.Builder notificationBuilder = buildNotification(
                acct, ticker, title, text, intent, icon, bitmap, null, false, isPersistent(notificationId),false, false, false, !isPersistent(notificationId));
        notificationBuilder.setGroup(acct.emailAddress);
        final Notification n = notificationBuilder.getNotification();
        NotificationHelper2.notify(notificationManager, "EMAIL", notificationId, n);
    }

    public final boolean isPersistent(int notificationId) {
        return notificationId == 1;
    }

    public void cancelSystemNotification() {
        NotificationHelper2.cancel(notificationManager, "EMAIL", 1);
    }

    public void cancelAccountNotification(long accountId) {
        NotificationHelper2.cancel(notificationManager, "EMAIL", outboxNotificationId(accountId));
    }

    public void cancelAuthNotification(long accountId) {
        NotificationHelper2.cancel(notificationManager, "EMAIL", authNotificationId(accountId));
        clearAuthWarning(accountId);
    }

    public void cancelDeletedMessageNotifications(long[] messageIds) {
        for (long messageId : messageIds) {
            FileLogger.logDebug(TAG, "Cancelling notification for deleted message " + messageId);
            NotificationHelper2.cancel(notificationManager, "EMAIL", messageNotificationId(messageId));
        }
    }

    /**
     * Cancels the notification of one message and refreshes the account notifications, so that
     * the summary counts only the messages still shown.
     */
    public void clearMessageNotification(long messageId) {
        NotificationHelper2.cancel(notificationManager, "EMAIL", messageNotificationId(messageId));
        ensureThread();
        workerHandler.removeCallbacks(refreshRunnable);
        workerHandler.post(refreshRunnable);
    }

    public void cancelAllAccounts() {
        NotificationHelper2.cancel(notificationManager, "EMAIL", 1073741824);
    }

    /**
     * Clears the PIM warning icon unless another account still fails to authenticate,
     * then refreshes the container badge counts.
     * @param accountId the account to clear
     */
    public void clearAuthWarning(long accountId) {
        long failedAccountId = -1;
        for (EmailAccount account : EmailAccount.getAllAccounts(context)) {
            if (account.hasExceededAuthFailures(context)) {
                failedAccountId = account.id;
                break;
            }
        }

        FileLogger.logInfo(TAG, "Clear PIM warning icon accountId=" + accountId + " authFailedId=" + failedAccountId);
        if (failedAccountId == -1) {
            ContainerBadges.clearWarning(context);
        }
        ContainerBadges.setUnreadCount(context, countUnreadMessages(context));
        ContainerBadges.setInviteCount(context, countInvites(context));
    }

    public static void setLastChangeTime(long lastChangeTime) {
        NotificationController.lastChangeTime = lastChangeTime;
    }

    public static long getLastChangeTime() {
        return lastChangeTime;
    }

    public static NotificationController peekInstance() {
        return instance /* no init */;
    }

    public void setSuspended(boolean suspend, long accountId) {

        FileLogger.logInfo(TAG, "Suspending message notification for accountId=" + accountId + " suspend=" + suspend);

        if (suspendedAccountId != -1) {
            suspendedAccountId = -1;
        }

        if (suspend) {
            if (accountId != -1 && accountId > 0) {
                suspendedAccountId = accountId;
                if (accountId == ALL_ACCOUNTS_ID) {
                    startThread();
                    workerHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            for (Long cacheAccId : messageObservers.keySet()) {
                                NotificationHelper2.cancel(notificationManager, "EMAIL", accountNotificationId(cacheAccId));
                            }

                        }
                    });
                } else {
                    NotificationHelper2.cancel(notificationManager, "EMAIL", accountNotificationId(accountId));
                }
            }
        }
    }

    /**
     * @return The total unread count of all inbox mailboxes.
     */
    public static int countUnreadMessages(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = resolver.query(Mailbox2.CONTENT_URI, new String[] {
                    "unreadCount"
            }, "type=?", new String[] {
                    String.valueOf(0)
            },
                    null);
            while (cursor.moveToNext()) {
                count += cursor.getInt(0);
            }
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the number of pending invites.
     */
    public static int countInvites(final Context context) {
        final ContentResolver resolver = context.getContentResolver();
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = resolver.query(Account2.EmailMessage2.CONTENT_URI, InviteQueries.INVITE_PROJECTION,
                    "(flags & 4) != 0 AND inviteResponse != 1 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0)",
                    null, null);
            count = InviteQueries.getInvites(context, cursor, false, null).size();
        } catch (Exception e) {
            FileLogger.logError(TAG, "Exception while loading invites count");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
