package com.zalrenex.maas360.android.control.contacts.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.androidbase.preferences.MultiLineListPreference;

import unnamed.ContactPreferences;

/**
 * Enables the user to modify title order ie. whether the title appears in the
 * prefix, at the suffix or not at all.
 */
public class TitleOrderPreference extends MultiLineListPreference {
    
    public Context context;
    public ContactPreferences settings;

    public TitleOrderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public TitleOrderPreference(Context context) {
        super(context);
        init();
    }
    
    /**
     * Entries and values pair by index: "1" is prefix, "2" is suffix and "3" is no title.
     */
    private void init() {
        context = getContext();
        settings = new ContactPreferences(context);

        // set up list of string ids vs. user friendly representations of those
        // vales
        setEntries(new String[] {
                context.getString(R.string.contact_title_preference_prefix),
                context.getString(R.string.contact_title_preference_suffix),
                context.getString(R.string.contact_title_preference_none) });

        // set up the list of values to be persisted for each of the user
        // friendly options
        setEntryValues(new String[] {
                String.valueOf(1),
                String.valueOf(2),
                String.valueOf(3) });

        // get the current setting for title order
        setValue(String.valueOf(settings.getTitleOrder()));
    }
    
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // disable the negative button
        builder.setNegativeButton(null, null);
    }
    
    @Override
    public CharSequence getSummary() {
        // return the appropriate user-friendly summary string depending on the current setting
        int titleOrder = settings.getTitleOrder();
        // The switch has no default branch, so a stored order other than 1, 2 or 3 leaves the
        // summary null.
        String value = null;

        switch (titleOrder) {
        case 1:
            value = context
                    .getString(R.string.contact_title_preference_prefix);
            break;
        case 2:
            value = context
                    .getString(R.string.contact_title_preference_suffix);
            break;
        case 3:
            value = context
                    .getString(R.string.contact_title_preference_none);
            break;
        }

        return value;
    }
    
    @Override
    public boolean shouldPersist() {
        // The title order is kept in the contact preferences through persistString, not by the
        // list preference itself.
        return false;
    }
    
    @Override
    public boolean persistString(String value) {
        // The value is one of "1", "2" or "3" from the entry values above.
        int titleOrder = Integer.parseInt(value);
        // Writes and notifies only on a change; notifyChanged refreshes the summary.
        if (titleOrder != settings.getTitleOrder()) {
            settings.setTitleOrder(titleOrder);
            notifyChanged();
        }
        
        return true;
    }
}
