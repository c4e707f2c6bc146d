/*
 * Lets the user edit one email account's battery-saver schedule and its sync intervals on a
 * preference screen, keeping every edit in memory until the user leaves. onCreate loads the
 * account and a BatterySaverInfo, either restored from saved state or parsed from the account's
 * stored JSON, then binds seven preferences to onPreferenceClick. A click either flips a checkbox
 * field directly or opens a ChoiceDialogFragment. That dialog reports back through
 * onIntervalChosen, onDaysChosen or onTimeChosen, and each of these edits the in-memory state,
 * calls refreshSummaries and sets needsSave. Nothing is written to the account until handleBack,
 * which stores the schedule JSON and sync interval and then asks the battery-saver handler thread
 * to refresh.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalrenex.maas360.email.activity.EmailSettingsActivity;
import com.zalrenex.maas360.emailcommon.batterysaver.BatterySaverInfo;
import com.zalrenex.maas360.emailcommon.handlerthreads.BatterySaverHandlerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Acts as the click listener for all seven preferences and as the back-press handler, and
 * handleBack is the only place where edits are written to the account.
 */
public class BatterySaverSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, EmailSettingsActivity.BackPressHandler {
    public final static String TAG = BatterySaverSettingsFragment.class.getSimpleName();

    /**
     * Account whose syncInterval is edited in place; it goes into the saved-instance bundle so
     * unsaved edits survive recreation of the fragment.
     */
    public EmailAccount account;
    /**
     * Working copy of the schedule; it is serialized with toJson into the account's
     * batterySaverInfo column only in handleBack.
     */
    public BatterySaverInfo batterySaverInfo;
    /**
     * Entries and values form parallel arrays: index i of an entries array is the label shown for
     * index i of the matching values array, which holds the interval as a decimal string.
     * findEntryForValue and the choice dialogs rely on this pairing.
     */
    public String[] pushIntervalEntries;
    public String[] pushIntervalValues;
    public String[] batterySaverIntervalEntries;
    public String[] batterySaverIntervalValues;

    /**
     * Dirty flag, set by every edit handler and cleared after handleBack writes; it is kept across
     * recreation under the "update_on_exit" key.
     */
    public boolean needsSave;

    public CheckBoxPreference enablePref;
    public CheckBoxPreference indicatorPref;
    public Preference syncIntervalPref;
    public Preference offPeakSyncPref;
    public Preference daysPref;
    public Preference startTimePref;
    public Preference endTimePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	FileLogger.logDebug("Email","BatterySaverSettingsFragment onCreate");
        super.onCreate(savedInstanceState);

        // The battery-saver interval arrays are read here, while the push arrays are read by
        // loadFrequencyArrays further down; both pairs must be loaded before refreshSummaries
        // runs.
        batterySaverIntervalValues = getResources().getStringArray(ArrayResourceIds.account_settings_check_frequency_values_battery_saver);
        batterySaverIntervalEntries = getResources().getStringArray(ArrayResourceIds.account_settings_check_frequency_entries_battery_saver);

        // The arguments must carry "accountId"; it is only used when there is no saved state to
        // restore from.
        Bundle args = getArguments();
        long accountId = args.getLong("accountId");
        // On recreation the parceled copies are used instead of reloading from storage, so edits
        // that were never saved are not lost.
        if (savedInstanceState != null) {
            batterySaverInfo = savedInstanceState.getParcelable("battery_saver_info");
            needsSave = savedInstanceState.getBoolean("update_on_exit");
            account = savedInstanceState.getParcelable("account");
        } else {
            account = EmailAccount.getAccountById(getActivity(), accountId);
            if (account != null) {
                batterySaverInfo = BatterySaverInfo.fromJson(account.batterySaverInfo);
                // When the stored JSON yields no object, a default BatterySaverInfo is used and
                // marked dirty, so going back will store it on the account.
                if (batterySaverInfo == null) {
                    batterySaverInfo = new BatterySaverInfo();
                    needsSave = true;
                }
            }
        }

        // Load array list from resources
        loadFrequencyArrays();
        
