/*
 * Runs one account's folder query against the app's contacts provider on a background thread,
 * which BackgroundLoader drives. Each row becomes a Folder2 stamped with the loader's own account
 * name and type. The list comes back wrapped in PeopleActivity.FolderResult. A null cursor gives
 * an empty list, never a null result.
 */
package com.zalrenex.maas360.android.control.contacts.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.android.control.contacts.ui.activities.PeopleActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundLoader;
import unnamed.ContactsContract2;
import unnamed.Folder2;

/**
 * Loads the contact folders of one account (the provider's folders of that account name and type),
 * primary folder first and the rest by name. Deleted folders are left out, and with visibleOnly
 * also the hidden ones.
 */
public class FolderCursorLoader extends BackgroundLoader<PeopleActivity.FolderResult> {
    /**
     * The getters below read these columns by position (0 is _id through 4 is source_id), so
     * reordering this array means changing those indices too.
     */
    public static final String[] PROJECTION = new String[] {"_id", "folder_name", "is_primary", "permission_flags", "source_id"};

    public final String accountName;
    public final String accountType;
    public final boolean visibleOnly;

    public FolderCursorLoader(Context context, String accountName, String accountType, boolean visibleOnly) {
        super(context);
        this.accountName = accountName;
        this.accountType = accountType;
        this.visibleOnly = visibleOnly;
    }

    @Override
    public PeopleActivity.FolderResult loadInBackground() {
        // The account is picked by query parameters on the URI, while the selection only filters
        // on deletion and visibility.
        Uri uri = ContactsContract2.AccountsContract.CONTENT_URI.buildUpon()
                .appendQueryParameter("account_name", accountName)
                .appendQueryParameter("account_type", accountType).build();
        List<Folder2> folders = new ArrayList<Folder2>();
        Cursor cursor = getContext().getContentResolver().query(uri, PROJECTION,
                visibleOnly ? "is_deleted=0 and is_visible=1" : "is_deleted=0", null, "is_primary desc, folder_name asc");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Folder2 folder = new Folder2();
                    folder.mId = cursor.getLong(0);
                    folder.mName = cursor.getString(1);
                    folder.mIsPrimary = cursor.getInt(2) != 0;
                    folder.flags = cursor.getInt(3);
                    folder.mSourceId = cursor.getString(4);
                    // Account name and type come from the loader's fields, not the cursor, since
                    // the projection does not read them.
                    folder.mAccountName = accountName;
                    folder.mAccountType = accountType;
                    folders.add(folder);
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                cursor.close();
            }
        }
        return new PeopleActivity.FolderResult(folders);
    }
}
