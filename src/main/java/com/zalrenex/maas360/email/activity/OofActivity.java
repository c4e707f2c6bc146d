/*
 * Edits an account's automatic out-of-office reply settings. A background load fills a
 * MessageRecord, the checkboxes, radio buttons, date/time pickers and text fields write user
 * changes straight into that record, and a background save sends it back. refreshViews redraws
 * every control from the record plus the two flags previousEnabled and externalAnyone, and both
 * onClick and applyDateChange end by calling it. The running load or save sits in a static field,
 * so a recreated activity (after a rotation, for example) reattaches to it in onCreate instead of
 * starting another. The record and both flags travel through the saved-instance Bundle, and the
 * Lotus flag from the intent hides the external controls and lets the internal text serve external
 * senders too.
 */
package com.zalrenex.maas360.email.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.activity.OofDialogFragment.DialogType;

import unnamed.BaseActivity;
import unnamed.GalService;
import unnamed.MenuResourceIds;
import unnamed.MessageRecord;
import unnamed.MessageRecord.OofState;
import unnamed.OofMessage;
import unnamed.OofMessage.AppliesTo;
import unnamed.ResourceIds3;

public class OofActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every dialog this screen shows is added under this one tag, so dismissProgressDialog closes
     * whichever dialog the fragment manager finds under it, not necessarily a progress dialog.
     */
    public static final String DIALOG_TAG = OofActivity.class.getSimpleName() + ".Dialog";

    public CheckBox sendRepliesCheckbox;
    public CheckBox timeCheckbox;
    public CheckBox externalCheckbox;

    public RadioButton externalRadioContacts;
    public RadioButton externalRadioAnyone;

    public Button startDateButton;
    public Button endDateButton;
    public Button startTimeButton;
    public Button endTimeButton;

    public EditText internalReplyMessage;
    public EditText externalReplyMessage;

    public TextView startTimeLabel;
    public TextView endTimeLabel;
    public TextView externalReplyLabel;

    public LinearLayout optionsLayout;

    public MessageRecord settings;
    public String accountEmail;

    public boolean isLotus;

    /**
     * State from before the last send-replies toggle. If replies were time-based and are switched
     * off, this keeps the time checkbox ticked, so ticking send-replies again reads that checkbox
     * and restores time-based mode.
     */
    public OofState previousEnabled;

    /**
     * Last radio choice for external senders. It seeds refreshViews, so Anyone stays selected even
     * while no unknown-sender message is enabled.
     */
    public boolean externalAnyone;

    /**
     * Static so it outlives one activity instance. Both starters check it for null, so only one
     * load or save runs at a time, and each task clears it in onPostExecute.
     */
    public static OofTask pendingTask;

    /**
     * A cancelled AsyncTask gets onCancelled rather than onPostExecute, so the task's own clearing
     * never runs; the field is cleared here instead.
     */
    public void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    /**
     * Keeps start strictly before end by pushing the other bound one day away. With start set to T
     * while end is T minus one hour, end becomes T plus 24 hours; an end at or before start pulls
     * start to 24 hours before the new end.
     */
    public void applyDateChange(long dateInMillis, boolean startDate) {
        if (startDate) {
            settings.startTime = dateInMillis;
            if (dateInMillis >= settings.endTime) {
                settings.endTime = dateInMillis + DateUtils.DAY_IN_MILLIS;
            }
        } else {
            settings.endTime = dateInMillis;
            if (settings.startTime >= dateInMillis) {
                settings.startTime = dateInMillis - DateUtils.DAY_IN_MILLIS;
            }
        }

        refreshViews();
    }

    /**
     * Called from the task callbacks inside their try blocks, after the progress dialog was shown
     * under the shared tag.
     */
    public final void dismissProgressDialog() {
        androidx.fragment.app.DialogFragment progressDialog = (androidx.fragment.app.DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(DIALOG_TAG);
        progressDialog.dismiss();
    }

    public final void showDatePicker(long timestampInMillis, boolean startDate) {
        OofDialogFragment newFragment = OofDialogFragment.newInstance(DialogType.TYPE_DATE, null,
                false, timestampInMillis, startDate);
        newFragment.show(getSupportFragmentManager(), DIALOG_TAG);
    }

    public final void showMessage(String message) {
        OofDialogFragment messageDialog = OofDialogFragment.newInstance(DialogType.TYPE_MESSAGE,
                message, false, -1L, false);
        messageDialog.show(getSupportFragmentManager(), DIALOG_TAG);
    }

    public final void showProgress(String message, boolean forceCancel) {
        OofDialogFragment progressDialog = OofDialogFragment.newInstance(DialogType.TYPE_PROGRESS,
                message, forceCancel, -1L, false);
        progressDialog.show(getSupportFragmentManager(), DIALOG_TAG);
    }

    public final void showTimePicker(long timestampInMillis, boolean startDate) {
        OofDialogFragment newFragment = OofDialogFragment.newInstance(DialogType.TYPE_TIME, null,
                false, timestampInMillis, startDate);
        newFragment.show(getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * Abbreviated weekday and month with date and year, ordered by the device locale.
     */
    public final String formatDate(long timestampInMillis) {
        return DateUtils.formatDateTime(getApplicationContext(), timestampInMillis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Follows the device's 24-hour setting; otherwise the flag stays 0 and the locale's 12-hour
     * form is used.
     */
    public final String formatTime(long timestampInMillis) {
        int format =
                android.text.format.DateFormat.is24HourFormat(getApplicationContext()) ? DateUtils.FORMAT_24HOUR
                        : 0;

        return DateUtils.formatDateTime(getApplicationContext(), timestampInMillis, format
                | DateUtils.FORMAT_SHOW_TIME);
    }

    public final void refreshViews() {
        // Watchers are detached while the fields are filled, because setText would otherwise fire
        // onTextChanged, write the text back into settings and mark the internal message enabled.
        // They are reattached at the end.
        internalReplyMessage.removeTextChangedListener(internalWatcher);
        externalReplyMessage.removeTextChangedListener(externalWatcher);

        boolean sendReplies = (settings.state != OofState.OOF_DISABLED);

        // contacts drives the external checkbox and anyone drives the radio pair. anyone starts
        // from the remembered choice, and an enabled unknown-sender message forces it on: known
        // disabled with unknown enabled gives the checkbox ticked and Anyone selected.
        boolean contacts = false;
        boolean anyone = externalAnyone;

        String internalMessage = null, externalMessage = null;
        for (OofMessage message : settings.messages) {
            if (message.enabled) {
                if (message.appliesTo == AppliesTo.APPLIES_TO_EXTERNAL_KNOWN) {
                    contacts = true;
                } else if (message.appliesTo == AppliesTo.APPLIES_TO_EXTERNAL_UNKNOWN) {
                    contacts = true;
                    anyone = true;
                }
            }
            // Every non-internal message feeds the one external field, so the last such message in
            // the list sets its text.
            if (message.appliesTo == AppliesTo.APPLIES_TO_INTERNAL) {
                internalMessage = message.replyMessage;
            } else {
                externalMessage = message.replyMessage;
            }
        }

        sendRepliesCheckbox.setChecked(sendReplies);
        // Also ticked when the state before the last send-replies toggle was time-based, so
        // turning replies off does not lose the time choice.
        timeCheckbox.setChecked((settings.state == OofState.OOF_ENABLED_TIME_BASED)
                || (previousEnabled == OofState.OOF_ENABLED_TIME_BASED));
        externalCheckbox.setChecked(contacts);
        externalRadioContacts.setChecked(!anyone);
        externalRadioAnyone.setChecked(anyone);

        internalReplyMessage.setText(internalMessage);
        externalReplyMessage.setText(externalMessage);

        startDateButton.setText(formatDate(settings.startTime));
        startTimeButton.setText(formatTime(settings.startTime));
        endDateButton.setText(formatDate(settings.endTime));
        endTimeButton.setText(formatTime(settings.endTime));

        // Date, time and external controls are live only while replies are on and their own
        // checkbox is ticked.
        timeCheckbox.setEnabled(sendReplies);
        startDateButton.setEnabled(sendReplies && timeCheckbox.isChecked());
        startTimeButton.setEnabled(sendReplies && timeCheckbox.isChecked());
        endDateButton.setEnabled(sendReplies && timeCheckbox.isChecked());
        endTimeButton.setEnabled(sendReplies && timeCheckbox.isChecked());
        externalCheckbox.setEnabled(sendReplies);
        externalRadioContacts.setEnabled(sendReplies && externalCheckbox.isChecked());
        externalRadioAnyone.setEnabled(sendReplies && externalCheckbox.isChecked());
        internalReplyMessage.setEnabled(sendReplies);
        externalReplyMessage.setEnabled(sendReplies && externalCheckbox.isChecked());
        startTimeLabel.setEnabled(sendReplies && timeCheckbox.isChecked());
        endTimeLabel.setEnabled(sendReplies && timeCheckbox.isChecked());
        externalReplyLabel.setEnabled(sendReplies && externalCheckbox.isChecked());

        optionsLayout.setVisibility(sendReplies ? View.VISIBLE : View.GONE);

        // Lotus accounts get no contacts/anyone choice and no separate external text. Anyone is
        // forced on for display, while the internal watcher copies its text into both external
        // messages.
        if (isLotus) {
            externalRadioContacts.setVisibility(View.GONE);
            externalRadioAnyone.setVisibility(View.GONE);
            externalRadioContacts.setChecked(false);
            externalRadioAnyone.setChecked(true);
            externalReplyLabel.setVisibility(View.GONE);
            externalReplyMessage.setVisibility(View.GONE);
        }

        internalReplyMessage.addTextChangedListener(internalWatcher);
        externalReplyMessage.addTextChangedListener(externalWatcher);
    }

    /**
     * Each branch either writes the click into settings or opens a picker, then control falls
     * through to refreshViews, which redraws everything from the updated record.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (v.getId() == ResourceIds3.oof_send_replies_checkbox) {
            // Saved before state changes so refreshViews can keep the time checkbox ticked after
            // replies are turned off from time-based mode.
            previousEnabled = settings.state;

            if (sendRepliesCheckbox.isChecked()) {
                if (timeCheckbox.isChecked()) {
                    settings.state = OofState.OOF_ENABLED_TIME_BASED;
                } else {
                    settings.state = OofState.OOF_ENABLED_ALWAYS;
                }
            } else {
                settings.state = OofState.OOF_DISABLED;
            }
        } else if (v.getId() == ResourceIds3.oof_time_checkbox) {
            // This checkbox is only enabled while replies are on, so it switches between the two
            // enabled states only.
            if (timeCheckbox.isChecked()) {
                settings.state = OofState.OOF_ENABLED_TIME_BASED;
            } else {
                settings.state = OofState.OOF_ENABLED_ALWAYS;
            }
        } else if (v.getId() == ResourceIds3.oof_start_date_button) {
            showDatePicker(settings.startTime, true);
        } else if (v.getId() == ResourceIds3.oof_end_date_button) {
            showDatePicker(settings.endTime, false);
        } else if (v.getId() == ResourceIds3.oof_start_time_button) {
            showTimePicker(settings.startTime, true);
        } else if (v.getId() == ResourceIds3.oof_end_time_button) {
            showTimePicker(settings.endTime, false);
        } else if (v.getId() == ResourceIds3.oof_external_checkbox) {
            // Known senders follow the checkbox; unknown senders are enabled only when the
            // checkbox is ticked and Anyone is selected. For example, checkbox on with Contacts
            // selected enables known senders only.
            externalAnyone = externalRadioAnyone.isChecked();
            boolean external = externalCheckbox.isChecked();
            boolean known = !externalRadioAnyone.isChecked();

            settings.setEnabled(AppliesTo.APPLIES_TO_EXTERNAL_KNOWN, external);
            settings.setEnabled(AppliesTo.APPLIES_TO_EXTERNAL_UNKNOWN, external && !known);
        } else if (v.getId() == ResourceIds3.oof_external_radio_contacts) {
            // A radio also enables known senders, because the radios are only enabled while the
            // external checkbox is ticked.
            externalAnyone = false;
            settings.setEnabled(AppliesTo.APPLIES_TO_EXTERNAL_KNOWN, true);
            settings.setEnabled(AppliesTo.APPLIES_TO_EXTERNAL_UNKNOWN, false);
        } else if (v.getId() == ResourceIds3.oof_external_radio_anyone) {
            externalAnyone = true;
            settings.setEnabled(AppliesTo.APPLIES_TO_EXTERNAL_KNOWN, true);
            settings.setEnabled(AppliesTo.APPLIES_TO_EXTERNAL_UNKNOWN, true);
        }

        refreshViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oof_activity);
        setSupportActionBar((Toolbar) findViewById(ResourceIds3.maas_common_toolbar));
        sendRepliesCheckbox = (CheckBox) findViewById(ResourceIds3.oof_send_replies_checkbox);
        timeCheckbox = (CheckBox) findViewById(ResourceIds3.oof_time_checkbox);
        externalCheckbox = (CheckBox) findViewById(ResourceIds3.oof_external_checkbox);

        externalRadioContacts = (RadioButton) findViewById(ResourceIds3.oof_external_radio_contacts);
        externalRadioAnyone = (RadioButton) findViewById(ResourceIds3.oof_external_radio_anyone);

        startDateButton = (Button) findViewById(ResourceIds3.oof_start_date_button);
        startTimeButton = (Button) findViewById(ResourceIds3.oof_start_time_button);
        endDateButton = (Button) findViewById(ResourceIds3.oof_end_date_button);
        endTimeButton = (Button) findViewById(ResourceIds3.oof_end_time_button);

        internalReplyMessage = (EditText) findViewById(ResourceIds3.oof_reply_message_internal);
        externalReplyMessage = (EditText) findViewById(ResourceIds3.oof_reply_message_external);

        startTimeLabel = (TextView) findViewById(ResourceIds3.oof_label_start_time);
        endTimeLabel = (TextView) findViewById(ResourceIds3.oof_label_end_time);
        externalReplyLabel = (TextView) findViewById(ResourceIds3.oof_label_reply_external);

        optionsLayout = (LinearLayout) findViewById(ResourceIds3.oof_container_options_layout);

        // Both tasks read accountEmail from the activity they are attached to.
        accountEmail = getIntent().getStringExtra("account_email");
        isLotus = getIntent().getBooleanExtra("is_lotus", false);

        if (savedInstanceState != null) {
            settings = savedInstanceState.getParcelable("oof_settings");
            // -1 marks an absent value, because onSaveInstanceState writes the ordinal only when
            // previousEnabled is set.
            int previous = savedInstanceState.getInt("previous_enabled", -1);
            if (previous != -1) {
                previousEnabled = OofState.values()[previous];
            }

            externalAnyone = savedInstanceState.getBoolean("previous_external_anyone", false);
        }

        // With no record, a load starts unless a task from an earlier instance is still running.
        // In that case the task is reattached below and fills this instance when it finishes.
        if (settings == null) {
            if (pendingTask == null) {
                showProgress(getString(R.string.out_of_office_retrieving), true);
                pendingTask = new LoadOofTask(this);
                pendingTask.execute();
            }
        } else {
            refreshViews();
        }

        // Points the running task at this instance so its result and dialogs reach the live screen
        // rather than a destroyed one.
        if (pendingTask != null) {
            pendingTask.setActivity(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResourceIds.oof_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A save starts only when no task is pending, so repeated taps cannot send two saves. The
        // record is handed over by reference.
        if (id == ResourceIds3.oof_done) {
            if (pendingTask == null) {
                showProgress(getString(R.string.out_of_office_saving), false);
                pendingTask = new SaveOofTask(this, settings);
                pendingTask.execute();
            }
            return true;
        } else if (id == android.R.id.home) {
            // After going back, control still falls through to the superclass handler.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // May store null while the first load is still running; onCreate then finds the pending
        // task and waits for it.
        outState.putParcelable("oof_settings", settings);
        if (previousEnabled != null) {
            outState.putInt("previous_enabled", previousEnabled.ordinal());
        }
        outState.putBoolean("previous_external_anyone", externalAnyone);

        super.onSaveInstanceState(outState);
    }

    /**
     * Base for load and save. Its result is Object so the load can return a MessageRecord and the
     * save a Boolean, and setActivity swaps in the current instance after recreation.
     */
    public abstract static class OofTask extends AsyncTask<Void, Void, Object> {
        public OofActivity activity;

        public OofTask(OofActivity activity) {
            this.activity = activity;
        }

        public void setActivity(OofActivity activity) {
            this.activity = activity;
        }
    }

    public static class LoadOofTask extends OofTask {
        public LoadOofTask(OofActivity activity) {
            super(activity);
        }

        @Override
        public Object doInBackground(Void... params) {
            // Runs off the UI thread and reads the account from whichever activity is attached at
            // that moment.
            return GalService.getServiceProxy(activity).getOofSettings(activity.accountEmail);
        }

        @Override
        public void onPostExecute(Object result) {
            if (isCancelled()) {
                return;
            }
            // Cleared before any UI work, so a new load or save can start even if the steps below
            // throw.
            pendingTask = null;
            try {
                activity.dismissProgressDialog();
                // A failed load still installs an empty record, so the form stays editable and
                // refreshViews has non-null settings.
                if ((result == null)) {
                    activity.showMessage(activity
                            .getString(R.string.out_of_office_failed_to_retrieve));
                    activity.settings = new MessageRecord();
                } else {
                    activity.settings = (MessageRecord) result;
                }
                activity.settings.bind(activity);
                activity.refreshViews();
            } catch (Exception ex) {
                // ignored
            }
        }
    }

    public static class SaveOofTask extends OofTask {

        /**
         * The same object the activity edits, taken at construction.
         */
        public MessageRecord settings;

        public SaveOofTask(OofActivity activity, MessageRecord settings) {
            super(activity);
            this.settings = settings;
        }

        @Override
        public Object doInBackground(Void... params) {
            return GalService.getServiceProxy(activity).setOofSettings(activity.accountEmail, settings);
        }

        @Override
        public void onPostExecute(Object result) {
            if (isCancelled()) {
                return;
            }
            pendingTask = null;
            try {
                activity.dismissProgressDialog();
                // true shows a toast and closes the screen; anything else shows an error and
                // leaves the form open for another try.
                if ((Boolean) result) {
                    Toast.makeText(activity,
                            activity.getString(R.string.out_of_office_save_successful),
                            Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    activity.showMessage(activity.getString(R.string.out_of_office_failed_to_save));
                }
            } catch (Exception ex) {
                // ignored
            }
        }
    }

    public TextWatcher internalWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any keystroke marks the internal reply enabled. For Lotus the same text also becomes
            // both external replies, since their field is hidden.
            settings.setReplyMessage(AppliesTo.APPLIES_TO_INTERNAL, s.toString());
            settings.setEnabled(AppliesTo.APPLIES_TO_INTERNAL, true);
            if (isLotus) {
                settings.setReplyMessage(AppliesTo.APPLIES_TO_EXTERNAL_KNOWN, s.toString());
                settings.setReplyMessage(AppliesTo.APPLIES_TO_EXTERNAL_UNKNOWN, s.toString());
            }
        }

    };

    public TextWatcher externalWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skipped for Lotus so the hidden field cannot overwrite the text mirrored from the
            // internal one. Edits here never change enabled flags, which follow the external
            // checkbox and radios.
            if (!isLotus) {
                settings.setReplyMessage(AppliesTo.APPLIES_TO_EXTERNAL_KNOWN, s.toString());
                settings.setReplyMessage(AppliesTo.APPLIES_TO_EXTERNAL_UNKNOWN, s.toString());
            }
        }

    };
}
