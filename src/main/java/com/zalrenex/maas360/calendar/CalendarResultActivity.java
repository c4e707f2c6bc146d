/*
 * Reads the search terms from the launching intent, gets the matching events from
 * CalendarEvents.findEvents and lists each one in a ListView built in code as its title over its
 * formatted date range. The events field keeps the same order as the rows, so the click listener
 * can turn a tapped position back into its event. A tap starts EventInfoActivity with that event's
 * content URI and its start and end times.
 */
package com.zalrenex.maas360.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CalendarEvents;
import unnamed.SdkActivity;

/**
 * The events found for a search: those whose subject, organizer and attendees match the extras
 * (EVENT_SUBJECT, EVENT_ORGANIZER, EVENT_ATTENDEES as a comma list) between EVENT_START_TIME and
 * EVENT_END_TIME (from now, a year on, when not given). An event picked opens on its own screen.
 */
public class CalendarResultActivity extends SdkActivity {
    public List<CalendarEvents.EventItem> events = new ArrayList<CalendarEvents.EventItem>();
    public ListView listView;

    @Override
    public void callSuperOnCreate(Bundle icicle) {
        super.callSuperOnCreate(icicle);
        Intent intent = getIntent();
        String attendees = intent.getStringExtra("EVENT_ATTENDEES");
        long start = intent.getLongExtra("EVENT_START_TIME", System.currentTimeMillis());
        long end = intent.getLongExtra("EVENT_END_TIME", -1L);
        events = CalendarEvents.findEvents(this, intent.getStringExtra("EVENT_SUBJECT"),
                TextUtils.isEmpty(attendees) ? null : Arrays.asList(attendees.split(",")),
                intent.getStringExtra("EVENT_ORGANIZER"), start, end, false);
        List<String> rows = new ArrayList<String>();
        for (CalendarEvents.EventItem event : events) {
            // Timed events also show the clock time. All-day events are formatted in UTC so that a
            // date held at UTC midnight does not show as the day before in zones west of UTC.
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
            if (!event.allDay) {
                flags |= DateUtils.FORMAT_SHOW_TIME;
            } else {
                flags |= DateUtils.FORMAT_UTC;
            }
            rows.add(event.title + "\n" + DateUtils.formatDateRange(this, event.startTime, event.endTime, flags));
        }
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each event adds exactly one row, in order, so the row position indexes events
                // directly.
                CalendarEvents.EventItem event = events.get(position);
                Intent open = new Intent(Intent.ACTION_VIEW, android.content.ContentUris.withAppendedId(
                        unnamed.CalendarProviderUris.EventsTable.CONTENT_URI, Long.parseLong(event.id)));
                // The explicit class sends the intent only to EventInfoActivity, with the event
                // URI carried as its data.
                open.setClass(CalendarResultActivity.this, EventInfoActivity.class);
                // The times of this occurrence go along, so the info screen shows this instance
                // and not the series start.
                open.putExtra("beginTime", event.startTime);
                open.putExtra("endTime", event.endTime);
                startActivity(open);
            }
        });
        setContentView(listView);
    }
}
