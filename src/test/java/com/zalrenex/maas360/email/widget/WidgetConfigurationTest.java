/*
 * Tests the unread-count home-screen widget. An account, its inbox and its messages are saved
 * through the app's helpers, a widget is created with the shadow widget manager, and the
 * configuration activity is started with the widget's id, as the home screen does. The first test
 * checks the title and the count after configuration, then again after a further saved message and
 * the app's refresh broadcast, which is delivered by hand. The second test checks that saving
 * messages and marking one read change the count once the main looper has run. Each count is read
 * as text from the widget's views.
 */
package com.zalrenex.maas360.email.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.email.provider.WidgetProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.Account2;
import unnamed.EmailAccount;
import unnamed.IntentHelper;
import unnamed.MailApp;
import unnamed.Mailbox2;

@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class WidgetConfigurationTest {

    @Test
    public void aPlacedWidgetShowsTheAccountsUnreadMailAndIsRedrawnOnTheAppsRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(app, "user1@example.test");
        Mailbox2 inbox = MailApp.saveMailbox(app, account, 0, "Inbox");
        MailApp.saveMessage(app, inbox, "boss@example.test", "Quarterly numbers");

        // The home screen places the widget and starts the configuration its info names
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget returns the new widget's id, which the configure intent must carry in
        // EXTRA_APPWIDGET_ID.
        int widget = home.createWidget(WidgetProvider.class, R.layout.email_widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfiguration.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        // setup() takes the activity through create, start and resume, and RESULT_OK shows the
        // configuration accepted the widget id.
        WidgetConfiguration configuration = Robolectric.buildActivity(WidgetConfiguration.class, configure).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
        View view = home.getViewFor(widget);
        // The title shows the account's address and the count shows the one saved message.
        assertEquals("user1@example.test", ((TextView) view.findViewById(R.id.widget_title)).getText().toString());
        assertEquals("1", ((TextView) view.findViewById(R.id.widget_count)).getText().toString());

        MailApp.saveMessage(app, inbox, "boss@example.test", "Budget");
        IntentHelper.sendRefreshWidgetsBroadcast(app);
        // getBroadcastIntents lists every broadcast sent so far, so its last entry is the refresh
        // just sent, and that entry is passed to MailApp.deliver.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        MailApp.deliver(app, sent.get(sent.size() - 1));
        // The widget's view is fetched again after the refresh, and it now counts both messages.
        assertEquals("2", ((TextView) home.getViewFor(widget).findViewById(R.id.widget_count)).getText().toString());
    }

    @Test
    public void aPlacedWidgetsCountFollowsNewAndReadMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailAccount account = MailApp.saveAccount(app, "user2@example.test");
        Mailbox2 inbox = MailApp.saveMailbox(app, account, 0, "Inbox");
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        int widget = home.createWidget(WidgetProvider.class, R.layout.email_widget);
        Robolectric.buildActivity(WidgetConfiguration.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfiguration.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)).setup();

        MailApp.saveMessage(app, inbox, "dana@example.test", "Offsite");
        Account2.EmailMessage2 travel = MailApp.saveMessage(app, inbox, "dana@example.test", "Travel");
        // The count is read only after the main looper has run what the two saves posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) home.getViewFor(widget).findViewById(R.id.widget_count)).getText().toString());

        // Marking one of the two messages read must lower the count from 2 to 1.
        Controller.getInstance(app).setMessageRead(travel.id, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) home.getViewFor(widget).findViewById(R.id.widget_count)).getText().toString());
    }
}
