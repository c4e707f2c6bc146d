package com.zalrenex.maas360.android.control.contacts.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.androidbase.preferences.MultiLineListPreference;

import unnamed.ContactPreferences;

/**
 * Enables the user to modify the display order
  */
public final class DisplayOrderPreference extends MultiLineListPreference {
    
    public ContactPreferences settings;
    public Context context;
    
    public DisplayOrderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public DisplayOrderPreference(Context context) {
        super(context);
        init();
    }
    
    /**
     * Entries and values pair by index: "1" is given name first and "2" is family name first. The
     * current stored order is set as the value, so the dialog opens on it.
     */
    public final void init() {
        context = getContext();
        settings = new ContactPreferences(context);
        
        // set up list of string ids vs. user friendly representations of those vales
        setEntries(new String[] {
                context.getString(R.string.display_options_view_given_name_first),
                context.getString(R.string.display_options_view_family_name_first)
        });
        
        // set up the list of values to be persisted for each of the user friendly options
        setEntryValues(new String[] {
                String.valueOf(1),
                String.valueOf(2)
        });
        
        // get the current setting for display order
        setValue(String.valueOf(settings.getDisplayOrder()));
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
        String value;
        // Reads the stored setting, not the list value. Any order other than 1 or 2 gives no
        // summary.
        switch (settings.getDisplayOrder()) {
            case 1:
                value = context.getString(R.string.display_options_view_given_name_first);
                break;
            case 2:
                value = context.getString(R.string.display_options_view_family_name_first);
                break;
            default:
                value = null;
                break;
        }
        
        return value;
    }
    
    @Override
    public boolean shouldPersist() {
        // The order is kept in the contact preferences through persistString, not by the list
        // preference itself.
        return false;
    }
    
    @Override
    public boolean persistString(String value) {
        int displayOrder = Integer.parseInt(value);
        // Writes and notifies only when the order changes, so reselecting the same item refreshes
        // nothing.
        if (displayOrder != settings.getDisplayOrder()) {
            settings.setDisplayOrder(displayOrder);
            notifyChanged();
        }
        
        return true;
    }
}
