/*
 * A DialogFragment that shows one event either inline or as a dialog, depending on its isDialog
 * argument. The constructor puts its values into the arguments bundle and onCreate reads them
 * back, so they survive recreation through the no-arg constructor. onCreateView builds the
 * scrolling container, and load() queries the event row and then its attendee rows, adding text
 * views and a row of buttons. A response button writes the status to the provider and calls load()
 * again, which redraws everything.
 */
package com.zalrenex.maas360.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.calendar.event.EditEventActivity;

import unnamed.AvailabilityUtils;
import unnamed.CalendarProviderUris;
import unnamed.EmailAccount;

/**
 * One event: its title, time, place, description and attendees. An attendee answers here
 * (accept, maybe, decline): the answer is written to the calendar and the sync sends it. The event
 * can be edited or deleted.
 */
public class EventInfoFragment extends DialogFragment {
    /**
     * load() reads this cursor by index (0 title, 1 location, 2 description, 3 allDay, 4
     * ownerAccount, 5 organizer), so the order must stay as it is.
     */
    private static final String[] EVENT_PROJECTION = new String[] {
            "title", "eventLocation", "description", "allDay", "ownerAccount", "organizer", "calendar_id"
    };
    /**
     * Read by index in load(): 0 row id, 1 name, 2 email.
     */
    private static final String[] ATTENDEE_PROJECTION = new String[] {"_id", "attendeeName", "attendeeEmail",
            "attendeeStatus"};

    public long eventId;
    public long startMillis;
    public long endMillis;
    public long seriesEndMillis;
    public int attendeeResponse;
    public boolean isDialog;
    /**
     * -1 means no position was given; onStart moves the window only when x or y has been set.
     */
    public int x = -1;
    public int y = -1;
    public int minTop;
    public LinearLayout content;

    public EventInfoFragment() {
    }

    /**
     * Values go into the arguments because the framework recreates fragments through the no-arg
     * constructor and restores only the bundle.
     */
    public EventInfoFragment(Context context, long eventId, long startMillis, long endMillis, long seriesEndMillis,
            int attendeeResponse, boolean isDialog, int windowStyle, boolean startDialog, int notificationId) {
        Bundle args = new Bundle();
        args.putLong("eventId", eventId);
        args.putLong("startMillis", startMillis);
        args.putLong("endMillis", endMillis);
        args.putLong("seriesEndMillis", seriesEndMillis);
        args.putInt("attendeeResponse", attendeeResponse);
        args.putBoolean("isDialog", isDialog);
        setArguments(args);
        // STYLE_NO_TITLE removes the title bar when the fragment is shown as a dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    public void setDialogParams(int x, int y, int minTop) {
        this.x = x;
        this.y = y;
        this.minTop = minTop;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        eventId = args.getLong("eventId");
        startMillis = args.getLong("startMillis");
        endMillis = args.getLong("endMillis");
        seriesEndMillis = args.getLong("seriesEndMillis");
        attendeeResponse = args.getInt("attendeeResponse");
        isDialog = args.getBoolean("isDialog");
        // With false, the view goes into the host's container instead of a dialog window.
        setShowsDialog(isDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        scroll.addView(content);
        // load() needs content to exist first, because addText appends to it.
        load();
        return scroll;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a dialog with a given position is moved. The window is anchored at the top-left,
        // and y is raised to at least minTop: y 40 with minTop 100 gives 100.
        if (isDialog && getDialog() != null && (x != -1 || y != -1)) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.TOP | Gravity.LEFT;
            attributes.x = x;
            attributes.y = Math.max(y, minTop);
            window.setAttributes(attributes);
        }
    }

