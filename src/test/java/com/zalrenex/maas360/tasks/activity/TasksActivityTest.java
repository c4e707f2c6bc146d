package com.zalrenex.maas360.tasks.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.provider.EmailProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.EmailAccount;
import unnamed.Mailbox2;
import unnamed.ReadyApp;
import unnamed.TasksContract;
import unnamed.TasksDatabaseHelper;

// J49: the tasks screen, opened through Welcome as the program opens it, lists the tasks the provider holds.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class TasksActivityTest {

    @Before
    public void setUp() {
        TasksDatabaseHelper.INSTANCE = null;
    }

    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The mail account whose tasks and notes the screens show, as the account setup saves it. */
    public static long saveAccount(Application app) {
        // The account preferences of this test's app, as in a new process (its databases are: FreshProcess closed
        // the earlier app's, and this app's notifier may be reading them already).
        unnamed.MailPreferences.instance = null;
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        EmailAccount account = new EmailAccount();
        account.emailAddress = "user@example.com";
        account.displayName = "user@example.com";
        return ContentUris.parseId(account.save(app));
    }

    /** Opens the screen of an app category as the program does: MAIN with the category, through Welcome. */
    public static Activity open(Application app, String category) throws Exception {
        Mailbox2 inbox = new Mailbox2();
        inbox.accountKey = EmailAccount.getDefaultAccountId(app);
        inbox.serverId = "INBOX";
        inbox.displayName = "Inbox";
        inbox.save(app);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
        return StartRunner.runActivities(app, intent, Duration.ofMillis(500));
    }

    public static String waitForText(Activity activity, String text) throws InterruptedException {
        View root = activity.findViewById(android.R.id.content);
        for (int i = 0; i < 50 && !texts(root).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return texts(root);
    }

    @Test
    public void theScreenListsATaskOfTheProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues task = new ContentValues();
        task.put("accountId", saveAccount(app));
        task.put("subject", "Call the plumber");
        task.put("isComplete", 0);
        app.getContentResolver().insert(TasksContract.Tasks.CONTENT_URI, task);

        Activity activity = open(app, "com.zalrenex.maas360.android.APP_TASKS");
        assertTrue(activity instanceof TasksActivity);
        String shown = waitForText(activity, "Call the plumber");
        assertTrue(shown, shown.contains("Call the plumber"));
    }

    // J49: sorted by importance, a low-importance task is listed under its group's header.
    @Test
    public void aLowImportanceTaskSortedByImportanceShowsItsHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("tasks_preferences", Context.MODE_PRIVATE).edit().putInt("TASKS_SORT_ORDER_PREF", 2).commit();
        ContentValues task = new ContentValues();
        task.put("accountId", saveAccount(app));
        task.put("subject", "Water the plants");
        task.put("importance", 0);
        task.put("isComplete", 0);
        app.getContentResolver().insert(TasksContract.Tasks.CONTENT_URI, task);

        String shown = waitForText(open(app, "com.zalrenex.maas360.android.APP_TASKS"), "Water the plants");
        assertTrue(shown, shown.contains("Water the plants"));
        assertTrue(shown, shown.contains(app.getString(R.string.tasks_low_importance)));
    }
}
