package com.zalrenex.maas360.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.zalrenex.maas360.email.activity.setup.AccountCommitter;
import com.zalrenex.maas360.email.provider.EmailProvider;

import exchangeserver.ExchangeServer;

import java.time.Duration;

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

// The sync engine against the local ActiveSync server: the service provisions the device, syncs the folder list and the inbox.
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class InboxSyncTest {
    private final ExchangeServer server = new ExchangeServer("ann", "secret", "ann@example.com");
    private ServiceController<ExchangeService> service;

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void theServiceSyncsTheAccountsFoldersAndInbox() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmailProvider.closeDatabases(); // the databases of this test's app, as in a new process
        Robolectric.setupContentProvider(EmailProvider.class, Account2.AUTHORITY);
        int port = server.listen(0);
        server.addMessage(2, "From: Bob <bob@example.com>\r\nTo: ann@example.com\r\nSubject: Budget\r\n"
                + "Date: Tue, 15 Dec 2026 10:00:00 +0000\r\nMessage-ID: <1@example.com>\r\n\r\nThe numbers.\r\n");

        // The account as the agent's configure command builds it (an ActiveSync server on this machine, no TLS) and commits it.
        DeviceIdStore.writeDeviceIdFile(context, "LOCALDEVICE0001");
        EmailAccount account = new EmailAccount();
        account.getIncomingServer(context).setCredentials("ann", "secret");
        account.getIncomingServer(context).configureServer("eas", "localhost:" + port, 80, 0, null, null, null);
        account.setEmailAddress("ann@example.com");
        AccountCommitter.commit(context, account);

        service = Robolectric.buildService(ExchangeService.class).create().startCommand(0, 1);

        long inboxId = -1;
        for (int i = 0; i < 300 && count(context, inboxId) == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Mailbox2 inbox = Mailbox2.findMailbox(context, account.id, 0);
            inboxId = inbox == null ? -1 : inbox.id;
        }
        assertNotNull(Mailbox2.findMailbox(context, account.id, 5));
        try (Cursor c = context.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI,
                Account2.EmailMessage2.CONTENT_PROJECTION, "mailboxKey=?", new String[] {Long.toString(inboxId)}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            Account2.EmailMessage2 message = Account2.restoreContent(c, Account2.EmailMessage2.class);
            assertEquals("Budget", message.subject);
            assertTrue(message.fromList.contains("bob@example.com"));
        }
    }

    private static int count(Context context, long mailboxId) {
        return mailboxId < 0 ? 0 : Account2.count(context, Account2.EmailMessage2.CONTENT_URI, "mailboxKey=?",
                new String[] {Long.toString(mailboxId)});
    }
}
