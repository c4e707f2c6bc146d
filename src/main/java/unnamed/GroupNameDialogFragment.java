/*
 * Builds a dialog that asks for a group name. Subclasses supply the title, may configure the input
 * field, and receive the confirmed name already trimmed. The OK button is enabled only while the
 * trimmed text is non-empty. This is checked once when the dialog appears and again after every
 * edit.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public abstract class GroupNameDialogFragment extends DialogFragment {
  public abstract void onNameConfirmed(String name);

  public abstract void onInputViewCreated(EditText nameInput);

  public abstract int getTitleResId();

  /**
   * AlertDialog.getButton returns the button only once the dialog has been shown, which is why the
   * first call comes from the show listener and not from onCreateDialog.
   */
  public void updateOkButton(AlertDialog dialog, EditText nameInput) {
    Button okButton = dialog.getButton(
            AlertDialog.BUTTON_POSITIVE);
    okButton.setEnabled(!TextUtils.isEmpty(nameInput.getText().toString().trim()));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
    int layoutResId = R.layout.group_name_dialog;
    View editGroupView = LayoutInflater.from(dialogBuilder.getContext())
            .inflate(layoutResId, null);
    final EditText input = (EditText) editGroupView.findViewById(ViewIds.group_label);
    // Subclasses can prefill or adjust the field here before the text watcher is attached. The
    // show listener still sets the correct initial button state.
    onInputViewCreated(input);
    dialogBuilder.setTitle(getTitleResId());
    dialogBuilder.setView(editGroupView);
    input.requestFocus();

    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Whitespace-only input cannot reach this point, because the button stays disabled for it.
        onNameConfirmed(input.getText().toString().trim());
      }
    });
    // A null listener means Cancel only dismisses the dialog.
    dialogBuilder.setNegativeButton(R.string.cancel, null);
    final AlertDialog alertDialog = dialogBuilder.create();
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        updateOkButton(alertDialog, input);
      }
    });
    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        updateOkButton(alertDialog, input);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

    });
    // Opens the soft keyboard as soon as the dialog window appears, to go with the focus requested
    // on the input.
    alertDialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    return alertDialog;
  }
}
