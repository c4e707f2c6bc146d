/*
 * Edits an event held in an `EventComposer` model through a form built in code, and saves it with
 * `EventSaver`. The model is filled either from the event row named by an `ACTION_EDIT` intent or
 * from the intent itself, with defaults for a new event. The start and end buttons open a date
 * picker, then a time picker, and end in `setTime`. The scheduler's pick reaches the same method
 * through the `SchedulerTarget` fragment. Times live in the model the whole time, while title,
 * place, description and all-day are copied from the form only in `save`.
 */
package com.zalrenex.maas360.calendar.event;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.calendar.EventComposer;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AccountColorCache;
import unnamed.AvailabilityFragment;
import unnamed.AvailabilityUtils;
import unnamed.CalendarEvents;
import unnamed.CalendarProviderUris;
import unnamed.EmailAccount;
import unnamed.SchedulerCallbacks;
import unnamed.SdkActivity;

/**
 * Creates an event (ACTION_INSERT, or from the assistant with title, times and attendees) or edits
 * one (ACTION_EDIT of content://com.zalrenex.maas360.calendar/events/&lt;id&gt;): title, place,
 * description, all-day, start and end. New events go to the default account's calendar. Opened
 * from the assistant (IS_FROM_ASSISTANT, its "check availability"), it first shows the scheduler:
 * the attendees' availability on the event's day, where a start can be picked.
 */
public class EditEventActivity extends SdkActivity {
    /**
     * `loadEvent` reads these columns by index 0 to 9, so their order must not change.
     */
    private static final String[] EVENT_PROJECTION = new String[] {
            "title", "eventLocation", "description", "allDay", "dtstart", "dtend", "calendar_id", "ownerAccount",
            "rrule", "duration"
    };

    public EventComposer model;
    public EditText titleView;
    public EditText locationView;
    public EditText descriptionView;
    public CheckBox allDayView;
    public Button startView;
    public Button endView;

    @Override
    public void callSuperOnCreate(Bundle icicle) {
        super.callSuperOnCreate(icicle);
        Intent intent = getIntent();
        model = new EventComposer(this, intent);
        // The last path segment must be a number; anything else makes `parseLong` throw.
        if (Intent.ACTION_EDIT.equals(intent.getAction()) && intent.getData() != null) {
            loadEvent(Long.parseLong(intent.getData().getLastPathSegment()));
        } else {
            // A begin time of 0 means the intent gave none: start now and last one hour (3,600,000
            // ms).
            if (model.beginTime == 0) {
                model.beginTime = System.currentTimeMillis();
                model.endTime = model.beginTime + 3600000L;
            }
            EmailAccount account = EmailAccount.getDefaultAccount(this);
            if (account != null) {
                model.ownerAccount = model.accountName = account.emailAddress;
                // Takes the default account's non-deleted calendar, primary first. If none is
                // found, `calendarId` keeps the composer's value, and `EventSaver` refuses -1.
                Cursor c = getContentResolver().query(CalendarProviderUris.CalendarsTable.CONTENT_URI,
                        new String[] {"_id"}, "ownerAccount=? AND deleted=0", new String[] {account.emailAddress},
                        "isPrimary DESC");
                if (c != null) {
                    if (c.moveToFirst()) {
                        model.calendarId = c.getLong(0);
                    }
                    c.close();
                }
            }
        }
        setContentView(buildForm());
        // Shown only on first creation, not again when the activity is recreated from saved state.
        if (icicle == null && intent.getBooleanExtra("IS_FROM_ASSISTANT", false)) {
            showScheduler();
        }
    }

