package com.zalrenex.maas360.calendar.event;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.zalrenex.maas360.calendar.EventComposer;

import unnamed.CalendarEvents;
import unnamed.CalendarProviderUris;
import unnamed.FileLogger;

/**
 * Writes a composed event to the calendar, with its reminders and attendees, as the app's change
 * (the sync then sends it to the server).
 */
public class EventSaver {
    public static final String TAG = "EventSaver";

    /** Which occurrences an edit of a recurring event changes. */
    public static final int MODIFY_SELECTED = 1;
    public static final int MODIFY_ALL_FOLLOWING = 2;
    public static final int MODIFY_ALL = 3;

    public final Context context;

    public EventSaver(Context context) {
        this.context = context;
    }

    /**
     * Inserts the event (no id yet) or updates it; every occurrence of a recurring event changes.
     * Returns false when nothing could be written.
     */
    public boolean saveEvent(EventComposer model, EventComposer original, int modifyWhich) {
        if (model.calendarId == -1) {
            FileLogger.logWarning(TAG, "No calendar to save the event in");
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("calendar_id", model.calendarId);
        values.put("title", model.title);
        values.put("eventLocation", model.location);
        values.put("description", model.description);
        values.put("allDay", model.allDay ? 1 : 0);
        values.put("eventTimezone", model.allDay ? "UTC" : model.timeZone);
        // An all-day event holds its days as midnights in UTC: from the start's day to the day after
        // the end's (the end's own day when it ends at midnight), one day at least.
        long begin = model.allDay ? utcDay(model.beginTime, false) : model.beginTime;
        long end = model.allDay ? Math.max(utcDay(model.endTime, true), begin + 86400000L) : model.endTime;
        values.put("dtstart", begin);
        if (TextUtils.isEmpty(model.rrule)) {
            values.put("dtend", end);
            values.putNull("duration");
            values.putNull("rrule");
        } else {
            values.putNull("dtend");
            values.put("duration", "P" + (end - begin) / 1000 + "S");
            values.put("rrule", model.rrule);
        }
        values.put("hasAlarm", model.reminders.isEmpty() ? 0 : 1);
        values.put("hasAttendeeData", 1);
        if (model.id == -1) {
            values.put("organizer", model.ownerAccount);
            values.put("isOrganizer", 1);
            values.put("selfAttendeeStatus", 1);
            Uri uri = resolver.insert(CalendarProviderUris.EventsTable.CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            model.id = ContentUris.parseId(uri);
        } else if (resolver.update(ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, model.id),
                values, null, null) == 0) {
            return false;
        }
        String[] eventId = new String[] {Long.toString(model.id)};
        resolver.delete(CalendarProviderUris.RemindersTable.CONTENT_URI, "event_id=?", eventId);
        for (EventComposer.Reminder reminder : model.reminders) {
            ContentValues r = new ContentValues();
            r.put("event_id", model.id);
            r.put("minutes", reminder.minutes);
            r.put("method", reminder.method);
            resolver.insert(CalendarProviderUris.RemindersTable.CONTENT_URI, r);
        }
        resolver.delete(CalendarProviderUris.AttendeesTable.CONTENT_URI, "event_id=? AND attendeeRelationship!=2", eventId);
        for (CalendarEvents.Attendee2 attendee : model.attendees) {
            ContentValues a = new ContentValues();
            a.put("event_id", model.id);
            a.put("attendeeName", attendee.name);
            a.put("attendeeEmail", attendee.email);
            a.put("attendeeRelationship", 1);
            a.put("attendeeType", 1);
            a.put("attendeeStatus", 3);
            resolver.insert(CalendarProviderUris.AttendeesTable.CONTENT_URI, a);
        }
        return true;
    }

    /**
     * The midnight in UTC of the local day of millis; for an end, of the next day unless it is a
     * local midnight.
     */
    public static long utcDay(long millis, boolean end) {
        Time local = new Time();
        local.set(millis);
        boolean midnight = local.hour == 0 && local.minute == 0 && local.second == 0;
        Time utc = new Time(Time.TIMEZONE_UTC);
        utc.set(0, 0, 0, local.monthDay + (end && !midnight ? 1 : 0), local.month, local.year);
        return utc.normalize(true);
    }

    /**
     * The local midnight of the day that an all-day event's midnight in UTC names.
     */
    public static long localDay(long utcMidnight) {
        Time utc = new Time(Time.TIMEZONE_UTC);
        utc.set(utcMidnight);
        Time local = new Time();
        local.set(0, 0, 0, utc.monthDay, utc.month, utc.year);
        return local.normalize(true);
    }
}
