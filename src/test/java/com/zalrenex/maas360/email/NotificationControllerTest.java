/*
 * Robolectric tests of new-mail notifications. Each test saves an account, an inbox and a message,
 * then polls the shadow NotificationManager until the expected notification or action appears.
 * Each poll sleeps 50 ms of real time for background work, then advances the paused main looper by
 * 100 ms. The tests cover routing of the mark-read button, the message's big text, the choice
 * between Reply and Reply all, and an account whose notifyOnNewEmail setting rules the message
 * out.
 */
package com.zalrenex.maas360.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.service.NotificationActionReceiver;

import unnamed.Account2;
import unnamed.MailPreferences;
import unnamed.EmailAccount;
import unnamed.MailApp;
import unnamed.Mailbox2;

@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class NotificationControllerTest {

    @Test
    public void newMailIsNotifiedAndItsMarkReadButtonMarksItRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(context, "user1@example.test");
        Mailbox2 inbox = MailApp.saveMailbox(context, account, 0, "Inbox");
        Account2.EmailMessage2 message = MailApp.saveMessage(context, inbox, "boss@example.test", "Quarterly numbers");

        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        // Stops once two notifications exist, or after 100 rounds, about 5 s of real sleep.
        for (int i = 0; i < 100 && notifications.getAllNotifications().size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The account's summary and the message's own notification, which carries the buttons
        Notification.Action markRead = null;
        // Scans every action of every notification for the localized read label. If several match,
        // the last one wins.
        for (Notification notification : notifications.getAllNotifications()) {
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                if (context.getString(R.string.read_action).contentEquals(notification.actions[i].title)) {
                    markRead = notification.actions[i];
                }
            }
        }
        // The platform delivers the button's broadcast to the receiver it names
        Intent broadcast = shadowOf(markRead.actionIntent).getSavedIntent();
        assertEquals(NotificationActionReceiver.class.getName(), broadcast.getComponent().getClassName());
        new NotificationActionReceiver().onReceive(context, broadcast);
        // Runs whatever onReceive posted to the main looper before the read flag is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Reloading the message by id makes the flag come from storage, not from the object saved
        // above.
        assertTrue(Account2.EmailMessage2.getMessageById(context, message.id).flagRead);
    }

    @Test
    public void aNewMessagesNotificationShowsItsSubjectAndPreview() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(context, "user1@example.test");
        Mailbox2 inbox = MailApp.saveMailbox(context, account, 0, "Inbox");
        // Built by hand rather than with saveMessage, so that it carries body text for the
        // preview.
        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.accountKey = account.id;
        message.mailboxKey = inbox.id;
        message.fromList = "boss@example.test";
        message.subject = "Quarterly numbers";
        message.text = "Revenue is up.";
        message.timeStamp = System.currentTimeMillis();
        message.flagLoaded = 1;
        message.save(context);

        // The message's own notification, beside the account's summary
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Notification notification : notifications.getAllNotifications()) {
                // The big text expected is the subject, a newline, then the body. |= keeps shown
                // true once any notification matches, which ends the loop.
                shown |= "Quarterly numbers\nRevenue is up.".equals(
                        String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
            }
        }
        assertTrue(shown);
    }

    @Test
    public void theMessagesNotificationOffersTheReplyOfTheReplyAllSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(context, "user1@example.test");
        Mailbox2 inbox = MailApp.saveMailbox(context, account, 0, "Inbox");
        MailApp.saveMessage(context, inbox, "carol@example.test", "Offsite agenda");
        // With the default preference, the first message's notification offers plain Reply.
        assertEquals(context.getString(R.string.reply_action), awaitReplyAction(context, "Offsite agenda"));

        // "Reply all by default" on: a later message's notification offers Reply all
        MailPreferences.getInstance(context).setReplyAllEnabled(true);
        MailApp.saveMessage(context, inbox, "carol@example.test", "Offsite travel");
        assertEquals(context.getString(R.string.reply_all_action), awaitReplyAction(context, "Offsite travel"));
    }

    /** The title of the reply button of the message's notification, once it is posted. */
    private static String awaitReplyAction(Context context, String subject) throws InterruptedException {
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        for (int i = 0; i < 100; i++) {
            for (Notification notification : notifications.getAllNotifications()) {
                CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
                for (int j = 0; notification.actions != null && j < notification.actions.length; j++) {
                    String action = notification.actions[j].title.toString();
                    if (title != null && title.toString().contains(subject)
                            && (action.equals(context.getString(R.string.reply_action))
                                    || action.equals(context.getString(R.string.reply_all_action)))) {
                        return action;
                    }
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    @Test
    public void anAccountNotifiedOfFavoritesOnlyIsNotNotifiedOfOthersMail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(context, "user1@example.test");
        ContentValues favoritesOnly = new ContentValues();
        // The test names this value favorites only, and nothing here marks the sender as a
        // favorite.
        favoritesOnly.put("notifyOnNewEmail", 2);
        account.update(context, favoritesOnly);
        Mailbox2 inbox = MailApp.saveMailbox(context, account, 0, "Inbox");
        MailApp.saveMessage(context, inbox, "stranger@example.test", "Hello");

        // The notifier has looked at the new mail once it counted it for the account
        for (int i = 0; i < 400 && EmailAccount.getAccountById(context, account.id).notifiedMessageCount == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, EmailAccount.getAccountById(context, account.id).notifiedMessageCount);
        // An empty list rules out the account's summary as well as the message's own notification.
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
