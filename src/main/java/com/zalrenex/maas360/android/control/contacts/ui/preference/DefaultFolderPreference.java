/*
 * Builds a dialog list of folders from every account on the device and stores the chosen one as
 * the default folder in ContactPreferences. loadFolders runs one content-provider query per
 * account. It keeps only the rows whose permission flags pass both FolderPermissions checks. For
 * those rows it fills three things in the same order: the adapter's row maps, labels and
 * folderIds. Because they share that order, one list position indexes all three. A tap saves the
 * position in selectedIndex, then onDialogClosed(true) hands the matching id to persistString.
 * getSummary reads the stored id back and, when none is stored, makes the first folder the
 * default.
 */
package com.zalrenex.maas360.android.control.contacts.ui.preference;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.zalrenex.maas360.android.pim.R;

import unnamed.AccountUtils;
import unnamed.ContactsContract2;
import unnamed.ContactPreferences;
import unnamed.DialogListPreference;
import unnamed.FolderPermissions;

/**
 * Lets the user pick the default folder among the visible, syncable and non-deleted
 * folders of all accounts.
 */
public class DefaultFolderPreference extends DialogListPreference {
    public Context context;
    public ContactPreferences settings;
    public SimpleAdapter adapter;
    /**
     * Parallel to folderIds and to the adapter rows: labels[i] is the "folder - account" text and
     * folderIds[i] the decimal id of row i.
     */
    public CharSequence[] labels;
    public CharSequence[] folderIds;
    /**
     * Starts at 0, so if onDialogClosed(true) runs before any tap, the first folder is saved.
     */
    public int selectedIndex = 0;
    
    public DefaultFolderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);       // the value is stored in the contact preferences, not by super
        // Folders are loaded once, when the preference is built. The dialog and summary then use
        // that snapshot unless loadFolders is called again.
        loadFolders();
    }
    
    public static void setSelectedIndex(DefaultFolderPreference preference, int index) {
        preference.selectedIndex = index;
    }
    
    public final void loadFolders() {
        context = getContext();
        settings = new ContactPreferences(context);
        
        // Column order matters here: the loop reads the permission flags by the fixed index 3,
        // while _id and folder_name are looked up by name.
        String[] PROJECTION = {
                "_id",
                "folder_name",
                "is_primary",
                "permission_flags"
        };
        
        Account[] accounts = AccountUtils.getAccounts(context);
        
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        List<String> labels = new ArrayList<String>();
        List<String> folderIds = new ArrayList<String>();
        
        for (Account account : accounts) {
         
            // Passing the account name and type as query parameters scopes the result to the
            // folders of this one account.
            Uri uri = ContactsContract2.AccountsContract.CONTENT_URI.buildUpon().appendQueryParameter(
                    "account_name", account.name).appendQueryParameter(
                    "account_type", account.type).build();
            
            Cursor cursor = null;
            try {
                // Only visible, syncable, non-deleted folders are returned. Within each account,
                // the primary folder sorts first and the rest follow by name, so the first
                // account's primary folder, if any, becomes index 0.
                cursor = context.getContentResolver().query(uri, PROJECTION,
                        "is_visible=1 and can_sync_to_native=1 and is_deleted =0", null,
                        "is_primary desc, folder_name asc");
                
                while (cursor.moveToNext()) {
                    int perms = cursor.getInt(3);
                    // A row is kept only when both checks accept its flags. Any other row appears
                    // in none of the three lists.
                    if (FolderPermissions.isReadOnlyFlag(perms) && FolderPermissions.isSelectableFlag(perms)) {
                        
                        HashMap<String, String> folderMap = new HashMap<String, String>();
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("folder_name"));
                        folderMap.put("_id", Integer.toString(id));
                        folderMap.put("folder_name", name);
                        folderMap.put("account_name", account.name);
                        folderMap.put("account_type", account.type);
                        data.add(folderMap);
                        // For example, folder "Contacts" in account "work" gives the label
                        // "Contacts - work".
                        labels.add(name + " - " + account.name);
                        folderIds.add(Integer.toString(id));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        // Each row shows the folder name on the first text line and the account name on the
        // second, both taken from the maps built above.
        String[] from = new String[] {
                "folder_name", "account_name"
        };
        int[] to = new int[] {
                android.R.id.text1, android.R.id.text2
        };
        adapter = new SimpleAdapter(context, data, android.R.layout.simple_list_item_2, from, to);
        this.labels = labels.toArray(new CharSequence[labels.size()]);
        this.folderIds = folderIds.toArray(new CharSequence[folderIds.size()]);
    }
    
    @Override
    public CharSequence getSummary() {
        // A value of -1 means no default has been stored. In that case the first folder is written
        // as the default, so just showing the summary can change the setting. With no folders
        // loaded, the summary is null.
        final int defaultId = settings.loadDefaultFolder();
        if (defaultId == -1 || folderIds == null) {
            // no default folder yet: the first folder becomes the default
            if (folderIds != null && folderIds.length > 0 && labels != null && labels.length > 0) {
                settings.setDefaultFolder(Integer.parseInt(folderIds[0].toString()));
                return labels[0];
            } else {
                return null;
            }
        }
        // look up the label of the current default folder
        for (int i = 0; i < folderIds.length; i++) {
            if (Integer.parseInt(folderIds[i].toString()) == defaultId) {
                return labels[i];
            }
        }
        return null;
    }
    
    @Override
    public View onCreateDialogView() {
        ListView lv = new ListView(getContext());
        lv.setAdapter(adapter);
        int padding = context.getResources().getDimensionPixelOffset(
                R.dimen.default_folder_dialog_padding);
        lv.setPadding(padding, padding, padding, padding);
        // A tap acts as confirmation: it records the position, saves it through
        // onDialogClosed(true) and dismisses the dialog. That is why onPrepareDialogBuilder
        // removes both buttons.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(DefaultFolderPreference.this, position);
                onDialogClosed(true);
                getDialog().dismiss();
            }});
        // show current selection
        final int defaultId = settings.loadDefaultFolder();
        // Positions the list at the current default row. An id that is not found leaves the list
        // at its top.
        if (defaultId != -1) {
            for (int i = 0; i < folderIds.length; i++) {
                if (defaultId == Integer.parseInt(folderIds[i].toString())) {                
                    lv.setSelection(i);
                    break;
                }
            }
        }
        return lv;
    }
    
    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        
        if (positiveResult) {
            // selectedIndex is used as an index into folderIds, so this relies on folderIds being
            // in the same order as the adapter rows.
            persistString(folderIds[selectedIndex].toString());
        }
    }
    
    @Override
    public boolean shouldPersist() {
        // Returning false keeps the base class's own store out of use; the value lives only in
        // ContactPreferences.
        return false;
    }
    
    @Override
    public boolean persistString(String value) {
        // Saves only when the id differs, then calls notifyChanged so the summary is redrawn. It
        // returns true either way. A non-numeric value throws NumberFormatException.
        int folderId = Integer.parseInt(value);
        if (folderId != settings.loadDefaultFolder()) {
            settings.setDefaultFolder(folderId);
            notifyChanged();
        }
        
        return true;
    }
    
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        
        // remove the dialog buttons; a click on a folder closes the dialog
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
    }
}
