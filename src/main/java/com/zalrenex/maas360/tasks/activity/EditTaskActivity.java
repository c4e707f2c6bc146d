/*
 * Provides the screen for creating a task or editing an existing one, and writes the result as one
 * row through the tasks content provider. onCreate first takes ids from saved state or the intent
 * and binds views with default dates in initViews, then runs LoadTaskTask in the background.
 * LoadTaskTask hands its result to applyTask, which fills the form. For a new task, a cursor
 * loader also fills the folder popup and picks a default folder. Date and time pickers report back
 * through onDateSet2 and onTimeSet2, keyed by the request code each button's listener was built
 * with. Saving goes through saveTask, which validates the form, and then SaveTaskTask, which
 * builds the ContentValues (including recurrence fields chosen by spinner position) and inserts or
 * updates.
 */
package com.zalrenex.maas360.tasks.activity;

import androidx.loader.app.LoaderManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.zalrenex.maas360.android.pim.R;

import unnamed.ArrayResourceIds3;
import unnamed.Account2;
import androidx.loader.content.Loader;
import unnamed.DateTimePickerDialogFragment;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.FolderAdapter;
import unnamed.Mailbox2;
import unnamed.SdkActivity;
import unnamed.SyncFolder;
import unnamed.Task2;
import unnamed.TaskUtils;
import unnamed.TasksContract;
import unnamed.ViewIds6;

/**
 * Edit Task activity
 */
