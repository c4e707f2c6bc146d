/*
 * Builds a seven-column grid of 42 day cells, starting on the Sunday on or before the first day of
 * the month that contains time. For the full month it queries event instances over those 42 days
 * and adds each event's title under every day the event covers. It also tells the controller to
 * update the title to the month. Days outside the month are disabled, and tapping a cell sends
 * GO_TO for that day. A controller event reloads the grid, and a GO_TO event first moves time to
 * the event's start.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.calendar.CalendarController;
import com.zalrenex.maas360.calendar.agenda.AgendaFragment;

/**
 * The month: six weeks of days from the week of the month's first day, each day with the titles of
 * its events (the mini month, beside the other views, shows the days alone). A day tapped opens the
 * day view on it.
 */
public class MonthViewFragment extends Fragment implements CalendarController.InviteResponder {
    public long time;
    public boolean isMiniMonth;
    public GridLayout grid;

    public MonthViewFragment() {
        this(System.currentTimeMillis(), false);
    }

    /**
     * time picks the month to show; isMiniMonth skips the event query and the title update.
     */
    public MonthViewFragment(long timeMillis, boolean isMiniMonth) {
        this.time = timeMillis;
        this.isMiniMonth = isMiniMonth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new GridLayout(getActivity());
        grid.setColumnCount(7);
        // load needs grid, so the grid is created before the first load.
        load();
        return grid;
    }

    public final void load() {
        Context context = getActivity();
        grid.removeAllViews();
        Time first = new Time();
        first.set(time);
        first.monthDay = 1;
        first.hour = first.minute = first.second = 0;
        // Normalizing gives midnight on day 1 and fills in weekDay and month for the next steps.
        long monthStart = first.normalize(true);
        int month = first.month;
        // Steps back weekDay days to Sunday. If the 1st is a Wednesday (weekDay 3), monthDay
        // becomes -2 and normalize rolls it into the previous month.
        first.monthDay -= first.weekDay;
        long begin = first.normalize(true);
        long end = begin + 42 * DateUtils.DAY_IN_MILLIS;
        // Cell index is an event day's Julian number minus this first one.
        int firstJulianDay = Time.getJulianDay(begin, first.gmtoff);
        StringBuilder[] titles = new StringBuilder[42];
        if (!isMiniMonth) {
            Cursor c = context.getContentResolver().query(CalendarProviderUris.InstancesTable.buildUri(begin, end),
                    new String[] {"title", "startDay", "endDay"}, AgendaFragment.SELECTION, null, "begin ASC");
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        // Clamps the start to the first cell and stops at the event's last day or
                        // the 42nd cell. An event from firstJulianDay-2 to firstJulianDay+1 fills
                        // cells 0 and 1.
                        for (int day = Math.max(c.getInt(1), firstJulianDay);
                                day <= c.getInt(2) && day - firstJulianDay < 42; day++) {
                            int index = day - firstJulianDay;
                            if (titles[index] == null) {
                                titles[index] = new StringBuilder();
                            }
                            // The leading newline puts each title on its own line under the day
                            // number.
                            titles[index].append('\n').append(c.getString(0));
                        }
                    }
                } finally {
                    // The finally block closes the cursor even when reading a row throws.
                    c.close();
                }
            }
        }
        int width = getResources().getDisplayMetrics().widthPixels / 7;
        for (int i = 0; i < 42; i++) {
            // A new final Time per cell lets each click listener keep its own day.
            final Time day = new Time();
            day.set(begin);
            day.monthDay += i;
            // Normalizing after adding i days carries overflow into the next month and year.
            day.normalize(true);
            TextView cell = new TextView(context);
            cell.setText(day.monthDay + (titles[i] == null ? "" : titles[i].toString()));
            cell.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Days of the neighbouring months show but are disabled.
            cell.setEnabled(day.month == month);
            cell.setMinimumWidth(width);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarController.getInstance(getActivity()).sendEvent(MonthViewFragment.this,
                            CalendarController.GO_TO, day, day, -1, 2, null);
                }
            });
            grid.addView(cell);
        }
        if (!isMiniMonth) {
            Time title = new Time();
            title.set(monthStart);
            // The flags show the month and year without a day, taken from midnight on day 1.
            CalendarController.getInstance(context).sendEventExtended(this, CalendarController.UPDATE_TITLE, title,
                    null, null, -1, 0, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY
                            | DateUtils.FORMAT_SHOW_YEAR, null, null, null);
        }
    }

    @Override
    public long getLoaderId() {
        // Combines both event types as a bitmask, so the controller sends this fragment GO_TO and
        // EVENTS_CHANGED events.
        return CalendarController.GO_TO | CalendarController.EVENTS_CHANGED;
    }

    @Override
    public void onInviteChanged(CalendarController.ControllerEvent event) {
        // Only GO_TO events with a start time move the month; other events keep time and just
        // reload.
        if (event.eventType == CalendarController.GO_TO && event.startTime != null) {
            time = event.startTime.toMillis(true);
        }
        // grid is null until onCreateView runs, so an event arriving earlier only updates time.
        if (grid != null) {
            load();
        }
    }
}
