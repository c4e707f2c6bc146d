/*
 * Shows a dialog listing other folders of the same account. When one is picked, it either hands
 * that folder to a listener or moves a raw contact into it. The factories store the current folder
 * in the arguments, plus the contact id for contact moves, and onCreate reads them back and starts
 * a loader for that folder's account. onCreateDialog builds the empty adapter that onLoadFinished
 * later fills with filtered folders, and onClick reads the chosen row from that same adapter.
 */
package unnamed;

import androidx.loader.content.Loader;
import androidx.loader.app.LoaderManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalrenex.maas360.android.control.contacts.ui.FolderCursorLoader;
import com.zalrenex.maas360.android.control.contacts.ui.activities.PeopleActivity;

import java.util.ArrayList;
import java.util.List;

public class FolderPickerFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public FolderAdapter adapter;
    /**
     * Read from the arguments in onCreate; Bundle.getLong yields 0 when the factory did not store
     * it, as with newInstance.
     */
    public long contactId;
    public Folder2 folder;
    /**
     * Held only in this field, not in the arguments; when it is null, onClick updates the contact
     * row instead.
     */
    public FolderSelectedListener listener;
    public final LoaderManager.LoaderCallbacks<PeopleActivity.FolderResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<PeopleActivity.FolderResult>() {
        @Override
        public Loader<PeopleActivity.FolderResult> onCreateLoader(int id, Bundle args) {
            // Loads folders for the account name and type of the folder passed in the arguments,
            // so onCreate must have read it first.
            return new FolderCursorLoader(FolderPickerFragment.this.getActivity(), FolderPickerFragment.this.folder.mAccountName, FolderPickerFragment.this.folder.mAccountType, true);
        }

        @Override
        public void onLoadFinished(Loader<PeopleActivity.FolderResult> loader, PeopleActivity.FolderResult data) {
            List<Folder2> list = new ArrayList<>();
            if (data != null && data.folders != null) {
                for (Folder2 folder : data.folders) {
                    // A folder is kept only if its name differs from the current folder's, it has
                    // no type, isReadOnly returns true and it is selectable.
                    if (!folder.mName.equals(FolderPickerFragment.this.folder.mName) && !folder.hasType() && folder.isReadOnly() && folder.isSelectable()) {
                        list.add(folder);
                    }
                }
            }
            // A null result or null folder list still reaches the adapter, as an empty list.
            FolderPickerFragment.this.adapter.setFolders(list);
        }

        @Override
        public void onLoaderReset(Loader<PeopleActivity.FolderResult> loader) {
        }
    };

    public interface FolderSelectedListener {
        void onFolderSelected(Folder2 folder2);
    }

    public class FolderAdapter extends BaseAdapter {
        public List<Folder2> folders;

        public FolderAdapter(List<Folder2> list) {
            // The given list is copied, so later changes to the caller's list do not reach the
            // adapter.
            this.folders = new ArrayList(list);
        }

        @Override
        public int getCount() {
            return this.folders.size();
        }

        @Override
        public long getItemId(int i) {
            return this.folders.get(i).mId;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new text row and does not reuse the passed view.
            TextView textView = (TextView) LayoutInflater.from(FolderPickerFragment.this.getActivity()).inflate(android.R.layout.simple_list_item_1, (ViewGroup) null, false);
            textView.setText(this.folders.get(i).mName);
            return textView;
        }

        @Override
        public Folder2 getItem(int i) {
            return this.folders.get(i);
        }

        public void setFolders(List<Folder2> list) {
            // Replaces the list with a copy and notifies the list so the dialog redraws its rows.
            this.folders = new ArrayList(list);
            notifyDataSetChanged();
        }
    }

    public static FolderPickerFragment newInstanceForContact(long contactId, Folder2 folder2) {
        FolderPickerFragment folderPickerFragment = new FolderPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("contactId", contactId);
        bundle.putParcelable("folder", folder2);
        folderPickerFragment.setArguments(bundle);
        return folderPickerFragment;
    }

    public static FolderPickerFragment newInstance(Folder2 folder2, FolderSelectedListener folderSelectedListener) {
        FolderPickerFragment folderPickerFragment = new FolderPickerFragment();
        folderPickerFragment.listener = folderSelectedListener;
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder2);
        folderPickerFragment.setArguments(bundle);
        return folderPickerFragment;
    }

    public static FolderPickerFragment newInstanceForNewFolder(String accountName, String accountType, FolderSelectedListener folderSelectedListener) {
        Folder2 folder2 = new Folder2();
        folder2.mAccountName = accountName;
        folder2.mAccountType = accountType;
        // The new folder carries only the account name and type, which is what the loader query
        // needs.
        return newInstance(folder2, folderSelectedListener);
    }

    public static DialogFragment newInstanceWithDetails(long contactId, long folderId, String folderName, String accountName, String accountType) {
        Folder2 folder2 = new Folder2();
        folder2.mId = folderId;
        folder2.mName = folderName;
        folder2.mAccountName = accountName;
        folder2.mAccountType = accountType;
        return newInstanceForContact(contactId, folder2);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.contactId = getArguments().getLong("contactId");
        this.folder = (Folder2) getArguments().getParcelable("folder");
        getLoaderManager().initLoader(8193, null, this.loaderCallbacks);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        long originalFolderId;
        Folder2 item = this.adapter.getItem(i);
        String a = LogTag.of(this);
        StringBuilder sb = new StringBuilder();
        sb.append("Folder to move to:");
        sb.append(item.mName);
        FileLogger.logDebug(a, sb.toString());
        // The dialog is dismissed before either the listener call or the database update.
        dialogInterface.dismiss();
        FolderSelectedListener folderSelectedListener = this.listener;
        if (folderSelectedListener != null) {
            FileLogger.logDebug(LogTag.of(this), "Sending back selected folder to callbacks");
            folderSelectedListener.onFolderSelected(item);
            return;
        }
        String[] selectionArgs = {String.valueOf(this.contactId)};
        ContentResolver contentResolver = getActivity().getContentResolver();
        Uri uri = ContactsContract2.RawContacts.CONTENT_URI;
        // Reads the raw contact's stored original folder id; a missing cursor or missing row
        // leaves it at 0.
        Cursor query = contentResolver.query(uri, new String[]{"original_folder_id"}, "_id=?", selectionArgs, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    originalFolderId = query.getLong(0);
                } else {
                    FileLogger.logWarning(LogTag.of(this), "Expected to get a row for existing raw contact");
                    originalFolderId = 0;
                }
            } finally {
                query.close();
            }
        } else {
            originalFolderId = 0;
        }
        ContentValues contentValues = new ContentValues();
        // Zero or less means the contact has not been moved before: a contact in folder 5 moved to
        // 9 gets original 5 and folder 9, and a later move to 12 keeps original 5.
        if (originalFolderId <= 0) {
            FileLogger.logDebug(LogTag.of(this), "Detected as first move, adding original folder id");
            contentValues.put("original_folder_id", Long.valueOf(this.folder.mId));
        } else {
            FileLogger.logDebug(LogTag.of(this), "Detected as existing move, skipping adding original folder id");
        }
        contentValues.put("folder_id", Long.valueOf(item.mId));
        // The row is flagged dirty along with the new folder id in one update.
        contentValues.put("dirty", (Integer) 1);
        int update = getActivity().getContentResolver().update(uri, contentValues, "_id=?", selectionArgs);
        String a2 = LogTag.of(this);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Rows updated:");
        sb2.append(update);
        FileLogger.logDebug(a2, sb2.toString());
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        this.adapter = new FolderAdapter(new ArrayList());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_folder);
        // The fragment itself is the click listener, so a tap calls onClick with the row position.
        builder.setAdapter(this.adapter, this);
        return builder.create();
    }

    public void setListener(FolderSelectedListener folderSelectedListener) {
        this.listener = folderSelectedListener;
    }
}
