package com.zalrenex.maas360.email.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.zalrenex.maas360.android.pim.R;


/** A Dialog fragment which take care of showing or dismissing a dialog of type {@link DialogType}. */
public class OofDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener {

    /** The various types of dialog's supported. */
    public enum DialogType {
        TYPE_MESSAGE, TYPE_PROGRESS, TYPE_DATE, TYPE_TIME;

        /**
         * Returns a new array on every call, in declaration order.
         */
        public static DialogType[] getAllTypes() {
            return new DialogType[] {TYPE_MESSAGE, TYPE_PROGRESS, TYPE_DATE, TYPE_TIME};
        }
    }

    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_FINISH_IF_CANCELED = "ARG_FINISH_IF_CANCELED";
    private static final String ARG_TIME = "ARG_TIME";
    private static final String ARG_IS_START_TIME = "ARG_IS_START_TIME";

    /**
     * Creates a new instance of {@link OofDialogFragment}
     *
     * @param dialogType the type of dialog.
     * @param msgText the message for the dialog if any.
     * @param finishOnCancel if we should finish the containing Activity on cancel() of the dialog.
     * @param time the time since epoch for a time or date picker dialog.
     * @param isStartTime if the time picker or date picker popup is for a start time or end time.
     * @return the dialog fragment.
     */
    public static OofDialogFragment newInstance(
            DialogType dialogType,
            String msgText,
            boolean finishOnCancel,
            long time,
            boolean isStartTime) {
        final Bundle args = new Bundle();
        // The type is stored by ordinal. Reordering the enum constants changes how arguments of
        // already-saved fragments are read back.
        args.putInt(ARG_TYPE, dialogType.ordinal());
        args.putString(ARG_MESSAGE, msgText);
        args.putBoolean(ARG_FINISH_IF_CANCELED, finishOnCancel);
        // Milliseconds since the epoch. Both pickers start from this value, and both callbacks
        // build their results on it.
        args.putLong(ARG_TIME, time);
        args.putBoolean(ARG_IS_START_TIME, isStartTime);
        final OofDialogFragment fragment = new OofDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Implementation directly from {@link DialogFragment}. Should not be called directly. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ordinal maps back to a constant. A value outside the enum's range throws.
        final DialogType type = DialogType.values()[getArguments().getInt(ARG_TYPE)];
        final String msgText = getArguments().getString(ARG_MESSAGE);
        final long time = getArguments().getLong(ARG_TIME);
        switch (type) {
            case TYPE_MESSAGE:
                return new AlertDialog.Builder(getActivity())
                        .setMessage(msgText)
                        .setPositiveButton(R.string.ok, null)
                        .create();
            case TYPE_PROGRESS:
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(msgText);
                return progressDialog;
            case TYPE_DATE:
                // The default zone is used here and in onDateSet, so the date shown and the date
                // written back agree. Calendar.MONTH is zero-based, matching DatePickerDialog, so
                // March is 2.
                final Calendar dateCalendar = new GregorianCalendar(TimeZone.getDefault());
                dateCalendar.setTimeInMillis(time);
                return new DatePickerDialog(getActivity(), this,
                        dateCalendar.get(Calendar.YEAR),
                        dateCalendar.get(Calendar.MONTH),
                        dateCalendar.get(Calendar.DAY_OF_MONTH));
            case TYPE_TIME:
                final Calendar timeCalendar = new GregorianCalendar(TimeZone.getDefault());
                timeCalendar.setTimeInMillis(time);
                return new TimePickerDialog(getActivity(),
                        this,
                        timeCalendar.get(Calendar.HOUR_OF_DAY),
                        timeCalendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getActivity().getApplicationContext()));
            default:
                // Any type without a case above gets no dialog.
                return null;
        }
    }

    /** Implementation directly from {@link DialogFragment}. Should not be called directly. */
    @Override
    public void onCancel(DialogInterface dialog) {
        // For progress dialogs the host must be an OofActivity, or this cast fails. The activity
        // is told before it may be finished below.
        if (DialogType.values()[getArguments().getInt(ARG_TYPE)] == DialogType.TYPE_PROGRESS) {
            ((OofActivity) getActivity()).cancelPendingTask();
        }
        if (getArguments().getBoolean(ARG_FINISH_IF_CANCELED)) {
            getActivity().finish();
        }
        super.onCancel(dialog);
    }

    /** Implementation directly from
     * {@link android.app.DatePickerDialog.OnDateSetListener}. Should not be called directly. */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        final long time = getArguments().getLong(ARG_TIME);
        final boolean isStartTime = getArguments().getBoolean(ARG_IS_START_TIME);
        final Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        // Starting from the original time means picking a date keeps the hour, minute, seconds and
        // milliseconds. For example, 14:30 on the 5th becomes 14:30 on the 9th.
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        ((OofActivity) getActivity()).applyDateChange(calendar.getTimeInMillis(), isStartTime);
    }

    /** Implementation directly from
     * {@link android.app.TimePickerDialog.OnTimeSetListener}. Should not be called directly. */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        final long time = getArguments().getLong(ARG_TIME);
        final boolean isStartTime = getArguments().getBoolean(ARG_IS_START_TIME);
        final Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.setTimeInMillis(time);
        // Date, seconds and milliseconds come from the original time. The calendar is lenient by
        // default, so a wall-clock time that does not exist in the default zone is normalised
        // rather than rejected.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        ((OofActivity) getActivity()).applyDateChange(calendar.getTimeInMillis(), isStartTime);
    }
}
