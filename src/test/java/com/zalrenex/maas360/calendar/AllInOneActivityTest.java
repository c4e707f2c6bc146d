package com.zalrenex.maas360.calendar;

import static com.zalrenex.maas360.tasks.activity.TasksActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zalrenex.maas360.email.provider.EmailProvider;
import com.zalrenex.maas360.calendar.agenda.AgendaFragment;
import com.zalrenex.maas360.calendar.event.EditEventActivity;
import com.zalrenex.maas360.providers.calendar.CalendarProvider2;
import com.zalrenex.maas360.providers.calendar.CalendarProviderTest;
import com.zalrenex.maas360.tasks.activity.TasksActivityTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.Account2;
import unnamed.CalendarEventsView;
import unnamed.CalendarProviderUris;
import unnamed.EmailAccount;
import unnamed.Mailbox2;
import unnamed.ViewIds3;

@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarProviderTest.App.class)
public class AllInOneActivityTest {
    CalendarProviderTest.App app;
    long calendarId;

    @Before
    public void setUp() {
        app = (CalendarProviderTest.App) RuntimeEnvironment.getApplication();
        calendarId = setUpCalendar(app);
    }

    /** The app ready, with the mail account and its calendar as the sync made them. */
    public static long setUpCalendar(CalendarProviderTest.App app) {
        CalendarProviderTest.ready(app);
        app.handleInitComplete();
        TasksActivityTest.saveAccount(app);
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "user@example.com");
        calendar.put("ownerAccount", "user@example.com");
        return ContentUris.parseId(app.getContentResolver().insert(
                EventInfoActivityTest.syncAdapter(CalendarProviderUris.CalendarsTable.CONTENT_URI), calendar));
    }

    @After
    public void tearDown() {
        CalendarProvider2.closeDatabase();
        EmailProvider.closeDatabases();
        unnamed.MailPreferences.instance = null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the calendar as the program does: MAIN with the calendar category, through Welcome. */
    Activity openCalendar() throws Exception {
        Activity activity = TasksActivityTest.open(app, "com.zalrenex.maas360.android.APP_CALENDAR");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    // J39: the calendar opens on today's events of the calendar provider.
    @Test
    public void theCalendarOpensOnTheDayWithItsEvents() throws Exception {
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", "Design review");
        long noon = AgendaFragment.startOfDay(System.currentTimeMillis()) + 12 * 3600000L;
        event.put("dtstart", noon);
        event.put("dtend", noon + 3600000L);
        app.getContentResolver().insert(EventInfoActivityTest.syncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI), event);

        Activity activity = openCalendar();

        // The day view, the one the calendar opens on, holds the event of the day.
        CalendarEventsView day = find(activity.findViewById(android.R.id.content), CalendarEventsView.class);
        assertEquals(1, day.events.size());
        assertEquals("Design review", day.events.get(0).title);
    }

    // J39: the day view's title is its date.
    @Test
    public void theDayViewShowsItsDateAsTitle() throws Exception {
        AllInOneActivity activity = (AllInOneActivity) openCalendar();

        long now = System.currentTimeMillis();
        assertEquals(DateUtils.formatDateTime(app, now, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH
                | DateUtils.FORMAT_SHOW_WEEKDAY), String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    // J41: the calendar's new-event button opens the editor, which saves the event to the account's
    // calendar, marked for the sync.
    @Test
    public void aNewEventIsSavedToTheAccountsCalendar() throws Exception {
        Activity calendar = openCalendar();
        calendar.findViewById(ViewIds3.fab_new_event).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, next).setup().get();
        edit.titleView.setText("Team lunch");
        View form = edit.findViewById(android.R.id.content);
        ViewGroup fields = (ViewGroup) find(form, EditText.class).getParent();
        ((Button) fields.getChildAt(fields.getChildCount() - 1)).performClick();

        assertTrue(edit.isFinishing());
        Cursor c = app.getContentResolver().query(CalendarProviderUris.EventsTable.CONTENT_URI,
                new String[] {"title", "calendar_id", "dirty", "dtstart"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Team lunch", c.getString(0));
        assertEquals(calendarId, c.getLong(1));
        assertEquals(1, c.getInt(2));
        assertEquals(next.getLongExtra("beginTime", 0), c.getLong(3));
        c.close();
    }

    // A recurring event keeps its length (its duration column, as it has no end) when edited.
    @Test
    public void aRecurringEventKeepsItsLengthWhenEdited() {
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendarId);
        event.put("title", "Standup");
        long noon = AgendaFragment.startOfDay(System.currentTimeMillis()) + 12 * 3600000L;
        event.put("dtstart", noon);
        event.put("duration", "PT1H30M");
        event.put("rrule", "FREQ=WEEKLY");
        long id = ContentUris.parseId(app.getContentResolver().insert(
                EventInfoActivityTest.syncAdapter(CalendarProviderUris.EventsTable.CONTENT_URI), event));

        Intent edit = new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, id));
        Robolectric.buildActivity(EditEventActivity.class, edit).setup().get().save();

        Cursor c = app.getContentResolver().query(CalendarProviderUris.EventsTable.CONTENT_URI,
                new String[] {"dtstart", "duration"}, "_id=?", new String[] {Long.toString(id)}, null);
        assertTrue(c.moveToFirst());
        assertEquals(noon, c.getLong(0));
        assertEquals("P5400S", c.getString(1));
        c.close();
    }

    // J40: a meeting request in the inbox is listed in the invites view; accepting it there marks
    // the message answered.
    @Test
    public void anInviteAcceptedInTheListIsAnswered() throws Exception {
        long accountId = EmailAccount.getDefaultAccountId(app);
        Mailbox2 inbox = new Mailbox2();
        inbox.accountKey = accountId;
        inbox.serverId = "INBOX";
        inbox.displayName = "Inbox";
        inbox.type = 0;
        inbox.save(app);
        Account2.EmailMessage2 request = new Account2.EmailMessage2();
        request.accountKey = accountId;
        request.mailboxKey = inbox.id;
        request.subject = "Budget review";
        request.fromList = "boss@example.com";
        request.flags = 4;
        request.icsFileMeeting = 1;
        request.meetingInfo = "DTSTART\u000220250110T090000Z\u0001TITLE\u0002Budget review\u0001UID\u0002m-1";
        request.save(app);

        AllInOneActivity calendar = (AllInOneActivity) openCalendar();
        calendar.onInviteUpdate(new DrawerAdapter.ViewItem(DrawerAdapter.ViewType.INVITES));
        View root = calendar.findViewById(android.R.id.content);
        for (int i = 0; i < 50 && !texts(root).contains("Budget review"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        root.findViewById(ViewIds3.accept).performClick();

        Cursor c = app.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI, new String[] {"inviteResponse"},
                null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
