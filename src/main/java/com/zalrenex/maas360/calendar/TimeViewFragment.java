/*
 * Shows a run of `days` days on an hour grid inside a scroll view. The data comes from the
 * calendar provider's instances and, when enabled, from the personal calendar. `firstDay` picks
 * the first day shown. `load` reads the events for that span, hands them to the events view, and
 * then either sets the activity title to `eventTitle` or asks the controller to update the title
 * with the dates shown. `onInviteChanged` moves `time` on a `GO_TO` and reloads once the view
 * exists. `time`, `days` and `eventTitle` survive recreation through the saved-state bundle.
 */
package com.zalrenex.maas360.calendar;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.calendar.agenda.AgendaFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.CalendarEvent;
import unnamed.CalendarEventsView;
import unnamed.CalendarHelper;
import unnamed.CalendarProviderUris;
import unnamed.MiscUtils;

/**
 * The day, 3-day, work-week and week views: the days from the one asked for (the week's first day
 * for 5 and 7 days), with their events on the hour grid.
 */
public class TimeViewFragment extends Fragment implements CalendarController.InviteResponder {
    public String eventTitle;
    public long time;
    public int days;
    public CalendarEventsView eventsView;

    /**
     * The framework re-creates fragments through this no-argument constructor, so the fields come
     * back from the bundle in `onCreate`.
     */
    public TimeViewFragment() {
        this(System.currentTimeMillis(), 1);
    }

    public TimeViewFragment(long timeMillis, int days) {
        this(null, timeMillis, days);
    }

    /**
     * eventTitle: the title of an event the day view was opened for (shown as the title).
     */
    public TimeViewFragment(String eventTitle, long timeMillis, int days) {
        this.eventTitle = eventTitle;
        this.time = timeMillis;
        this.days = days;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructor values are lost on recreation and are read back here. The defaults passed to
        // `getLong` and `getInt` keep the current values if a key is absent, while a missing title
        // comes back as null.
        if (savedInstanceState != null) {
            eventTitle = savedInstanceState.getString("eventTitle");
            time = savedInstanceState.getLong("time", time);
            days = savedInstanceState.getInt("days", days);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("eventTitle", eventTitle);
        outState.putLong("time", time);
        outState.putInt("days", days);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        eventsView = new CalendarEventsView(getActivity());
        // A tapped event goes to the controller as `VIEW_EVENT` with its id and times, with its
        // own attendee status and all-day flag packed into one value.
        eventsView.listener = new CalendarEventsView.EventClickListener() {
            @Override
            public void onEventClick(CalendarEvent event) {
                CalendarController.getInstance(getActivity()).sendViewEvent(TimeViewFragment.this,
                        CalendarController.VIEW_EVENT, event.id, event.startMillis, event.endMillis, 0, 0, 0,
                        CalendarController.ControllerEvent.encodeAttendeeFlags(event.selfAttendeeStatus, event.allDay),
                        event.startMillis, false, -1);
            }
        };
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(eventsView);
        // `load` writes into `eventsView`, so the view must be created above before this call.
        load();
        return scroll;
    }

    /** The first day shown: the day of time, or the start of its week for the work week and week. */
    public final long firstDay() {
        Time t = new Time();
        // Starts from the local midnight of `time`.
        t.set(AgendaFragment.startOfDay(time));
        if (days == 7 || days == 5) {
            // Both preferences hold the first day as a string in `Time.weekDay` numbering, with
            // defaults "0" for the week and "1" for the work week.
            String key = days == 7 ? "preferences_week_start_day" : "preferences_workweek_start_day";
            int firstDay = Integer.parseInt(MiscUtils.getPreferences(getActivity()).getString(key,
                    days == 7 ? "0" : "1"));
            // Counts the days back to the week's first day, and the +7 keeps the remainder
            // non-negative. For a Thursday (4) with first day 1: (4 - 1 + 7) % 7 = 3, back to
            // Monday. For a Sunday (0) with first day 1: (0 - 1 + 7) % 7 = 6.
            int back = (t.weekDay - firstDay + 7) % 7;
            t.monthDay -= back;
        }
        // `normalize` folds a zero or negative `monthDay` into the previous month. For example,
        // the 2nd less 3 is -1, which becomes the second-last day of the previous month.
        return t.normalize(true);
    }

    public final void load() {
        Context context = getActivity();
        long begin = firstDay();
        Time endTime = new Time();
        endTime.set(begin);
        // Adding whole days through `monthDay` keeps `end` on a local midnight even across a
        // daylight-saving change, where adding `days` × 24 hours would not.
        endTime.monthDay += days;
        long end = endTime.normalize(true);
        List<CalendarEvent> events = new ArrayList<CalendarEvent>();
        // An all-day event's days are days in UTC: the days shown pick it, not its hours here.
        int firstDay = CalendarEventsView.julianDay(begin);
        // Keeps instances whose Julian days overlap the days shown. With first day J and 3 days,
        // `startDay` <= J+2 and `endDay` >= J.
        Cursor c = context.getContentResolver().query(CalendarProviderUris.InstancesTable.buildUri(begin, end),
                CalendarHelper.eventProjection, AgendaFragment.SELECTION + " AND startDay<=? AND endDay>=?",
                new String[] {Integer.toString(firstDay + days - 1), Integer.toString(firstDay)}, "begin ASC");
        // A null cursor gives no provider events, but personal events and the view update still
        // follow.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    events.add(CalendarEvent.fromCursor(c, 0, null));
                }
            } finally {
                c.close();
            }
        }
        // Personal events are appended after the provider's rows and are not re-sorted here.
        if (MiscUtils.isPersonalCalendarEnabled(context)) {
            events.addAll(CalendarHelper.loadPersonalEvents(context, begin, end, null, null));
        }
        eventsView.setEvents(firstDay, days, events);
        // A title given at construction wins, and no title update is sent to the controller.
        if (!TextUtils.isEmpty(eventTitle)) {
            getActivity().setTitle(eventTitle);
            return;
        }
        Time start = new Time();
        start.set(begin);
        Time last = new Time();
        // `end - 1` is the last millisecond of the last day shown, so the range ends on that day
        // rather than at the following midnight. A single day passes no end and adds the weekday.
        last.set(end - 1);
        CalendarController.getInstance(context).sendEventExtended(this, CalendarController.UPDATE_TITLE, start,
                days > 1 ? last : null, null, -1, 0, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH
                        | (days == 1 ? DateUtils.FORMAT_SHOW_WEEKDAY : 0), null, null, null);
    }

    @Override
    public long getLoaderId() {
        return CalendarController.GO_TO | CalendarController.EVENTS_CHANGED;
    }

    @Override
    public void onInviteChanged(CalendarController.ControllerEvent event) {
        // Only a `GO_TO` carrying a start moves the shown day; other notices reload the same span.
        if (event.eventType == CalendarController.GO_TO && event.startTime != null) {
            time = event.startTime.toMillis(true);
        }
        // Before `onCreateView`, `eventsView` is null, so only `time` is stored here;
        // `onCreateView` loads it later.
        if (eventsView != null) {
            load();
        }
    }
}
