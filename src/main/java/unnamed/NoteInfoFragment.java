/*
 * Displays a single note loaded through a CursorLoader on that note's content URI. newInstance
 * stores the id in the arguments, onCreate reads it back, onCreateView finds the three text views,
 * and onViewCreated starts loader 0, whose result fills or clears those views in onLoadFinished.
 * The edit menu item opens an editor activity with the id; delete runs the deletion on a
 * background executor and clears the selection in the hosting activity.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zalrenex.maas360.notes.ui.EditNotesActivity;
import com.zalrenex.maas360.notes.ui.NotesActivity;

/**
 * Shows one note: subject, time of the last change and text. It follows changes of the note, and
 * handles the edit and delete actions of the notes menu.
 */
public class NoteInfoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "NoteInfoFragment";

    /**
     * onLoadFinished reads by position: subject at 1, body at 2, lastModifiedDate at 3.
     */
    public static final String[] PROJECTION = new String[] {"_id", "subject", "body", "lastModifiedDate"};

    /**
     * Stays -1 until onCreate reads the argument; -1 is also the default there, giving a URI
     * ending in /-1.
     */
    public long noteId = -1;
    public TextView subjectView;
    public TextView dateView;
    public TextView bodyView;

    public static NoteInfoFragment newInstance(Context context, long noteId) {
        NoteInfoFragment fragment = new NoteInfoFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_NOTE_ID", noteId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteId = getArguments().getLong("ARG_NOTE_ID", -1);
        // Without this the fragment would not receive the edit and delete items in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_info_fragment, container, false);
        subjectView = (TextView) view.findViewById(R.id.note_info_subject);
        dateView = (TextView) view.findViewById(R.id.note_info_date);
        bodyView = (TextView) view.findViewById(R.id.note_info_body);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here rather than in onCreate because onLoadFinished writes to the views found in
        // onCreateView; initLoader reuses an existing loader 0 instead of making a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id is appended to the notes URI, so the query names a single row.
        return new CursorLoader(getActivity(), ContentUris.withAppendedId(NotesContract.Notes.CONTENT_URI, noteId),
                PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A note deleted meanwhile leaves the fields empty.
        if (cursor == null || !cursor.moveToFirst()) {
            FileLogger.logInfo(TAG, "Note " + noteId + " not found");
            subjectView.setText(null);
            dateView.setText(null);
            bodyView.setText(null);
            return;
        }
        subjectView.setText(cursor.getString(1));
        bodyView.setText(cursor.getString(2));
        // Column 3 is taken as milliseconds since the epoch, as DateUtils.formatDateTime expects;
        // the flags show date, time and year.
        dateView.setText(DateUtils.formatDateTime(getActivity(), cursor.getLong(3),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds5.notes_menu_edit) {
            Intent intent = new Intent(getActivity(), EditNotesActivity.class);
            intent.putExtra("BUNDLE_KEY_NOTES_ID", noteId);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == ViewIds5.notes_menu_delete) {
            final ContentDeleter deleter = ContentDeleter.getInstance(getActivity());
            // Copied to a final local so the background task uses the id as it was when the item
            // was chosen.
            final long id = noteId;
            // Deletion runs off the main thread, and the selection is cleared right away without
            // waiting for it to finish.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    deleter.deleteById(id);
                }
            });
            ((NotesActivity) getActivity()).clearNoteSelection();
            return true;
        }
        // Items other than edit and delete get the default handling.
        return super.onOptionsItemSelected(item);
    }
}
