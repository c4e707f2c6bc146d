/*
 * A mutable holder for an event's fields, which the constructor fills from an intent's extras. id
 * and calendarId are -1 until something sets them. addAttendee keeps the attendee list free of
 * repeated emails, comparing them without regard to case.
 */
package com.zalrenex.maas360.calendar;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import unnamed.CalendarEvents;

/**
 * An event being composed (new, or read for editing): what EventSaver writes to the calendar.
 */
public class EventComposer {
    public long id = -1;
    public long calendarId = -1;
    public String title;
    public String location;
    public String description;
    public long beginTime;
    public long endTime;
    public String timeZone;
    public boolean allDay;
    public String rrule;
    public String ownerAccount;
    public String accountName;
    public String syncId;
    public boolean hasReminder;
    public ArrayList<Reminder> reminders = new ArrayList<Reminder>();
    public ArrayList<Reminder> defaultReminders = new ArrayList<Reminder>();
    public ArrayList<CalendarEvents.Attendee2> attendees = new ArrayList<CalendarEvents.Attendee2>();

    /**
     * A reminder, minutes before the start (method 1: an alert).
     */
    public static class Reminder {
        public int minutes;
        public int method = 1;

        public static Reminder create(int minutes) {
            Reminder reminder = new Reminder();
            reminder.minutes = minutes;
            return reminder;
        }
    }

    /**
     * A new event, with what the intent names (title, beginTime, endTime, allDay, attendees).
     */
    @SuppressWarnings("unchecked")
    public EventComposer(Context context, Intent intent) {
        // Set before the null check, so every composer gets the device's time zone even when no
        // intent is given.
        timeZone = java.util.TimeZone.getDefault().getID();
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra("title");
        beginTime = intent.getLongExtra("beginTime", 0);
        // beginTime has already been read, so the default end is one hour later: a begin of 0
        // gives an end of 3600000.
        endTime = intent.getLongExtra("endTime", beginTime + 3600000L);
        allDay = intent.getBooleanExtra("allDay", false);
        Object extra = intent.getSerializableExtra("attendees");
        // The instanceof check skips a missing (null) extra and anything that is not a List.
        // Elements are cast without checking, so a list of some other type throws
        // ClassCastException in the loop.
        if (extra instanceof List) {
            for (CalendarEvents.Attendee2 attendee : (List<CalendarEvents.Attendee2>) extra) {
                // Going through addAttendee drops repeated emails that come in the extra.
                addAttendee(attendee);
            }
        }
    }

    public void addAttendee(CalendarEvents.Attendee2 attendee) {
        for (CalendarEvents.Attendee2 a : attendees) {
            // Existing entries with a null email are never matched. A new attendee whose email is
            // null never matches either, because equalsIgnoreCase(null) is false, so such
            // attendees are always added.
            if (a.email != null && a.email.equalsIgnoreCase(attendee.email)) {
                return;
            }
        }
        attendees.add(attendee);
    }
}
