package com.zalrenex.maas360.email.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import exchangeserver.ExchangeServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        server.stop();
    }

    @Test
    public void theServersTemplatesAreListed() throws Exception {
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        Application app = RuntimeEnvironment.getApplication();
        MailApp.saveServerAccount(app, server.listen(0));

        final RightsManagementActivity screen = Robolectric.buildActivity(RightsManagementActivity.class,
                new Intent(app, RightsManagementActivity.class).putExtra("account_email", "user1@example.test"))
                .setup().get();
        MailApp.idleUntil(() -> screen.adapter.getCount() > 0);

        assertEquals(1, screen.adapter.getCount());
        TextView title = screen.adapter.getView(0, null, screen.listView).findViewById(ResourceIds3.title);
        assertEquals("Do Not Forward", title.getText().toString());
    }
}
