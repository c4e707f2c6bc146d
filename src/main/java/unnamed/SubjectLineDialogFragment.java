/*
 * Shows a dialog with one text field for creating or editing a SubjectLine for an account.
 * newInstance stores the account id and any existing subject line in the arguments. onCreateDialog
 * builds the field and dialog, restoring typed text after recreation. The save button is disabled
 * while the field is empty. A save click writes on a background executor, inserting a new
 * SubjectLine or updating the saved one's subjectLine column.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SubjectLineDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener, TextWatcher {
    public EditText editText;
    public SubjectLine subjectLine;
    public AlertDialog dialog;

    public static SubjectLineDialogFragment newInstance(SubjectLine subjectLine, long accountId) {
        SubjectLineDialogFragment fragment = new SubjectLineDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("accountId", accountId);
        // With no parcelable, onCreateDialog reads null and the dialog creates a new entry.
        if (subjectLine != null) {
            arguments.putParcelable("subject_line", subjectLine);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    public void afterTextChanged(Editable editable) {
        Button button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        boolean enabled = false;
        // An empty field disables save, e.g. deleting the last character greys the button out.
        if (editable.length() > 0)
            enabled = true;
        button.setEnabled(enabled);
    }

    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            // BUTTON_POSITIVE is save and BUTTON_NEGATIVE is cancel.
            case DialogInterface.BUTTON_POSITIVE:
                final long accountId = getArguments().getLong("accountId");
                final String text = this.editText.getText().toString();
                final Context context = getActivity();
                // A SubjectLine is built only when none was passed in; an existing one keeps its
                // own text, and the new text reaches it only through the update values.
                if (this.subjectLine == null) {
                    this.subjectLine = new SubjectLine(accountId, text);
                }
                // Saving runs off the UI thread; text and context are captured beforehand, and
                // subjectLine is read when the task runs.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // isSaved chooses between inserting the record and updating only its
                        // subjectLine column.
                        if (!SubjectLineDialogFragment.getSubjectLine(SubjectLineDialogFragment.this).isSaved()) {
                            SubjectLineDialogFragment.getSubjectLine(SubjectLineDialogFragment.this).save(context);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("subjectLine", text);
                            SubjectLineDialogFragment.getSubjectLine(SubjectLineDialogFragment.this).update(context, values);
                        }
                    }
                });
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.cancel();
                break;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Null when newInstance was given no subject line.
        this.subjectLine = ((SubjectLine) getArguments().getParcelable("subject_line"));
        LinearLayout layout = new LinearLayout(activity);
        // 20dp in pixels, e.g. 40px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics());
        layout.setPadding(padding, 0, padding, 0);
        this.editText = new EditText(activity);
        this.editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(this.editText);
        // After recreation the saved typed text takes precedence over the argument, and a null
        // saved string leaves the field empty.
        if (savedInstanceState != null) {
            String editedText = savedInstanceState.getString("subject_line_edited_string");
            if (editedText != null)
                this.editText.setText(editedText);
        } else if (this.subjectLine != null) {
            this.editText.setText(this.subjectLine.toString());
        }
        // Places the cursor after any prefilled text.
        this.editText.setSelection(this.editText.length());
        // Added after the initial setText, so afterTextChanged cannot run before dialog is
        // assigned below.
        this.editText.addTextChangedListener(this);
        this.editText.setHint(R.string.notification_settings_subject_line_hint);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.notification_settings_subject_line_dialog_title)).setView(layout).setNegativeButton(R.string.cancel_action, this).setPositiveButton(R.string.save_action, this);
        this.dialog = builder.create();
        return this.dialog;
    }

    public void onResume() {
        super.onResume();
        // The keyboard opens with the dialog.
        this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // afterTextChanged runs only on edits, so save must be disabled here when the field starts
        // empty.
        if (this.editText.length() == 0)
            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps unsaved typing across recreation; onCreateDialog reads it back.
        outState.putString("subject_line_edited_string", this.editText.getText().toString());
    }

    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }


    /**
     * Used by the anonymous Runnable in onClick to read subjectLine when it runs.
     */
    public static SubjectLine getSubjectLine(SubjectLineDialogFragment fragment) {
        return fragment.subjectLine;
    }
}
