/*
 * Builds an OK/Cancel alert from a title and message kept in the fragment arguments, and reports
 * the answer to the target fragment set in newInstance. Both the arguments and the target are
 * restored when the dialog is recreated, so onCreateDialog rebuilds the same alert each time. OK
 * calls onConfirmed. Cancel and the back key both go through onCancel, which calls onCancelled.
 */
package com.zalrenex.maas360.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Asks the user to confirm an action (a delete) and tells the fragment that asked: its target,
 * which implements Listener, so the answer still arrives after the dialog is recreated.
 */
public class ConfirmationDialog extends DialogFragment {

    public interface Listener {
        void onConfirmed();

        void onCancelled();
    }

    public static ConfirmationDialog newInstance(String title, String message, Fragment listener) {
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        // The target must implement Listener, because getListener casts it and would throw
        // ClassCastException on a button press otherwise; the request code 0 is not read here.
        dialog.setTargetFragment(listener, 0);
        return dialog;
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public Listener getListener() {
        // Yields null when no target fragment was set, and both callers check for that before
        // reporting.
        return (Listener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Listener listener = getListener();
                        if (listener != null) {
                            listener.onConfirmed();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button does not report by itself: cancel() leads into onCancel
                        // below, so the Cancel button and the back key report in one place, once
                        // each.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Listener listener = getListener();
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
