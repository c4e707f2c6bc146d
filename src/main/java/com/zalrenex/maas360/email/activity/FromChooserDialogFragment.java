/*
 * Shows the email address of every account as a single-choice list, with the account stored by
 * newInstance checked. Tapping an address passes that account's id to the hosting MessageCompose
 * and closes the dialog, so the fragment has to be shown from that activity. The account list is
 * read again each time the dialog is created.
 */
package com.zalrenex.maas360.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import unnamed.EmailAccount;

/**
 * Picks the account a composed message is sent from, among the accounts of the app.
 */
public class FromChooserDialogFragment extends DialogFragment {

    /**
     * @param title the dialog's title, or null for the plain "From"
     */
    public static FromChooserDialogFragment newInstance(String title, EmailAccount current) {
        FromChooserDialogFragment fragment = new FromChooserDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        // current must be non-null. Only its id is kept, in the arguments, so the checked row can
        // be found again after recreation.
        args.putLong("accountId", current.id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<EmailAccount> accounts = EmailAccount.getAllAccounts(getActivity());
        String[] addresses = new String[accounts.size()];
        // Stays -1 when the stored account is no longer among the accounts, and then no row is
        // checked.
        int checked = -1;
        long currentId = getArguments().getLong("accountId");
        for (int i = 0; i < accounts.size(); i++) {
            addresses[i] = accounts.get(i).emailAddress;
            if (accounts.get(i).id == currentId) {
                checked = i;
            }
        }
        String title = getArguments().getString("title");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        } else {
            builder.setTitle(com.zalrenex.maas360.android.pim.R.string.invites_from);
        }
        // which is the index of the tapped row; addresses was filled from accounts in the same
        // order, so accounts.get(which) is the account shown on that row.
        return builder.setSingleChoiceItems(addresses, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MessageCompose) getActivity()).selectFromIdentity((int) accounts.get(which).id);
                dialog.dismiss();
            }
        }).create();
    }
}
