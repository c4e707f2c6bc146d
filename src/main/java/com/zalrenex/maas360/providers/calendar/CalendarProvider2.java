/*
 * Answers content-provider calls from one process-wide database helper, opened in onInitialize and
 * closed in onUninitialize. Each call picks its table from the URI's first path segment and an
 * optional row id from the second. Each write runs in a single transaction, then notifies
 * observers and broadcasts only if something changed. Event writes recompute lastDate, and writes
 * to child tables update their event's dirty, hasAlarm or hasExtendedProperties. Event reads go
 * through view_events. An instances/when query first rebuilds the Instances table for its range,
 * then reads view_instances within the same transaction. The private helpers read cursors over
 * EVENT_TIME_COLUMNS by position.
 */
package com.zalrenex.maas360.providers.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import unnamed.AppContext;
import unnamed.CalendarProviderUris;
import unnamed.FileLogger;
import unnamed.MailboxUpsyncReceiver;
import unnamed.RecurrenceProcessor;
import unnamed.RecurrenceRule;
import unnamed.SdkContentProvider;

/**
 * The calendar provider (authority com.zalrenex.maas360.calendar) over calendar.db, with the
 * platform calendar provider's rules:
 * <ul>
 * <li>URIs are content://com.zalrenex.maas360.calendar/&lt;table&gt;[/id] for calendars, events,
 * attendees, reminders and extendedproperties, and instances/when/&lt;begin&gt;/&lt;end&gt; for the
 * occurrences of the events in a range.</li>
 * <li>Events are read with the columns of their calendar (ownerAccount, calendar_color, visible,
 * ...).</li>
 * <li>A change that does not come from the sync adapter (caller_is_syncadapter=true) marks the
 * event dirty, for the sync to send it; an event the server knows (_sync_id) is then only marked
 * deleted. The sync adapter's changes are written as given, and its deletes remove the rows.</li>
 * <li>lastDate (the end of the last occurrence, null for an endless recurrence), hasAlarm and an
 * exception's original_id follow the rows written.</li>
 * </ul>
 */
public class CalendarProvider2 extends SdkContentProvider {
    public static final String TAG = "CalendarProvider2";

    /**
     * Only these segments name a table; any other first segment makes tableOf throw, and
     * "instances" is handled separately by getType and doQuery.
     */
    private static final Map<String, String> TABLES = new HashMap<String, String>();

    static {
        TABLES.put("calendars", "Calendars");
        TABLES.put("events", "Events");
        TABLES.put("attendees", "Attendees");
        TABLES.put("reminders", "Reminders");
        TABLES.put("extendedproperties", "ExtendedProperties");
    }

    /**
     * Read by index everywhere: 0 _id, 1 dtstart, 2 dtend, 3 duration, 4 to 7 rrule, rdate, exrule
     * and exdate, 8 allDay, 9 eventTimezone, 10 original_id, 11 originalInstanceTime, 12
     * eventStatus; reordering the array breaks updateLastDate, startTime, durationOf and
     * expandInstances.
     */
    private static final String[] EVENT_TIME_COLUMNS = new String[] {
            "_id", "dtstart", "dtend", "duration", "rrule", "rdate", "exrule", "exdate", "allDay",
            "eventTimezone", "original_id", "originalInstanceTime", "eventStatus", "lastDate"
    };

    /**
     * Created lazily under the class lock and reset to null by closeDatabase, so a later
     * getDatabaseHelper opens a fresh helper.
     */
    private static CalendarDatabaseHelper databaseHelper;

