/*
 * Robolectric tests that switch the JVM default time zone between Auckland and New York. They
 * check that all-day events are stored as UTC midnights and shown on one day. save drives
 * EditEventActivity with all-day ticked, days reads the stored dtstart and dtend back, and dayOf
 * opens the main calendar at a given instant and returns the events its CalendarEventsView holds.
 * tearDown restores the zone captured when the test object was built, then closes the databases
 * and clears the preferences singleton.
 */
package com.zalrenex.maas360.calendar.event;

import static com.zalrenex.maas360.tasks.activity.TasksActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.calendar.AllInOneActivity;
import com.zalrenex.maas360.calendar.AllInOneActivityTest;
import com.zalrenex.maas360.providers.calendar.CalendarProvider2;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;
import com.zalrenex.maas360.tasks.activity.TasksActivityTest;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.CalendarProviderUris;
import unnamed.MiscUtils;
import unnamed.CalendarEvent;
import unnamed.CalendarEventsView;

// An all-day event keeps its days as midnights in UTC, whatever the device's zone: made east of
// UTC it is not written on the day before, edited west of UTC it does not move a day back, and it
// is shown on its own day alone.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class AllDayEventTest {
    static final long JAN_10_UTC = 1736467200000L; // 2025-01-10 00:00 UTC
    /**
     * One day in milliseconds, the stored length of a one-day all-day event.
     */
    static final long DAY = 86400000L;

    /**
     * Captured at construction, before a test changes the default, so tearDown can restore it for
     * later tests.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        CalendarProvider2.closeDatabase();
        EmailProvider.closeDatabases();
        unnamed.MailPreferences.instance = null;
    }

    /**
     * Opens the editor for the intent, ticks all-day, then saves. The caller reads model.id
     * afterwards to find the row.
     */
    static EditEventActivity save(Intent intent) {
        EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        edit.allDayView.setChecked(true);
        edit.save();
        return edit;
    }

    /**
     * Returns {dtstart, dtend} of the event row. It moves to the first row without checking, so
     * the event must exist.
     */
    static long[] days(Uri event) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(event,
                new String[] {"dtstart", "dtend"}, null, null, null);
        c.moveToFirst();
        long[] days = new long[] {c.getLong(0), c.getLong(1)};
        c.close();
        return days;
    }

    @Test
    public void anAllDayEventKeepsItsDayEastAndWestOfUtc() {
        AllInOneActivityTest.setUpCalendar((CalendarProviderTest.App) RuntimeEnvironment.getApplication());

        // 10 January, 08:00 in Auckland (UTC+13) is still 9 January in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        Intent insert = new Intent(Intent.ACTION_INSERT, CalendarProviderUris.EventsTable.CONTENT_URI);
        // JAN_10_UTC − 5 h is 19:00 on 9 January UTC, which is 08:00 on 10 January in Auckland.
        // The saved event must still start at 10 January midnight UTC and end one day later.
        insert.putExtra("beginTime", JAN_10_UTC - 5 * 3600000L);
        Uri event = ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, save(insert).model.id);
        assertEquals(JAN_10_UTC, days(event)[0]);
        assertEquals(JAN_10_UTC + DAY, days(event)[1]);

        // In New York (UTC-5) the stored midnight falls on the evening of 9 January.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Re-saving the same event in New York, where that midnight is 19:00 on 9 January, must
        // not move it back a day.
        save(new Intent(Intent.ACTION_EDIT, event));
        assertEquals(JAN_10_UTC, days(event)[0]);
        assertEquals(JAN_10_UTC + DAY, days(event)[1]);
    }

    /**
     * Advancing the main looper by 500 ms gives the calendar time to load before the first
     * CalendarEventsView in the tree is read.
     */
    static List<CalendarEvent> dayOf(long beginTime) {
        Intent open = new Intent(Intent.ACTION_MAIN).putExtra("beginTime", beginTime);
        AllInOneActivity calendar = Robolectric.buildActivity(AllInOneActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return AllInOneActivityTest.find(calendar.findViewById(android.R.id.content), CalendarEventsView.class).events;
    }

    @Test
    public void anAllDayEventIsShownOnItsDayAloneWestAndEastOfUtc() {
        long calendarId = AllInOneActivityTest.setUpCalendar((CalendarProviderTest.App) RuntimeEnvironment.getApplication());
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", "Offsite");
        event.put("allDay", 1);
        // UTC zone and UTC midnights are the stored form that the editor test above checks for.
        event.put("eventTimezone", "UTC");
        event.put("dtstart", JAN_10_UTC);
        event.put("dtend", JAN_10_UTC + DAY);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarProviderUris.EventsTable.CONTENT_URI, event);

        // JAN_10_UTC − 12 h is 07:00 on 9 January in New York (UTC−5). Nothing may show that day,
        // even though the stored start reads as 19:00 on 9 January there.
        assertEquals(0, dayOf(JAN_10_UTC - 12 * 3600000L).size());
        // JAN_10_UTC + 12 h is 07:00 on 10 January in New York, the event's own day.
        List<CalendarEvent> day = dayOf(JAN_10_UTC + 12 * 3600000L);
        assertEquals(1, day.size());
        // Read as New York times, the event would run from 19:00 on 9 January to 19:00 on 10
        // January. Equal start and end days show it is placed on 10 January alone.
        assertEquals(day.get(0).startDay, day.get(0).endDay);

        // East of UTC the agenda from the next day on leaves it out.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        // Stores the view preference before the activity opens, so it opens in the view the
        // comment above calls the agenda.
        MiscUtils.saveViewPreference(RuntimeEnvironment.getApplication(), 1);
        // JAN_10_UTC + DAY is 13:00 on 11 January in Auckland, and so is the stored end. The
        // agenda from that day must still leave the event out.
        Intent open = new Intent(Intent.ACTION_MAIN).putExtra("beginTime", JAN_10_UTC + DAY);
        AllInOneActivity calendar = Robolectric.buildActivity(AllInOneActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(texts(calendar.findViewById(android.R.id.content)).contains("Offsite"));
    }
}
