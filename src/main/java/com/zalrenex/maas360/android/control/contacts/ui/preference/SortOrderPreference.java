/*
 * Offers sort-order choices in a list dialog and keeps the chosen code in ContactPreferences
 * rather than in the preference's own storage. init picks the entries by the default locale. A
 * locale string starting with "zh" gets given name (1) and company name (3) only; other locales
 * also get family name (2). init then preselects the stored code. persistString parses a chosen
 * value and saves it only when it changed, calling notifyChanged. getSummary maps the stored code
 * back to a label.
 */
package com.zalrenex.maas360.android.control.contacts.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.androidbase.preferences.MultiLineListPreference;

import java.util.Locale;

import unnamed.ContactPreferences;

/**
 * Enables the user to modify the sort order
 */
public final class SortOrderPreference extends MultiLineListPreference {
    
    public ContactPreferences settings;
    public Context context;
    
    public SortOrderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SortOrderPreference(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        this.context = getContext();
        settings = new ContactPreferences(context);
        
        // Locale.toString gives forms such as "zh_CN" or "zh_TW", so every Chinese variant takes
        // the two-option branch.
        String language = Locale.getDefault().toString();
        
        if (language.startsWith("zh")) {
            setEntries(new String[] {
                    context.getString(R.string.display_options_sort_by_given_name),
                    context.getString(R.string.display_options_sort_by_company_name)
            });
            
            // Values are codes, not positions: here the second entry saves 3, so a code means the
            // same sort in every locale.
            setEntryValues(new String[] {
                    String.valueOf(1),
                    String.valueOf(3)
            });
            
        } else {
            // set up list of string ids vs. user friendly representations of those vales
            setEntries(new String[] {
                    context.getString(R.string.display_options_sort_by_given_name),
                    context.getString(R.string.display_options_sort_by_family_name),
                    context.getString(R.string.display_options_sort_by_company_name)
            });
            
            // set up the list of values to be persisted for each of the user friendly options
            setEntryValues(new String[] {
                    String.valueOf(1),
                    String.valueOf(2),
                    String.valueOf(3)
            });
        }
        // get the current setting for Sort order
        setValue(String.valueOf(settings.getSortOrder()));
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
        // Switches on the stored code rather than on the entry list, so a stored 2 still shows the
        // family-name label in the "zh" branch. Any code other than 1 to 3 gives null.
        switch (settings.getSortOrder()) {
        
            case 1:
                value = context.getString(R.string.display_options_sort_by_given_name);
                break;
            case 2:
                value = context.getString(R.string.display_options_sort_by_family_name);
                break;
            case 3:
                value = context.getString(R.string.display_options_sort_by_company_name);
                break;
            default:
                value = null;
                break;
        }
        
        return value;
    }
    
    @Override
    public boolean shouldPersist() {
        // Returning false means the base store is not written; persistString below saves to
        // ContactPreferences instead.
        return false;
    }
    
    @Override
    public boolean persistString(String value) {
        // Example: choosing "3" while 1 is stored saves 3 and notifies listeners. Choosing the
        // code already stored changes nothing but still returns true.
        int sortOrder = Integer.parseInt(value);
        if (sortOrder != settings.getSortOrder()) {
            settings.setSortOrder(sortOrder);
            notifyChanged();
        }
        
        return true;
    }
}
