/*
 * Lists calendar occurrences for `DAYS` days from the start of `time`'s day in a `ListView` of
 * plain strings, with a heading row before each new day. `load` queries the provider's instances,
 * adds personal agenda entries when enabled and sorts everything by begin. It then fills two lists
 * in step: `rows` (heading strings and `AgendaEvent`s), which the click listener reads, and
 * `texts`, which the adapter shows, so a list position indexes both. A tap on an event row records
 * its event id and sends `VIEW_EVENT`. `onInviteChanged` moves `time` on `GO_TO` and reloads once
 * the list exists.
 */
package com.zalrenex.maas360.calendar.agenda;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.calendar.CalendarController;
import com.zalrenex.maas360.calendar.agenda.model.AgendaEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AvailabilityUtils;
import unnamed.CalendarEventsView;
import unnamed.CalendarHelper;
import unnamed.CalendarProviderUris;
import unnamed.MiscUtils;

/**
 * The agenda: the occurrences of the visible calendars (and of the device's calendars when they
 * are shown) from the day asked for, a month ahead, under a heading for each day.
 */
public class AgendaFragment extends Fragment implements CalendarController.InviteResponder {
    /**
     * `SELECTION` is shared with `TimeViewFragment`: visible calendars, rows not deleted, and
     * `eventStatus` null or other than 2.
     */
    public static final long DAYS = 30;
    public static final String SELECTION = "visible=1 AND deleted=0 AND (eventStatus IS NULL OR eventStatus!=2)";

    public long time;
    public boolean usedForSearch;
    public ListView listView;
    /** The rows: a day's heading (String) or an event (AgendaEvent). */
    public final List<Object> rows = new ArrayList<Object>();
    /**
     * Stays -1 until an event row is tapped.
     */
    public long lastShownEventId = -1;

    public AgendaFragment() {
        this(System.currentTimeMillis(), false);
    }

    public AgendaFragment(long timeMillis, boolean usedForSearch) {
        this.time = timeMillis;
        this.usedForSearch = usedForSearch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // `position` indexes `rows` because `load` adds to `rows` and `texts` together.
                // Heading rows are strings and ignore the tap.
                Object row = rows.get(position);
                if (row instanceof AgendaEvent) {
                    AgendaEvent event = (AgendaEvent) row;
                    lastShownEventId = event.eventId;
                    CalendarController.getInstance(getActivity()).sendViewEvent(AgendaFragment.this,
                            CalendarController.VIEW_EVENT, event.eventId, event.begin, event.end, 0, 0, 0,
                            CalendarController.ControllerEvent.encodeAttendeeFlags(event.selfAttendeeStatus,
                                    event.allDay), event.begin, false, -1);
                }
            }
        });
        load();
        return listView;
    }

    /**
     * Reads the occurrences of the month from the day of time on, and shows them by day.
     */
    public final void load() {
        Context context = getActivity();
        long begin = startOfDay(time);
        // `end` is a fixed 30 × 86,400,000 = 2,592,000,000 ms after `begin`, not a count of
        // calendar days.
        long end = begin + DAYS * DateUtils.DAY_IN_MILLIS;
        List<AgendaEvent> events = new ArrayList<AgendaEvent>();
        // An all-day event's days are days in UTC: the days shown pick it, not its hours here.
        int firstDay = CalendarEventsView.julianDay(begin);
        // `DAYS` is a long, so the last day's sum is a long and needs `Long.toString`. With first
        // day J the window runs from J to J+29.
        Cursor c = context.getContentResolver().query(CalendarProviderUris.InstancesTable.buildUri(begin, end),
                CalendarHelper.eventProjection, SELECTION + " AND startDay<=? AND endDay>=?",
                new String[] {Long.toString(firstDay + DAYS - 1), Integer.toString(firstDay)}, "begin ASC");
        if (c != null) {
            try {
                // Colour 0 keeps each row's own display colour.
                events.addAll(AgendaEvent.listFromCursor(c, 0));
            } finally {
                c.close();
            }
        }
        if (MiscUtils.isPersonalCalendarEnabled(context)) {
            List<AgendaEvent> personal = CalendarHelper.loadPersonalAgenda(context, begin, end, null);
            // A null result from the personal calendar adds nothing.
            if (personal != null) {
                events.addAll(personal);
            }
        }
        // Sorting merges the personal entries into the provider's order. `Collections.sort` is
        // stable, so equal begins keep the provider rows first.
        Collections.sort(events, new Comparator<AgendaEvent>() {
            @Override
            public int compare(AgendaEvent a, AgendaEvent b) {
                return Long.compare(a.begin, b.begin);
            }
        });
        // `rows` is cleared and `texts` is new, so the two lists stay index-aligned after a
        // reload.
        rows.clear();
        List<String> texts = new ArrayList<String>();
        String day = null;
        for (AgendaEvent event : events) {
            // All-day begins are UTC midnights, so they are formatted in UTC to name their own
            // date. Formatted in a zone west of UTC, they would show the previous day.
            String eventDay = DateUtils.formatDateRange(context, event.begin, event.begin,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                            | (event.allDay ? DateUtils.FORMAT_UTC : 0));
            // A heading is added only when the day text differs from the previous row's, so
            // consecutive events with the same day text share one heading.
            if (!eventDay.equals(day)) {
                day = eventDay;
                rows.add(day);
                texts.add(day);
            }
            rows.add(event);
            String when = event.allDay ? context.getString(com.zalrenex.maas360.android.pim.R.string.all_day)
                    : AvailabilityUtils.formatDateRange(context, event.begin, event.end, DateUtils.FORMAT_SHOW_TIME);
            // Row text is the title, then "all day" or the time range, then the location on a
            // third line only when it is not null.
            texts.add(event.title + "\n" + when + (event.location == null ? "" : "\n" + event.location));
        }
        // A new adapter is set on each load, built from the texts just collected.
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts));
        Time title = new Time();
        title.set(begin);
        CalendarController.getInstance(context).sendEventExtended(this, CalendarController.UPDATE_TITLE, title,
                null, null, -1, 1, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, null, null, null);
    }

    /**
     * Returns the local midnight of `millis`; `TimeViewFragment` uses it too.
     */
    public static long startOfDay(long millis) {
        Time t = new Time();
        t.set(millis);
        t.hour = 0;
        t.minute = 0;
        t.second = 0;
        return t.normalize(true);
    }

    public long getLastShownEventId() {
        return lastShownEventId;
    }

    /**
     * The event shown beside the agenda goes with it.
     */
    public void removeFragments(FragmentManager fragmentManager) {
        // Removes the fragment only while it is added. `commitAllowingStateLoss` lets the removal
        // go through even after the activity has saved its state.
        Fragment eventInfo = fragmentManager.findFragmentByTag("EventInfoFragment");
        if (eventInfo != null && eventInfo.isAdded()) {
            fragmentManager.beginTransaction().remove(eventInfo).commitAllowingStateLoss();
        }
    }

    @Override
    public long getLoaderId() {
        return CalendarController.GO_TO | CalendarController.EVENTS_CHANGED;
    }

    @Override
    public void onInviteChanged(CalendarController.ControllerEvent event) {
        if (event.eventType == CalendarController.GO_TO && event.startTime != null) {
            time = event.startTime.toMillis(true);
        }
        // Before the list exists, only `time` is stored; `onCreateView` loads it.
        if (listView != null) {
            load();
        }
    }
}
