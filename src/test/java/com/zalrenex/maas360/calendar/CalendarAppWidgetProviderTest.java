/*
 * Robolectric tests that run the home-screen calendar widget end to end. Events are written into
 * the calendar provider through its sync-adapter URI, a widget is created with the shadow
 * AppWidgetManager, and the text of the widget's views is searched for event titles. setUp readies
 * the provider and calls handleInitComplete before any query runs. tearDown closes the static
 * calendar and email databases and drops the MailPreferences singleton, so nothing carries into
 * the next test. The second test replays the broadcasts Robolectric recorded, which brings an
 * event written after the widget was placed into it.
 */
package com.zalrenex.maas360.calendar;

import static com.zalrenex.maas360.tasks.activity.TasksActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.calendar.widget.CalendarAppWidgetProvider;
import com.zalrenex.maas360.providers.calendar.CalendarProvider2;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;
import com.zalrenex.maas360.tasks.activity.TasksActivityTest;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.CalendarProviderUris;
import unnamed.MailApp;

// J42: a calendar widget placed on the home screen is accepted by its configuration and lists the
// coming events of the visible calendars, under their day.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class CalendarAppWidgetProviderTest {
    /**
     * One day in milliseconds: 24 × 3 600 000 = 86 400 000.
     */
    static final long DAY = 24 * 3600000L;

    CalendarProviderTest.App app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        // The provider readiness helper shared with the provider tests must run before
        // handleInitComplete, the same order EventInfoActivityTest uses.
        CalendarProviderTest.ready(app);
        app.handleInitComplete();
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        CalendarProvider2.closeDatabase();
        EmailProvider.closeDatabases();
        // Clearing the static singleton makes the next test build its preferences again instead of
        // seeing the account saved by saveAccount here.
        unnamed.MailPreferences.instance = null;
    }

    /**
     * Each call inserts a new calendar for the same account, so each event carries its own visible
     * flag. Both rows go through the sync-adapter URI, and the event lasts one hour from start.
     */
    void addEvent(boolean visible, String title, long start) {
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "user@example.com");
        calendar.put("ownerAccount", "user@example.com");
        calendar.put("visible", visible ? 1 : 0);
        Uri calendarUri = resolver.insert(EventInfoActivityTest.syncAdapter(CalendarProviderUris.CalendarsTable.CONTENT_URI), calendar);
        ContentValues event = new ContentValues();
        event.put("calendar_id", ContentUris.parseId(calendarUri));
        event.put("title", title);
        event.put("dtstart", start);
        event.put("dtend", start + 3600000L);
        resolver.insert(EventInfoActivityTest.syncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI), event);
    }

    @Test
    public void aPlacedWidgetListsTheComingEventsOfTheVisibleCalendars() throws Exception {
        // Now plus 24 hours, so the event falls under the agenda's heading for tomorrow.
        long tomorrow = System.currentTimeMillis() + DAY;
        addEvent(true, "Team lunch", tomorrow);
        addEvent(false, "Hidden meeting", tomorrow);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget id exists before configuration runs, and the configure intent below carries
        // that id.
        int widgetId = widgets.createWidget(CalendarAppWidgetProvider.class, R.layout.calendar_widget);
        // The home screen has the widget configured first: with a mail account it is accepted.
        TasksActivityTest.saveAccount(app);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // StartRunner.resolve picks the activity in this package that answers the configure
        // intent. setup() drives it through its lifecycle, so its result is set before it is read.
        Activity configuration = Robolectric.buildActivity(StartRunner.resolve(app, configure), configure).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
        // Defaulting to 0 means a missing extra fails against the real id.
        assertEquals(widgetId, shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        String shown = texts(widgets.getViewFor(widgetId));
        assertTrue(shown, shown.contains("Team lunch"));
        // agenda_tomorrow takes one format argument. Passing "" and trimming leaves only its fixed
        // wording, which must appear as the day heading.
        assertTrue(shown, shown.contains(app.getString(R.string.agenda_tomorrow, "").trim()));
        // This event's calendar was inserted with visible 0, so the widget must leave it out.
        assertFalse(shown, shown.contains("Hidden meeting"));
    }

    // J42: an event the sync writes after the widget was placed shows in it at once.
    @Test
    public void anEventSyncedAfterTheWidgetWasPlacedShowsInIt() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(CalendarAppWidgetProvider.class, R.layout.calendar_widget);
        // The event is inserted after the widget exists and without any configuration step.
        addEvent(true, "Design review", System.currentTimeMillis() + DAY);

        // The platform hands the calendar provider's change to the receivers that take it
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Each recorded broadcast, including the provider's change notice, is handed to
            // MailApp.deliver so that receivers such as the widget provider run.
            MailApp.deliver(app, sent);
        }
        String shown = texts(widgets.getViewFor(widgetId));
        assertTrue(shown, shown.contains("Design review"));
    }
}
