/*
 * Shows a single dialog fragment that acts as either a date picker or a time picker, chosen by a
 * "dialogType" argument. The static show methods pack the initial values, request code and theme
 * into the arguments, and onCreateDialog reads them back to build the platform dialog. When the
 * user picks a value, the result goes to the target fragment if it implements the matching
 * listener, otherwise to the hosting activity. The request code travels with the result so one
 * listener can tell several pickers apart.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

public class DateTimePickerDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * The same tag is used both for the fragment transaction and for error logging.
     */
    public static final String tag = "Uq";

    public static String getDialogTag() {
        return tag;
    }

    public interface DateSetListener {
        void onDateSet2(int requestCode, int year, int monthOfYear, int dayOfMonth);
    }
    public interface TimeSetListener {
        void onTimeSet2(int requestCode, int hourOfDay, int minute);
    }

    /**
     * The month is passed unchanged to DatePickerDialog, which counts months from 0, so January is
     * 0.
     */
    public static void showDateDialog(androidx.fragment.app.FragmentManager fm, DateSetListener listener, int theme, int requestCode, int year, int month, int monthDay) {
        Bundle arguments = new Bundle();
        // Type 1 builds a date picker and type 0 a time picker in onCreateDialog.
        arguments.putInt("dialogType", 1);
        arguments.putInt("year", year);
        arguments.putInt("month", month);
        arguments.putInt("monthDay", monthDay);
        arguments.putInt("requestCode", requestCode);
        arguments.putInt("theme", theme);
        DateTimePickerDialogFragment dialogFragment = new DateTimePickerDialogFragment();
        dialogFragment.setArguments(arguments);
        // Only a Fragment listener is remembered, as the target fragment; any other listener
        // object is not kept, and the callback falls back to the activity instead.
        if (listener instanceof Fragment) {
            dialogFragment.setTargetFragment((Fragment) listener, requestCode);
        }
        dialogFragment.show(fm, tag);
    }

    /**
     * The time dialog stores no year, month or day, so those keys read as 0 later but go unused.
     */
    public static void showTimeDialog(androidx.fragment.app.FragmentManager fm, TimeSetListener listener, int theme, int requestCode, int hourOfDay, int minute) {
        Bundle arguments = new Bundle();
        arguments.putInt("dialogType", 0);
        arguments.putInt("hourOfDay", hourOfDay);
        arguments.putInt("minute", minute);
        arguments.putInt("requestCode", requestCode);
        arguments.putInt("theme", theme);
        DateTimePickerDialogFragment dialogFragment = new DateTimePickerDialogFragment();
        dialogFragment.setArguments(arguments);
        if (listener instanceof Fragment) {
            dialogFragment.setTargetFragment((Fragment) listener, requestCode);
        }
        dialogFragment.show(fm, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no attached activity there is nothing to build the dialog on, so null is returned.
        if (getActivity() == null) {
            return null;
        }

        final int dialogType = getArguments().getInt("dialogType");
        final int requestCode = getArguments().getInt("requestCode");
        int theme = getArguments().getInt("theme");

        // All keys are read whatever the type; Bundle.getInt returns 0 for any key this type did
        // not store.
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int monthDay = getArguments().getInt("monthDay");
        int hourOfDay = getArguments().getInt("hourOfDay");
        int minute = getArguments().getInt("minute");

        Dialog dialog;
        switch (dialogType) {
            case 0:
                dialog = new TimePickerDialog(getActivity(), theme, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        TimeSetListener listener = null;
                        // The target fragment takes priority; the activity is tried only when
                        // there is no suitable target.
                        if (getTargetFragment() != null && getTargetFragment() instanceof TimeSetListener) {
                            listener = (TimeSetListener) getTargetFragment();
                        }
                        else if (getActivity() instanceof TimeSetListener) {
                            listener = (TimeSetListener) getActivity();
                        }
                        if (listener != null) {
                            listener.onTimeSet2(requestCode, hourOfDay, minute);
                        }
                        else {
                            // If neither the target nor the activity implements the listener, the
                            // picked time is lost and only logged.
                            FileLogger.logError(DateTimePickerDialogFragment.getDialogTag(), "Could not get listener of TimePickerDialog to return its value.");
                        }
                    }
                }, hourOfDay, minute, DateFormat.is24HourFormat(getActivity()));
                break;
            case 1:
                dialog = new DatePickerDialog(getActivity(), theme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        DateSetListener listener = null;
                        // The same target-then-activity lookup as for the time picker, here for
                        // the date listener.
                        if (getTargetFragment() != null && getTargetFragment() instanceof DateSetListener) {
                            listener = (DateSetListener) getTargetFragment();
                        }
                        else if (getActivity() instanceof DateSetListener) {
                            listener = (DateSetListener) getActivity();
                        }
                        if (listener != null) {
                            listener.onDateSet2(requestCode, year, monthOfYear, dayOfMonth);
                        }
                        else {
                            FileLogger.logError(DateTimePickerDialogFragment.getDialogTag(), "Could not get listener of DatePickerDialog to return its value.");
                        }
                    }
                }, year, month, monthDay);
                break;
            // An unknown dialog type falls back to the base DialogFragment dialog.
            default:
                return super.onCreateDialog(savedInstanceState);
        }

        // Set on both picker types, so a tap outside either dialog closes it without a result.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
