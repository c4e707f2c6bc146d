/*
 * Holds the content URIs of the app's calendar provider, one nested class per table, all under
 * BASE_URI. Also holds an EntityIterator that reads event rows together with their rows in three
 * sub-tables. EventEntityIterator walks the cursor it is given, and for each event queries the
 * attendees, reminders and extended properties whose event_id equals that event's _id. It owns the
 * event cursor and closes it in close(), while each sub-table cursor is closed as soon as it has
 * been read.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * The tables of the app's calendar provider (authority com.zalrenex.maas360.calendar), laid out as
 * the platform's calendar provider lays out its own.
 */
public class CalendarProviderUris {
    public static final String AUTHORITY = "com.zalrenex.maas360.calendar";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static class CalendarsTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "calendars");
    }

    public static class EventsTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "events");
    }

    public static class AttendeesTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "attendees");
    }

    public static class RemindersTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "reminders");
    }

    public static class ExtendedPropertiesTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "extendedproperties");
    }

    /**
     * The occurrences of the events: instances/when/&lt;begin millis&gt;/&lt;end millis&gt;.
     */
    public static class InstancesTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "instances/when");

        /**
         * Begin and end are appended as decimal path segments: (1000, 2000) gives
         * instances/when/1000/2000.
         */
        public static Uri buildUri(long begin, long end) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(begin)).appendPath(Long.toString(end)).build();
        }
    }

    /**
     * Event rows read as entities: each event with its attendees, reminders and extended properties.
     */
    public static class EventsEntity {
        public static EntityIterator newEntityIterator(Cursor cursor) {
            // Sub-table queries go through the application-wide context's resolver.
            return new EventEntityIterator(cursor, AppContext.getContext().getContentResolver());
        }
    }

    public static class EventEntityIterator implements EntityIterator {
        public final Cursor cursor;
        public final ContentResolver resolver;

        public EventEntityIterator(Cursor cursor, ContentResolver resolver) {
            this.cursor = cursor;
            this.resolver = resolver;
            // Rewinds to before the first row, so the first next() reads row 0 whatever position
            // the cursor had.
            cursor.moveToPosition(-1);
        }

        @Override
        public boolean hasNext() {
            // True while a row remains after the current one; an empty cursor gives false at once.
            return cursor.getPosition() + 1 < cursor.getCount();
        }

        @Override
        public Entity next() {
            // Advances one row without checking for the end, so callers check hasNext first.
            cursor.moveToNext();
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            Entity entity = new Entity(values);
            String[] eventId = new String[] {values.getAsString("_id")};
            addSubValues(entity, AttendeesTable.CONTENT_URI, eventId);
            addSubValues(entity, RemindersTable.CONTENT_URI, eventId);
            addSubValues(entity, ExtendedPropertiesTable.CONTENT_URI, eventId);
            return entity;
        }

        public final void addSubValues(Entity entity, Uri uri, String[] eventId) {
            // Sub-rows are matched on event_id equal to this event's _id; a null cursor adds
            // nothing.
            Cursor c = resolver.query(uri, null, "event_id=?", eventId, null);
            if (c == null) {
                return;
            }
            try {
                while (c.moveToNext()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    // Each sub-row is filed under its table's uri, which is how a reader tells
                    // attendees from reminders and extended properties.
                    entity.addSubValue(uri, values);
                }
            } finally {
                c.close();
            }
        }

        @Override
        public void reset() {
            // Iteration restarts at the first row, and the sub-tables are queried again.
            cursor.moveToPosition(-1);
        }

        @Override
        public void close() {
            cursor.close();
        }
    }
}