    /**
     * The scheduler over the whole day of the start, the event's half hours selected; its target
     * takes the start picked.
     */
    public final void showScheduler() {
        ArrayList<String> emails = new ArrayList<String>();
        for (CalendarEvents.Attendee2 attendee : model.attendees) {
            emails.add(attendee.email);
        }
        String timezone = AvailabilityUtils.getTimeZone(this, null);
        // The day is cut to midnight in the availability time zone, not the device zone.
        Time day = new Time(timezone);
        day.set(model.beginTime);
        day.hour = day.minute = day.second = 0;
        long dayStart = day.normalize(true);
        EmailAccount account = EmailAccount.getDefaultAccount(this);
        int color = account == null ? 0 : AccountColorCache.getInstance(this).getPaint(account.id).getColor();
        // Slots are half hours from `dayStart`, with integer division truncating. A 09:45–10:45
        // event gives slot 585 / 30 = 19 and length 60 / 30 = 2. The window is a fixed 86,400,000
        // ms.
        AvailabilityFragment scheduler = new AvailabilityFragment(this, model.ownerAccount, emails, dayStart,
                dayStart + AlarmManager.INTERVAL_DAY, (int) ((model.beginTime - dayStart) / 1800000L),
                (int) ((model.endTime - model.beginTime) / 1800000L), true, DialogFragment.STYLE_NO_TITLE, color,
                model.allDay, dayStart, timezone);
        // `commitNow` attaches the target to the same fragment manager before it is set as the
        // scheduler's target.
        SchedulerTarget target = new SchedulerTarget();
        getSupportFragmentManager().beginTransaction().add(target, "scheduler_target").commitNow();
        scheduler.setTargetFragment(target, 0);
        scheduler.show(getSupportFragmentManager(), "scheduler");
    }

    /**
     * The scheduler's target: the half hour picked on the day picked becomes the start.
     */
    public static class SchedulerTarget extends Fragment implements SchedulerCallbacks.TargetListener {
        /**
         * The start is the picked day plus `timeSlot` half hours, so slot 19 is 9:30. It goes
         * through `setTime`, so the end keeps the event's length. The cast needs this activity as
         * host.
         */
        @Override
        public void onTimeSlotSelected(Time time, int timeSlot) {
            ((EditEventActivity) requireActivity()).setTime(true, time.normalize(true) + timeSlot * 1800000L);
        }
    }

