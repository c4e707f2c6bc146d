/*
 * Shows a dialog that lets the user set the image-resize threshold, either the inline one or the
 * general one, chosen by the "isInline" argument. The static show methods put arguments on a new
 * fragment, and onCreateDialog reads them to build the text field, header and buttons. OK saves a
 * value in the range 250 to 10000 to MailPreferences. Invalid input sets "error" in the same
 * arguments bundle and opens a fresh dialog that shows the error message.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

public class ResizeThresholdDialog extends DialogFragment {
    /**
     * Serves both as the fragment tag in show and as the FileLogger tag.
     */
    public static final String TAG = "sm0";

    public static String getLogTag() {
        return TAG;
    }

    public static void show(final FragmentManager fragmentManager, Bundle args) {
        showFragment(fragmentManager, args);
    }

    private static void showFragment(final FragmentManager fragmentManager, Bundle args) {
        final ResizeThresholdDialog dialog = new ResizeThresholdDialog();
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    /**
     * The bundle holds only "isInline", so onCreateDialog reads "error" as false and no error is
     * shown on first open.
     */
    public static void showInline(final FragmentManager fragmentManager, boolean isInline) {
        Bundle args = new Bundle();
        args.putBoolean("isInline", isInline);
        showFragment(fragmentManager, args);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final boolean isInline = getArguments().getBoolean("isInline");
        final boolean error = getArguments().getBoolean("error");

        FileLogger.logInfo(getLogTag(), "onCreateDialog isInline=" + isInline + " error=" + error);

        // If the fragment is not attached, the method returns null and no dialog is built.
        final Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View view = LayoutInflater.from(activity).inflate(R.layout.input_resize_dialog, null);
        builder.setView(view);

        final TextView resizeThresholdHeader = view.findViewById(ViewIds4.resize_threshold_header);
        final TextInputLayout textInputLayout = view.findViewById(ViewIds4.resize_threshold_wrapper);
        textInputLayout.setHint(activity.getString(R.string.image_attachment_resize_threshold_dialog_hint));

        final EditText resizeThreshold = view.findViewById(ViewIds4.resize_threshold);

        // The field is prefilled from AttachmentUtils, with a different getter for each mode, so
        // the text the user edits starts with that number.
        resizeThreshold.setText(String.valueOf(isInline ? AttachmentUtils.getMaxFileSize(activity.getApplicationContext())
                : AttachmentUtils.getMaxAttachmentCount(activity.getApplicationContext())));
        // The header numbers 500 and 5000 are the same defaults the neutral button writes.
        resizeThresholdHeader.setText(isInline ? String.format(activity.getString(R.string.inline_image_attachment_resize_threshold_dialog_description), 500)
                : String.format(activity.getString(R.string.image_attachment_resize_threshold_dialog_description), 5000));

        // This is true only for a dialog reopened by the OK handler after a rejected entry.
        if (error) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(String.format(activity.getString(R.string.image_attachment_resize_threshold_dialog_invalid), 250, 10000));
        }

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                final int id) {
                try {
                    // Empty text, non-numeric text or a number beyond int range throws here and is
                    // caught below, which also leads to the re-show.
                    final int threshold = Integer.parseInt(resizeThreshold.getText().toString());
                    // The bounds are inclusive: 249 is rejected, while 250 and 10000 are accepted,
                    // matching the numbers in the error message.
                    if (threshold >= 250 && threshold <= 10000) {
                        if (isInline) {
                            MailPreferences.getInstance(activity).setInlineResizeThreshold(threshold);
                            FileLogger.logInfo(getLogTag(), "Inline resize image threshold set by user to: " + threshold);
                        } else {
                            MailPreferences.getInstance(activity).setResizeThreshold(threshold);
                            FileLogger.logInfo(getLogTag(), "Resize image threshold set by user to: " + threshold);
                        }
                        // Returning here skips the re-show, so a valid entry just closes the
                        // dialog.
                        return;
                    } else {
                        FileLogger.logError(getLogTag(), "User input invalid value: " + threshold);
                    }
                } catch (final Exception ex) {
                    FileLogger.logError(getLogTag(), ex, "User input invalid value");
                }

                // execution gets here only in case of error
                getArguments().putBoolean("error", true);
                // The new dialog gets this dialog's own arguments bundle, so it keeps isInline and
                // now has error set to true; nothing clears that flag in this bundle.
                ResizeThresholdDialog.show(getFragmentManager(), getArguments());
            }
        });
        // This button skips validation and writes the fixed default for the current mode.
        builder.setNeutralButton(R.string.image_attachment_resize_threshold_dialog_default, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                final int id) {
                if (isInline) {
                    MailPreferences.getInstance(activity).setInlineResizeThreshold(500);
                    FileLogger.logInfo(getLogTag(), "Inline resize image threshold set by user to default");
                } else {
                    MailPreferences.getInstance(activity).setResizeThreshold(5000);
                    FileLogger.logInfo(getLogTag(), "Resize image threshold set by user to default");
                }
            }
        });
        // A null listener means Cancel only dismisses the dialog and saves nothing.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(isInline ? activity.getString(R.string.inline_image_attachment_resize_threshold_settings_title)
                : activity.getString(R.string.image_attachment_resize_threshold_settings_title));
        return builder.create();
    }
}
