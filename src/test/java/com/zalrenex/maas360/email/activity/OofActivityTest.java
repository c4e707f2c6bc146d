/*
 * Starts an in-process Exchange server, saves an account that points at it, edits the
 * out-of-office form and checks the values the server received after the screen saved and closed.
 */
package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import exchangeserver.ExchangeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.MailApp;
import unnamed.ResourceIds3;

/**
 * The out-of-office screen reads the settings from the Exchange server and saves the user's reply there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class OofActivityTest {

    public ExchangeServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anOutOfOfficeReplyTurnedOnIsSavedOnTheServer() throws Exception {
        // A server that knows one user, whose address the screen's intent names below.
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port.
        MailApp.saveServerAccount(app, server.listen(0));

        OofActivity oof = Robolectric.buildActivity(OofActivity.class,
                new Intent(app, OofActivity.class).putExtra("account_email", "user1@example.test")).setup().get();
        // The form is edited only after the screen has loaded the settings from the server.
        MailApp.idleUntil(() -> oof.settings != null);
        oof.sendRepliesCheckbox.performClick();
        oof.internalReplyMessage.setText("Back on Monday");
        oof.onOptionsItemSelected(new RoboMenuItem(ResourceIds3.oof_done));
        // Saving talks to the server, so the test waits for the screen to finish before reading
        // what the server stored.
        MailApp.idleUntil(oof::isFinishing);

        assertTrue(oof.isFinishing());
        assertEquals("1", server.oof.get("state"));
        assertEquals("Back on Monday", server.oof.get("internal"));
    }
}
