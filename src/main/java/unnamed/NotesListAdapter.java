/*
 * Binds rows of a notes cursor to list item views, showing subject, snippet and relative modified
 * time, and tracks two kinds of selection: one highlighted note id and a set of checked ids. Row
 * checkboxes go through updateCheckState into setChecked, which updates checkedIds and reports the
 * new count to the SelectionListener. Selection changes clear boundIds and call
 * notifyDataSetChanged, so bindView redraws the visible rows, refilling boundIds and resetting
 * checkboxes and backgrounds. The nested loader queries notes outside deleted folders, with an
 * optional folder filter and subject sort, and one swipe menu view is created lazily on the first
 * bind.
 */
package unnamed;

import androidx.loader.content.Loader;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalrenex.maas360.notes.ui.SwipeMenuView;
import com.zalrenex.maas360.notes.ui.SwipeTouchListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotesListAdapter extends androidx.cursoradapter.widget.CursorAdapter  implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "V30";

    /**
     * Column order here must match the *_COLUMN indices below, because bindView reads cursor
     * values by index; reordering one without the other reads the wrong columns.
     */
    public static String[] PROJECTION = new String[] {
            "_id",
            "accountId",
            "mailboxId",
            "bodySnippet",
            "lastModifiedDate",
            "subject"
    };

    public static int ID_COLUMN = 0;
    public static int ACCOUNT_ID_COLUMN = 1;
    public static int MAILBOX_ID_COLUMN = 2;
    public static int BODY_SNIPPET_COLUMN = 3;
    public static int LAST_MODIFIED_COLUMN = 4;
    public static int SUBJECT_COLUMN = 5;

    public interface SelectionListener {

        boolean shouldClipViews();

        void onSelectionChanged(long itemId, boolean selected, int totalSelectCount);

    }

    public static Loader<Cursor> createCursorLoader(Context context, long folderId, boolean sortBySubject) {
        return new NotesCursorLoader(context, folderId, sortBySubject);
    }

    /**
     * -1 means no note is highlighted, and restoreState falls back to it when the bundle lacks the
     * key.
     */
    public long selectedNoteId = -1;
    public Context context;
    public LayoutInflater inflater;

    /**
     * Each bindView call appends its row id, in bind order and without checking for duplicates, so
     * callers clear this list before forcing a full rebind.
     */
    public List<Long> boundIds = new ArrayList<Long>();

    public final SelectionListener selectionListener;
    /**
     * Checked ids persist across rebinds, unlike boundIds, and are carried through saveState and
     * restoreState.
     */
    public Set<Long> checkedIds = new HashSet<Long>();

    public SwipeTouchListener swipeMenuListener;

    public SwipeMenuView.MenuActionCallbacks menuActionCallbacks;

    public SwipeMenuView swipeMenu = null;
    
    /**
     * The per-row checkbox listener calls this; it goes through setChecked, so the
     * SelectionListener hears of the change, but no rebind is forced as in toggleChecked.
     */
    public static void updateCheckState(NotesListAdapter adapterToLoadFrom, long id, boolean isChecked) {
      adapterToLoadFrom.setChecked(id, isChecked);
  }

    /**
     * Constructor.
     * @param context the context for this adapter.
     */
    public NotesListAdapter(Context context, SelectionListener selectionListener) {
        // The adapter starts with no cursor, so it shows no rows until a cursor is supplied.
        super(context, null);
        this.context = context;
        this.selectionListener = selectionListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does nothing; each row gets its own listener in bindView that knows that row's id.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean selected) {
    }

    public void clearBoundIds() {
        boundIds.clear();
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {

        // Only the first bind inflates the menu; later calls find swipeMenu set and return.
        initSwipeMenu(context);
        
        final long id = cursor.getLong(ID_COLUMN);
        boundIds.add(id);
        // The id is stored as the view's tag so code holding only the view can find its note.
        view.setTag(Long.valueOf(id));

        TextView notesSubjectField = (TextView) view.findViewById(ViewIds5.notes_subject);
        String subject = cursor.getString(SUBJECT_COLUMN);
        notesSubjectField.setText(subject);

        String bodySnippet = cursor.getString(BODY_SNIPPET_COLUMN);
        TextView notesBodySnippetField = (TextView) view.findViewById(ViewIds5.notes_body_snippet);
        notesBodySnippetField.setText(bodySnippet);

        long lastModifiedDate = cursor.getLong(LAST_MODIFIED_COLUMN);
        TextView notesModifiedDateField = (TextView) view.findViewById(ViewIds5.notes_last_modified_date);
        notesModifiedDateField.setText(formatDate(lastModifiedDate));

        CheckBox noteCheckBox = (CheckBox)view.findViewById(ViewIds5.notes_select_view);
        boolean checked = isChecked(id);
        // The listener is removed before setChecked because recycled views still carry the
        // previous row's listener, which would otherwise fire and check or uncheck the old id.
        noteCheckBox.setOnCheckedChangeListener(null);
        noteCheckBox.setChecked(checked);
        noteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {          
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCheckState(NotesListAdapter.this, id, isChecked); 
            }
        });
        updateBackground(view, id);       
    }
    
    public void clearSelection() {
        // If nothing is checked this does nothing, and no rebind happens; selectedNoteId is left
        // as it is.
        Set<Long> checkedNoteIds = getCheckedIds();
        if (checkedNoteIds.size() > 0) {
            checkedNoteIds.clear();
            clearBoundIds();
            notifyDataSetChanged();
        }
    }

    public List<Long> getBoundIds() {
        return boundIds;
    }

    public long getSelectedNoteId() {
        return selectedNoteId;
    }

    public Set<Long> getCheckedIds() {
        return checkedIds;
    }

    public SwipeMenuView getSwipeMenu() {
        return swipeMenu;
    }

    /**
     * Produces text relative to the current time, such as "5 minutes ago", so the same timestamp
     * reads differently on later binds.
     */
    public String formatDate(long time) {
        return DateUtils.getRelativeTimeSpanString(context, time).toString();
    }

    public void closeSwipeMenu() {
        if (swipeMenu != null) {
            swipeMenu.removeMenu();
            swipeMenu = null;
        }
    }
    
    /**
     * The callbacks, listener and clipping flag are copied at creation, so setMenuActionCallbacks
     * and setSwipeMenuListener only take effect if called before the first bind or after
     * closeSwipeMenu clears the menu.
     */
    public void initSwipeMenu(Context context) {
        if (swipeMenu == null) {
            FileLogger.logInfo(TAG, "Initializing swipe menu");
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            swipeMenu = (SwipeMenuView) inflater.inflate(R.layout.swipe_menu_item_notes, null);
            swipeMenu.showMenu(null);
            swipeMenu.setMenuActionCallbacks(menuActionCallbacks);
            swipeMenu.setRequiresViewClipping(selectionListener.shouldClipViews());
            swipeMenu.setSwipeMenuTouchListViewInterpreter(swipeMenuListener);
        }
    }

    public boolean isChecked(long id) {
        return getCheckedIds().contains(id);
    }

    /**
     * Always empties checkedIds first; when the saved array is missing or empty it returns without
     * a rebind, so rows keep their current drawing until the next bind.
     */
    public void restoreState(Bundle savedState) {
        selectedNoteId = savedState.getLong("SELECTED_NOTE_ID", -1);
        Set<Long> checkedNoteIds = getCheckedIds();
        checkedNoteIds.clear();

        long[] checkedStates = savedState.getLongArray("STATE_CHECKED_ITEMS");
        if (checkedStates == null || checkedStates.length == 0) {
            return;
        }
        for (long checkedId : checkedStates) {
            checkedNoteIds.add(checkedId);
        }

        clearBoundIds();
        notifyDataSetChanged();
    }

    public void saveState(Bundle state) {
        // The keys used here match those read back in restoreState.
        state.putLongArray("STATE_CHECKED_ITEMS", CollectionUtils.toLongArray(getCheckedIds()));
        state.putLong("SELECTED_NOTE_ID", selectedNoteId);
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.notes_list_item, parent, false);
    }
    
    /**
     * A row is highlighted only when it is the selected note and the listener asks for clipped
     * views; any other row gets white.
     */
    public final void updateBackground(View view, long id) {
        int backgroundColor;

        if (id == selectedNoteId && selectionListener.shouldClipViews()) {
            backgroundColor = context.getResources().getColor(Colors.button_pressed_color);
        } else {
            backgroundColor = context.getResources().getColor(Colors.WHITE);
        }

        if (view.getBackground() == null) {
           // The first time, the color is layered under the theme's selectable item background, so
           // press feedback still draws above it.
           int[] attrs = new int[] { android.R.attr.selectableItemBackground };
           TypedArray ta = context.obtainStyledAttributes(attrs);
           Drawable[] layers = new Drawable[] {
                   new ColorDrawable(backgroundColor),
                   ta.getDrawable(0)
           };
           LayerDrawable backgroundDrawable = new LayerDrawable(layers);
           // Layer ids 0 and 1 let later calls replace the color layer by id without rebuilding
           // the drawable.
           backgroundDrawable.setId(0, 0);
           backgroundDrawable.setId(1, 1);

           view.setBackgroundDrawable(backgroundDrawable);
           // The TypedArray is recycled only after its drawable has been taken.
           ta.recycle();
       } else if (view.getBackground() instanceof LayerDrawable) {
           ((LayerDrawable) view.getBackground()).setDrawableByLayerId(0, new ColorDrawable(backgroundColor));
       }
    }
    
    /**
     * The full rebind redraws both the old and the new highlighted rows.
     */
    public void setSelectedNoteId(long id) {
        selectedNoteId = id;

        clearBoundIds();
        notifyDataSetChanged();
    }

    public void setMenuActionCallbacks(SwipeMenuView.MenuActionCallbacks menuActionCallbacks) {
        this.menuActionCallbacks = menuActionCallbacks;
    }

    public void setSwipeMenuListener(SwipeTouchListener swipeMenuListener) {
        this.swipeMenuListener = swipeMenuListener;
    }

    /**
     * Unlike setChecked, this forces a rebind, so the checkbox and background of every visible row
     * are refreshed.
     */
    public void toggleChecked(long id) {
        setChecked(id, !isChecked(id));
        clearBoundIds();
        notifyDataSetChanged();
    }

    /**
     * The listener gets the size after the change: with {3, 7} checked, setChecked(7, false)
     * leaves {3} and reports (7, false, 1). Removing an id that is not present still notifies,
     * with an unchanged count.
     */
    public final void setChecked(long id, boolean checked) {
        if (checked) {
            checkedIds.add(id);
        } else {
            checkedIds.remove(id);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(id, checked, checkedIds.size());
        }
    }
    
    /**
     * The base query drops notes whose folder is flagged deleted and orders by newest modification
     * first.
     */
    public static class NotesCursorLoader extends  CursorLoaderBase {
        public boolean sortBySubject;
        public long folderId;

        public NotesCursorLoader(Context context, long folderId, boolean sortBySubject) {
            super(context, NotesContract.Notes.CONTENT_URI, PROJECTION,
                    "folderId not in (select _id from NotesFolders where is_deleted =1)", null,
                    "lastModifiedDate DESC");
            this.sortBySubject = sortBySubject;
            this.folderId = folderId;
        }

        @Override
        public Cursor loadCursor() {
            // -10 means no folder filter
            if(folderId!=-10)
                addSelection(getFolderSelection());
            // Replaces the date order with a case-insensitive subject order; otherwise a folderId
            // such as 4 adds the selection "folderId=4".
            if(sortBySubject)
                setOrderBy("lower(subject)");
            return super.loadCursor();
        }

        public String getFolderSelection(){
            return  "folderId=" + folderId;
        }
    }    
}
