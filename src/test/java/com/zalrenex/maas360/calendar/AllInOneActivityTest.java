package com.zalrenex.maas360.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.calendar.agenda.AgendaFragment;
import com.zalrenex.maas360.providers.calendar.CalendarProvider2;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.CalendarProviderUris;
import unnamed.EncryptedDatabaseHelper;
import unnamed.CalendarEventsView;

// J39: the calendar opens on today's events of the calendar provider.
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class AllInOneActivityTest {

    @After
    public void tearDown() {
        CalendarProvider2.closeDatabase();
    }

    static CalendarEventsView find(View view) {
        if (view instanceof CalendarEventsView) {
            return (CalendarEventsView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CalendarEventsView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theCalendarOpensOnTheDayWithItsEvents() throws Exception {
        CalendarProviderTest.App app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("SECURE_DB_KEY", "test-secure-key");
        keys.put("APP_DB_KEY", "test-app-key");
        EncryptedDatabaseHelper.setStartUpData(keys);
        app.databaseReady = true;
        app.backgroundReady = true;
        app.handleInitComplete();
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "user@example.com");
        calendar.put("ownerAccount", "user@example.com");
        Uri calendarUri = app.getContentResolver().insert(EventInfoActivityTest.syncAdapter(CalendarProviderUris.CalendarsTable.CONTENT_URI), calendar);
        ContentValues event = new ContentValues();
        event.put("calendar_id", ContentUris.parseId(calendarUri));
        event.put("title", "Design review");
        long noon = AgendaFragment.startOfDay(System.currentTimeMillis()) + 12 * 3600000L;
        event.put("dtstart", noon);
        event.put("dtend", noon + 3600000L);
        app.getContentResolver().insert(EventInfoActivityTest.syncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI), event);

        // Welcome hands the calendar category on as its internal one.
        Intent open = new Intent(Intent.ACTION_MAIN).addCategory("com.zalrenex.maas360.android.APP_CALENDAR_INTERNAL")
                .setPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(StartRunner.resolve(app, open), open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The day view, the one the calendar opens on, holds the event of the day.
        CalendarEventsView day = find(activity.findViewById(android.R.id.content));
        assertEquals(1, day.events.size());
        assertEquals("Design review", day.events.get(0).title);
    }
}
