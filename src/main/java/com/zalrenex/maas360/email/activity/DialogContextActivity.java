/*
 * Shows the manage-space dialog over its own layout and dismisses it in onDestroy, so no dialog
 * outlives the activity.
 */
package com.zalrenex.maas360.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalrenex.maas360.android.pim.R;


/**
 * Shows the manage-space message in a dialog when started without extras and finishes once it is confirmed.
 */
public class DialogContextActivity extends Activity {

    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_context_activity_layout);
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Built in onResume rather than onCreate, so it is shown again on each return to the
        // screen unless one is already showing. Any extras in the intent suppress it.
        if (getIntent().getExtras() == null && (dialog == null || !dialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.manage_space_message_dialog_title));
            builder.setMessage(String.format(getApplicationContext().getString(R.string.manage_space_message),
                    getString(R.string.maas_app_name)));

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // The dialog cannot be cancelled, so the OK button is the only way to close it, and
            // that also finishes the activity.
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
        }
    }

}
