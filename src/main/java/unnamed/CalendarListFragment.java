/*
 * Lists the calendars that sync events and are not deleted, and checks those whose visible column
 * is 1. Tapping a row flips that calendar's visible value in the provider and reloads the whole
 * list. Each load rebuilds ids and visible as lists parallel to the adapter positions. As a
 * CalendarController.InviteResponder, the fragment also reloads on onInviteChanged, but only once
 * its view exists.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.calendar.CalendarController;

import java.util.ArrayList;
import java.util.List;

/**
 * The synced calendars beside the views, each checked while its events are shown; a tap shows or
 * hides it.
 */
public class CalendarListFragment extends Fragment implements CalendarController.InviteResponder {
    public ListView listView;
    /**
     * Indexed by list position, in step with visible and the adapter's names.
     */
    public final List<Long> ids = new ArrayList<Long>();
    public final List<Integer> visible = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentValues values = new ContentValues();
                // XOR with 1 turns 0 into 1 and 1 into 0.
                values.put("visible", visible.get(position) ^ 1);
                getActivity().getContentResolver().update(
                        ContentUris.withAppendedId(CalendarProviderUris.CalendarsTable.CONTENT_URI, ids.get(position)),
                        values, null, null);
                // Reloads so that the checks follow the value just written.
                load();
            }
        });
        load();
        return listView;
    }

    public final void load() {
        // Both lists are cleared first, so a reload does not append to the previous rows.
        ids.clear();
        visible.clear();
        List<String> names = new ArrayList<String>();
        Cursor c = getActivity().getContentResolver().query(CalendarProviderUris.CalendarsTable.CONTENT_URI,
                new String[] {"_id", "calendar_displayName", "ownerAccount", "visible"}, "sync_events=? AND deleted=?",
                new String[] {"1", "0"}, null);
        // With a null cursor, the list gets an empty adapter.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                    // Falls back to the owner account when the display name is null.
                    names.add(c.getString(1) != null ? c.getString(1) : c.getString(2));
                    visible.add(c.getInt(3));
                }
            } finally {
                c.close();
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                names));
        for (int i = 0; i < visible.size(); i++) {
            // Checks are set after the adapter is attached, from the loaded visible values.
            listView.setItemChecked(i, visible.get(i) == 1);
        }
    }

    @Override
    public long getLoaderId() {
        return CalendarController.EVENTS_CHANGED;
    }

    @Override
    public void onInviteChanged(CalendarController.ControllerEvent event) {
        // listView is null until onCreateView runs, and load needs it.
        if (listView != null) {
            load();
        }
    }
}
