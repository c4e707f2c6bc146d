/*
 * Reads event instances from the Android calendar provider and opens single events in a calendar
 * viewer. Both loaders build an Instances URI for a time range and optional search text with
 * buildInstancesUri, then query it through queryCalendar. queryCalendar checks the calendar read
 * permission and leaves out calendars listed in the disabled-calendars preference. The agenda
 * loader hands the whole cursor to AgendaEvent, while the event loader walks the rows itself into
 * CalendarEvent objects; each loader closes its cursor in a finally block. openEventIntent builds
 * its intent with createViewEventIntent and starts it.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrenex.maas360.calendar.agenda.model.AgendaEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CalendarHelper {

    private static final String TAG = "PersonalCalendar";
    public static final String[] visibleValues = {"1", "0"};
    public static final String[] calendarProjection =
            {
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.ACCOUNT_NAME,
                    CalendarContract.Calendars.OWNER_ACCOUNT,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.CALENDAR_COLOR,
                    CalendarContract.Calendars.VISIBLE,
                    CalendarContract.Calendars.SYNC_EVENTS
            };
    /**
     * Columns requested for every instance row in queryCalendar; the row converters used by both
     * loaders read from a cursor carrying exactly this set.
     */
    public static final String[] eventProjection =
            {
                    CalendarContract.Instances._ID,
                    CalendarContract.Instances.TITLE,
                    CalendarContract.Instances.EVENT_LOCATION,
                    CalendarContract.Instances.ALL_DAY,
                    CalendarContract.Instances.HAS_ALARM,
                    CalendarContract.Instances.DISPLAY_COLOR,
                    CalendarContract.Instances.RRULE,
                    CalendarContract.Instances.BEGIN,
                    CalendarContract.Instances.END,
                    CalendarContract.Instances.EVENT_ID,
                    CalendarContract.Instances.START_DAY,
                    CalendarContract.Instances.END_DAY,
                    CalendarContract.Instances.SELF_ATTENDEE_STATUS,
                    CalendarContract.Instances.ORGANIZER,
                    CalendarContract.Instances.OWNER_ACCOUNT,
                    CalendarContract.Instances.CAN_ORGANIZER_RESPOND,
                    CalendarContract.Instances.EVENT_TIMEZONE,
                    CalendarContract.Instances.LAST_DATE,
                    CalendarContract.Instances.RDATE,
                    CalendarContract.Instances.START_MINUTE,
                    CalendarContract.Instances.END_MINUTE
            };
    public static final Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;

    public static Intent openEventIntent(final Context context, final long id, final long startTime, final long endTime) {
        Intent viewEventIntent = createViewEventIntent(id, startTime, endTime);
        try {
            // startActivity throws when no activity handles the intent. The exception is caught
            // and a long toast is shown instead, so the caller still gets the intent back.
            context.startActivity(viewEventIntent);
        } catch (Exception e) {
            FileLogger.logWarning(TAG, "Calendar event open intent not supported");
            Toast.makeText(context, R.string.personal_event_access_restricted, Toast.LENGTH_LONG).show();
        }
        return viewEventIntent;
    }

    public static List<AgendaEvent> loadPersonalAgenda(final Context context, final long startTime,
                                                       final long endTime, final String searchQuery) {
        Cursor cursor = null;
        // Stays null when queryCalendar yields no cursor, for example without the read permission,
        // or when anything throws. Callers must therefore handle null rather than an empty list.
        List<AgendaEvent> events = null;
        try {
            Uri uri = buildInstancesUri(startTime, endTime, searchQuery);
            cursor = queryCalendar(uri, context);
            if (cursor != null) {
                int color = ContextCompat.getColor(context, ColorResourceIds.personal_events_color);
                events = AgendaEvent.listFromCursor(cursor, color);
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception while loading personal Calendar events");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    public static List<CalendarEvent> loadPersonalEvents(final Context context, final long startTime,
                                                         final long endTime, final String searchQuery, final String ownerAccount) {
        Cursor cursor = null;
        // Unlike loadPersonalAgenda this returns an empty list rather than null, and rows added
        // before an exception stay in the list.
        ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
        try {
            Uri uri = buildInstancesUri(startTime, endTime, searchQuery);
            cursor = queryCalendar(uri, context);
            if (cursor != null) {
                int color = ContextCompat.getColor(context, ColorResourceIds.personal_events_color);
                // Rewinds before the loop so the first moveToNext lands on the first row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    events.add(CalendarEvent.fromCursor(cursor, color, ownerAccount));
                }
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception while loading personal Calendar events");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    public static Intent createViewEventIntent(final long id, final long startTime, final long endTime) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
        Intent intent = new Intent("android.intent.action.VIEW").setData(uri);
        intent.putExtra("beginTime", startTime);
        intent.putExtra("endTime", endTime);
        return intent;
    }

    public static Uri buildInstancesUri(final long startTime, final long endTime, final String query) {
        Uri baseCuri;
        // TextUtils.isEmpty treats null and "" alike, so either one gives the plain instances URI
        // with no search segment.
        if (TextUtils.isEmpty(query)) {
            baseCuri = CalendarContract.Instances.CONTENT_URI;
        } else {
            baseCuri = CalendarContract.Instances.CONTENT_SEARCH_URI;
        }
        Uri.Builder builder = baseCuri.buildUpon();
        // Start and end are appended as numeric path segments. For 1000, 2000 and query "lunch"
        // the URI ends in search/1000/2000/lunch, with the query path-encoded by appendPath.
        ContentUris.appendId(builder, startTime);
        ContentUris.appendId(builder, endTime);
        if (!TextUtils.isEmpty(query)) {
            builder.appendPath(query);
        }
        return builder.build();
    }

    public static Cursor queryCalendar(final Uri uri, final Context context) {
        Cursor query = null;
        String selection = null;
        // The permission is checked against the context from AppContext, not the caller's context,
        // which is used only for preferences and the query.
        if (PermissionStore.hasPermission(AppContext.getContext(), "android.permission.READ_CALENDAR")) {
            Set<String> stringSet = AvailabilityUtils.getStringSet(context, "preferences_disabled_calendars", Collections.<String>emptySet());
            // With disabled calendars {3, 7} the selection becomes calendar_id NOT IN(3,7). The
            // set is non-empty here, so there is always a trailing comma for setLength to drop.
            if (!stringSet.isEmpty()) {
                StringBuilder where = new StringBuilder();
                where.append("calendar_id NOT IN(");
                for (String key : stringSet) {
                    where.append(key).append(",");
                }
                where.setLength(where.length() - 1);
                where.append(")");
                selection = where.toString();
            }
            // A null sort order leaves row order to the provider, and the resolver may itself
            // return null.
            query = context.getContentResolver().query(uri, eventProjection, selection, null, null);
        } else {
            FileLogger.logWarning(TAG, "READ CALENDAR permission denied");
            // Without the permission no query runs, null is returned, and the
            // show-personal-calendar preference is switched off.
            AvailabilityUtils.putBoolean(context, "preferences_show_personal_calendar", false);
        }
        return query;
    }
}
