package com.zalrenex.maas360.calendar.event;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.providers.calendar.CalendarProvider2;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;
import com.zalrenex.maas360.tasks.activity.TasksActivityTest;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.CalendarProviderUris;
import unnamed.EncryptedDatabaseHelper;

// An all-day event keeps its days as midnights in UTC, whatever the device's zone: made east of
// UTC it is not written on the day before, edited west of UTC it does not move a day back.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class AllDayEventTest {
    static final long JAN_10_UTC = 1736467200000L; // 2025-01-10 00:00 UTC
    static final long DAY = 86400000L;

    final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        CalendarProvider2.closeDatabase();
    }

    static EditEventActivity save(Intent intent) {
        EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        edit.allDayView.setChecked(true);
        edit.save();
        return edit;
    }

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
        CalendarProviderTest.App app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("SECURE_DB_KEY", "test-secure-key");
        keys.put("APP_DB_KEY", "test-app-key");
        EncryptedDatabaseHelper.setStartUpData(keys);
        app.databaseReady = true;
        app.backgroundReady = true;
        app.handleInitComplete();
        TasksActivityTest.saveAccount(app);
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "user@example.com");
        calendar.put("ownerAccount", "user@example.com");
        app.getContentResolver().insert(CalendarProviderUris.CalendarsTable.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build(), calendar);

        // 10 January, 08:00 in Auckland (UTC+13) is still 9 January in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        Intent insert = new Intent(Intent.ACTION_INSERT, CalendarProviderUris.EventsTable.CONTENT_URI);
        insert.putExtra("beginTime", JAN_10_UTC - 5 * 3600000L);
        Uri event = ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, save(insert).model.id);
        assertEquals(JAN_10_UTC, days(event)[0]);
        assertEquals(JAN_10_UTC + DAY, days(event)[1]);

        // In New York (UTC-5) the stored midnight falls on the evening of 9 January.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        save(new Intent(Intent.ACTION_EDIT, event));
        assertEquals(JAN_10_UTC, days(event)[0]);
        assertEquals(JAN_10_UTC + DAY, days(event)[1]);
    }
}
