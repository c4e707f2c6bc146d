/*
 * Builds an alert dialog that lists one account's kept quick texts, read from a string set in the
 * mail preferences under a key made from the account id. Tapping a row hands that text to the host
 * activity through Callback.insertText. Confirming typed text first adds it to the stored set and
 * then inserts it in the same way. The host activity must implement Callback, since both click
 * paths cast getActivity() to it.
 */
package com.zalrenex.maas360.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import com.zalrenex.maas360.android.pim.R;

import unnamed.MailPreferences;
import unnamed.EmailAccount;

/**
 * Quick texts: phrases kept per account that a tap inserts into the message being composed. A
 * text typed in the dialog is inserted and kept for the next time.
 */
public class QuickTextDialog extends DialogFragment {

    /** The screen the texts go to. */
    public interface Callback {
        void insertText(CharSequence text);
    }

    /**
     * A null account is stored as id -1, so every dialog opened without an account reads and
     * writes the same key, "quick_texts_-1".
     */
    public static QuickTextDialog newInstance(EmailAccount account) {
        QuickTextDialog dialog = new QuickTextDialog();
        Bundle args = new Bundle();
        args.putLong("accountId", account != null ? account.id : -1L);
        dialog.setArguments(args);
        return dialog;
    }

    public final String getKey() {
        return "quick_texts_" + getArguments().getLong("accountId");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences preferences = MailPreferences.getPreferences(getActivity());
        // Copying the stored set into a TreeSet sorts the rows alphabetically, and the stored set
        // itself is never changed. The adapter and the row click both use this one list, so the
        // index "which" picks the text that the row shows.
        final ArrayList<String> texts = new ArrayList<String>(
                new TreeSet<String>(preferences.getStringSet(getKey(), new TreeSet<String>())));
        final EditText newText = new EditText(getActivity());
        newText.setHint(R.string.quick_text_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.quick_text_title)
                .setView(newText)
                .setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Callback) getActivity()).insertText(texts.get(which));
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank or whitespace-only input inserts and saves nothing, and the dialog
                        // still closes.
                        String text = newText.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        // A new set is built from the listed texts plus the new one, so a text
                        // that is already kept is not duplicated. apply() writes it in the
                        // background.
                        Set<String> kept = new TreeSet<String>(texts);
                        kept.add(text);
                        preferences.edit().putStringSet(getKey(), kept).apply();
                        ((Callback) getActivity()).insertText(text);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
