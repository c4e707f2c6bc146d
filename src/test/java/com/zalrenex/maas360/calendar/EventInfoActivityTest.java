/*
 * Robolectric test of the event screen for an invitation. It writes a calendar, an event with an
 * organizer and the user's own attendee row as the sync adapter would. It then opens
 * EventInfoActivity on the event's URI, clicks Accept by its label, and reads the event and
 * attendee rows back. syncAdapter and button are static helpers, and CalendarAppWidgetProviderTest
 * reuses syncAdapter.
 */
package com.zalrenex.maas360.calendar;

import static com.zalrenex.maas360.tasks.activity.TasksActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalrenex.maas360.providers.calendar.CalendarProvider2;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.CalendarProviderUris;

// J40/J41: an invited event opens on its own screen, and answering Accept there updates the event
// (the user's attendee row and status, the event marked for the sync to send the answer).
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class EventInfoActivityTest {
    /**
     * Fixed start instant of the invited event. The intent's endTime and the event's dtend are one
     * hour after it.
     */
    static final long START = 1735725600000L;

    CalendarProviderTest.App app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        CalendarProviderTest.ready(app);
        app.handleInitComplete();
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        // Closes the static database so the next test starts from a fresh provider.
        CalendarProvider2.closeDatabase();
    }

    /**
     * Adds caller_is_syncadapter=true so the provider takes the write as coming from the sync.
     * Every insert in these calendar tests goes through it.
     */
    static Uri syncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }


    /**
     * Depth-first search for the first Button whose text equals text, visiting children in index
     * order. Returns null when no button has that label.
     */
    static Button button(View view, String text) {
        // contentEquals compares characters against the CharSequence from getText, so text with
        // styling spans still matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void acceptingAnInviteUpdatesTheEventForTheSync() {
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "user@example.com");
        calendar.put("ownerAccount", "user@example.com");
        long calendarId = ContentUris.parseId(resolver.insert(syncAdapter(CalendarProviderUris.CalendarsTable.CONTENT_URI), calendar));
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", "Quarterly review");
        event.put("dtstart", START);
        event.put("dtend", START + 3600000L);
        event.put("organizer", "boss@example.com");
        // Both this field and the attendee row start at 3. The test expects both to read 1 after
        // Accept.
        event.put("selfAttendeeStatus", 3);
        event.put("_sync_id", "server-7");
        Uri eventUri = resolver.insert(syncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI), event);
        ContentValues self = new ContentValues();
        self.put("event_id", ContentUris.parseId(eventUri));
        // The attendee email equals the calendar's account and owner, which makes this the user's
        // own attendee row.
        self.put("attendeeEmail", "user@example.com");
        self.put("attendeeStatus", 3);
        resolver.insert(syncAdapter(CalendarProviderUris.AttendeesTable.CONTENT_URI), self);

        Intent intent = new Intent(Intent.ACTION_VIEW, eventUri);
        // beginTime and endTime name the instance the screen shows, here the event's single hour.
        intent.putExtra("beginTime", START);
        intent.putExtra("endTime", START + 3600000L);
        EventInfoActivity activity = Robolectric.buildActivity(EventInfoActivity.class, intent).setup().get();
        View root = activity.findViewById(android.R.id.content);
        assertTrue(texts(root).contains("Quarterly review"));

        // The Accept button is found by its localized label, so this works in whatever locale the
        // resources resolve to.
        button(root, activity.getString(com.zalrenex.maas360.android.pim.R.string.message_view_invite_accept)).performClick();

        Cursor c = resolver.query(eventUri, new String[] {"selfAttendeeStatus", "dirty"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        // dirty must be 1 after Accept, which is the mark that the sync has a change to send.
        assertEquals(1, c.getInt(1));
        c.close();
        // Only one attendee row was inserted, so the first row is the user's own.
        c = resolver.query(CalendarProviderUris.AttendeesTable.CONTENT_URI, new String[] {"attendeeStatus"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
