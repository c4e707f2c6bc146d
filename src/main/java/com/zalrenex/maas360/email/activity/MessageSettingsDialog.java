package com.zalrenex.maas360.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.zalrenex.maas360.android.pim.R;

/**
 * Asks before the message being composed is discarded; on yes the activity's callback discards
 * the draft.
 */
public class MessageSettingsDialog extends DialogFragment {

    public interface Callback {
        void discardDraft();
    }

    public static final String ARG_COUNT = "count";
    public static final String ARG_MESSAGE = "message";

    /**
     * @param count   the number of messages discarded
     * @param message the question to show, or null for the standard one
     */
    public static MessageSettingsDialog newInstance(int count, String message) {
        MessageSettingsDialog dialog = new MessageSettingsDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_COUNT, count);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(ARG_MESSAGE);
        if (message == null) {
            message = getResources().getQuantityString(R.plurals.message_discard_confirmation,
                    getArguments().getInt(ARG_COUNT));
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.assistant_mail_compose_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Callback) getActivity()).discardDraft();
                    }
                })
                .create();
    }
}