    /**
     * Appends to content and returns the view, so the caller can style it, as is done for the
     * title.
     */
    public final TextView addText(CharSequence text) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        content.addView(view);
        return view;
    }

    /**
     * Reads the event and its attendees and shows them.
     */
    public final void load() {
        // Cleared so that a reload after an answer does not add a second copy of every row.
        content.removeAllViews();
        final Context context = getActivity();
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId), EVENT_PROJECTION,
                null, null, null);
        // A null cursor leaves the screen empty, with no buttons.
        if (c == null) {
            return;
        }
        String owner;
        boolean organizer;
        try {
            // With no row, only the not-found text is shown; the finally block still closes the
            // cursor.
            if (!c.moveToFirst()) {
                addText(getString(R.string.event_not_found));
                return;
            }
            TextView title = addText(c.getString(0));
            title.setTextAppearance(android.R.style.TextAppearance_Large);
            boolean allDay = c.getInt(3) != 0;
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
            if (!allDay) {
                flags |= DateUtils.FORMAT_SHOW_TIME;
            }
            // The times come from the instance arguments, not from the event row. All-day ranges
            // are formatted in UTC so the date does not shift with the local zone.
            addText(allDay ? DateUtils.formatDateRange(context, startMillis, endMillis, flags | DateUtils.FORMAT_UTC)
                    : AvailabilityUtils.formatDateRange(context, startMillis, endMillis, flags));
            if (!TextUtils.isEmpty(c.getString(1))) {
                addText(c.getString(1));
            }
            if (!TextUtils.isEmpty(c.getString(2))) {
                addText(c.getString(2));
            }
            owner = c.getString(4);
            // The user is the organizer when the owner account equals the organizer, ignoring
            // case; a null owner is never the organizer.
            organizer = owner != null && owner.equalsIgnoreCase(c.getString(5));
        } finally {
            c.close();
        }
        // Stays -1 when no attendee email matches the owner, and saveResponse then skips the
        // attendee update.
        long selfAttendeeId = -1;
        Cursor a = context.getContentResolver().query(CalendarProviderUris.AttendeesTable.CONTENT_URI,
                ATTENDEE_PROJECTION, "event_id=?", new String[] {Long.toString(eventId)}, null);
        if (a != null) {
            try {
                while (a.moveToNext()) {
                    // Shows the email when the display name is empty.
                    String name = TextUtils.isEmpty(a.getString(1)) ? a.getString(2) : a.getString(1);
                    addText(name);
                    // If several rows match the owner, the last one wins.
                    if (owner != null && owner.equalsIgnoreCase(a.getString(2))) {
                        selfAttendeeId = a.getLong(0);
                    }
                }
            } finally {
                a.close();
            }
        }
        LinearLayout buttons = new LinearLayout(context);
        // Response codes 1, 4 and 2 are the calendar provider's accepted, tentative and declined
        // attendee statuses.
        if (!organizer) {
            addResponseButton(buttons, R.string.message_view_invite_accept, 1, selfAttendeeId);
            addResponseButton(buttons, R.string.message_view_invite_maybe, 4, selfAttendeeId);
            addResponseButton(buttons, R.string.message_view_invite_decline, 2, selfAttendeeId);
        }
        Button edit = new Button(context);
        edit.setText(R.string.edit_event);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen gets the event URI and this occurrence's times.
                Intent intent = new Intent(Intent.ACTION_EDIT,
                        ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId));
                intent.setClass(context, EditEventActivity.class);
                intent.putExtra("beginTime", startMillis);
                intent.putExtra("endTime", endMillis);
                startActivity(intent);
            }
        });
        buttons.addView(edit);
        Button delete = new Button(context);
        delete.setText(R.string.delete_event);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the event row by its URI with no selection, then leaves the screen.
                context.getContentResolver().delete(
                        ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId), null, null);
                close();
            }
        });
        buttons.addView(delete);
        content.addView(buttons);
    }

    public final void addResponseButton(LinearLayout buttons, int label, final int status, final long selfAttendeeId) {
        Button button = new Button(getActivity());
        button.setText(label);
        // Highlights the button that matches the current answer; saveResponse updates
        // attendeeResponse before reloading, so the new choice is highlighted.
        button.setSelected(status == attendeeResponse);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResponse(status, selfAttendeeId);
            }
        });
        buttons.addView(button);
    }

    /**
     * The user's answer: the own attendee row and the event's status change, which makes the event
     * dirty for the sync to send the answer.
     */
    public final void saveResponse(int status, long selfAttendeeId) {
        // Set before load() so the rebuilt buttons mark the chosen answer.
        attendeeResponse = status;
        ContentValues values = new ContentValues();
        values.put("attendeeStatus", status);
        if (selfAttendeeId != -1) {
            getActivity().getContentResolver().update(
                    ContentUris.withAppendedId(CalendarProviderUris.AttendeesTable.CONTENT_URI, selfAttendeeId),
                    values, null, null);
        }
        ContentValues event = new ContentValues();
        event.put("selfAttendeeStatus", status);
        // The event row is updated even when no attendee row of the user's own was found.
        getActivity().getContentResolver().update(
                ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId), event, null, null);
        load();
    }

    public final void close() {
        // A dialog is dismissed allowing state loss, so a call after the state is saved does not
        // throw. Otherwise the host activity finishes, if the fragment is still attached.
        if (isDialog) {
            dismissAllowingStateLoss();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
