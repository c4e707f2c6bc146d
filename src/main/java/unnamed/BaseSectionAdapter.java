/*
 * Flattens a list of sections into one list for an adapter view. Each section holds a cursor, and
 * list positions run through the sections in order, with a header row first where a section has
 * one. Counting, position lookup and view creation all walk the sections from the start and sum
 * each one's getRowCount, so they agree on where a section begins. Subclasses create and bind the
 * header and row views.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter made of sections, each with its own cursor and an optional header row before its
 * rows. A section without rows shows its header only when it is shown even if empty.
 */
public abstract class BaseSectionAdapter extends BaseAdapter {

    /**
     * One section's settings, fixed at creation, and its current rows; the cursor starts null,
     * which counts as no rows.
     */
    public static class Section {
        public final boolean showIfEmpty;
        public final boolean hasHeader;
        public Cursor cursor;

        public Section(boolean showIfEmpty, boolean hasHeader) {
            this.showIfEmpty = showIfEmpty;
            this.hasHeader = hasHeader;
        }

        /** The rows of the section, with its header. */
        public int getRowCount() {
            int rows = cursor == null ? 0 : cursor.getCount();
            // The header counts only with rows or when showIfEmpty is set: a header section with
            // an empty cursor takes 0 positions, or 1 when shown if empty.
            if (hasHeader && (rows != 0 || showIfEmpty)) {
                rows++;
            }
            return rows;
        }
    }

    public final Context context;
    public final ArrayList<Section> sections = new ArrayList<Section>();

    public BaseSectionAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract View newHeaderView(Context context, int section, Cursor cursor, ViewGroup parent);

    public abstract void bindHeaderView(View view, int section, Cursor cursor);

    public abstract View newView(Context context, int section, Cursor cursor, int position, ViewGroup parent);

    public abstract void bindView(View view, int section, Cursor cursor, int position);

    public void addPartition(boolean showIfEmpty, boolean hasHeader) {
        sections.add(new Section(showIfEmpty, hasHeader));
        // The new section has no cursor yet, so it adds a position only if it has a header and is
        // shown when empty.
        notifyDataSetChanged();
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * Takes a section index, not a list position, and reports whether that section has a header
     * row.
     */
    public boolean isHeaderPosition(int section) {
        return sections.get(section).hasHeader;
    }

    /** A section without rows. */
    public boolean isSectionCollapsed(int section) {
        Cursor cursor = sections.get(section).cursor;
        return cursor == null || cursor.getCount() == 0;
    }

    public Cursor getSectionData(int section) {
        return sections.get(section).cursor;
    }

    /**
     * Gives the section its rows; the cursor it had before is closed.
     */
    public void changeCursor(int section, Cursor cursor) {
        Cursor old = sections.get(section).cursor;
        // Passing the current cursor again does nothing, so it is not closed while still in use.
        if (old == cursor) {
            return;
        }
        // The adapter owns its cursors: the replaced one is closed here unless it is already
        // closed, and passing null empties the section.
        if (old != null && !old.isClosed()) {
            old.close();
        }
        sections.get(section).cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getRowCount();
        }
        return count;
    }

    /** The section of the list position, or -1 past the end. */
    public int getSectionForPosition(int position) {
        // Example: section 0 has a header and 2 rows (positions 0 to 2), section 1 has no header
        // and 3 rows (3 to 5); position 2 gives 0, position 3 gives 1, position 6 gives -1.
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            int end = start + sections.get(i).getRowCount();
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /** The row of the position within its section's cursor; -1 for the section's header. */
    public int getOffsetInSection(int position) {
        int start = 0;
        for (Section section : sections) {
            int end = start + section.getRowCount();
            if (position >= start && position < end) {
                int offset = position - start;
                // With the same sections, position 0 gives 0 minus 1, the header's -1, position 2
                // gives row 1, and position 3 gives row 0 of section 1.
                return section.hasHeader ? offset - 1 : offset;
            }
            start = end;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /** 0 for a section header, 1 for a row. */
    @Override
    public int getItemViewType(int position) {
        return getOffsetInSection(position) == -1 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be selected, hence areAllItemsEnabled returns false.
        return getOffsetInSection(position) != -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** The section's cursor moved to the row, or null for a header. */
    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int offset = getOffsetInSection(position);
        if (section == -1 || offset == -1) {
            return null;
        }
        Cursor cursor = sections.get(section).cursor;
        // The same cursor object is returned each time, just moved, so a caller should read it
        // before asking for another position.
        return cursor.moveToPosition(offset) ? cursor : null;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        int column = cursor == null ? -1 : cursor.getColumnIndex("_id");
        return column < 0 ? 0 : cursor.getLong(column);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int offset = getOffsetInSection(position);
        Cursor cursor = sections.get(section).cursor;
        if (offset == -1) {
            // A recycled view is reused as it is; getItemViewType keeps header and row views
            // apart.
            View header = convertView != null ? convertView : newHeaderView(context, section, cursor, parent);
            bindHeaderView(header, section, cursor);
            return header;
        }
        // The cursor is positioned first, so the hooks read the row at offset from it.
        cursor.moveToPosition(offset);
        View view = convertView != null ? convertView : newView(context, section, cursor, offset, parent);
        bindView(view, section, cursor, offset);
        return view;
    }
}