public class EditTaskActivity extends SdkActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DateTimePickerDialogFragment.DateSetListener,
        DateTimePickerDialogFragment.TimeSetListener {
    public static final String TAG = "EditTaskActivity";

    /**
     * Indexed by android.text.format.Time.weekDay, where 0 is Sunday, so the entry for a date's
     * weekday becomes the BYDAY code in the stored rule.
     */
    public static final String[] DAY_ABBREVIATIONS = new String[] {
            "SU", "MO", "TU", "WE", "TH", "FR", "SA"
    };

    /**
     * -1 means a new task: the save inserts instead of updating, the folder picker and loader are
     * enabled, and reminder buttons start hidden.
     */
    public long mTaskId = -1;
    public long mFolderId = -1;
    public long mAccountId = -1;
    /**
     * The date fields always hold some value (initViews defaults them to now), so these flags
     * decide whether a date is shown, saved, or left null in the row.
     */
    public boolean mHasDueDate = false;
    public boolean mHasStartDate = false;
    public boolean mHasReminder = false;
    public ProgressDialog mProgressDialog;

    /**
     * The task as loaded from storage; the save compares its reminderAt against mReminderDate to
     * decide whether reminder columns must be rewritten.
     */
    public Task2 mTask;

    public long mDueDate;
    public long mStartDate;
    public long mReminderDate;

    public EditText mSubjectEdit;
    public EditText mDescriptionEdit;
    public Button mDueDateButton;
    public Button mStartDateButton;
    public Button mReminderDateButton;
    public Button mReminderTimeButton;
    public CheckBox mCompleteCheckBox;
    public Button mDueDateClearButton;
    public Button mStartDateClearButton;
    public CheckBox mPriorityCheckBox;
    public CheckBox mReminderCheckBox;
    public Spinner mRecurrenceSpinner;
    public Activity mActivity;
    /**
     * Lets the first loader result pick a default folder once; later cursor swaps must not
     * overwrite a folder the user has chosen.
     */
    public boolean mFirstLoad = true;

    public LinearLayout mFolderLayout;
    public TextView mFolderNameView;
    public TextView mAccountNameView;

    public Calendar mCalendar = Calendar.getInstance();

    public String mFolderDisplayName;
    public String mAccountName;

    public SyncFolder mFolder;

    public FolderAdapter mFolderAdapter;
    public FolderPopupWindow mFolderPopup;

    /**
     * Only a fresh launch reads these extras; after recreation onCreate takes the same keys from
     * the saved Bundle instead, and missing keys leave -1.
     */
    public final void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTaskId = bundle.getLong("Tasks.Tasks_Id", -1);
            mFolderId = bundle.getLong("Tasks.folder_id", -1);
        }
    }

    /**
     * Due and start dates are built as midnight in the TaskUtils.gmtZone calendar, so
     * showFullFormat adds FORMAT_UTC to show that instant's UTC calendar day; without it a local
     * zone west of UTC would display the previous day. Reminder dates pass false and are shown in
     * local time.
     */
    public final void setDateButtonText(View dateButton, long dateInMillis, boolean showFullFormat) {
        int format_flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
        if (showFullFormat) {
            format_flags |= DateUtils.FORMAT_UTC;
        }

        String dateRangeString = DateUtils.formatDateTime(mActivity, dateInMillis, format_flags);
        ((Button) dateButton).setText(dateRangeString);
    }

    /**
     * No FORMAT_UTC here, so the reminder time shows in the device zone, in 24-hour form only when
     * the user's system setting asks for it.
     */
    public final void setTimeButtonText(Button timeButton, long timeInMillis) {
        int format_flags = DateUtils.FORMAT_SHOW_TIME;
        if (DateFormat.is24HourFormat(mActivity)) {
            format_flags |= DateUtils.FORMAT_24HOUR;
        }

        String timeRangeString = DateUtils.formatDateTime(mActivity, timeInMillis, format_flags);
        timeButton.setText(timeRangeString);
    }

    /**
     * Rebuilds the recurrence labels around the given date. The order of entries is the spinner
     * position that fillRecurrence and applyTask rely on: 0 none, 1 daily, 2 weekdays, 3 weekly, 4
     * monthly by nth weekday, 5 monthly by day number, 6 yearly.
     */
    public final void populateRecurrence(long time) {
        // The date is read in the same zone that the due and start dates were built in, so the
        // weekday and day of month match what the date buttons show.
        Time date = new Time(TaskUtils.gmtZone.getID());
        date.set(time);
        Resources r = getResources();
        String[] days = new String[] {
                DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_LONG),
                DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_LONG),
        };
        String repeatDateMonth = "";

        String[] ordinals = r.getStringArray(ArrayResourceIds3.ordinal_labels);
        ArrayList<String> repeatEntries = new ArrayList<String>(0);
        ArrayList<Integer> repeatValues = new ArrayList<Integer>(0);

        repeatEntries.add(r.getString(R.string.does_not_repeat));
        repeatValues.add(0);

        repeatEntries.add(r.getString(R.string.daily));
        repeatValues.add(1);

        repeatEntries.add(r.getString(R.string.every_weekday));
        repeatValues.add(2);

        repeatEntries.add(String.format(r.getString(R.string.weekly), date.format("%A")));
        repeatValues.add(3);
        
        // Repetición mensual (Múltiplo)
        int weekOfMonth = (date.monthDay - 1) / 7;
        repeatEntries.add(String.format(r.getString(R.string.monthly_on_day_count), ordinals[weekOfMonth], days[date.weekDay]));
        repeatValues.add(4);

        repeatEntries.add(String.format(r.getString(R.string.monthly_on_day), date.monthDay));
        repeatValues.add(5);

        // toMillis(false) lets Time recompute the instant from its fields, and FORMAT_UTC keeps
        // the yearly label on the same month and day as in the gmt zone.
        long when = date.toMillis(false);
        repeatDateMonth = DateUtils.formatDateTime(mActivity, when, DateUtils.FORMAT_UTC | DateUtils.FORMAT_NO_YEAR);

        repeatEntries.add(String.format(r.getString(R.string.yearly), repeatDateMonth));
        repeatValues.add(6);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                R.layout.edit_task_spinner_item, repeatEntries);
        adapter.setDropDownViewResource(R.layout.edit_task_spinner_item);

        // The current position is read before the adapter is replaced and set back afterwards, so
        // changing a date refreshes the label text without losing the user's recurrence choice.
        int idx = mRecurrenceSpinner.getSelectedItemPosition();
        mRecurrenceSpinner.invalidate();
        mRecurrenceSpinner.setAdapter(adapter);
        mRecurrenceSpinner.setSelection(idx);
    }

    /**
     * The checks run in order and the first failure shows a long toast and returns without saving:
     * empty subject, due date before start date, recurrence without a due date, and a new
     * recurring task marked complete. Only subject and body travel in the Task2; all other values
     * are read from fields and widgets inside SaveTaskTask.
     */
    public final void saveTask() {

        Task2 task = new Task2();
        task.body = mDescriptionEdit.getText().toString();
        task.subject = mSubjectEdit.getText().toString();
        if (TextUtils.isEmpty(task.subject)) {
            Toast.makeText(this, getString(R.string.edit_tasks_subject_empty_error),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Both dates come from GMT-zone midnights, so equal dates pass and only a strictly earlier
        // due day is rejected.
        if (mHasDueDate && mHasStartDate) {
            Calendar startCalendar = new GregorianCalendar(TaskUtils.gmtZone);
            startCalendar.setTimeInMillis(mStartDate);
            Calendar dueCalendar = new GregorianCalendar(TaskUtils.gmtZone);
            dueCalendar.setTimeInMillis(mDueDate);

            if (dueCalendar.before(startCalendar)) {
                Toast.makeText(this,
                        getString(R.string.edit_tasks_due_date_before_start_date_error),
                        Toast.LENGTH_LONG)
                        .show();
                return;
            }
        }

        // Position 0 is "does not repeat"; any other choice needs a due date because
        // fillRecurrence falls back to mDueDate when no start date is set.
        if (mRecurrenceSpinner.getSelectedItemPosition() != 0) {
            if (!mHasDueDate) {
                Toast.makeText(this,
                        getString(R.string.edit_tasks_due_date_not_set_error),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (mTaskId == -1) {
                if (mCompleteCheckBox.isChecked()) {
                    Toast.makeText(this,
                            getString(R.string.recurrence_task_cannot_be_marked_complete_error),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        // The dialog is dismissed in SaveTaskTask.onPostExecute, which then finishes the activity,
        // including when the save fails.
        mProgressDialog = ProgressDialog.show(mActivity, "", "");
        new SaveTaskTask(task).execute();
    }

    @Override
    public void callSuperOnCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);
        setContentView(R.layout.edit_tasks_activity);
        setSupportActionBar((Toolbar) findViewById(ViewIds6.maas_common_toolbar));

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // After recreation the Bundle written by onSaveInstanceState takes priority over the
        // intent. A date is read only when its flag is set, and otherwise initViews replaces it
        // with now.
        if (savedInstanceState != null) {
            mFolderId = savedInstanceState
                    .getLong("Tasks.folder_id", -1);
            mAccountId = savedInstanceState
                    .getLong("Tasks.account_id", -1);
            mTaskId = savedInstanceState
                    .getLong("Tasks.Tasks_Id", -1);
            mFolderDisplayName = savedInstanceState
                    .getString("Tasks.folder_display_name", null);
            mAccountName = savedInstanceState.getString("Tasks.account_name",
                    null);

            mHasDueDate = savedInstanceState.getBoolean("Tasks.is_due_date_set",
                    false);
            mHasStartDate = savedInstanceState
                    .getBoolean("Tasks.is_start_date_set", false);
            mHasReminder = savedInstanceState.getBoolean(
                    "Tasks.is_reminder_set", false);

            if (mHasDueDate) {
                mDueDate = savedInstanceState.getLong("Tasks.due_date", mCalendar.getTimeInMillis());
            }

            if (mHasStartDate) {
                mStartDate = savedInstanceState.getLong("Tasks.start_date", mCalendar.getTimeInMillis());
            }

            if (mHasReminder) {
                mReminderDate = savedInstanceState.getLong("Tasks.reminder_date", mCalendar.getTimeInMillis());
            }

        } else {
            readIntentExtras();
        }

        // Must be set before initViews, because setDateButtonText and setTimeButtonText format
        // through mActivity.
        mActivity = this;
        initViews();

        // Show the custom view in place of the home, up and title elements
        getSupportActionBar().setDisplayOptions(16, 30);

        LinearLayout layout = new LinearLayout(this);
        View customView = getLayoutInflater().inflate(R.layout.edit_task_custom_action_bar, layout, false);
        customView.findViewById(ViewIds6.edit_task_action_cancel).setOnClickListener(this);
        customView.findViewById(ViewIds6.edit_task_action_done).setOnClickListener(this);
        getSupportActionBar().setCustomView(customView);
        ((Toolbar) customView.getParent()).setContentInsetsAbsolute(0, 0);

        // Text and checkboxes can only be restored after initViews has found the views.
        // LoadTaskTask is then told it is restoring, so applyTask will not overwrite these edits
        // with stored values.
        if (savedInstanceState != null) {
            mSubjectEdit.setText(savedInstanceState.getString("Tasks.subject"));
            mDescriptionEdit.setText(savedInstanceState.getString("Tasks.description"));
            mPriorityCheckBox.setChecked(savedInstanceState.getBoolean("Tasks.priority"));
            mCompleteCheckBox.setChecked(savedInstanceState.getBoolean("Tasks.complete"));
        }
        LoadTaskTask loadTaskTask = new LoadTaskTask(savedInstanceState != null);
        loadTaskTask.execute();

        // Only a new task needs the folder list; an existing task keeps its folder, and initViews
        // disables the picker for it.
        if (mTaskId == -1) {
            getSupportLoaderManager().initLoader(1, null, mLoaderCallbacks);
        }

    }

    /**
     * Writes the task on a background thread and reports back on the UI thread. doInBackground
     * returns false only when the folder cannot be found, and in that case nothing is written.
     */
    public class SaveTaskTask extends AsyncTask<Void, Void, Boolean> {

        public Task2 task;

        public SaveTaskTask(Task2 task) {
            this.task = task;
        }

        @Override
        public Boolean doInBackground(Void... params) {

            Mailbox2 mailbox;
            ContentValues values = new ContentValues();
            values.put("accountId", mAccountId);

            // The folder is looked up again before writing, by the chosen id or the id of the
            // folder loaded earlier, so a folder deleted while the screen was open stops the save.
            if(mFolder == null) {
                mFolder = SyncFolder.findById(mActivity, mFolderId);
            } else {
                mFolder = SyncFolder.findById(mActivity, mFolder.rowId);
            }

            if(mFolder == null) {
                FileLogger.logError(TAG, "Tasks folder has been removed. Cannot save task.");
                return false;
            }

            // Only new rows get the folder's source id; an update leaves that column as stored.
            if (mTaskId == -1) {
                values.put("source_id", mFolder.sourceId);
            }

            FileLogger.logInfo(TAG, "folder sourceID: " + mFolder.sourceId + " mAccountId: " + mAccountId);
            // mailboxId is added only when a mailbox matches this account and folder source id;
            // otherwise the column is not part of the write.
            mailbox = Mailbox2.findByFolderId(mActivity, mAccountId, mFolder.sourceId);
            if (mailbox != null) {
                FileLogger.logInfo(TAG, "mailbox: Id: " + mailbox.id + " mailbox name: " + mailbox.displayName);
                values.put("mailboxId", mailbox.id);
            }

            values.put("subject", task.subject);
            values.put("body", task.body);

            if (mHasDueDate) {
                values.put("dueDate", mDueDate);
            } else {
                values.putNull("dueDate");
            }

            if (mHasStartDate) {
                values.put("startDate", mStartDate);
            } else {
                values.putNull("startDate");
            }

            // completedDate takes the time of the save, so re-saving an already complete task
            // updates it to now.
            if (mCompleteCheckBox.isChecked()) {
                values.put("isComplete", 1);
                values.put("completedDate", System.currentTimeMillis());
            } else {
                values.put("isComplete", 0);
                values.putNull("completedDate");
            }

            if (mPriorityCheckBox.isChecked()) {
                values.put("importance", 2);
            } else {
                values.put("importance", 1);
            }

            // Reminder columns are written when the user touched the reminder in this session, or
            // when an existing task's loaded reminderAt differs from mReminderDate. Otherwise an
            // edit leaves the stored reminder as it was.
            if (mHasReminder
                    || (mTaskId != -1 && mTask != null && mTask.reminderAt != mReminderDate)) {
                values.put("reminderAt", mReminderDate);

                if (mReminderCheckBox.isChecked()) {
                    values.put("alarmState", 0);
                    values.put("reminderSet", 1);

                } else {
                    values.put("reminderSet", 0);
                    values.put("alarmState", 3);
                }
                // alarmTime is cleared in both branches whenever reminder columns are written.
                values.putNull("alarmTime");
            }

            fillRecurrence(values);

            // The update also puts _id into the values and matches the row by the same id in the
            // selection.
            if (mTaskId != -1) {
                values.put("_id", mTaskId);
                getContentResolver().update(TasksContract.Tasks.CONTENT_URI, values,
                        "_id = ? ",
                        new String[] {
                                Long.toString(mTaskId)
                        });

            } else {
                getContentResolver().insert(TasksContract.Tasks.CONTENT_URI, values);
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean taskSaved) {
            mProgressDialog.dismiss();
            if (taskSaved) {
                Toast.makeText(mActivity, getString(R.string.task_saved_successfully),
                        Toast.LENGTH_LONG).show();
            }
            // The activity closes whether or not the save succeeded, and the success toast appears
            // only when doInBackground returned true.
            finish();
        }

        /**
         * The rule is anchored on the start date if one is set, otherwise the due date, read in
         * the gmt zone. Each position sets recurrenceType and nulls the columns it does not use.
         * Example: a Wednesday the 15th at position 4 gives "FREQ=MONTHLY;INTERVAL=1;BYDAY=3WE",
         * day-of-week mask 1 << 3 = 8 and week of month 3.
         */
        public void fillRecurrence(ContentValues values) {

            int position = mRecurrenceSpinner.getSelectedItemPosition();
            long timeInMillis;
            if (mHasStartDate) {
                timeInMillis = mStartDate;
            } else {
                timeInMillis = mDueDate;
            }
            Time date = new Time(TaskUtils.gmtZone.getID());
            date.set(timeInMillis);

            StringBuilder rrule = new StringBuilder();
            rrule.append("FREQ=");
            if (position == 1) {
                rrule.append("DAILY");
                rrule.append(";INTERVAL=1");
                values.put("recurrenceType", 0);
                values.putNull("recurrenceDayOfMonth");
                values.putNull("recurrenceDayOfWeek");
                values.putNull("recurrenceMonthOfYear");
                values.putNull("recurrenceWeekOfMonth");

            } else if (position == 2) {
                rrule.append("WEEKLY");
                rrule.append(";INTERVAL=1");
                rrule.append(";BYDAY=MO,TU,WE,TH,FR");
                values.put("recurrenceType", 1);
                // A weekday mask with bit n for weekday n (Sunday = 0): Monday to Friday is 2 + 4
                // + 8 + 16 + 32 = 62, the same bits that 1 << dow gives for a single day.
                values.put("recurrenceDayOfWeek", 62);
                values.putNull("recurrenceMonthOfYear");
                values.putNull("recurrenceWeekOfMonth");
                values.putNull("recurrenceDayOfMonth");

            } else if (position == 3) {
                // No INTERVAL is added to this rule, so a Wednesday gives "FREQ=WEEKLY;BYDAY=WE".
                // recurrenceInterval is still stored as 1 below.
                rrule.append("WEEKLY");
                int dow = date.weekDay;
                rrule.append(";BYDAY=" + DAY_ABBREVIATIONS[dow]);
                values.put("recurrenceType", 1);
                values.put("recurrenceDayOfWeek",
                        (1 << dow));
                values.putNull("recurrenceMonthOfYear");
                values.putNull("recurrenceWeekOfMonth");
                values.putNull("recurrenceDayOfMonth");

            } else if (position == 4) {

                int weekNum = (date.monthDay - 1) / 7;
                int dow = date.weekDay;

                rrule.append("MONTHLY;INTERVAL=1");
                rrule.append(";BYDAY=");
                rrule.append(weekNum + 1);
                rrule.append(DAY_ABBREVIATIONS[dow]);
                values.put("recurrenceType", 3);
                values.put("recurrenceDayOfWeek",
                        (1 << dow));
                values.put("recurrenceWeekOfMonth", (weekNum + 1));
                values.putNull("recurrenceMonthOfYear");
                values.putNull("recurrenceDayOfMonth");

            } else if (position == 5) {

                values.put("recurrenceType", 2);

                int dayNum = date.monthDay;
                values.put("recurrenceDayOfMonth", dayNum);
                rrule.append("MONTHLY;INTERVAL=1");
                rrule.append(";BYMONTHDAY=" + dayNum);
                values.putNull("recurrenceDayOfWeek");
                values.putNull("recurrenceMonthOfYear");
                values.putNull("recurrenceWeekOfMonth");

            } else if (position == 6) {
                int dayNum = date.monthDay;
                int month = date.month;
                rrule.append("YEARLY;INTERVAL=1");
                rrule.append(";BYMONTHDAY=" + dayNum);
                // Time.month is zero-based, so it is shifted by one for BYMONTH and for the stored
                // month: March 15 gives ";BYMONTHDAY=15;BYMONTH=3".
                rrule.append(";BYMONTH=" + (month + 1));
                values.put("recurrenceType", 5);

                values.put("recurrenceDayOfMonth", dayNum);
                values.put("recurrenceMonthOfYear", (month + 1));
                values.putNull("recurrenceDayOfWeek");
                values.putNull("recurrenceWeekOfMonth");
            }

            // Position 0 clears every recurrence column, so turning repetition off on an existing
            // task removes its old rule.
            if (position == 0) {
                values.putNull("rrule");
                values.putNull("recurrenceInterval");
                values.putNull("recurrenceStart");
                values.putNull("recurrenceDayOfMonth");
                values.putNull("recurrenceDayOfWeek");
                values.putNull("recurrenceMonthOfYear");
                values.putNull("recurrenceWeekOfMonth");

            } else {
                values.put("rrule", rrule.toString());

                // Every repeating choice stores the same anchor instant used to build the rule.
                values.put("recurrenceStart", timeInMillis);

                values.put("recurrenceInterval", 1);
            }
        }
    }

    /**
     * Opens the date picker for the date this listener was built with. The time is copied in at
     * construction, so callers create a new listener each time the date changes. requestCode 0, 1
     * or 2 comes back as viewId in onDateSet2.
     */
    public class DateClickListener implements View.OnClickListener {
        public int requestCode;
        public long timeMillis;

        public DateClickListener(int whichDate, long timeMillis) {
            this.timeMillis = timeMillis;
            requestCode = whichDate;
        }

        @Override
        public void onClick(View v) {
            Calendar calendar;

            // Only the reminder date is local; due and start dates are read in the gmt zone so the
            // picker opens on the same day the button shows.
            if (v == mReminderDateButton) {
                calendar = new GregorianCalendar(Calendar.getInstance().getTimeZone());
            } else {
                calendar = new GregorianCalendar(TaskUtils.gmtZone);
            }

            calendar.setTimeInMillis(timeMillis);
            // The soft keyboard is hidden first, so it does not stay open over the picker dialog.
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            DateTimePickerDialogFragment.showDateDialog(getSupportFragmentManager(),
                    EditTaskActivity.this,
                    R.style.TaskTheme_Dialog,
                    requestCode,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Opens the time picker for the reminder only, in the device's local zone. The request code
     * sent is 0, and onTimeSet2 does not read it.
     */
    public class TimeClickListener implements View.OnClickListener {
        public long timeMillis;

        public TimeClickListener(long timeMillis) {
            this.timeMillis = timeMillis;
        }

        @Override
        public void onClick(View v) {
            Calendar calendar = new GregorianCalendar(Calendar.getInstance().getTimeZone());
            calendar.setTimeInMillis(timeMillis);

            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            DateTimePickerDialogFragment.showTimeDialog(getSupportFragmentManager(),
                    EditTaskActivity.this,
                    R.style.TaskTheme_Dialog,
                    0,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
        }
    }

    /**
     * Every date gets a value here, so later code can rely on the fields even when a flag is
     * false. The reminder defaults to now with seconds zeroed. Buttons show a date only when its
     * flag is set, and the listeners capture these defaults.
     */
    private void initViews() {
        long now = System.currentTimeMillis();

        if (!mHasDueDate) {
            mDueDate = now;
        }

        if (!mHasStartDate) {
            mStartDate = now;
        }

        if (!mHasReminder) {
            Calendar calendar = new GregorianCalendar(Calendar.getInstance().getTimeZone());
            calendar.setTimeInMillis(now);
            calendar.set(Calendar.SECOND, 0);
            mReminderDate = calendar.getTimeInMillis();
        }

        mSubjectEdit = (EditText) findViewById(ViewIds6.edit_tasks_name);
        mDescriptionEdit = (EditText) findViewById(ViewIds6.edit_tasks_description);
        mDueDateButton = (Button) findViewById(ViewIds6.edit_tasks_due_date);
        mStartDateButton = (Button) findViewById(ViewIds6.edit_tasks_start_date);
        mCompleteCheckBox = (CheckBox) findViewById(ViewIds6.edit_tasks_mark_complete);
        mPriorityCheckBox = (CheckBox) findViewById(ViewIds6.edit_tasks_high_prority);
        mDueDateClearButton = (Button) findViewById(ViewIds6.edit_tasks_due_date_clear);
        mStartDateClearButton = (Button) findViewById(ViewIds6.edit_tasks_start_date_clear);
        mReminderCheckBox = (CheckBox) findViewById(ViewIds6.edit_tasks_enable_reminder);
        mReminderDateButton = (Button) findViewById(ViewIds6.edit_tasks_reminder_date);
        mReminderTimeButton = (Button) findViewById(ViewIds6.edit_tasks_reminder_time);
        mRecurrenceSpinner = (Spinner) findViewById(ViewIds6.edit_tasks_recurrence);

        if (mHasDueDate) {
            setDateButtonText(mDueDateButton, mDueDate, true);
        }

        if (mHasStartDate) {
            setDateButtonText(mStartDateButton, mStartDate, true);
        }
        setDateButtonText(mReminderDateButton, mReminderDate, false);
        setTimeButtonText(mReminderTimeButton, mReminderDate);

        mDueDateClearButton.setOnClickListener(this);
        mStartDateClearButton.setOnClickListener(this);
        mDueDateButton.setOnClickListener(new DateClickListener(0, mDueDate));
        mStartDateButton.setOnClickListener(new DateClickListener(1, mStartDate));
        mReminderDateButton.setOnClickListener(new DateClickListener(2, mReminderDate));
        mReminderTimeButton.setOnClickListener(new TimeClickListener(mReminderDate));

        mFolderLayout = (LinearLayout) findViewById(ViewIds6.edit_tasks_select_folder);
        mFolderNameView = (TextView) findViewById(ViewIds6.edit_tasks_folder_name);
        mAccountNameView = (TextView) findViewById(ViewIds6.edit_tasks_account_name);

        // For a new task the reminder buttons start hidden. Toggling the checkbox either way sets
        // mHasReminder, which makes the save write the reminder columns, with reminderSet
        // following the checkbox.
        if (mTaskId == -1) {
            mFolderAdapter = new FolderAdapter(this);

            mFolderPopup = new FolderPopupWindow(this);
            mFolderPopup.setAdapter(mFolderAdapter);

            mFolderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFolderPopup.show();

                }
            });

            mReminderDateButton.setVisibility(View.GONE);
            mReminderTimeButton.setVisibility(View.GONE);
            mReminderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mHasReminder = true;
                    mReminderDateButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mReminderTimeButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // An existing task cannot move to another folder, so the folder row stops responding
            // to clicks.
            mFolderLayout.setEnabled(false);
        }

        // The labels are first built from the start date, which is now unless one was restored.
        // applyTask and the date callbacks rebuild them when the anchor changes.
        populateRecurrence(mStartDate);
    }

    /**
     * A modal drop-down anchored on the folder row. Picking a row copies that folder into the
     * activity's state through selectFolder and closes the list.
     */
    public class FolderPopupWindow extends ListPopupWindow {
        public FolderPopupWindow(Context context) {
            super(context);
            setAnchorView(mFolderLayout);
            setModal(true);
            setPromptPosition(POSITION_PROMPT_ABOVE);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectFolder(position);
                    dismiss();
                }
            });
        }

        @Override
        public void dismiss() {
            // Exceptions from closing the list are caught and ignored.
            try {
                super.dismiss();
            } catch (Exception e) {

            }
        }

        @Override
        public void show() {
            // The width is taken from the anchor each time the list opens, because the row is only
            // measured after layout.
            setWidth(mFolderLayout.getWidth());
            setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
            super.show();
            final ListView listView = getListView();
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        }
    }

    /**
     * The position indexes the cursor currently held by mFolderAdapter. These four fields are what
     * the save and onSaveInstanceState use.
     */
    private void selectFolder(int position) {

        mFolderDisplayName = mFolderAdapter.getFolderName(position);
        mAccountName = mFolderAdapter.getAccountName(position);
        mFolderNameView.setText(mFolderDisplayName);
        mAccountNameView.setText(mAccountName);

        mFolderId = mFolderAdapter.getFolderId(position);
        mAccountId = mFolderAdapter.getAccountId(position);
    }

    /**
     * Runs on the UI thread with LoadTaskTask's result. Each stored value fills the form only if
     * the user has not already set it in restored state. A null task closes the screen only when
     * an existing task was expected; a new task gets null and keeps its defaults.
     */
    public final void applyTask(Task2 task, boolean restoring) {
        if (task != null) {
            mTask = task;

            if (!restoring) {
                mSubjectEdit.setText(task.subject);
                mDescriptionEdit.setText(task.body);
            }
            // Zero or negative stored dates count as unset. The listener is rebuilt so the picker
            // opens on the stored date and not on the default captured in initViews.
            if (task.dueDate > 0 && !mHasDueDate) {
                mHasDueDate = true;
                mDueDate = task.dueDate;
                setDateButtonText(mDueDateButton, task.dueDate, true);
                mDueDateButton.setOnClickListener(new DateClickListener(0, mDueDate));
            }

            if (task.startDate > 0 && !mHasStartDate) {
                mHasStartDate = true;
                mStartDate = task.startDate;
                setDateButtonText(mStartDateButton, task.startDate, true);
                mStartDateButton.setOnClickListener(new DateClickListener(1, mStartDate));
            }

            if (!restoring) {
                if (task.isComplete) {
                    mCompleteCheckBox.setChecked(true);
                }
                if (task.importance == 2) {
                    mPriorityCheckBox.setChecked(true);
                }
            }

            // The reminder time is shown even when reminderSet is false, so turning the checkbox
            // on later starts from the stored time.
            if (task.reminderAt > 0 && !mHasReminder) {
                Calendar calendar = new GregorianCalendar(Calendar.getInstance().getTimeZone());
                calendar.setTimeInMillis(task.reminderAt);
                mReminderDate = task.reminderAt;
                setDateButtonText(mReminderDateButton, mReminderDate, false);
                setTimeButtonText(mReminderTimeButton, mReminderDate);
                mReminderDateButton.setOnClickListener(new DateClickListener(2, mReminderDate));
                mReminderTimeButton.setOnClickListener(new TimeClickListener(mReminderDate));
            }

            if (task.reminderSet && !mHasReminder) {
                mReminderCheckBox.setChecked(task.reminderSet);
            }

            // Without a user change, visibility follows the stored flag; once the user has touched
            // the reminder, it follows the checkbox.
            if (!mHasReminder) {
                mReminderDateButton.setVisibility(task.reminderSet ? View.VISIBLE : View.GONE);
                mReminderTimeButton.setVisibility(task.reminderSet ? View.VISIBLE : View.GONE);
            } else {
                mReminderDateButton.setVisibility(mReminderCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                mReminderTimeButton.setVisibility(mReminderCheckBox.isChecked() ? View.VISIBLE : View.GONE);
            }

            // This replaces any listener set in initViews, so from here on every toggle marks the
            // reminder as changed for the save.
            mReminderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mHasReminder = true;
                    mReminderDateButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mReminderTimeButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });

            if (!TextUtils.isEmpty(task.rrule)) {
                int spinnerPosition = 0;

                // Map the stored recurrence type to its position in the recurrence spinner
                switch (task.recurrenceType) {
                    // These cases invert fillRecurrence: type 0 daily, 1 weekly, 3 monthly by
                    // weekday, 2 monthly by day, 5 yearly.
                    case 0:
                        spinnerPosition = 1;
                        break;

                    case 1:
                        // Both weekly kinds share type 1, so the rule text decides: only the
                        // every-weekday rule from position 2 holds both MO and TU.
                        if (task.rrule.contains("MO") && task.rrule.contains("TU")) {
                            spinnerPosition = 2;
                        } else {
                            spinnerPosition = 3;
                        }
                        break;

                    case 3:
                        spinnerPosition = 4;
                        break;

                    case 2:
                        spinnerPosition = 5;
                        break;

                    case 5:
                        spinnerPosition = 6;
                        break;

                }
                // Labels are rebuilt for the start or due date before selecting, because
                // populateRecurrence keeps whichever position is current. A type not listed above
                // leaves position 0.
                if (mHasStartDate) {
                    populateRecurrence(task.startDate);
                } else {
                    populateRecurrence(task.dueDate);
                }
                mRecurrenceSpinner.setSelection(spinnerPosition);
            }

            // mFolder is null when LoadTaskTask could not find the task's folder, and the screen
            // closes instead of editing a task with no folder.
            if (mFolder == null) {
                finish();
            }

            mFolderNameView.setText(mFolderDisplayName);
            mAccountNameView.setText(mAccountName);
        } else if (mTaskId != -1) {
            finish();
        }
    }

    /**
     * Reads the task, folder and account in the background and writes them into the activity's
     * fields before onPostExecute applies them. It returns the task only when editing; other paths
     * return null after setting folder or account state.
     */
    public class LoadTaskTask extends AsyncTask<Void, Void, Task2> {
        public boolean restoring;

        public LoadTaskTask(boolean restoring) {
            this.restoring = restoring;
        }

        @Override
        public Task2 doInBackground(Void... params) {
            List<EmailAccount> accounts = EmailAccount.getAllAccounts(getApplicationContext());
            // Editing: the folder and account ids come from the stored task, and the names are
            // filled only when the folder still exists.
            if (mTaskId > 0) {
                Task2 task = Task2.restoreTask(mActivity, mTaskId);
                if (task == null) {
                    return null;
                }

                mFolderId = task.folderId;
                mAccountId = task.accountId;

                mFolder = SyncFolder.findById(mActivity, task.folderId);
                if (mFolder == null) {
                    return task;
                }

                // The name comes from the account whose id matches; if none matches, mAccountName
                // keeps its old value.
                for (EmailAccount account : accounts) {
                    if (account.id == mAccountId) {
                        mAccountName = account.emailAddress;
                    }
                }

                // A primary folder is shown under the app's own tasks folder label; any other
                // folder keeps its own name.
                if (mFolder.primary) {
                    mFolderDisplayName = getString(R.string.tasks_folder_name);
                } else {
                    mFolderDisplayName = mFolder.folderName;
                }
                return task;
            } else {

                // A new task opened for a given folder: the loader will show these names on its
                // first load instead of picking its first row.
                if (mFolderId != -1) {

                    mFolder = SyncFolder.findById(mActivity, mFolderId);
                    if (mFolder == null) {
                        EditTaskActivity.this.finish();
                        return null;
                    }
                    mAccountId = mFolder.timestamp;

                    if (mFolder.primary) {
                        mFolderDisplayName = getString(R.string.tasks_folder_name);
                    } else {
                        mFolderDisplayName = mFolder.folderName;
                    }

                    for (EmailAccount account : accounts) {
                        if (account.id == mAccountId) {
                            mAccountName = account.emailAddress;
                        }
                    }
                    return null;
                }

                // A new task with no folder given: the ids of the task accounts are collected from
                // the provider to choose an account.
                Set<Long> accountIds = new HashSet<Long>();
                String[] projection = new String[] {
                        "_id"
                };
                Cursor taskAccountsCursor = getContentResolver().query(TasksContract.TaskAccounts.CONTENT_URI,
                        projection,
                        null,
                        null,
                        null);
                FileLogger.logInfo(TAG, "cursor count: " + taskAccountsCursor.getCount());
                try {
                    while (taskAccountsCursor.moveToNext()) {
                        FileLogger.logInfo(TAG, "accountId: " + taskAccountsCursor.getLong(0));
                        accountIds.add(taskAccountsCursor.getLong(0));
                    }
                } finally {
                    taskAccountsCursor.close();
                }

                // account ends as the lookup for the last id the set yields, and stays null when
                // the set is empty or that lookup returns null.
                Account2 account = null;
                for (long accountId : accountIds) {
                    account = EmailAccount.getAccountById(mActivity, accountId);
                }
                if (account == null) {
                    // Toasts must be shown from the UI thread, so the message is posted there
                    // before the activity closes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, getString(R.string.no_accounts_found), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                    EditTaskActivity.this.finish();
                } else {
                    mAccountId = account.id;
                }
                return null;
            }
        }

        @Override
        public void onPostExecute(Task2 result) {
            applyTask(result, restoring);
        }

    }

    /**
     * Clearing a date only drops its flag and sets placeholder text; the old value stays in the
     * field but is not saved while the flag is false. Labels are rebuilt when the other date
     * becomes the recurrence anchor.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds6.edit_tasks_due_date_clear) {
            mHasDueDate = false;
            mDueDateButton.setText(getString(R.string.tasks_no_due_date));

            if (mHasStartDate) {
                populateRecurrence(mStartDate); // Revalidar repetición en función del inicio
            }
        } else if (v.getId() == ViewIds6.edit_tasks_start_date_clear) {
            mHasStartDate = false;
            mStartDateButton.setText(getString(R.string.tasks_no_start_date));

            if (mHasDueDate) {
                populateRecurrence(mDueDate); // Revalidar repetición en función de vencimiento
            }
        } else if (v.getId() == ViewIds6.edit_task_action_done) {
            saveTask();
        } else if (v.getId() == ViewIds6.edit_task_action_cancel) {
            finish();
        }
    }

    /**
     * The keys match those read back in onCreate. Dates are saved even when their flags are false,
     * but onCreate reads a date back only when its flag is set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("Tasks.Tasks_Id", mTaskId);
        outState.putLong("Tasks.folder_id", mFolderId);
        outState.putLong("Tasks.account_id", mAccountId);

        outState.putString("Tasks.folder_display_name", mFolderDisplayName);
        outState.putString("Tasks.account_name", mAccountName);

        outState.putBoolean("Tasks.is_due_date_set", mHasDueDate);
        outState.putBoolean("Tasks.is_start_date_set", mHasStartDate);
        outState.putBoolean("Tasks.is_reminder_set", mHasReminder);

        outState.putLong("Tasks.due_date", mDueDate);
        outState.putLong("Tasks.start_date", mStartDate);
        outState.putLong("Tasks.reminder_date", mReminderDate);

        outState.putString("Tasks.subject", mSubjectEdit.getText().toString());
        outState.putString("Tasks.description", mDescriptionEdit.getText().toString());
        outState.putBoolean("Tasks.priority", mPriorityCheckBox.isChecked());
        outState.putBoolean("Tasks.complete", mCompleteCheckBox.isChecked());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar menu items mirror the custom bar's cancel and done buttons.
        if (item.getItemId() == ViewIds6.action_cancel) {
            finish();

            return true;
        } else if (item.getItemId() == ViewIds6.action_done) {

            saveTask();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet2(int viewId, int hourOfDay, int minute) {
        Calendar calendar = new GregorianCalendar(Calendar.getInstance().getTimeZone());

        calendar.setTimeInMillis(mReminderDate);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        mReminderDate = calendar.getTimeInMillis();
        setTimeButtonText(mReminderTimeButton, mReminderDate);
        mReminderDateButton.setOnClickListener(new DateClickListener(2, mReminderDate));
        mReminderTimeButton.setOnClickListener(new TimeClickListener(mReminderDate));
        mHasReminder = true;
    }

    @Override
    public void onDateSet2(int viewId, int year, int month, int monthDay) {

        if (viewId == 0) {
            // clear() drops time fields, so the due date is midnight of the chosen day in the gmt
            // zone. Labels are rebuilt only when no start date exists, because the start date
            // takes precedence as the recurrence anchor.
            Calendar calendar = new GregorianCalendar(TaskUtils.gmtZone);

            calendar.clear();
            calendar.set(year, month, monthDay);
            mDueDate = calendar.getTimeInMillis();

            if (!mHasStartDate) {
                populateRecurrence(mDueDate);
            }
            mHasDueDate = true;
            setDateButtonText(mDueDateButton, mDueDate, true);
            mDueDateButton.setOnClickListener(new DateClickListener(0, mDueDate));

        } else if (viewId == 1) {
            Calendar calendar = new GregorianCalendar(TaskUtils.gmtZone);
            // will populate date only.
            calendar.clear();
            calendar.set(year, month, monthDay);
            mStartDate = calendar.getTimeInMillis();

            populateRecurrence(mStartDate);

            mHasStartDate = true;
            setDateButtonText(mStartDateButton, mStartDate, true);
            mStartDateButton.setOnClickListener(new DateClickListener(1, mStartDate));

        } else if (viewId == 2) {
            // The reminder keeps its local time of day; only year, month and day change.
            Calendar calendar = new GregorianCalendar(Calendar.getInstance().getTimeZone());

            calendar.setTimeInMillis(mReminderDate);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, monthDay);
            mReminderDate = calendar.getTimeInMillis();
            setDateButtonText(mReminderDateButton, mReminderDate, false);
            mReminderDateButton.setOnClickListener(new DateClickListener(2, mReminderDate));
            mReminderTimeButton.setOnClickListener(new TimeClickListener(mReminderDate));
            mHasReminder = true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Used only for new tasks. An empty or null folder cursor closes the screen, since there is
     * nowhere to save. On the first result, a folder passed in the intent keeps the names
     * LoadTaskTask found, and otherwise row 0 becomes the default folder.
     */
    public final LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            FileLogger.logDebug(TAG, "loading folder data");

            if (cursor == null || cursor.getCount() == 0) {
                EditTaskActivity.this.finish();
            } else {
                mFolderAdapter.swapCursor(cursor);
                if (mFirstLoad) {
                    if (mFolderId != -1) {
                        mFolderNameView.setText(mFolderDisplayName);
                        mAccountNameView.setText(mAccountName);
                    } else {
                        mFolderDisplayName = mFolderAdapter.getFolderName(0);
                        mAccountName = mFolderAdapter.getAccountName(0);
                        mFolderNameView.setText(mFolderDisplayName);
                        mAccountNameView.setText(mAccountName);
                        mFolderId = mFolderAdapter.getFolderId(0);
                        mAccountId = mFolderAdapter.getAccountId(0);
                    }
                    mFirstLoad = false;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Dropping the cursor keeps the adapter from reading a cursor the loader is about to
            // release.
            mFolderAdapter.swapCursor(null);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return FolderAdapter.createLoader(mActivity);
        }
    };
}
