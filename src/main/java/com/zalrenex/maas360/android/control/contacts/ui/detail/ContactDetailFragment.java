/*
 * Renders one contact as a scrolling column of text lines and turns taps on mail and phone lines
 * into intents that the host runs. Both setContact and onCreateView call bind, so the contact may
 * arrive before or after the view exists. Each bind rebuilds every line from scratch. Taps reach
 * the host only through DetailListener, so the listener must be set for them to do anything.
 */
package com.zalrenex.maas360.android.control.contacts.ui.detail;

import android.content.ContentValues;
import android.content.Entity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrenex.maas360.android.control.contacts.ui.ContactDataSource;
import com.zalrenex.maas360.providers.contacts.ContactsProvider2;

import java.util.ArrayList;

import unnamed.Folder2;
import unnamed.PolicyKey;

/**
 * Shows one contact: its name, then each of its details (addresses, numbers, organization,
 * nickname, ...) as a line; a tap on an address writes to it, a tap on a number dials it.
 */
public class ContactDetailFragment extends Fragment {

    /** What the detail asks of its screen. */
    public interface DetailListener {
        void onContactsUpdated(ArrayList<ContentValues> values, PolicyKey account, Folder2 folder);

        /**
         * Receives the mail or dial intent of a tapped line.
         */
        void startIntent(Intent intent);
    }

    /**
     * Null until setContact is called; null shows an empty pane.
     */
    public ContactDataSource.ContactDetail contact;
    public DetailListener listener;
    /**
     * Set in onCreateView; until then bind does nothing.
     */
    public LinearLayout content;

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    public Uri getContactUri() {
        // Null while no contact is shown.
        return contact == null ? null : contact.lookupUri;
    }

    /**
     * Shows the contact; null empties the pane.
     */
    public void setContact(ContactDataSource.ContactDetail contact) {
        this.contact = contact;
        bind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        bind();
        return scroll;
    }

    public final void bind() {
        if (content == null) {
            // No view to fill yet; onCreateView calls bind again once content exists.
            return;
        }
        // Old lines are removed first, so neither a new contact nor null keeps the lines of the
        // previous contact.
        content.removeAllViews();
        if (contact == null) {
            return;
        }
        // The name comes first, in bold at 22sp, and has no tap action.
        TextView name = addLine(contact.displayName, null);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setTextSize(22);
        for (Entity entity : contact.entities) {
            for (Entity.NamedContentValues row : entity.getSubValues()) {
                // Each sub-row is a data row whose kind is in "mimetype" and whose shown value is
                // in "data1".
                String mimeType = row.values.getAsString("mimetype");
                String value = row.values.getAsString("data1");
                // Rows with no value are skipped, and so are name and photo rows, because the name
                // is already on top.
                if (TextUtils.isEmpty(value) || ContactsProvider2.MIMETYPE_NAME.equals(mimeType)
                        || ContactsProvider2.MIMETYPE_PHOTO.equals(mimeType)) {
                    continue;
                }
                Intent action = null;
                // Mail rows get a mailto SENDTO intent and phone rows a tel DIAL intent; any other
                // kind stays a plain line with no tap.
                if (ContactsProvider2.MIMETYPE_EMAIL.equals(mimeType)) {
                    action = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", value, null));
                } else if (ContactsProvider2.MIMETYPE_PHONE.equals(mimeType)) {
                    action = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value, null));
                }
                addLine(value, action);
            }
        }
    }

    public final TextView addLine(String text, final Intent action) {
        TextView line = new TextView(content.getContext());
        // 12dp in pixels; at density 2.0 each side gets 24px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        line.setPadding(pad, pad, pad, pad);
        line.setText(text);
        if (action != null) {
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing.
                    if (listener != null) {
                        listener.startIntent(action);
                    }
                }
            });
        }
        content.addView(line);
        return line;
    }
}
