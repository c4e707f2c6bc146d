package unnamed;

import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.MailController;
import com.zalrenex.maas360.email.activity.EmailActivity;
import com.zalrenex.maas360.email.provider.WidgetProvider;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;
import com.zalrenex.maas360.exchange.ExchangeService;
import com.zalrenex.maas360.providers.contacts.ContactsDatabaseHelper;
import com.zalrenex.maas360.providers.tasks.TasksProvider2;
import com.zalrenex.maas360.tasks.alerts.TasksNotificationController;

import java.util.Arrays;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The tests share one JVM, where a device gives each start of the app a new process: before each test's app is
 * created, the app's process-wide state that an earlier test's app left is set back to a new process's.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The host's reset between tests drops the shared preferences writes still queued, so a commit of the
        // earlier app that waited for one would wait for ever (holding what it locked, such as a database it was
        // opening): it is interrupted, and returns false as a commit does when interrupted
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("android.app.SharedPreferencesImpl$EditorImpl")
                        && frame.getMethodName().contains("commit")) {
                    thread.getKey().interrupt();
                    break;
                }
            }
        }
        FileLogger.stopFileWriters();
        StartRunner.stopServices();
        // A new process runs no sync: the earlier app's sync service loops (a test that made the service twice
        // left one that nothing destroys), its stopped sync threads (a stopped account mailbox sleeps out its
        // wait first) and its inbox's contact sync (started when the user allowed the contacts, it reads the accounts
        // two seconds later) end before this app starts, or one would open the earlier app's database again for this
        // app's provider, or write into it under a mailbox id it reuses
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread.getName().startsWith("Sync ") || thread.getName().equals(ExchangeService.TAG) || Arrays
                    .toString(entry.getValue()).contains(EmailActivity.ContactsPermissionCallback.class.getName())) {
                thread.interrupt();
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // (MailApp.reset clears the other sync tables)
        synchronized (ExchangeService.syncLock) {
            ExchangeService.syncTasks.clear();
        }
        EasSyncTask.syncLatches.clear();
        BatterySaverHandlerThread.states.clear();
        MailApp.reset();
        StartRunner.resetProcess();
        Controller.instance = null;
        ContextSingleton.instance = null;
        // The singletons that hold an app's context or what it read
        MailController.instance = null;
        MailPreferences.instance = null;
        WidgetProvider.mailboxObserver = null;
        AccountSource.instance = null;
        RecentMailboxStore.instance = null;
        AccountColorCache.instance = null;
        MailboxDrawables.instance = null;
        AccountStatusHelper.instance = null;
        AccountStatusProvider.instance = null;
        TasksNotificationController.instance = null;
        ExchangeConfig.instance = null;
        SyncHelper.instance = null;
        DownloadQueue.instance = null;
        ContentDeleter.instance = null;
        SecurityPolicy.instance = null;
        // The open databases of the other providers
        if (ContactsDatabaseHelper.instance != null) {
            ContactsDatabaseHelper.instance.close();
            ContactsDatabaseHelper.instance = null;
        }
        if (NotesDatabaseHelper.INSTANCE != null) {
            NotesDatabaseHelper.INSTANCE.close();
            NotesDatabaseHelper.INSTANCE = null;
        }
        if (TasksDatabaseHelper.INSTANCE != null) {
            TasksDatabaseHelper.INSTANCE.close();
            TasksDatabaseHelper.INSTANCE = null;
        }
        TasksProvider2.instance = null;
        // The host dropped the earlier app's providers when its test ended, but a thread of that app that ran on
        // (joined above) may have had the host make one again for it, with that app's database: it goes too
        ShadowContentResolver.reset();
    }
}
