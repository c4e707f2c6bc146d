package unnamed;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zalrenex.maas360.android.control.AgentSettings;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * A ready app (see ReadyApp) that holds the email provider from its start, as the device holds the
 * app's providers before the app's code runs; with the rows the mail screens read: an account, its
 * inbox and messages, stored through the mail content's own save methods.
 */
public class MailApp extends ReadyApp {

    @Override
    public void onCreate() {
        // Activated by the agent before the app asks for it, the container unlocked
        AccountAuthStore.instance = new AccountAuthStore(this, "key", "app", null, null);
        AgentAppInfo.setAgentInfo(new AgentAppInfo(AgentSettings.get("package"), 700,
                new MaaS360DeviceSecurityInfo(false), new MaaS360Policy()));
        super.onCreate();
    }

    @Override
    public void startPimInitializer() {
        Robolectric.setupContentProvider(EmailProvider.class, Account2.AUTHORITY);
        super.startPimInitializer();
    }

    /**
     * Undoes what a mail test's app left in static state (a queued activation, the new-mail
     * notifier, the phishing checker and the sync service, whose threads it waits for, the open
     * mail databases, the receivers of its screens), for the tests that run after (FreshProcess
     * calls it before each test).
     */
    public static void reset() {
        SdkActivator.cancelActivationRetry();
        List<Thread> threads = new ArrayList<Thread>();
        if (NotificationController.thread != null) {
            threads.add(NotificationController.thread.getLooper().getThread());
            NotificationController.thread.quit();
        }
        NotificationController.thread = null;
        NotificationController.instance = null;
        if (PhishingChecker.instance != null) {
            threads.add(PhishingChecker.instance.getHandler().getLooper().getThread());
            PhishingChecker.instance.getHandler().getLooper().quit();
        }
        PhishingChecker.instance = null;
        ReputationStore.instance = null;
        join(threads);
        stopSync();
        EmailProvider.closeDatabases();
        LocalBroadcast.instance = null;
    }

    /**
     * Stops the sync service an app left running, waits for its threads and forgets the
     * mailboxes it started.
     */
    public static void stopSync() {
        List<Thread> threads = new ArrayList<Thread>();
        ExchangeService sync = ExchangeService.INSTANCE;
        if (sync != null) {
            threads.add(sync.serviceThread);
            synchronized (ExchangeService.syncLock) {
                for (EasSyncTask task : ExchangeService.syncTasks.values()) {
                    if (task.syncThread != null) {
                        threads.add(task.syncThread);
                    }
                }
            }
            sync.onServiceDestroy();
        }
        join(threads);
        ExchangeService.lastStarted.clear();
        ExchangeService.sleepingMailboxes.clear();
        ExchangeService.requestedMailboxes.clear();
        synchronized (EasSyncTask.connectionLocks) {
            EasSyncTask.connectionLocks.clear();
        }
    }

    public static void join(List<Thread> threads) {
        try {
            for (Thread thread : threads) {
                thread.join(5000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lets the main looper and the background work run until the condition holds (15 s at most).
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Delivers a broadcast to the manifest's receivers that take it, as the platform does (the host
     * delivers only to receivers registered at run time).
     */
    public static void deliver(Context context, Intent intent) throws ReflectiveOperationException {
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(context, intent);
        }
    }

    public static EmailAccount saveAccount(Context context, String address) {
        EmailAccount account = new EmailAccount();
        account.displayName = address;
        account.emailAddress = address;
        account.senderName = "User One";
        account.protocolVersion = "14.1";
        account.notifyOnNewEmail = 1;
        account.smimeSettings = new SMIMESettingsInfo().toJson();
        account.isDefault = true;
        account.save(context);
        return account;
    }

    /**
     * An ActiveSync account of the Exchange server stand-in listening on this machine at the port,
     * with its inbox, as the agent's configuration leaves it (with the agent's device id); the app
     * bound to its sync service, as the platform binds it, once that service has provisioned it.
     */
    public static EmailAccount saveServerAccount(Application app, int port) throws Exception {
        EmailAccount account = new EmailAccount();
        account.displayName = account.emailAddress = "user1@example.test";
        account.protocolVersion = "14.1";
        account.smimeSettings = new SMIMESettingsInfo().toJson();
        account.incomingServer = new AccountConfig();
        account.incomingServer.protocol = "eas";
        account.incomingServer.address = "127.0.0.1:" + port;
        account.incomingServer.userName = "user1";
        account.incomingServer.password = "password1";
        account.save(app);
        saveMailbox(app, account, 0, "Inbox");
        DeviceIdStore.writeDeviceIdFile(app, AgentSettings.get("deviceId"));
        ExchangeService sync = Robolectric.buildService(ExchangeService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExchangeService.class),
                sync.onBind(new Intent()));
        // The sync service provisions the account with the server first
        final long id = account.id;
        idleUntil(() -> EmailAccount.getAccountById(app, id).securitySyncKey != null);
        return account;
    }

    public static Mailbox2 saveMailbox(Context context, EmailAccount account, int type, String name) {
        Mailbox2 mailbox = new Mailbox2();
        mailbox.displayName = name;
        mailbox.serverId = name;
        mailbox.accountKey = account.id;
        mailbox.type = type;
        mailbox.save(context);
        return mailbox;
    }

    public static Account2.EmailMessage2 saveMessage(Context context, Mailbox2 mailbox, String from, String subject) {
        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.accountKey = mailbox.accountKey;
        message.mailboxKey = mailbox.id;
        message.fromList = from;
        message.subject = subject;
        message.timeStamp = System.currentTimeMillis();
        message.flagLoaded = 1;
        message.save(context);
        return message;
    }
}
