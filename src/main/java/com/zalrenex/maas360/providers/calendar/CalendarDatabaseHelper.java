/*
 * Creates the encrypted calendar schema the first time the database is opened: the Calendars,
 * Events, Attendees, Reminders, ExtendedProperties and Instances tables, an index on
 * Events.calendar_id and on each child table's event_id, and two views. view_instances selects
 * from view_events, so the tables and then the views must be created in the order below. Child
 * rows point at their event only through a plain event_id column with no constraint, so removing
 * them along with an event is left to the provider.
 */
package com.zalrenex.maas360.providers.calendar;

import android.content.Context;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import unnamed.EncryptedDatabaseHelper;
import unnamed.FileLogger;

/**
 * calendar.db: the calendars, their events with attendees, reminders and extended properties, and
 * the occurrences of the events in the range last asked for. The views join each event with its
 * calendar's columns, as the platform's calendar provider shows them.
 */
public class CalendarDatabaseHelper extends EncryptedDatabaseHelper {
    public static final String TAG = "CalendarDatabaseHelper";
    public static final String DATABASE_NAME = "calendar.db";
    public static final int DATABASE_VERSION = 1;

    public CalendarDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FileLogger.logDebug(TAG, "Creating calendar database");
        StringBuilder calSync = new StringBuilder();
        StringBuilder syncData = new StringBuilder();
        // The loop builds the ten numbered sync columns for each table, cal_sync1 to cal_sync10
        // and sync_data1 to sync_data10, each fragment led by a comma so it can follow the table's
        // last fixed column; for i=1 the builders hold ", cal_sync1 text" and ", sync_data1 text".
        for (int i = 1; i <= 10; i++) {
            calSync.append(", cal_sync").append(i).append(" text");
            syncData.append(", sync_data").append(i).append(" text");
        }
        // A calendar inserted without visible or sync_events gets visible=1 and sync_events=0; the
        // allowed* defaults are comma-separated lists stored as text, and the cal_sync columns
        // close the column list.
        db.execSQL("create table Calendars (_id integer primary key autoincrement, account_name text, "
                + "account_type text, _sync_id text, dirty integer, mutators text, name text, "
                + "calendar_displayName text, calendar_color integer, calendar_color_index text, "
                + "calendar_access_level integer, visible integer not null default 1, "
                + "sync_events integer not null default 0, calendar_location text, calendar_timezone text, "
                + "ownerAccount text, isPrimary integer, canOrganizerRespond integer not null default 1, "
                + "canModifyTimeZone integer default 1, canPartiallyUpdate integer default 0, "
                + "maxReminders integer default 5, allowedReminders text default '0,1', "
                + "allowedAvailability text default '0,1', allowedAttendeeTypes text default '0,1,2', "
                + "deleted integer not null default 0" + calSync + ");");
        // calendar_id is required but not checked against Calendars; dirty, deleted, lastDate,
        // hasAlarm and original_id are kept up to date by the provider's writes, not by the
        // schema.
        db.execSQL("create table Events (_id integer primary key autoincrement, _sync_id text, dirty integer, "
                + "mutators text, lastSynced integer default 0, calendar_id integer not null, title text, "
                + "eventLocation text, description text, eventColor integer, eventColor_index text, "
                + "eventStatus integer, selfAttendeeStatus integer not null default 0, dtstart integer, "
                + "dtend integer, eventTimezone text, duration text, allDay integer not null default 0, "
                + "accessLevel integer not null default 0, availability integer not null default 0, "
                + "hasAlarm integer not null default 0, hasExtendedProperties integer not null default 0, "
                + "rrule text, rdate text, exrule text, exdate text, original_id integer, original_sync_id text, "
                + "originalInstanceTime integer, originalAllDay integer, lastDate integer, "
                + "hasAttendeeData integer not null default 0, guestsCanModify integer not null default 0, "
                + "guestsCanInviteOthers integer not null default 1, guestsCanSeeGuests integer not null default 1, "
                + "organizer text, isOrganizer integer, deleted integer not null default 0, eventEndTimezone text, "
                + "customAppPackage text, customAppUri text, uid2445 text" + syncData + ");");
        // Serves the join in view_events and the provider's per-calendar lookups of events when a
        // calendar is deleted.
        db.execSQL("create index EventsCalendarIdIndex on Events (calendar_id);");
        // Like Reminders and ExtendedProperties, attendee rows are tied to an event only by
        // event_id, and the provider deletes them itself when it removes the event.
        db.execSQL("create table Attendees (_id integer primary key autoincrement, event_id integer, "
                + "attendeeName text, attendeeEmail text, attendeeStatus integer, attendeeRelationship integer, "
                + "attendeeType integer, attendeeIdentity text, attendeeIdNamespace text);");
        db.execSQL("create index AttendeesEventIdIndex on Attendees (event_id);");
        db.execSQL("create table Reminders (_id integer primary key autoincrement, event_id integer, "
                + "minutes integer, method integer not null default 0);");
        db.execSQL("create index RemindersEventIdIndex on Reminders (event_id);");
        db.execSQL("create table ExtendedProperties (_id integer primary key autoincrement, event_id integer, "
                + "name text, value text);");
        db.execSQL("create index ExtendedPropertiesEventIdIndex on ExtendedProperties (event_id);");
        // Holds one row per occurrence; startDay and endDay are Julian day numbers and startMinute
        // and endMinute are minutes past midnight, as the provider's instanceValues fills them.
        db.execSQL("create table Instances (_id integer primary key autoincrement, event_id integer, "
                + "begin integer, end integer, startDay integer, endDay integer, startMinute integer, "
                + "endMinute integer);");
        // An inner join: an event whose calendar_id matches no Calendars row does not appear.
        // displayColor takes the event's own color and falls back to the calendar's only when
        // eventColor is null; event_id repeats _id.
        db.execSQL("create view view_events as select Events.*, Events._id as event_id, account_name, account_type, "
                + "ownerAccount, calendar_displayName, calendar_color, calendar_access_level, visible, "
                + "sync_events, isPrimary, canOrganizerRespond, calendar_timezone, "
                + "ifnull(eventColor, calendar_color) as displayColor, Calendars.cal_sync1 as cal_sync1 "
                + "from Events join Calendars on (Events.calendar_id = Calendars._id);");
        // Built on view_events, so it inherits that view's join and its displayColor; of the
        // numbered sync columns only sync_data2 is carried through, and cal_sync1 is not.
        db.execSQL("create view view_instances as select Instances._id as _id, Instances.event_id as event_id, "
                + "begin, end, startDay, endDay, startMinute, endMinute, _sync_id, calendar_id, title, "
                + "eventLocation, description, eventColor, eventStatus, selfAttendeeStatus, dtstart, dtend, "
                + "eventTimezone, duration, allDay, accessLevel, availability, hasAlarm, rrule, rdate, exrule, "
                + "exdate, original_id, original_sync_id, originalInstanceTime, lastDate, hasAttendeeData, "
                + "organizer, deleted, sync_data2, account_name, account_type, ownerAccount, "
                + "calendar_displayName, calendar_color, calendar_access_level, visible, isPrimary, "
                + "canOrganizerRespond, displayColor from Instances join view_events on "
                + "(Instances.event_id = view_events._id);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the first and only schema: there is nothing older to bring forward.
    }
}
