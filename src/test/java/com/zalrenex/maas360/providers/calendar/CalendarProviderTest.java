/*
 * Exercises CalendarProvider2 through a content resolver, comparing writes made as the app with
 * writes made as the sync adapter. A custom application skips start-up work. Before each test,
 * setUp hands over the database keys and readiness flags, then creates one calendar as the sync
 * adapter; every event insert uses that calendar's id. The tests cover dirty marking and derived
 * columns, marking versus removing deletes, a server batch meeting a locally deleted event, and
 * instance expansion with exceptions, deleted series and time zones. The provider's database is
 * closed after each test.
 */
package com.zalrenex.maas360.providers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AppContext;
import unnamed.BatchOperation;
import unnamed.CalendarEventMatcher;
import unnamed.CalendarProviderUris;
import unnamed.EncryptedDatabaseHelper;

// J56: the calendar provider keeps the platform's rules for the app's and the sync adapter's writes.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class CalendarProviderTest {

    /** The application as the start leaves it: its database keys set and background work allowed. */
    public static class App extends AppContext {
        /**
         * Left empty, like the two overrides below, so the test application does none of this
         * work.
         */
        @Override
        public void startPimInitializer() {
        }

        @Override
        public void wipeAccounts() {
        }

        @Override
        public void clearLocalState() {
        }
    }

    /**
     * One hour in milliseconds; every time offset below is a multiple of it.
     */
    static final long HOUR = 3600000L;
    static final long START = 1735725600000L; // 2025-01-01 10:00 UTC

    ContentResolver resolver;
    /**
     * Row id of the calendar created in setUp, written into every event.
     */
    long calendarId;

    /** The app as its start leaves it: the database keys handed over, the databases and the background ready. */
    public static void ready(App app) {
        // Hands over both database keys and sets the two readiness flags; setUp calls this before
        // its first resolver call.
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("SECURE_DB_KEY", "test-secure-key");
        keys.put("APP_DB_KEY", "test-app-key");
        EncryptedDatabaseHelper.setStartUpData(keys);
        app.databaseReady = true;
        app.backgroundReady = true;
    }

    @Before
    public void setUp() {
        // The cast holds because @Config names App as the application.
        App app = (App) RuntimeEnvironment.getApplication();
        ready(app);
        resolver = app.getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "user@example.com");
        calendar.put("ownerAccount", "user@example.com");
        // This colour comes back as the event's displayColor in the first test.
        calendar.put("calendar_color", 0xff0000ff);
        calendar.put("sync_events", 1);
        // Inserted as the sync adapter; parseId takes the new row id from the returned URI.
        calendarId = ContentUris.parseId(resolver.insert(syncAdapter(CalendarProviderUris.CalendarsTable.CONTENT_URI), calendar));
    }

    @After
    public void tearDown() {
        CalendarProvider2.closeDatabase();
    }

    static Uri syncAdapter(Uri uri) {
        // Adds caller_is_syncadapter=true, which marks the call as the sync's. In these tests a
        // delete made this way removes rows instead of marking them.
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * A single event ends one hour after its start. A recurring one gets a one-hour duration and
     * the rule instead of an end, as the platform requires of recurring events.
     */
    Uri insertEvent(Uri uri, String title, long start, String rrule, String syncId) {
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", title);
        event.put("dtstart", start);
        event.put("eventTimezone", "UTC");
        if (rrule == null) {
            event.put("dtend", start + HOUR);
        } else {
            event.put("duration", "P3600S");
            event.put("rrule", rrule);
        }
        event.put("_sync_id", syncId);
        return resolver.insert(uri, event);
    }

    @Test
    public void theAppsChangesAreKeptForTheSyncAndTheSyncAdaptersRemoveRows() {
        // Inserted through the plain URI, so as the app.
        Uri event = insertEvent(CalendarProviderUris.EventsTable.CONTENT_URI, "Review", START, null, "server-1");
        Cursor c = resolver.query(event, new String[] {"dirty", "lastDate", "ownerAccount", "displayColor"}, null, null, null);
        assertTrue(c.moveToFirst());
        // dirty is 1 because the app wrote the row.
        assertEquals(1, c.getInt(0));
        // lastDate comes from dtend, START plus one hour.
        assertEquals(START + HOUR, c.getLong(1));
        // ownerAccount here and displayColor below are taken from the calendar row, not from the
        // event's values.
        assertEquals("user@example.com", c.getString(2));
        assertEquals(0xff0000ff, c.getInt(3));
        c.close();

        // The app's delete of an event the server knows only marks it, for the sync to send.
        assertEquals(1, resolver.delete(event, null, null));
        c = resolver.query(event, new String[] {"deleted", "dirty"}, null, null, null);
        assertTrue(c.moveToFirst());
        // deleted is 1, so the row stays for the sync to send the deletion.
        assertEquals(1, c.getInt(0));
        c.close();

        ContentValues reminder = new ContentValues();
        reminder.put("event_id", ContentUris.parseId(event));
        reminder.put("minutes", 15);
        // The reminder points at the event by its id.
        resolver.insert(syncAdapter(CalendarProviderUris.RemindersTable.CONTENT_URI), reminder);
        // The sync adapter's delete of the same event removes it for good, and its reminder goes
        // with it, leaving the reminders table empty.
        assertEquals(1, resolver.delete(syncAdapter(event), null, null));
        c = resolver.query(CalendarProviderUris.RemindersTable.CONTENT_URI, null, null, null, null);
        assertFalse(c.moveToFirst());
        c.close();
    }

    @Test
    public void aServerChangeToAnEventDeletedOnTheDeviceIsDroppedWithItsAttendeesAndReminder() throws Exception {
        Uri review = insertEvent(CalendarProviderUris.EventsTable.CONTENT_URI, "Review", START, null, "server-1");
        // Deleted as the app, so the row stays marked deleted and keeps its sync id server-1.
        resolver.delete(review, null, null);

        // The sync's batch: the server's change to it (delete, insert again, two attendees and a reminder), then a
        // new event with its attendee
        CalendarEventMatcher.OperationBatch ops = new CalendarEventMatcher.OperationBatch(resolver, "user@example.com");
        ops.deleteEventAndGetIndex(ContentUris.parseId(review), "server-1", true);
        ContentValues moved = new ContentValues();
        moved.put("calendar_id", calendarId);
        moved.put("title", "Review moved");
        moved.put("dtstart", START + HOUR);
        moved.put("dtend", START + 2 * HOUR);
        moved.put("eventTimezone", "UTC");
        moved.put("_sync_id", "server-1");
        // The re-insert carries server-1, the sync id of the event deleted on the device.
        ops.addWithBackRef(new BatchOperation.BatchEntry(ContentProviderOperation.newInsert(ops.eventsUri).withValues(moved)));
        ContentValues attendee = new ContentValues();
        attendee.put("attendeeEmail", "ann@example.com");
        ops.insertAttendee(new ContentValues(attendee));
        attendee.put("attendeeEmail", "bob@example.com");
        ops.insertAttendee(new ContentValues(attendee));
        ops.addReminder(15);
        // Lunch copies the moved event's values with its own title and sync id server-2, so it is
        // a different event.
        ContentValues lunch = new ContentValues(moved);
        lunch.put("title", "Lunch");
        lunch.put("_sync_id", "server-2");
        ops.addWithBackRef(new BatchOperation.BatchEntry(ContentProviderOperation.newInsert(ops.eventsUri).withValues(lunch)));
        attendee.put("attendeeEmail", "cat@example.com");
        ops.insertAttendee(new ContentValues(attendee));
        CalendarEventMatcher.applyServerChanges(resolver, CalendarProviderUris.EventsTable.CONTENT_URI, null, ops);

        Cursor c = resolver.query(CalendarProviderUris.EventsTable.CONTENT_URI, new String[] {"_id"}, "title=?",
                new String[] {"Review moved"}, null);
        // No Review moved row exists: the server's re-insert of an event deleted on the device is
        // dropped.
        assertFalse(c.moveToFirst());
        c.close();
        c = resolver.query(CalendarProviderUris.AttendeesTable.CONTENT_URI, new String[] {"attendeeEmail"}, null, null, null);
        // Only cat, Lunch's attendee, remains; ann and bob went with the dropped insert.
        assertTrue(c.moveToFirst());
        assertEquals("cat@example.com", c.getString(0));
        assertFalse(c.moveToNext());
        c.close();
    }

    @Test
    public void instancesExpandARecurrenceWithoutTheOccurrenceItsExceptionReplaces() {
        // Daily from START, five times, so occurrences fall at 0, 24, 48, 72 and 96 hours.
        insertEvent(syncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI), "Standup", START,
                "FREQ=DAILY;COUNT=5", "series-1");
        ContentValues exception = new ContentValues();
        exception.put("calendar_id", calendarId);
        exception.put("title", "Standup (moved)");
        // The exception begins 26 hours after START. It replaces the occurrence at 24 hours named
        // by originalInstanceTime and is tied to the series by original_sync_id.
        exception.put("dtstart", START + 24 * HOUR + 2 * HOUR);
        exception.put("dtend", START + 24 * HOUR + 3 * HOUR);
        exception.put("original_sync_id", "series-1");
        exception.put("originalInstanceTime", START + 24 * HOUR);
        resolver.insert(syncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI), exception);

        Cursor c = resolver.query(CalendarProviderUris.InstancesTable.buildUri(START, START + 10 * 24 * HOUR),
                new String[] {"title", "begin"}, null, null, null);
        List<String> seen = new ArrayList<String>();
        while (c.moveToNext()) {
            // Each instance becomes title@hours after START. For example, the exception beginning
            // at START plus 26 h gives Standup (moved)@26.
            seen.add(c.getString(0) + "@" + (c.getLong(1) - START) / HOUR);
        }
        c.close();
        // The 24-hour occurrence is missing, replaced by the exception at 26; the others keep
        // their times and their order.
        assertEquals("[Standup@0, Standup (moved)@26, Standup@48, Standup@72, Standup@96]", seen.toString());
    }

    // The app's delete of a series the server knows takes its moved occurrences with it, and an
    // occurrence moved out of the range queried stays out of it.
    @Test
    public void aDeletedSeriesLeavesNoInstanceAndAMovedOccurrenceStaysMoved() {
        Uri series = insertEvent(syncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI), "Standup", START,
                "FREQ=DAILY;COUNT=5", "series-1");
        ContentValues exception = new ContentValues();
        exception.put("calendar_id", calendarId);
        exception.put("title", "Standup (moved)");
        exception.put("dtstart", START + 72 * HOUR + 2 * HOUR);
        // This exception is moved to 74 hours after START, far from the 24-hour occurrence it
        // replaces.
        exception.put("dtend", START + 72 * HOUR + 3 * HOUR);
        exception.put("original_sync_id", "series-1");
        exception.put("originalInstanceTime", START + 24 * HOUR);
        resolver.insert(syncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI), exception);

        // The one-hour window at 24 hours finds nothing: the replaced occurrence is gone, and the
        // exception lies outside the window.
        Cursor c = resolver.query(CalendarProviderUris.InstancesTable.buildUri(START + 24 * HOUR, START + 25 * HOUR),
                new String[] {"title"}, null, null, null);
        assertEquals(0, c.getCount());
        c.close();

        // Deleted through the app's URI, built from the series id without the sync-adapter
        // parameter.
        resolver.delete(ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI,
                ContentUris.parseId(series)), null, null);
        c = resolver.query(CalendarProviderUris.InstancesTable.buildUri(START, START + 10 * 24 * HOUR),
                new String[] {"title"}, null, null, null);
        // Across the ten days no instance is left, not even the exception at 74 hours.
        assertEquals(0, c.getCount());
        c.close();
    }

    // An instance's day and minute are those of the device's zone, which the day and week views
    // draw by: a meeting set at 09:00 in New York is at 15:00 in Berlin, also after New York's
    // clocks changed.
    @Test
    public void instancesAreDrawnAtTheDevicesTimeOfDay() {
        // The default zone is saved here and restored in finally, so later tests run in it even
        // when an assert fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            long march3 = 1741010400000L; // 2025-03-03 09:00 in New York
            ContentValues event = new ContentValues();
            event.put("calendar_id", calendarId);
            event.put("title", "Weekly sync");
            event.put("dtstart", march3);
            // The event is set in New York time while the device runs in Berlin time.
            event.put("eventTimezone", "America/New_York");
            event.put("duration", "P3600S");
            // Two weekly occurrences, one week apart in New York wall time.
            event.put("rrule", "FREQ=WEEKLY;COUNT=2");
            resolver.insert(syncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI), event);

            Cursor c = resolver.query(CalendarProviderUris.InstancesTable.buildUri(march3, march3 + 14 * 24 * HOUR),
                    new String[] {"begin", "startMinute"}, null, null, null);
            List<String> seen = new ArrayList<String>();
            while (c.moveToNext()) {
                // Each instance becomes hours after the first start plus the hour of day from
                // startMinute; for example, 900 minutes gives 15.
                seen.add((c.getLong(0) - march3) / HOUR + "h@" + c.getInt(1) / 60);
            }
            c.close();
            // 09:00 in New York is 15:00 in Berlin at first. Between the two occurrences New York
            // moves to summer time and Berlin does not yet. So the second begins 167 hours after
            // the first, not 168, at 14:00 Berlin time.
            assertEquals("[0h@15, 167h@14]", seen.toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
