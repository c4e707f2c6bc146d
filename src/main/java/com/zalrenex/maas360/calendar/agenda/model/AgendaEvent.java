/*
 * Holds one agenda occurrence and builds a list of them from an instances cursor, reading fixed
 * column indexes that must match `CalendarHelper.eventProjection`.
 */
package com.zalrenex.maas360.calendar.agenda.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the agenda: an occurrence read from an instances cursor in the order of
 * CalendarHelper.eventProjection.
 */
public class AgendaEvent {
    public long id;
    public String title;
    public String location;
    public boolean allDay;
    public int color;
    public long begin;
    public long end;
    public long eventId;
    public int startDay;
    public int endDay;
    public int selfAttendeeStatus;

    /**
     * The cursor's rows; color 0 keeps each row's own display color.
     */
    public static List<AgendaEvent> listFromCursor(Cursor cursor, int color) {
        List<AgendaEvent> events = new ArrayList<AgendaEvent>();
        // Rewinds so reading starts at the first row even if the cursor was already moved. The
        // loop leaves the cursor past the last row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            AgendaEvent event = new AgendaEvent();
            event.id = cursor.getLong(0);
            event.title = cursor.getString(1);
            event.location = cursor.getString(2);
            // Any non-zero value counts as all day.
            event.allDay = cursor.getInt(3) != 0;
            // Column 5 is read only when no colour is given; columns 4 and 6 are not read.
            event.color = color != 0 ? color : cursor.getInt(5);
            event.begin = cursor.getLong(7);
            event.end = cursor.getLong(8);
            event.eventId = cursor.getLong(9);
            event.startDay = cursor.getInt(10);
            event.endDay = cursor.getInt(11);
            event.selfAttendeeStatus = cursor.getInt(12);
            events.add(event);
        }
        return events;
    }
}