        FileLogger.logInfo(TAG, "mBatterySaverInfo=" + batterySaverInfo);

        // Load the preferences from an XML resource
        addPreferencesFromResource(PreferenceIds.battery_saver_preferences);

        // Each key looked up below must match a key in the battery-saver preference XML, because
        // the result is dereferenced at once to attach the listener.
        PreferenceGroup preferenceScreen = getPreferenceScreen();

        // initialize member fields
        enablePref = (CheckBoxPreference) preferenceScreen
                .findPreference("battery_saver_enable");
        enablePref.setOnPreferenceClickListener(this);

        indicatorPref = (CheckBoxPreference) preferenceScreen
                .findPreference("battery_saver_indicator");
        indicatorPref.setOnPreferenceClickListener(this);

        syncIntervalPref = preferenceScreen.findPreference("battery_saver_sync_interval");
        syncIntervalPref.setOnPreferenceClickListener(this);

        offPeakSyncPref = preferenceScreen.findPreference("battery_saver_offpeak_sync_interval");
        offPeakSyncPref.setOnPreferenceClickListener(this);

        daysPref = preferenceScreen.findPreference("battery_saver_days");
        daysPref.setOnPreferenceClickListener(this);

        startTimePref = preferenceScreen.findPreference("battery_saver_start_time");
        startTimePref.setOnPreferenceClickListener(this);

