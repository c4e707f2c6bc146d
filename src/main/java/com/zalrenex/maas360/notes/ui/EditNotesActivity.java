/*
 * Screen for writing a new note or editing a stored one. The mode depends on notesId: -1 enables
 * the folder picker and starts a folder loader, while any other value locks the folder and lets
 * LoadNoteTask fill in the subject and body. The ids and display names are fields shared by setup,
 * LoadNoteTask, the loader callbacks, the folder popup and SaveNoteTask, so whichever runs last
 * decides what is shown and saved. onSaveInstanceState stores these fields and the typed text, and
 * setup reads them back when the activity is recreated. Done runs SaveNoteTask, which updates or
 * inserts a row in the notes provider and then closes the screen.
 */
package com.zalrenex.maas360.notes.ui;

import androidx.loader.app.LoaderManager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import com.zalrenex.maas360.android.pim.R;

import androidx.loader.content.Loader;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.NoteFolderAdapter;
import unnamed.Folder;
import unnamed.Mailbox2;
import unnamed.Note;
import unnamed.NotesContract;
import unnamed.SdkActivity;
import unnamed.ViewIds5;

public class EditNotesActivity extends SdkActivity implements View.OnClickListener {
    public static final String LOG_TAG = EditNotesActivity.class.getSimpleName();
    /**
     * -1 marks a new note; for folderId and accountId it means no value has been chosen yet.
     */
    public long notesId = -1;
    public long folderId = -1;
    public long accountId = -1;
    public String folderName;
    public String accountName;
    public EditText subjectEdit;
    public EditText bodyEdit;
    public FolderPopup folderPopup;
    public LinearLayout selectFolderLayout;
    public NoteFolderAdapter folderAdapter;
    /**
     * Lets the loader choose a default folder on its first delivery only, so later reloads do not
     * undo a folder the user picked.
     */
    public boolean initialLoad = true;
    public Folder folder;
    public Activity activity;
    public TextView folderNameView;
    public TextView accountNameView;

