/*
 * Shows the twelve months of one year in a three-column grid. onCreateView takes the year from the
 * controller's selected time, creates the grid and calls load. load rebuilds every cell and sends
 * the year as the title, and each cell, when tapped, sends a GO_TO event for the first day of its
 * month. onInviteChanged moves to the year of an incoming event's start time and rebuilds.
 */
package unnamed;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.calendar.CalendarController;

/**
 * The year: its twelve months; a month tapped opens the month view on it.
 */
public class YearFragment extends Fragment implements CalendarController.InviteResponder {
    public int year;
    public GridLayout grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Time now = new Time();
        now.set(CalendarController.getInstance(getActivity()).getSelectedTime());
        year = now.year;
        grid = new GridLayout(getActivity());
        grid.setColumnCount(3);
        load();
        return grid;
    }

    public final void load() {
        grid.removeAllViews();
        // Each cell is at least a third of the screen width wide and half that tall; for example,
        // 1080 pixels gives cells of at least 360 by 180.
        int width = getResources().getDisplayMetrics().widthPixels / 3;
        for (int month = 0; month < 12; month++) {
            final Time first = new Time();
            // Months run from 0 to 11; each cell gets its own Time for the first day of its month,
            // captured by that cell's listener.
            first.set(1, month, year);
            first.normalize(true);
            TextView cell = new TextView(getActivity());
            cell.setText(DateUtils.getMonthString(month, DateUtils.LENGTH_LONG));
            cell.setMinimumWidth(width);
            cell.setMinimumHeight(width / 2);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarController.getInstance(getActivity()).sendEvent(YearFragment.this,
                            CalendarController.GO_TO, first, first, -1, 5, null);
                }
            });
            grid.addView(cell);
        }
        Time title = new Time();
        title.set(1, 0, year);
        // No format flags: the title is the year alone.
        CalendarController.getInstance(getActivity()).sendEventExtended(this, CalendarController.UPDATE_TITLE,
                title, null, null, -1, 0, -1, null, null, null);
    }

    @Override
    public long getLoaderId() {
        return CalendarController.GO_TO;
    }

    @Override
    public void onInviteChanged(CalendarController.ControllerEvent event) {
        // load needs the grid made in onCreateView, so an event that arrives before then changes
        // nothing.
        if (event.startTime != null && grid != null) {
            year = event.startTime.year;
            load();
        }
    }
}