        endTimePref = preferenceScreen.findPreference("battery_saver_end_time");
        endTimePref.setOnPreferenceClickListener(this);
    }

    @Override
    public int getTitleResId() {
        // Title resource that the base fragment shows for this screen.
        return R.string.battery_saver_preference_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs checkbox states and summaries with the in-memory state each time the screen
        // returns to the foreground.
        refreshSummaries();      
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are the ones onCreate reads when savedInstanceState is non-null.
        outState.putParcelable("battery_saver_info", batterySaverInfo);
        outState.putParcelable("account", account);
        outState.putBoolean("update_on_exit", needsSave);
    }

    /**
     * The off-peak row has two roles. With battery saver enabled it shows the off-peak interval
     * picked from the battery-saver arrays. With it disabled, the row gets a different title and
     * shows the account's regular sync interval from the push arrays. A value missing from its
     * array makes findEntryForValue return null, which leaves the summary blank.
     */
    public final void refreshSummaries() {
        enablePref.setChecked(batterySaverInfo.mIsEnabled);
        indicatorPref.setChecked(batterySaverInfo.mShowNotification);
        if (batterySaverInfo.mIsEnabled) {
            offPeakSyncPref.setTitle(getActivity().getString(R.string.battery_saver_settings_offpeak_sync_interval));
            offPeakSyncPref.setSummary(findEntryForValue(batterySaverInfo.mOffPeakSyncInterval,
                    batterySaverIntervalValues, batterySaverIntervalEntries));
        }
        else {
            offPeakSyncPref.setTitle(getActivity().getString(R.string.battery_saver_settings_offpeak_sync_interval_battery_saver_off));
            offPeakSyncPref.setSummary(findEntryForValue(account.syncInterval,
                    pushIntervalValues, pushIntervalEntries));           
        }
        syncIntervalPref.setSummary(findEntryForValue(account.syncInterval,
                pushIntervalValues, pushIntervalEntries));
        daysPref.setSummary(describeDays(batterySaverInfo.mDays));
        startTimePref.setSummary(formatTime(batterySaverInfo.mStartTimeHour,
                batterySaverInfo.mStartTimeMinute, false));
        // The end time gets the next-day label whenever isBefore, called with the start time and
        // then the end time, returns false.
        endTimePref.setSummary(formatTime(batterySaverInfo.mEndTimeHour, batterySaverInfo.mEndTimeMinute,
            !batterySaverInfo.isBefore(batterySaverInfo.mStartTimeHour, batterySaverInfo.mStartTimeMinute,
                batterySaverInfo.mEndTimeHour, batterySaverInfo.mEndTimeMinute)));
    }

    /**
     * A single calendar is reused and only DAY_OF_WEEK is moved, so each entry is a date in the
     * current week whose weekday name comes out in the given DateUtils format. Each input day is a
     * Calendar weekday constant.
     */
    public final String[] formatDayNames(int[] days, int format) {
        GregorianCalendar calendar = new GregorianCalendar();
        String[] dayNames = new String[days.length];
        for (int i = 0; i < days.length; ++i) {
            calendar.set(Calendar.DAY_OF_WEEK, days[i]);
            dayNames[i] = DateUtils.formatDateTime(getActivity(),
                    calendar.getTimeInMillis(), format);
        }
        return dayNames;
    }

    /**
     * Orders days starting from the locale's first day of the week. With firstDayOfWeek = MONDAY
     * (2), i=0 gives (2-1+0)%7+1 = 2 (Monday), i=5 gives 7 (Saturday) and i=6 gives (7%7)+1 = 1
     * (Sunday). Duplicate inputs are each copied. Values outside 1..7 never match, so their slots
     * stay 0 at the end of the fixed-length result. An empty input gives an empty array.
     */
    public final int[] sortDaysByWeekStart(int[] unsortedDays) {
        int firstDayOfWeek = new GregorianCalendar().getFirstDayOfWeek();
        int[] sortedDays = new int[unsortedDays.length];
        int count = 0;
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (firstDayOfWeek - 1 + i) % 7 + 1;
            for (int j = 0; j < unsortedDays.length; j++) {
                if (unsortedDays[j] == dayOfWeek) {
                    sortedDays[count++] = unsortedDays[j];
                }
            }
        }
        return sortedDays;
    }

    /**
     * Sets hour and minute on today's date and formats only the time part in the device's style.
     * When isNextDay is true, the time is placed into the next-day format string.
     */
    public final CharSequence formatTime(int hour, int minute, boolean isNextDay) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        String time = DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_TIME);
        if (isNextDay) {
            return String.format(getString(R.string.battery_saver_settings_next_day), time);
        }
        return time;
    }

    /**
     * Joins abbreviated weekday names with ", " in week-start order. An empty days array gives an
     * empty string.
     */
    public final CharSequence describeDays(int[] days) {
        StringBuffer buffer = new StringBuffer();
        int[] sortedDays = sortDaysByWeekStart(days);
        String[] dayNames = formatDayNames(sortedDays, DateUtils.FORMAT_SHOW_WEEKDAY |
                DateUtils.FORMAT_ABBREV_WEEKDAY);
        for (int i = 0; i < dayNames.length; ++i) {
            buffer.append(dayNames[i]);
            if (i < (dayNames.length - 1)) {
                buffer.append(", ");
            }
        }
        return buffer.toString();
    }

    /**
     * Uses the activity's resources, so this must run while the fragment is attached. onCreate
     * calls it before any summary is built.
     */
    public final void loadFrequencyArrays() {
        // Load array list from resources
        Resources res = getActivity().getResources();
        pushIntervalEntries = res.getStringArray(
                ArrayResourceIds.account_settings_check_frequency_entries_push);
        pushIntervalValues = res.getStringArray(
                ArrayResourceIds.account_settings_check_frequency_values_push);
    }

    /**
     * Keeps everything it needs in its arguments bundle, so the framework can rebuild it after a
     * configuration change. Results go to the target fragment, which onCreateDialog casts to
     * BatterySaverSettingsFragment.
     */
    public static class ChoiceDialogFragment extends DialogFragment {
        public enum DialogType {
            TYPE_SINGLE_CHOICE,
            TYPE_MULTI_CHOICE,
            TYPE_TIME,
            ;

            /**
             * Returns the three constants in declaration order, which is the same order values()
             * gives.
             */
            public static DialogType[] all() {
                return new DialogType[]{
                        TYPE_SINGLE_CHOICE,
                        TYPE_MULTI_CHOICE,
                        TYPE_TIME
                };
            }
        }
        /**
         * Argument keys shared by the show helpers and onCreateDialog; KEY_SELECTED_VALUE_INDEXES
         * is written only by the dialog itself, to keep multi-choice toggles.
         */
        public static final String KEY_TYPE = "KEY_TYPE";
        public static final String KEY_HOUR = "KEY_HOUR";
        public static final String KEY_MINUTE = "KEY_MINUTE";
        public static final String KEY_PREFERENCE = "KEY_PREFERENCE";
        public static final String KEY_TITLE = "KEY_TITLE";
        public static final String KEY_SELECTED_VALUE = "KEY_SELECTED_VALUE";
        public static final String KEY_SELECTED_VALUES = "KEY_SELECTED_VALUES";
        public static final String KEY_SELECTED_VALUE_INDEXES = "KEY_SELECTED_VALUE_INDEXES";
        public static final String KEY_CHOICE_ENTRIES = "KEY_CHOICE_ENTRIES";
        public static final String KEY_CHOICE_VALUES = "KEY_CHOICE_VALUES";

        /**
         * Adds the preference key and title to whichever args the caller built, sets request code
         * 0 for the target, and shows the dialog under one fixed tag.
         */
        public static void showDialog(Fragment fragment, String preferenceKey, String title, Bundle args) {
            ChoiceDialogFragment dialog = new ChoiceDialogFragment();
            args.putString(KEY_PREFERENCE, preferenceKey);
            args.putString(KEY_TITLE, title);
            dialog.setArguments(args);
            dialog.setTargetFragment(fragment, 0);
            dialog.show(fragment.getFragmentManager(), "BatterySaverDialog");
        }

        public static void showSingleChoiceDialog(Fragment fragment, String preferenceKey,
                                                  String title, String[] entries, String[] values,
                                                  String selected) {
            Bundle args = new Bundle();
            args.putStringArray(KEY_CHOICE_ENTRIES, entries);
            args.putStringArray(KEY_CHOICE_VALUES, values);
            args.putString(KEY_SELECTED_VALUE, selected);
            // The type is stored as an ordinal and read back by indexing values(), so the enum
            // constants must keep their order.
            args.putInt(KEY_TYPE, DialogType.TYPE_SINGLE_CHOICE.ordinal());
            showDialog(fragment, preferenceKey, title, args);
        }

        public static void showMultiChoiceDialog(Fragment fragment, String preferenceKey,
                                                 String title, String[] entries, String[] values,
                                                 String[] selected) {
            Bundle args = new Bundle();
            args.putStringArray(KEY_CHOICE_ENTRIES, entries);
            args.putStringArray(KEY_CHOICE_VALUES, values);
            args.putStringArray(KEY_SELECTED_VALUES, selected);
            args.putInt(KEY_TYPE, DialogType.TYPE_MULTI_CHOICE.ordinal());
            showDialog(fragment, preferenceKey, title, args);
        }

        public static void showTimeDialog(Fragment fragment, String preferenceKey, String title,
                                          int hour, int minute) {
            Bundle args = new Bundle();
            args.putInt(KEY_HOUR, hour);
            args.putInt(KEY_MINUTE, minute);
            args.putInt(KEY_TYPE, DialogType.TYPE_TIME.ordinal());
            showDialog(fragment, preferenceKey, title, args);
        }

        /**
         * Linear search that returns the first matching index or -1. value must be non-null
         * because equals is called on it. A -1 passed to setSingleChoiceItems leaves no item
         * checked.
         */
        public final int indexOfValue(String[] values, String value) {
            for (int i = 0; i < values.length; ++i) {
                if (value.equals(values[i])) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Builds one flag per value. Selected values that are not in values are skipped, and
         * repeated ones set the same flag again.
         */
        public final boolean[] selectedIndexes(String[] values, String[] selectedValues) {
            boolean[] indexes = new boolean[values.length];
            for (int i = 0; i < selectedValues.length; ++i) {
                int index = indexOfValue(values, selectedValues[i]);
                if (index != -1) {
                    indexes[index] = true;
                }
            }
            return indexes;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            final String preferenceKey = args.getString(KEY_PREFERENCE);
            final String title = args.getString(KEY_TITLE);
            DialogType type = DialogType.values()[args.getInt(KEY_TYPE)];
            // Callers must set this fragment type as the target; showDialog does so with the
            // fragment passed to the show helpers.
            final BatterySaverSettingsFragment targetFragment =
                    (BatterySaverSettingsFragment) getTargetFragment();
            switch(type) {
                case TYPE_SINGLE_CHOICE: {
                    final String[] choiceEntries = args.getStringArray(KEY_CHOICE_ENTRIES);
                    final String[] choiceValues = args.getStringArray(KEY_CHOICE_VALUES);
                    String selectedValue = args.getString(KEY_SELECTED_VALUE);
                    int selectedIndex = indexOfValue(choiceValues, selectedValue);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes the entries shown, and the parallel values array turns
                            // it into the stored value string.
                            targetFragment.onIntervalChosen(preferenceKey, choiceValues[which]);
                            dialog.dismiss();
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(title);
                    builder.setSingleChoiceItems(choiceEntries, selectedIndex, listener);
                    return builder.create();
                }
                case TYPE_MULTI_CHOICE: {
                    final String[] choiceEntries = args.getStringArray(KEY_CHOICE_ENTRIES);
                    final String[] choiceValues = args.getStringArray(KEY_CHOICE_VALUES);
                    final boolean[] checked;
                    // The checked array lives in the arguments: the first creation derives it from
                    // the selected values and stores it, and a later recreation reads it back, so
                    // boxes the user toggled but did not confirm survive a rotation.
                    if (args.containsKey(KEY_SELECTED_VALUE_INDEXES)) {
                        checked = args.getBooleanArray(KEY_SELECTED_VALUE_INDEXES);
                    } else {
                        final String[] selectedValues = args.getStringArray(KEY_SELECTED_VALUES);
                        checked = selectedIndexes(choiceValues, selectedValues);
                        args.putBooleanArray(KEY_SELECTED_VALUE_INDEXES, checked);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    DialogInterface.OnClickListener positiveListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    List<String> selected = new ArrayList<String>();
                                    for (int i = 0; i < checked.length; ++i) {
                                        if (checked[i]) {
                                            selected.add(choiceValues[i]);
                                        }
                                    }
                                    // Collects checked values in the order they appear in the
                                    // dialog. An empty result is still passed on, and onDaysChosen
                                    // rejects it.
                                    targetFragment.onDaysChosen(preferenceKey, selected.toArray(new String[selected.size()]));
                                }
                            };
                    DialogInterface.OnMultiChoiceClickListener multiChoiceListener =
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    // The listener changes the same array the builder shows and
                                    // puts it back into the arguments, so the saved copy tracks
                                    // every toggle.
                                    checked[which] = isChecked;
                                    args.putBooleanArray(KEY_SELECTED_VALUE_INDEXES, checked);
                                }
                            };
                    builder.setTitle(title);
                    builder.setMultiChoiceItems(choiceEntries, checked, multiChoiceListener);
                    // There is only a positive button; closing the dialog any other way drops the
                    // toggles without a callback.
                    builder.setPositiveButton(R.string.ok, positiveListener);
                    return builder.create();
                }
                case TYPE_TIME: {
                    TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                           targetFragment.onTimeChosen(preferenceKey, hourOfDay, minute);
                        }
                    };

                    int hour = args.getInt(KEY_HOUR);
                    int minute = args.getInt(KEY_MINUTE);
                    // Uses a 24-hour picker when the system time setting is 24-hour.
                    Dialog dialog = new TimePickerDialog(getActivity(), listener, hour, minute,
                            DateFormat.is24HourFormat(getActivity()));
                    dialog.setTitle(title);
                    return dialog;
                }

                default: {
                    // Not reached for the three declared types; kept so the switch returns on
                    // every path.
                    return super.onCreateDialog(savedInstanceState);
                }
            }
        }
    }

    /**
     * Turns global sync off only when the interval moves from some other value to -2. Moving away
     * from -2 does not turn it back on, and nothing happens while the fragment is detached.
     */
    public final void updateSyncService(int before, int after) {
        if (getActivity() != null) {
            if ((before != -2) && (after == -2)) {
                // the interval has just been changed to -2
                MailPreferences.getInstance(getActivity()).setSyncEnabled(false);
            }
        }
    }

    /**
     * Compares string forms, so value 15 matches an entry value of "15" and returns entryNames at
     * that index. It returns null when nothing matches, and entryNames must be at least as long as
     * entryValues.
     */
    static public CharSequence findEntryForValue(int value, String[] entryValues,
                                                 String[] entryNames) {
        for (int i = 0; i < entryValues.length; ++i) {
            if (entryValues[i].equals(String.valueOf(value))) {
                return entryNames[i];
            }
        }
        return null;
    }

    @Override
    public void handleBack() {
        // Writes only when something changed, so backing out without edits touches no storage.
        if (needsSave) {
            FileLogger.logInfo(TAG, "Saving mBatterySaverInfo=" + batterySaverInfo
                    + " mAccountSyncInterval=" + account.syncInterval);

            ContentValues cv = new ContentValues();
            cv.put("batterySaverInfo",
                    batterySaverInfo.toJson());
            cv.put("syncInterval",
                    account.syncInterval);

            // The error count is reset for every interval other than -2.
            if (account.syncInterval != -2) {
                // reset the error count
                cv.put("errorCount", 0);
            }

            account.update(getActivity(), cv);
            // Requested after the update so the refresh works with the values just written.
            BatterySaverHandlerThread.requestRefresh(getActivity());
            // Cleared so a second back press does not write the same values again.
            needsSave = false;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        boolean isChecked = false;
        if (preference instanceof CheckBoxPreference) {
            isChecked = ((CheckBoxPreference) preference).isChecked();
        }

        FileLogger.logDebug(TAG, "preference key=", key, " isChecked=" + isChecked);
        if ("battery_saver_enable".equals(key)) {
            batterySaverInfo.mIsEnabled = enablePref.isChecked();
            needsSave = true;
            refreshSummaries();
        } else if ("battery_saver_indicator".equals(key)) {
            // No refresh is needed here, because no other row's summary depends on the indicator
            // flag.
            batterySaverInfo.mShowNotification = indicatorPref.isChecked();
            needsSave = true;
        } else if ("battery_saver_offpeak_sync_interval".equals(key)) {
            // The dialog uses the same array set and current value that refreshSummaries shows for
            // this row, based on whether battery saver is enabled.
            if (batterySaverInfo.mIsEnabled) {
                ChoiceDialogFragment.showSingleChoiceDialog(this, key,
                    getString(R.string.battery_saver_settings_offpeak_sync_interval),
                    batterySaverIntervalEntries, batterySaverIntervalValues,
                    String.valueOf(batterySaverInfo.mOffPeakSyncInterval));
            }
            else
            {
                ChoiceDialogFragment.showSingleChoiceDialog(this, key,
                        getString(R.string.battery_saver_settings_offpeak_sync_interval_battery_saver_off),
                        pushIntervalEntries, pushIntervalValues, String.valueOf(account.syncInterval));                
            }
        } else if ("battery_saver_sync_interval".equals(key)) {
            ChoiceDialogFragment.showSingleChoiceDialog(this, key,
                    getString(R.string.battery_saver_settings_sync_interval),
                    pushIntervalEntries, pushIntervalValues, String.valueOf(account.syncInterval));
        } else if ("battery_saver_days".equals(key)) {
            // Days are passed as Calendar weekday constants; showDaysDialog converts them to
            // strings for the dialog.
            showDaysDialog(key, getString(R.string.battery_saver_settings_activate_on), batterySaverInfo.mDays);
        } else if ("battery_saver_start_time".equals(key)) {
            ChoiceDialogFragment.showTimeDialog(this, key,
                    getString(R.string.battery_saver_settings_start),
                    batterySaverInfo.mStartTimeHour, batterySaverInfo.mStartTimeMinute);
        } else if ("battery_saver_end_time".equals(key)) {
            ChoiceDialogFragment.showTimeDialog(this, key,
                    getString(R.string.battery_saver_settings_end),
                    batterySaverInfo.mEndTimeHour, batterySaverInfo.mEndTimeMinute);
        }
        return false;
    }

    /**
     * choice is a value string from the dialog's values array and is parsed as an int.
     * updateSyncService gets the old value before the assignment so it can detect a change into
     * -2. When the account's own interval changes, mRevertToPushTimestamp is set to -1.
     */
    public void onIntervalChosen(String key, String choice) {
        FileLogger.logInfo(TAG, "onSingleChoiceSet key=", key, " choice=", choice);
        if ("battery_saver_offpeak_sync_interval".equals(key)) {
            if (batterySaverInfo.mIsEnabled) {
                updateSyncService(batterySaverInfo.mOffPeakSyncInterval, Integer.parseInt(choice));
                batterySaverInfo.mOffPeakSyncInterval = Integer.parseInt(choice);                
            }
            else
            {
                updateSyncService(account.syncInterval, Integer.parseInt(choice));
                account.syncInterval =  Integer.parseInt(choice);
                batterySaverInfo.mRevertToPushTimestamp = -1;                
            }
        } else if ("battery_saver_sync_interval".equals(key)) {
            updateSyncService(account.syncInterval, Integer.parseInt(choice));
            account.syncInterval = Integer.parseInt(choice);
            batterySaverInfo.mRevertToPushTimestamp = -1;
        }
        refreshSummaries();
        needsSave = true;
    }

    public void onDaysChosen(String key, String[] choice) {
        FileLogger.logInfo(TAG, "onMultiChoiceSet key=", key, " choice=", Arrays.toString(choice));

        // Validate
        if (choice.length == 0) {
            Toast.makeText(getActivity(), getString(
                    R.string.battery_saver_settings_select_weekday_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        int[] selected = new int[choice.length];
        for (int i = 0; i < choice.length; ++i) {
            selected[i] = Integer.parseInt(choice[i]);
        }

        // Only the days key updates state; any other key just refreshes and marks the screen
        // dirty.
        if ("battery_saver_days".equals(key)) {
            batterySaverInfo.mDays = selected;
        }
        refreshSummaries();
        needsSave = true;
    }

    /**
     * The picked hour is 0..23 whatever the picker's display mode. Unknown keys change nothing but
     * still mark the state dirty.
     */
    public void onTimeChosen(String key, int hour, int minute) {
        FileLogger.logInfo(TAG, "onTimeSet key=" + key + " hour=" + hour + " minute=" + minute);
        if ("battery_saver_start_time".equals(key)) {
            batterySaverInfo.mStartTimeHour = hour;
            batterySaverInfo.mStartTimeMinute = minute;
        } else if ("battery_saver_end_time".equals(key)) {
            batterySaverInfo.mEndTimeHour = hour;
            batterySaverInfo.mEndTimeMinute = minute;
        }
        refreshSummaries();
        needsSave = true;
    }

    /**
     * Offers the whole week in locale week-start order with full weekday names. Each value is the
     * Calendar constant as a string, for example "2" for Monday, so onDaysChosen can parse it back
     * into mDays.
     */
    public final void showDaysDialog(String key, String title, int[] selected) {
        int[] days = sortDaysByWeekStart(new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY});
        int formatFlags = DateUtils.FORMAT_SHOW_WEEKDAY;
        String[] dayNames = formatDayNames(days, formatFlags);
        String[] dayValues = new String[days.length];
        for (int i = 0; i < dayValues.length; ++i) {
            dayValues[i] = String.valueOf(days[i]);
        }
        int[] sortedSelectedDays = sortDaysByWeekStart(selected);
        String[] selectedValues = new String[sortedSelectedDays.length];
        for (int i = 0; i < selectedValues.length; ++i) {
            selectedValues[i] = String.valueOf(sortedSelectedDays[i]);
        }
        ChoiceDialogFragment.showMultiChoiceDialog(this, key,
                getString(R.string.battery_saver_settings_activate_on), dayNames, dayValues,
                selectedValues);
    }

}
