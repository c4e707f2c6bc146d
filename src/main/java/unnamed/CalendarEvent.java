package unnamed;

import android.database.Cursor;

/**
 * One occurrence as the day and week views draw it (read from an instances cursor in the order of
 * CalendarHelper.eventProjection), with the box it was last drawn in.
 */
public class CalendarEvent {
    public long id;
    public String title;
    public String location;
    public boolean allDay;
    public int color;
    public long startMillis;
    public long endMillis;
    public int startDay;
    public int endDay;
    public int startMinute;
    public int endMinute;
    public int selfAttendeeStatus;
    public String organizer;
    public String ownerAccount;
    public float left;
    public float right;
    public float top;
    public float bottom;

    /**
     * color 0 keeps the row's own display color; ownerAccount replaces the row's when given.
     */
    public static CalendarEvent fromCursor(Cursor cursor, int color, String ownerAccount) {
        CalendarEvent event = new CalendarEvent();
        event.id = cursor.getLong(9);
        event.title = cursor.getString(1);
        event.location = cursor.getString(2);
        event.allDay = cursor.getInt(3) != 0;
        event.color = color != 0 ? color : cursor.getInt(5);
        event.startMillis = cursor.getLong(7);
        event.endMillis = cursor.getLong(8);
        event.startDay = cursor.getInt(10);
        event.endDay = cursor.getInt(11);
        event.selfAttendeeStatus = cursor.getInt(12);
        event.organizer = cursor.getString(13);
        event.ownerAccount = ownerAccount != null ? ownerAccount : cursor.getString(14);
        event.startMinute = cursor.getInt(19);
        event.endMinute = cursor.getInt(20);
        return event;
    }
}
