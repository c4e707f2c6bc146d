/*
 * Checks the rights management screen against an in-process Exchange server, the hand-over of its
 * pending template load between screens, and the broadcast that replaces expired protected bodies.
 * The load in flight is kept in the static RightsManagementActivity.pendingTask, which outlives
 * any one screen and test, so tearDown clears it.
 */
package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.emailcommon.handlerthreads.RightsManagementHandlerThread;

import exchangeserver.ExchangeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.Account2;
import unnamed.MailApp;
import unnamed.ResourceIds3;

/**
 * The rights management screen lists the account's templates, as the Exchange server holds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class RightsManagementActivityTest {

    public ExchangeServer server;

    @After
    public void tearDown() {
        // Static state stays between tests run in the same JVM; a load left here would be seen by
        // the next test.
        RightsManagementActivity.pendingTask = null;
        // Only the first test starts a server.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theServersTemplatesAreListed() throws Exception {
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        Application app = RuntimeEnvironment.getApplication();
        MailApp.saveServerAccount(app, server.listen(0));

        final RightsManagementActivity screen = Robolectric.buildActivity(RightsManagementActivity.class,
                new Intent(app, RightsManagementActivity.class).putExtra("account_email", "user1@example.test"))
                .setup().get();
        // The templates arrive from the server in the background; after the wait exactly one
        // template is expected.
        MailApp.idleUntil(() -> screen.adapter.getCount() > 0);

        assertEquals(1, screen.adapter.getCount());
        // A null convertView makes the adapter build a fresh row, whose title is read.
        TextView title = screen.adapter.getView(0, null, screen.listView).findViewById(ResourceIds3.title);
        assertEquals("Do Not Forward", title.getText().toString());
    }

    /** A screen left while its templates load does not hand that load to the screen of the next account. */
    @Test
    public void aLoadLeftBehindIsNotShownForAnotherAccount() {
        Application app = RuntimeEnvironment.getApplication();
        // the loads wait, as a slow server keeps them waiting
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        ActivityController<RightsManagementActivity> first = Robolectric.buildActivity(RightsManagementActivity.class,
                new Intent(app, RightsManagementActivity.class).putExtra("account_email", "user1@example.test")).setup();
        // Kept to compare with the load the second screen ends up with.
        RightsManagementActivity.LoadTemplatesTask firstLoad = RightsManagementActivity.pendingTask;
        first.get().finish();
        // Finishing and then destroying the screen must clear the pending load it started.
        first.pause().stop().destroy();
        // the closed screen is held no more
        assertNull(RightsManagementActivity.pendingTask);

        // A second screen for another account, built while the first load still sits unfinished.
        Robolectric.buildActivity(RightsManagementActivity.class,
                new Intent(app, RightsManagementActivity.class).putExtra("account_email", "user2@example.test")).setup();

        // the next account's screen loads that account's templates itself
        assertNotSame(firstLoad, RightsManagementActivity.pendingTask);
    }

    /** A protected message whose content expired loses its body when the rights management alarm goes off. */
    @Test
    public void theAlarmRemovesTheBodyOfAnExpiredProtectedMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account2.EmailMessage2 message = MailApp.saveMessage(app,
                MailApp.saveMailbox(app, MailApp.saveAccount(app, "user1@example.test"), 0, "Inbox"),
                "bob@example.test", "Protected");
        ContentValues expiry = new ContentValues();
        // An expiry one second in the past, so the message counts as expired when the handler
        // runs.
        expiry.put("contentExpiryTime", System.currentTimeMillis() - 1000);
        message.update(app, expiry);
        Account2.MessageBodies body = new Account2.MessageBodies();
        body.messageKey = message.id;
        body.text = "Secret";
        body.save(app);

        // The broadcast the alarm sends, delivered straight to the receiver.
        MailApp.deliver(app, new Intent(app, RightsManagementHandlerThread.RMSReceiver.class)
                .setAction(RightsManagementHandlerThread.ACTION_REFRESH));
        String expired = app.getString(R.string.message_expired);
        // The handler runs in the background; the wait ends once the stored plain body has become
        // the localized expiry text.
        MailApp.idleUntil(() -> expired.equals(Account2.MessageBodies.getPlainBody(app, message.id)));

        assertEquals(expired, Account2.MessageBodies.getPlainBody(app, message.id));
    }
}
