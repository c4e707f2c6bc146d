/*
 * Robolectric tests of the scheduler inside the event editor. Each test starts a local
 * ExchangeServer, saves an account pointing at it and opens the editor through
 * CalendarCommands.openSchedulerEditor. It then drives the AvailabilityFragment tagged
 * "scheduler". The fragment's scheduler and loadTask are filled in the background, so each step
 * waits with MailApp.idleUntil before touching the half-hour table. tearDown stops the server and
 * closes the calendar database.
 */
package com.zalrenex.maas360.calendar.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TableLayout;

import com.zalrenex.maas360.providers.calendar.CalendarProvider2;

import exchangeserver.ExchangeServer;
import exchangeserver.Wbxml.Node;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AvailabilityFragment;
import unnamed.CalendarCommands;
import unnamed.MailApp;

/**
 * J41: the assistant's "check availability" opens the editor on its scheduler, which shows the half hours the
 * Exchange server has the user busy; the free start picked there becomes the event's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailApp.class)
public class SchedulerTest {
    static final long HOUR = 3600000L;

    /**
     * Kept in a field so tearDown can stop the server after either test.
     */
    public ExchangeServer server;

    @After
    public void tearDown() {
        server.stop();
        CalendarProvider2.closeDatabase();
    }

    @Test
    public void theSchedulerShowsTheServersBusyHalfHoursAndTakesAFreeStart() throws Exception {
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        Application app = RuntimeEnvironment.getApplication();
        MailApp.saveServerAccount(app, server.listen(0));
        Calendar day = Calendar.getInstance();
        // clear() drops the current time of day, leaving local midnight of 16 December 2026 in the
        // default zone.
        day.clear();
        day.set(2026, Calendar.DECEMBER, 16);
        long midnight = day.getTimeInMillis();
        // Item times are written as compact stamps in UTC, so the local 10:00 and 11:00 instants
        // are formatted in UTC.
        SimpleDateFormat compact = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        compact.setTimeZone(TimeZone.getTimeZone("UTC"));
        Node meeting = new Node(29);
        // The busy item runs from midnight + 10 h to midnight + 11 h, local time.
        meeting.add(295, compact.format(midnight + 10 * HOUR));
        meeting.add(274, compact.format(midnight + 11 * HOUR));
        server.addItem(8, meeting);

        // Asks for a 10:00 to 11:00 slot with Pat. The editor's intent is then taken from
        // Robolectric's queue of started activities.
        CalendarCommands.openSchedulerEditor("Pat <pat@example.test>", midnight + 10 * HOUR, midnight + 11 * HOUR);
        EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AvailabilityFragment scheduler = (AvailabilityFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("scheduler");
        MailApp.idleUntil(() -> scheduler.scheduler != null);

        TableLayout halfHours = scheduler.scheduler.scheduleTable;
        // Rows count half hours from midnight: rows 20 and 21 are 10:00 and 10:30, the meeting's
        // two halves, while 19 (09:30) and 22 (11:00) are free.
        assertEquals("NOT BUSY", halfHours.getChildAt(19).getTag());
        assertEquals("BUSY", halfHours.getChildAt(20).getTag());
        assertEquals("BUSY", halfHours.getChildAt(21).getTag());
        assertEquals("NOT BUSY", halfHours.getChildAt(22).getTag());
        halfHours.getChildAt(22).performClick();
        scheduler.okButton.performClick();
        // Picking row 22 sets the start to 11:00, and the end moves to 12:00, keeping the one-hour
        // length that was asked for.
        assertEquals(midnight + 11 * HOUR, editor.model.beginTime);
        assertEquals(midnight + 12 * HOUR, editor.model.endTime);
    }

    @Test
    public void aStartPickedOnAnotherDayStaysOnThatDayWhenADayAfterIsShown() throws Exception {
        server = new ExchangeServer("user1", "password1", "user1@example.test");
        Application app = RuntimeEnvironment.getApplication();
        MailApp.saveServerAccount(app, server.listen(0));
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.DECEMBER, 16);
        long midnight = day.getTimeInMillis();

        CalendarCommands.openSchedulerEditor("Pat <pat@example.test>", midnight + 10 * HOUR, midnight + 11 * HOUR);
        EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AvailabilityFragment scheduler = (AvailabilityFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("scheduler");
        MailApp.idleUntil(() -> scheduler.scheduler != null);

        // 11:00 picked on the 17th, then the 18th shown, and OK with no pick there
        scheduler.onDateSet2(0, 2026, Calendar.DECEMBER, 17);
        MailApp.idleUntil(() -> scheduler.loadTask == null);
        scheduler.scheduler.scheduleTable.getChildAt(22).performClick();
        // Showing 18 December after the pick, then pressing OK with no pick there, must not move
        // the chosen start.
        scheduler.onDateSet2(0, 2026, Calendar.DECEMBER, 18);
        MailApp.idleUntil(() -> scheduler.loadTask == null);
        scheduler.okButton.performClick();
        // 11:00 on 17 December is midnight of the 16th + 24 h + 11 h.
        assertEquals(midnight + 24 * HOUR + 11 * HOUR, editor.model.beginTime);
    }
}