    @Override
    public void callSuperOnCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);
        setContentView(R.layout.edit_notes_activity);
        // Toolbar is part of the LayoutIds3.edit_notes_activity layout
        Toolbar toolbar = (Toolbar) findViewById(ViewIds5.maas_common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity = this;
        if (savedInstanceState != null) {
            // A saved bundle takes priority over the intent; the intent supplies only the note and
            // folder ids, and LoadNoteTask or the loader fills in the rest.
            folderId = savedInstanceState.getLong("BUNDLE_KEY_FOLDER_ID", -1);
            accountId = savedInstanceState.getLong("BUNDLE_KEY_ACCOUNT_ID", -1);
            notesId = savedInstanceState.getLong("BUNDLE_KEY_NOTES_ID", -1);
            folderName = savedInstanceState.getString("BUNDLE_FOLDER_DISPLAY_NAME_KEY", "");
            accountName = savedInstanceState.getString("BUNDLE_ACCOUNT_NAME_KEY", "");
        } else {
            readIntentExtras();
        }
        subjectEdit = (EditText) findViewById(ViewIds5.edit_notes_subject);
        bodyEdit = (EditText) findViewById(ViewIds5.edit_notes_body);
        selectFolderLayout = (LinearLayout) findViewById(ViewIds5.edit_notes_select_folder);
        folderNameView = (TextView) findViewById(ViewIds5.edit_notes_folder_name);
        accountNameView = (TextView) findViewById(ViewIds5.edit_notes_account_name);
        if (notesId == -1) {
            folderAdapter = new NoteFolderAdapter(this);
            folderPopup = new FolderPopup(this);
            folderPopup.setAdapter(folderAdapter);
            selectFolderLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    folderPopup.show();

                }
            });
        } else {
            // An existing note keeps its folder, so the selector stays inert.
            selectFolderLayout.setEnabled(false);
        }
        // show only the custom view; mask covers home, home-as-up, title and custom
        getSupportActionBar().setDisplayOptions(16, 30);
        // A throwaway parent gives the inflated view layout params without attaching it.
        View customView = getLayoutInflater().inflate(R.layout.edit_note_custom_action_bar, new LinearLayout(this),
                false);
        customView.findViewById(ViewIds5.edit_note_action_cancel).setOnClickListener(this);
        customView.findViewById(ViewIds5.edit_note_action_done).setOnClickListener(this);
        getSupportActionBar().setCustomView(customView);
        ((Toolbar) customView.getParent()).setContentInsetsAbsolute(0, 0);
        if (savedInstanceState != null) {
            // The saved text is put back before LoadNoteTask starts, and that task is told to
            // leave it alone.
            subjectEdit.setText(savedInstanceState.getString("BUNDLE_KEY_SUBJECT"));
            bodyEdit.setText(savedInstanceState.getString("BUNDLE_KEY_BODY"));
        }
        // Only new notes need the folder list, which is loaded with loader id 1.
        new LoadNoteTask(savedInstanceState != null).execute();
        if (notesId == -1) {
            getSupportLoaderManager().initLoader(1,
                    null, loaderCallbacks);
        }
    }

    /**
     * With no extras, both ids stay -1, which opens a new note with no preset folder.
     */
    public final void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            notesId = extras.getLong("BUNDLE_KEY_NOTES_ID", -1);
            folderId = extras.getLong("BUNDLE_KEY_FOLDER_ID", -1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds5.edit_note_action_cancel) {
            finish();
        } else if (v.getId() == ViewIds5.edit_note_action_done) {
            // A subject is required and the body may be empty; on an empty subject a toast is
            // shown and the screen stays open.
            if (TextUtils.isEmpty(subjectEdit.getEditableText().toString())) {
                Toast.makeText(this,
                        getString(R.string.edit_task_subject_empty_error),
                        Toast.LENGTH_LONG).show();
            } else {
                new SaveNoteTask().execute();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mirrors the custom bar's cancel and done handling for menu items with the same meaning.
        if (item.getItemId() == ViewIds5.action_cancel) {
            finish();
            return true;
        } else if (item.getItemId() == ViewIds5.action_done) {
            if (TextUtils.isEmpty(subjectEdit.getEditableText().toString())) {
                Toast.makeText(this,
                        getString(R.string.edit_task_subject_empty_error),
                        Toast.LENGTH_LONG).show();
            } else {
                new SaveNoteTask().execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Copies the row's names to the labels and its ids to the fields; SaveNoteTask reads folderId
     * and accountId from these fields.
     */
    public final void selectFolder(int position) {
        folderName = folderAdapter.getFolderName(position);
        accountName = folderAdapter.getAccountName(position);
        folderNameView.setText(folderName);
        accountNameView.setText(accountName);
        folderId = folderAdapter.getFolderId(position);
        accountId = folderAdapter.getAccountId(position);
    }

    /**
     * Modal list anchored to the folder selector that reports the chosen row to selectFolder.
     */
    public class FolderPopup extends ListPopupWindow {

        public FolderPopup(Context context) {
            super(context);

            setAnchorView(selectFolderLayout);
            setModal(true);

            setPromptPosition(POSITION_PROMPT_ABOVE);

            setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    selectFolder(position);
                    dismiss();
                }

            });
        }

        @Override
        public void show() {
            // Matches the popup to the selector's current width each time it opens.
            setWidth(selectFolderLayout.getWidth());
            setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
            super.show();
            // The popup creates its list view only when it is shown, so single-choice mode is set
            // after super.show().
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        @Override
        public void dismiss() {
            // Any exception from dismissing is dropped, so the item click still completes.
            try {
                super.dismiss();
            } catch (Exception e) {
            }
        }


    }

    public final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return NoteFolderAdapter.createLoader(activity, true);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            FileLogger.logDebug(LOG_TAG, "loading folder data");
            // A null or empty cursor means there is no folder to save into, so the screen closes.
            if (data == null || data.getCount() == 0) {
                finish();
            } else {
                folderAdapter.swapCursor(data);
                // On the first delivery, a folder already given by the intent or bundle keeps its
                // names; otherwise row 0's folder and account become the default.
                if(initialLoad) {
                    if(folderId != -1) {
                        folderNameView.setText(folderName);
                        accountNameView.setText(accountName);
                    } else {
                        folderName = folderAdapter.getFolderName(0);
                        accountName = folderAdapter.getAccountName(0);
                        folderNameView.setText(folderName);
                        accountNameView.setText(accountName);
                        folderId = folderAdapter.getFolderId(0);
                        accountId = folderAdapter.getAccountId(0);
                    }
                    initialLoad = false;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor once the loader resets it.
            folderAdapter.swapCursor(null);
        }
    };

    public class SaveNoteTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            ContentValues values = new ContentValues();
            values.put("body", bodyEdit.getEditableText().toString());
            values.put("subject", subjectEdit.getEditableText().toString());
            values.put("accountId", accountId);
            // Both branches re-read the folder from the current folderId, so a folder picked after
            // LoadNoteTask ran is the one used.
            if(folder == null) {
                folder = Folder.restoreWithId(activity, folderId);
            } else {
                folder = Folder.restoreWithId(activity, folderId);
            }
            // A missing folder returns false, which skips the success toast but still closes the
            // screen.
            if(folder == null) {
                FileLogger.logError(LOG_TAG, "Cannot load folder to save new note");
                return false;
            }
            // Only new notes get source_id, taken from the folder's serverId.
            if (notesId == -1) {
                values.put("source_id", folder.serverId);
            }
            // The mailbox is looked up by account and folder serverId, and its id is stored with
            // the note.
            Mailbox2 mailbox = Mailbox2.findByFolderId(activity, accountId, folder.serverId);
            values.put("mailboxId", mailbox.id);
            values.put("lastModifiedDate", System.currentTimeMillis());
            values.put("messageClass", "IPM.StickyNote");
            // Edits update the row whose _id equals notesId as text (for example, 42 becomes
            // "42"), while new notes are inserted.
            if (notesId != -1) {
                getContentResolver().update(NotesContract.Notes.CONTENT_URI, values,
                        "_id =?", new String[] {
                            notesId + ""
                        });
            } else {
                getContentResolver().insert(NotesContract.Notes.CONTENT_URI, values);
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean val) {
            // The toast appears only on success, and the screen closes either way.
            if(val) {
                Toast.makeText(activity,
                        getString(R.string.note_saved_successfully), Toast.LENGTH_LONG)
                        .show();
            }
            finish();
        }

    }


    /**
     * Fills in accountId, folderId, folder and the display names in the background. It returns the
     * note only in edit mode. Otherwise it returns null and onPostExecute only updates the labels.
     */
    public class LoadNoteTask extends AsyncTask<Void, Void, Note> {

        /**
         * Set when the activity was recreated from a bundle, so stored note text must not
         * overwrite the restored edits.
         */
        public boolean restoreState;
        public LoadNoteTask(boolean restoreState) {
            this.restoreState = restoreState;
        }
        @Override
        public Note doInBackground(Void... params) {
            // Accounts are fetched first so that accountId can be turned into an email address for
            // the label.
            List<EmailAccount> emailAccounts = EmailAccount.getAllAccounts(getApplicationContext());
            if (notesId != -1) {
                // If the note or its folder is missing, the screen closes and null is returned.
                Note notes = Note.restoreWithId(getApplicationContext(), notesId);
                if (notes == null) {
                    finish();
                    return null;
                }
                accountId = notes.accountId;
                folderId = notes.folderId;
                folder = Folder.restoreWithId(activity, folderId);
                if (folder == null) {
                    finish();
                    return null;
                }
                // The last account with a matching id wins; if none matches, accountName keeps its
                // earlier value.
                for(EmailAccount account : emailAccounts) {
                    if(account.id == accountId) {
                        accountName = account.emailAddress;
                    }
                }
                // The default folder shows a localized name instead of its own displayName.
                if(folder.isDefaultFolder) {
                    folderName = getString(R.string.notes_folder_name);
                } else {
                    folderName = folder.displayName;
                }
                return notes;
            } else {
                if (folderId != -1 ) {
                    folder = Folder.restoreWithId(activity, folderId);
                    if (folder == null) {
                        finish();
                        return null;
                    }
                    // For a new note in a given folder, the account comes from that folder.
                    accountId = folder.accountId;
                    if(folder.isDefaultFolder) {
                        folderName = getString(R.string.notes_folder_name);
                    } else {
                        folderName = folder.displayName;
                    }
                    for(EmailAccount account : emailAccounts) {
                        if(account.id == accountId) {
                            accountName = account.emailAddress;
                        }
                    }
                } else {
                    // With no folder given, accountId becomes the id of the first row in the
                    // accounts table unless the folder loader has already set it. It stays -1
                    // when the table is empty.
                    String[] projection = new String[] {
                        "_id"
                    };
                    Cursor c = getContentResolver().query(NotesContract.Accounts.CONTENT_URI, projection, null, null, null);
                    try {
                        while(accountId == -1 && c.moveToNext()) {
                            accountId = c.getLong(0);
                        }
                    } finally {
                        c.close();
                    }
                }
                // doInBackground runs off the UI thread, so the toast is posted with runOnUiThread
                // before the screen closes.
                if(accountId == -1) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(activity, getString(R.string.no_accounts_found), Toast.LENGTH_LONG).show();
                            
                        }
                    });
                    finish();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Note result) {
            // The labels are refreshed even when there is no note to show, since a new note's
            // folder and account names may have just been filled in.
            folderNameView.setText(folderName);
            accountNameView.setText(accountName);
            if (result == null) {
                return;
            }
            // Stored text is applied only on a fresh start; after recreation, the user's restored
            // edits stay.
            if(!restoreState) {
                subjectEdit.setText(result.subject);
                bodyEdit.setText(result.body);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is saved under the key that callSuperOnCreate reads on recreation.
        outState.putLong("BUNDLE_KEY_NOTES_ID", notesId);
        outState.putLong("BUNDLE_KEY_FOLDER_ID", folderId);
        outState.putLong("BUNDLE_KEY_ACCOUNT_ID", accountId);
        outState.putString("BUNDLE_FOLDER_DISPLAY_NAME_KEY", folderName);
        outState.putString("BUNDLE_ACCOUNT_NAME_KEY", accountName);
        outState.putString("BUNDLE_KEY_SUBJECT", subjectEdit.getText().toString());
        outState.putString("BUNDLE_KEY_BODY", bodyEdit.getText().toString());
    }
}