    public static synchronized CalendarDatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new CalendarDatabaseHelper(AppContext.getContext());
        }
        return databaseHelper;
    }

    public static synchronized void closeDatabase() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    @Override
    public void onInitialize() {
        getDatabaseHelper();
    }

    @Override
    public void onUninitialize() {
        closeDatabase();
    }

    @Override
    public boolean isReadyForBackground() {
        return ((AppContext) getContext().getApplicationContext()).isReadyForBackground();
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        if ("instances".equals(segments.get(0))) {
            return "vnd.android.cursor.dir/event-instance";
        }
        String table = TABLES.get(segments.get(0));
        if (table == null) {
            return null;
        }
        // Example: .../events/5 gives vnd.android.cursor.item/events and .../calendars gives
        // vnd.android.cursor.dir/calendars; any URI starting with instances gets the instance dir
        // type whatever follows.
        return (segments.size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + table.toLowerCase();
    }

    private SQLiteDatabase getDatabase() {
        return getDatabaseHelper().getWritableDatabase();
    }

    private static String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String table = segments.isEmpty() ? null : TABLES.get(segments.get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private static long idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only a two-segment URI carries an id; a non-numeric second segment or any other length
        // gives -1, which every caller reads as the whole table, so events/abc acts like events.
        if (segments.size() == 2) {
            try {
                return Long.parseLong(segments.get(1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    private static boolean isSyncAdapter(Uri uri) {
        // A missing parameter parses as false, so only the value true, in any letter case, marks a
        // sync-adapter call.
        return Boolean.parseBoolean(uri.getQueryParameter("caller_is_syncadapter"));
    }

    private static String where(Uri uri, String selection) {
        // Example: events/7 with selection "title=?" becomes "(_id=?) AND (title=?)"; the id
        // placeholder comes first, which is why args puts the id first.
        return idOf(uri) == -1 ? selection : DatabaseUtils.concatenateWhere("_id=?", selection);
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        long id = idOf(uri);
        if (id == -1) {
            return selectionArgs;
        }
        String[] idArg = new String[] {Long.toString(id)};
        // Example: id 7 with selectionArgs {"x"} gives {"7", "x"}.
        return selectionArgs == null ? idArg : DatabaseUtils.appendSelectionArgs(idArg, selectionArgs);
    }

    /**
     * Tells the observers, and the app's receivers (the calendar widget) by PROVIDER_CHANGED, that
     * the calendar changed; a change made on the device asks the sync of its events' calendars.
     */
    private void notifyChange(boolean syncAdapter) {
        getContext().getContentResolver().notifyChange(CalendarProviderUris.BASE_URI, null);
        Intent changed = new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarProviderUris.BASE_URI);
        // setPackage limits the broadcast to receivers in this app.
        changed.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(changed);
        if (!syncAdapter) {
            // Lists each calendar that has a server id and at least one dirty event; calendars
            // without _sync_id are never passed to the upsync.
            MailboxUpsyncReceiver.upsyncFolders(getContext(), getDatabase().rawQuery("SELECT DISTINCT account_name,"
                    + "_sync_id FROM Calendars WHERE _sync_id IS NOT NULL AND _id IN (SELECT calendar_id FROM Events"
                    + " WHERE dirty=1)", null));
        }
    }

    @Override
    public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        SQLiteDatabase db = getDatabase();
        Cursor c;
        if (segments.size() == 4 && "instances".equals(segments.get(0)) && "when".equals(segments.get(1))) {
            // begin and end are in the same units as dtstart; a non-numeric segment throws
            // NumberFormatException before any transaction starts.
            long begin = Long.parseLong(segments.get(2));
            long end = Long.parseLong(segments.get(3));
            db.beginTransaction();
            try {
                // The rebuild and the read share one transaction, so the read sees exactly the
                // rows this rebuild wrote.
                expandInstances(db, begin, end);
                c = db.query("view_instances", projection, selection, selectionArgs, null, null,
                        sortOrder == null ? "begin ASC" : sortOrder);
                // getCount makes the cursor run its query now, before endTransaction, rather than
                // on first use after the transaction has ended.
                c.getCount();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            String table = tableOf(uri);
            if ("Events".equals(table)) {
                // Reads return each event with its calendar's columns; writes still target the
                // Events table itself.
                table = "view_events";
            }
            // A limit query parameter is passed through as the SQL LIMIT.
            c = db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder,
                    uri.getQueryParameter("limit"));
        }
        // Every cursor watches BASE_URI, which notifyChange always signals, so any write refreshes
        // every open cursor.
        c.setNotificationUri(getContext().getContentResolver(), CalendarProviderUris.BASE_URI);
        return c;
    }

    @Override
    public Cursor doQueryWithSignal(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            // Cancellation is checked once before the query starts, not while it runs.
            cancellationSignal.throwIfCanceled();
        }
        return doQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri doInsert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        if (idOf(uri) != -1) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        boolean syncAdapter = isSyncAdapter(uri);
        SQLiteDatabase db = getDatabase();
        long id;
        db.beginTransaction();
        try {
            // Works on a copy, so adding dirty or original_id leaves the caller's ContentValues
            // unchanged.
            values = new ContentValues(values);
            if ("Events".equals(table)) {
                if (!syncAdapter) {
                    values.put("dirty", 1);
                }
                // Runs before the insert so the exception row is stored already linked to its
                // series; updateLastDate runs after because it reads the stored row.
                fillOriginalId(db, values);
                id = db.insert(table, null, values);
                if (id != -1) {
                    updateLastDate(db, id);
                }
            } else {
                id = db.insert(table, null, values);
                // Calendars rows have no event; for a child table, eventChanged uses the event_id
                // in the inserted values, so a child row inserted without one touches no event.
                if (id != -1 && !"Calendars".equals(table)) {
                    eventChanged(db, table, values.getAsLong("event_id"), syncAdapter);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // A failed insert still ends the transaction, sends no notification and returns null.
        if (id == -1) {
            FileLogger.logError(TAG, "Insert failed for " + uri);
            return null;
        }
        notifyChange(syncAdapter);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        boolean syncAdapter = isSyncAdapter(uri);
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        SQLiteDatabase db = getDatabase();
        int count;
        db.beginTransaction();
        try {
            values = new ContentValues(values);
            if ("Events".equals(table)) {
                if (!syncAdapter) {
                    values.put("dirty", 1);
                }
                // Ids are collected before the update because the update may change the columns
                // the selection matches (setting dirty=1 where dirty=0 would match nothing
                // afterwards); each collected event then gets its lastDate recomputed.
                List<Long> ids = selectLongs(db, "Events", "_id", where, args);
                count = db.update(table, values, where, args);
                for (long id : ids) {
                    updateLastDate(db, id);
                }
            } else if ("Calendars".equals(table)) {
                count = db.update(table, values, where, args);
            } else {
                // The event ids are read before the update, so eventChanged runs for the events
                // the rows belonged to when they were selected.
                List<Long> eventIds = selectLongs(db, table, "event_id", where, args);
                count = db.update(table, values, where, args);
                for (long eventId : eventIds) {
                    eventChanged(db, table, eventId, syncAdapter);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(syncAdapter);
        }
        return count;
    }

    @Override
    public int doDelete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        boolean syncAdapter = isSyncAdapter(uri);
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        SQLiteDatabase db = getDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            if ("Events".equals(table)) {
                Cursor c = db.query("Events", new String[] {"_id", "_sync_id"}, where, args, null, null, null);
                try {
                    while (c.moveToNext()) {
                        // An event is removed outright when the caller is the sync adapter or the
                        // server has never seen it (null _sync_id); otherwise it is only marked.
                        // count adds the top-level events only, not their exceptions.
                        count += deleteEvent(db, c.getLong(0), syncAdapter || c.isNull(1));
                    }
                } finally {
                    c.close();
                }
            } else if ("Calendars".equals(table)) {
                // Deleting a calendar removes all its events and their children outright, even for
                // the app's own calls, before the calendar rows; count is the number of calendar
                // rows deleted.
                for (long calendarId : selectLongs(db, "Calendars", "_id", where, args)) {
                    for (long eventId : selectLongs(db, "Events", "_id", "calendar_id=?",
                            new String[] {Long.toString(calendarId)})) {
                        deleteEvent(db, eventId, true);
                    }
                }
                count = db.delete(table, where, args);
            } else {
                List<Long> eventIds = selectLongs(db, table, "event_id", where, args);
                count = db.delete(table, where, args);
                for (long eventId : eventIds) {
                    eventChanged(db, table, eventId, syncAdapter);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(syncAdapter);
        }
        return count;
    }

    /**
     * Removes the event with its attendees, reminders, extended properties and exceptions, or, for
     * the app's delete of an event the server knows, marks it deleted for the sync to send.
     */
    private int deleteEvent(SQLiteDatabase db, long eventId, boolean remove) {
        String[] idArg = new String[] {Long.toString(eventId)};
        // Marking covers the event's exceptions (rows with original_id equal to its id) and then
        // the event itself; the return value is 0 or 1, from the event's own row only.
        if (!remove) {
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            values.put("dirty", 1);
            db.update("Events", values, "original_id=?", idArg);
            return db.update("Events", values, "_id=?", idArg);
        }
        // Exceptions are removed first, each recursively with its own children, then this event's
        // child rows and its Instances rows.
        for (long exceptionId : selectLongs(db, "Events", "_id", "original_id=?", idArg)) {
            deleteEvent(db, exceptionId, true);
        }
        db.delete("Attendees", "event_id=?", idArg);
        db.delete("Reminders", "event_id=?", idArg);
        db.delete("ExtendedProperties", "event_id=?", idArg);
        db.delete("Instances", "event_id=?", idArg);
        return db.delete("Events", "_id=?", idArg);
    }

    /**
     * An attendee, reminder or extended property of the event changed: the app's change makes the
     * event dirty, and its reminders decide hasAlarm.
     */
    private void eventChanged(SQLiteDatabase db, String table, Long eventId, boolean syncAdapter) {
        // Null when an inserted child row had no event_id.
        if (eventId == null) {
            return;
        }
        String[] idArg = new String[] {Long.toString(eventId)};
        ContentValues values = new ContentValues();
        if (!syncAdapter) {
            values.put("dirty", 1);
        }
        if ("Reminders".equals(table)) {
            // Recomputed from the reminders left after the change, so deleting an event's last
            // reminder sets hasAlarm to 0 and adding the first sets it to 1.
            values.put("hasAlarm", selectLongs(db, "Reminders", "_id", "event_id=?", idArg).isEmpty() ? 0 : 1);
        } else if ("ExtendedProperties".equals(table)) {
            values.put("hasExtendedProperties",
                    selectLongs(db, "ExtendedProperties", "_id", "event_id=?", idArg).isEmpty() ? 0 : 1);
        }
        // A sync-adapter change to Attendees leaves values empty, and the event is not written.
        if (values.size() > 0) {
            db.update("Events", values, "_id=?", idArg);
        }
    }

    /**
     * An exception names its series by the series' server id: it is linked to the series' row.
     */
    private void fillOriginalId(SQLiteDatabase db, ContentValues values) {
        String originalSyncId = values.getAsString("original_sync_id");
        // Nothing is done without a series id or when the caller already set original_id. The
        // series is looked up only in the same calendar; with no match the exception stays
        // unlinked, and with several matches the first row returned is used.
        if (originalSyncId == null || values.containsKey("original_id")) {
            return;
        }
        List<Long> ids = selectLongs(db, "Events", "_id", "_sync_id=? AND calendar_id=?",
                new String[] {originalSyncId, values.getAsString("calendar_id")});
        if (!ids.isEmpty()) {
            values.put("original_id", ids.get(0));
        }
    }

    /**
     * lastDate: the end of the event, or of the last occurrence of a recurrence (null when it never
     * ends).
     */
    private void updateLastDate(SQLiteDatabase db, long eventId) {
        Cursor c = db.query("Events", EVENT_TIME_COLUMNS, "_id=?", new String[] {Long.toString(eventId)},
                null, null, null);
        try {
            // With no row or a null dtstart, the existing lastDate is left as it is.
            if (!c.moveToFirst() || c.isNull(1)) {
                return;
            }
            long dtstart = c.getLong(1);
            long duration = durationOf(c);
            ContentValues values = new ContentValues();
            RecurrenceRule recurrence = new RecurrenceRule(c.getString(4), c.getString(5), c.getString(6),
                    c.getString(7));
            if (!recurrence.hasRecurrence()) {
                // Example: dtstart 1,000,000 and dtend 4,600,000 give a duration of 3,600,000 and
                // a lastDate of 4,600,000.
                values.put("lastDate", dtstart + duration);
            } else {
                long last = new RecurrenceProcessor().getLastOccurrence(startTime(c, dtstart), recurrence);
                // A result of -1 is stored as a null lastDate, which expandInstances treats as
                // having no end.
                if (last == -1) {
                    values.putNull("lastDate");
                } else {
                    values.put("lastDate", last + duration);
                }
            }
            db.update("Events", values, "_id=?", new String[] {Long.toString(eventId)});
        } finally {
            c.close();
        }
    }

    private static Time startTime(Cursor event, long dtstart) {
        // All-day events are placed in UTC; otherwise eventTimezone is used, and the device's
        // current zone when that is null or empty.
        String zone = event.getInt(8) != 0 ? Time.TIMEZONE_UTC : event.getString(9);
        Time start = new Time(TextUtils.isEmpty(zone) ? Time.getCurrentTimezone() : zone);
        start.set(dtstart);
        return start;
    }

    /**
     * The length of an event: dtend - dtstart, or its RFC 2445 duration (P1D, PT1H30M, P3600S).
     */
    private static long durationOf(Cursor event) {
        // When dtend is set it wins over duration.
        if (!event.isNull(2)) {
            return event.getLong(2) - event.getLong(1);
        }
        String duration = event.getString(3);
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        long millis = 0;
        long number = 0;
        // Digits build up a number, and each letter adds that number in its unit and resets it; P,
        // T, the sign and other letters add nothing. Example: PT1H30M adds 3,600,000 at H and
        // 1,800,000 at M, for 5,400,000; P3600S gives 3,600,000; a leading '-' negates the sum.
        boolean negative = duration.startsWith("-");
        for (char ch : duration.toCharArray()) {
            if (Character.isDigit(ch)) {
                number = number * 10 + (ch - '0');
                continue;
            }
            switch (Character.toUpperCase(ch)) {
                case 'W':
                    millis += number * 7 * 86400000L;
                    break;
                case 'D':
                    millis += number * 86400000L;
                    break;
                case 'H':
                    millis += number * 3600000L;
                    break;
                case 'M':
                    millis += number * 60000L;
                    break;
                case 'S':
                    millis += number * 1000L;
                    break;
                default:
                    break;
            }
            number = 0;
        }
        return negative ? -millis : millis;
    }

    /**
     * Fills the Instances table with the occurrences that overlap [begin, end): every event not
     * deleted, its recurrence expanded, without the occurrences its exceptions replace, and without
     * cancelled exceptions.
     */
    private void expandInstances(SQLiteDatabase db, long begin, long end) {
        // Clears every instance, so the table only ever holds the last range asked for.
        db.delete("Instances", null, null);
        Set<String> replaced = new HashSet<String>();
        Cursor exceptions = db.query("Events", new String[] {"original_id", "originalInstanceTime"},
                "deleted=0 AND original_id IS NOT NULL AND originalInstanceTime IS NOT NULL", null, null, null, null);
        try {
            while (exceptions.moveToNext()) {
                // Keys have the form seriesId:originalInstanceTime, taken from every non-deleted
                // exception whether or not it falls in the range.
                replaced.add(exceptions.getLong(0) + ":" + exceptions.getLong(1));
            }
        } finally {
            exceptions.close();
        }
        // Candidates start before end and have a null lastDate or one after begin; a row with null
        // dtstart fails the comparison and is left out.
        Cursor c = db.query("Events", EVENT_TIME_COLUMNS, "deleted=0 AND dtstart<? AND (lastDate IS NULL OR lastDate>?)",
                new String[] {Long.toString(end), Long.toString(begin)}, null, null, null);
        try {
            while (c.moveToNext()) {
                if (!c.isNull(10) && !c.isNull(11)) {
                    replaced.add(c.getLong(10) + ":" + c.getLong(11));
                }
            }
            c.moveToPosition(-1);
            RecurrenceProcessor processor = new RecurrenceProcessor();
            while (c.moveToNext()) {
                // An exception whose eventStatus is 2 gets no instance, while its key is already
                // in replaced, so the series occurrence it stands for is dropped too.
                if (!c.isNull(10) && !c.isNull(12) && c.getInt(12) == 2) {
                    continue;
                }
                long eventId = c.getLong(0);
                long dtstart = c.getLong(1);
                long duration = durationOf(c);
                RecurrenceRule recurrence = new RecurrenceRule(c.getString(4), c.getString(5), c.getString(6),
                        c.getString(7));
                Time start = startTime(c, dtstart);
                long[] starts;
                if (recurrence.hasRecurrence()) {
                    // The window start is moved back by the duration so an occurrence that began
                    // before begin but still runs into the range is expanded; a negative duration
                    // does not move it.
                    starts = processor.expand(start, recurrence, begin - Math.max(duration, 0), end);
                } else {
                    starts = new long[] {dtstart};
                }
                for (long instanceStart : starts) {
                    long instanceEnd = instanceStart + duration;
                    // && binds tighter than ||. Example for [100, 200): start 90 with duration 10
                    // ends at 100 and is skipped; with duration 20 it is kept; a zero-length event
                    // at 100 is kept because it does not start before begin.
                    if (instanceEnd <= begin && instanceStart < begin || instanceStart >= end
                            || replaced.contains(eventId + ":" + instanceStart)) {
                        continue;
                    }
                    db.insert("Instances", null, instanceValues(eventId, instanceStart, instanceEnd,
                            c.getInt(8) != 0 ? Time.TIMEZONE_UTC : Time.getCurrentTimezone(), c.getInt(8) != 0));
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Days and minutes in the zone given: the device's, UTC for an all-day instance, which ends at
     * the midnight after its last day (not one of its days).
     */
    private static ContentValues instanceValues(long eventId, long begin, long end, String zone, boolean allDay) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("begin", begin);
        values.put("end", end);
        Time time = new Time(zone);
        time.set(begin);
        // The Julian day uses the zone's gmtoff, so it is the local date; startMinute is minutes
        // past local midnight.
        values.put("startDay", Time.getJulianDay(begin, time.gmtoff));
        values.put("startMinute", time.hour * 60 + time.minute);
        // An all-day end is moved back 1 ms so endDay is its last day: begin 0 and end 86,400,000
        // in UTC give the same startDay and endDay and an endMinute of 1439.
        long last = allDay && end > begin ? end - 1 : end;
        time.set(last);
        values.put("endDay", Time.getJulianDay(last, time.gmtoff));
        values.put("endMinute", time.hour * 60 + time.minute);
        return values;
    }

    private static List<Long> selectLongs(SQLiteDatabase db, String table, String column, String where,
            String[] args) {
        List<Long> result = new ArrayList<Long>();
        Cursor c = db.query(table, new String[] {column}, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                // Null values are skipped, so an empty result can also mean that every matched row
                // held null in the column.
                if (!c.isNull(0)) {
                    result.add(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }
        return result;
    }
}
