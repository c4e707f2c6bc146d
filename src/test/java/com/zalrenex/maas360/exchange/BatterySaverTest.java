/*
 * Checks the battery saver's hold on push mail against a local Exchange server. The first test
 * commits an account whose saver is enabled with an empty day list, starts the exchange service
 * and waits for the inbox's first sync. A message added after that sync must not arrive while off
 * peak, but it does arrive once the saver is turned off in the account row and the saver's refresh
 * intent reaches its receiver. The second test runs the saver's state update for an account whose
 * revert time has passed and checks that the other account's sync interval is left unchanged.
 * Waits poll the database while advancing the main looper.
 */
package com.zalrenex.maas360.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.email.activity.setup.AccountCommitter;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;

import exchangeserver.ExchangeServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import unnamed.Account2;
import unnamed.DeviceIdStore;
import unnamed.EmailAccount;
import unnamed.Mailbox2;
import unnamed.ReadyApp;

// J34: off peak the battery saver keeps the push folders from being pinged; turned off (the saver's refresh), push resumes.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class BatterySaverTest {
    /**
     * The %s takes the subject, so each added message differs only by its subject.
     */
    private static final String MAIL = "From: bob@example.com\r\nTo: ann@example.com\r\nSubject: %s\r\n\r\nText\r\n";
    private final ExchangeServer server = new ExchangeServer("ann", "secret", "ann@example.com");
    /**
     * The service is kept in a field so stop() can destroy it after each test, even one that
     * failed an assertion.
     */
    private ServiceController<ExchangeService> service;

    @After
    public void stop() {
        if (service != null) {
            // Destroying the service before the server stops means the service is no longer using
            // a server that has gone away.
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void offPeakMailWaitsForTheSaversIntervalAndComesWhenTheSaverIsTurnedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(EmailProvider.class, Account2.AUTHORITY);
        server.pingWaitMillis = 500;
        int port = server.listen(0);
        server.addMessage(2, String.format(MAIL, "First"));
        DeviceIdStore.writeDeviceIdFile(app, "LOCALDEVICE0001");
        EmailAccount account = new EmailAccount();
        account.getIncomingServer(app).setCredentials("ann", "secret");
        account.getIncomingServer(app).configureServer("eas", "localhost:" + port, 80, 0, null, null, null);
        account.setEmailAddress("ann@example.com");
        account.batterySaverInfo = "{\"mIsEnabled\":true,\"mDays\":[]}"; // no peak hours at all
        AccountCommitter.commit(app, account);

        // After create, the service gets one start with flags 0 and start id 1.
        service = Robolectric.buildService(ExchangeService.class).create().startCommand(0, 1);
        // The inbox's first sync is done (its task ended): from now on its mail comes by push
        await(() -> inboxCount(app, account) == 1
                && ExchangeService.pingStatus(Mailbox2.findMailbox(app, account.id, 0).id) == 0);
        // The saver must count as off peak for this account before the second message is added, or
        // the check that follows would prove nothing.
        assertTrue(BatterySaverHandlerThread.isOffPeak(account.id));
        server.addMessage(2, String.format(MAIL, "Second"));
        // The 1500 ms sleep spans three of the server's 500 ms ping waits, and the count staying
        // at 1 shows the second message was not fetched in that time.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, inboxCount(app, account));

        ContentValues cv = new ContentValues();
        cv.put("batterySaverInfo", "{\"mIsEnabled\":false}");
        // The saver is turned off in the account row itself, through the provider, before the
        // refresh runs.
        app.getContentResolver().update(ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, account.id), cv, null, null);
        // The saver's alarm, as the system delivers it to the declared receiver
        Intent refresh = new Intent(app, BatterySaverHandlerThread.BatterySaverReceiver.class).setAction("ACTION_REFRESH");
        app.getPackageManager().getReceiverInfo(refresh.getComponent(), 0);
        // onReceive is called directly on the test thread with the refresh action.
        new BatterySaverHandlerThread.BatterySaverReceiver().onReceive(app, refresh);
        // Once the saver is off, the second message must arrive within await's limit.
        await(() -> inboxCount(app, account) == 2);
    }

    /** A passed peak-hours revert puts its account back on push; another account keeps its own interval. */
    @Test
    public void thePeakHoursRevertLeavesOtherAccountsAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.listen(0); // stopped after each test
        Robolectric.setupContentProvider(EmailProvider.class, Account2.AUTHORITY);
        EmailAccount reverted = new EmailAccount();
        reverted.setEmailAddress("ann@example.com");
        reverted.setSyncInterval(15);
        // The revert timestamp of 1 is what makes this revert a passed one, and the interval of 15
        // is what it should replace.
        reverted.batterySaverInfo = "{\"mIsEnabled\":true,\"mDays\":[],\"mRevertToPushTimestamp\":1}";
        reverted.save(app);
        EmailAccount other = new EmailAccount();
        other.setEmailAddress("bob@example.com");
        other.setSyncInterval(30);
        // The other account has no saver info and its own interval of 30, which must survive the
        // update.
        other.save(app);

        // Only the reverted account's id and saver info are passed.
        BatterySaverHandlerThread.updateState(app, reverted.id, reverted.batterySaverInfo, null);

        // The reverted account's stored interval becomes -2 while the other one stays 30, so the
        // update changed only the row whose id it was given.
        assertEquals(-2, EmailAccount.getAccountById(app, reverted.id).syncInterval);
        assertEquals(30, EmailAccount.getAccountById(app, other.id).syncInterval);
    }

    /**
     * Counts the messages whose mailboxKey is the id of the account's mailbox found with type 0,
     * and returns 0 while no such mailbox exists.
     */
    private static int inboxCount(Application app, EmailAccount account) {
        Mailbox2 inbox = Mailbox2.findMailbox(app, account.id, 0);
        return inbox == null ? 0 : Account2.count(app, Account2.EmailMessage2.CONTENT_URI, "mailboxKey=?",
                new String[] {Long.toString(inbox.id)});
    }

    /**
     * The loop polls up to 300 times, each sleeping 100 ms and advancing the main looper 100 ms,
     * which is about 30 s of real time. The final assertTrue checks the condition once more, so a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