    public final void loadEvent(long eventId) {
        Cursor c = getContentResolver().query(
                android.content.ContentUris.withAppendedId(CalendarProviderUris.EventsTable.CONTENT_URI, eventId),
                EVENT_PROJECTION, null, null, null);
        // A null cursor, or no row below, leaves the model with the intent's values.
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                model.id = eventId;
                model.title = c.getString(0);
                model.location = c.getString(1);
                model.description = c.getString(2);
                model.allDay = c.getInt(3) != 0;
                // The length is worked out before `beginTime` is replaced, because the last
                // fallback uses the model's current times. Without `dtend`, a duration such as
                // "PT1H30M" gives 5,400,000 ms.
                long length = !c.isNull(5) ? c.getLong(5) - c.getLong(4)
                        : !c.isNull(9) ? parseDuration(c.getString(9)) : model.endTime - model.beginTime;
                model.beginTime = c.getLong(4);
                model.endTime = model.beginTime + length;
                model.calendarId = c.getLong(6);
                model.ownerAccount = c.getString(7);
                model.rrule = c.getString(8);
                if (model.allDay) {
                    // Shown and picked as local days; the saver writes them back as UTC midnights.
                    model.beginTime = EventSaver.localDay(model.beginTime);
                    model.endTime = EventSaver.localDay(model.endTime);
                }
            }
        } finally {
            c.close();
        }
    }

    /** Length in milliseconds of an RFC 2445 duration such as "P3600S", "PT1H30M" or "P1D". */
    private static long parseDuration(String duration) {
        // Digits build a number that the next unit letter multiplies and adds. "PT1H30M" traces as
        // P and T (ignored), 1, H (+3,600,000), 30, M (+1,800,000), totalling 5,400,000. A '-'
        // anywhere makes the result negative.
        long sign = 1, millis = 0, number = 0;
        for (char ch : duration.toCharArray()) {
            if (ch >= '0' && ch <= '9') {
                number = number * 10 + (ch - '0');
                continue;
            }
            switch (ch) {
                case '-': sign = -1; break;
                case 'W': millis += number * DateUtils.WEEK_IN_MILLIS; break;
                case 'D': millis += number * DateUtils.DAY_IN_MILLIS; break;
                case 'H': millis += number * DateUtils.HOUR_IN_MILLIS; break;
                case 'M': millis += number * DateUtils.MINUTE_IN_MILLIS; break;
                case 'S': millis += number * DateUtils.SECOND_IN_MILLIS; break;
                default: break;
            }
            // Any non-digit resets the number, so digits before an unknown letter are dropped.
            number = 0;
        }
        return sign * millis;
    }

    public final View buildForm() {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        titleView = new EditText(this);
        titleView.setHint(R.string.event_title_hint);
        titleView.setText(model.title);
        form.addView(titleView);
        locationView = new EditText(this);
        locationView.setHint(R.string.event_location_hint);
        locationView.setText(model.location);
        form.addView(locationView);
        allDayView = new CheckBox(this);
        allDayView.setText(R.string.all_day);
        allDayView.setChecked(model.allDay);
        form.addView(allDayView);
        startView = new Button(this);
        endView = new Button(this);
        startView.setOnClickListener(new TimeClickListener(true));
        endView.setOnClickListener(new TimeClickListener(false));
        form.addView(startView);
        form.addView(endView);
        descriptionView = new EditText(this);
        descriptionView.setHint(R.string.event_description_hint);
        descriptionView.setText(model.description);
        form.addView(descriptionView);
        Button save = new Button(this);
        save.setText(R.string.save_event);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        form.addView(save);
        // Runs after `startView` and `endView` exist, since it writes their text.
        showTimes();
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        return scroll;
    }

    public final void showTimes() {
        // All-day events also show a time, which is the local midnight they hold.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
        startView.setText(DateUtils.formatDateTime(this, model.beginTime, flags));
        endView.setText(DateUtils.formatDateTime(this, model.endTime, flags));
    }

    /**
     * Picks the date, then the time, of the start or the end; a start moved keeps the length.
     */
    public class TimeClickListener implements View.OnClickListener {
        /**
         * Selects which model time the pickers open on and which one `setTime` changes.
         */
        public final boolean start;

        public TimeClickListener(boolean start) {
            this.start = start;
        }

        @Override
        public void onClick(View v) {
            // One `Calendar` in the device zone, seeded with the current value, carries the picked
            // date into the time picker.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(start ? model.beginTime : model.endTime);
            new DatePickerDialog(EditEventActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Months are 0-based here as in `DatePicker`. Hour and minute stay as they
                    // were until the time is set.
                    calendar.set(year, month, day);
                    new TimePickerDialog(EditEventActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            // Seconds and milliseconds keep the old value's.
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                            setTime(start, calendar.getTimeInMillis());
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * Moving the start shifts the end by the same amount. For 10:00–11:00 moved to 14:00, the end
     * gains 4 hours to 15:00. Moving the end alone can put it before the start, which `save`
     * rejects.
     */
    public final void setTime(boolean start, long millis) {
        if (start) {
            model.endTime += millis - model.beginTime;
            model.beginTime = millis;
        } else {
            model.endTime = millis;
        }
        showTimes();
    }

    public final void save() {
        // Checked before the form is read; an end equal to the start is accepted.
        if (model.endTime < model.beginTime) {
            Toast.makeText(this, R.string.event_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }
        model.title = titleView.getText().toString();
        model.location = locationView.getText().toString();
        model.description = descriptionView.getText().toString();
        // All-day comes from the checkbox only now, so ticking it does not change the times shown.
        model.allDay = allDayView.isChecked();
        // Saved with no original event and every occurrence changed. The activity closes only on
        // success; otherwise it shows a message and the form stays open.
        if (new EventSaver(this).saveEvent(model, null, EventSaver.MODIFY_ALL)) {
            finish();
        } else {
            Toast.makeText(this, R.string.event_not_saved, Toast.LENGTH_SHORT).show();
        }
    }
}
