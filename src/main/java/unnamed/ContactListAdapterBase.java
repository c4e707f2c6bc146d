/*
 * Backs a contact list with one cursor and the fast-scroll index that comes in that cursor's
 * extras. changeCursor turns the provider's per-section row counts into section start positions,
 * which the SectionIndexer methods and getSectionInfo then search. getView hands each row, as the
 * cursor moved to it, to the subclass's newView and bindView. The remaining fields are display and
 * search settings that subclasses read when binding rows or building the query. The nested
 * PhotoLoader, created on first use, fills row images from the provider or draws a letter tile.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the contact list adapters: one cursor of rows, the letter sections of the fast-scroll
 * index that the contacts provider hands with the rows (address_book_index_extras), the search
 * query, and the photo loader of the rows. Subclasses make and bind the row views and configure the
 * list's query.
 */
public abstract class ContactListAdapterBase extends BaseAdapter implements SectionIndexer {
    public final Context context;
    /**
     * Set by changeCursor, which does not close the cursor it replaces; null reads as an empty
     * list in getCount and getItem.
     */
    public Cursor cursor;
    public boolean sectionHeaderDisplayEnabled;
    public boolean quickContactEnabled;
    public boolean displayPhotos;
    public boolean searchMode;
    public String queryString;
    public CharSequence countText;
    /**
     * Parallel arrays: sectionPositions[i] is the list position of the first row under
     * sections[i]. Both are empty when the cursor brought no index.
     */
    public String[] sections = new String[0];
    public int[] sectionPositions = new int[0];
    public PhotoLoader photoLoader;
    /** Chat status by lowercased address, and the addresses of each favourite contact (by id). */
    public HashMap<String, String> presenceMap;
    public HashMap<String, ArrayList<String>> favoriteContactEmails;

    public AccountState filter;
    /** 1: given name first (display_name), 2: family name first (display_name_alt). */
    public int displayOrder = 1;
    /** 1: by given name, 2: by family name, 3: by company. */
    public int sortOrder = 1;

    /** The filter the list shows. */
    public void setFilter(AccountState filter) {
        this.filter = filter;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ContactListAdapterBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent);

    public abstract void bindView(View itemView, int partition, Cursor cursor, int position);

    /**
     * Sets the URI, projection, selection and sort order of the list's loader.
     */
    public abstract void configureQuery(AbstractCursorLoader loader, long directoryId);

    /**
     * Takes the loaded rows and the index the provider put in their extras.
     */
    public void changeCursor(Cursor newCursor) {
        // Passing the current cursor again changes nothing and sends no notification.
        if (cursor == newCursor) {
            return;
        }
        cursor = newCursor;
        // Cleared first, so a new cursor without index extras leaves no sections from the old one.
        sections = new String[0];
        sectionPositions = new int[0];
        Bundle extras = newCursor == null ? null : newCursor.getExtras();
        if (extras != null && extras.containsKey(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES)) {
            sections = extras.getStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES);
            // The counts array is read with the titles' indices, so it must be at least as long as
            // the titles.
            int[] counts = extras.getIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS);
            sectionPositions = new int[sections.length];
            int position = 0;
            // A running sum of the counts: titles A, B, C with counts 2, 3, 1 give start positions
            // 0, 2, 5.
            for (int i = 0; i < sections.length; i++) {
                sectionPositions[i] = position;
                position += counts[i];
            }
        }
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        // A closed cursor counts as no rows, so the list does not read from it.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    /**
     * The cursor, moved to the row.
     */
    @Override
    public Object getItem(int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        // Every position returns the same cursor object, valid only until the next move; read its
        // columns before asking for another item.
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        Cursor c = (Cursor) getItem(position);
        // No row, or no _id column, gives id 0.
        int column = c == null ? -1 : c.getColumnIndex("_id");
        return column < 0 ? 0 : c.getLong(column);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor c = (Cursor) getItem(position);
        // A recycled view is only rebound, and newView runs just for fresh rows; partition is
        // always 0 from here.
        View view = convertView != null ? convertView : newView(context, 0, c, position, parent);
        bindView(view, 0, c, position);
        return view;
    }

    public void setPresenceMap(HashMap<String, String> presenceMap) {
        this.presenceMap = presenceMap;
        notifyDataSetChanged();
    }

    public void setFavoriteContactEmails(HashMap<String, ArrayList<String>> favoriteContactEmails) {
        this.favoriteContactEmails = favoriteContactEmails;
        notifyDataSetChanged();
    }

    public boolean hasNoResults() {
        return getCount() == 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections, and any section when there is no index, give -1.
        if (section < 0 || section >= sectionPositions.length) {
            return -1;
        }
        return sectionPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = -1;
        // A linear scan for the last section starting at or before the position. With starts 0, 2,
        // 5, position 3 gives 1 and position 7 gives 2; with no index the result stays -1.
        for (int i = 0; i < sectionPositions.length && sectionPositions[i] <= position; i++) {
            section = i;
        }
        return section;
    }

    /**
     * The row's place in its letter section.
     */
    public SectionIndex.SectionInfo getSectionInfo(int position) {
        int section = getSectionForPosition(position);
        // A header is set only on a section's first row, and the row is last when the next section
        // starts right after it. With starts 0, 2, 5 and 6 rows, position 4 gets no header and is
        // last because next is 5. Position 5 gets sections[2] and is last because next is the row
        // count, 6.
        String header = section >= 0 && sectionPositions[section] == position ? sections[section] : null;
        int next = section + 1 < sectionPositions.length ? sectionPositions[section + 1] : getCount();
        return new SectionIndex.SectionInfo(header, position == next - 1);
    }

    public boolean isSectionHeaderDisplayEnabled() {
        return sectionHeaderDisplayEnabled;
    }

    public void setSectionHeaderDisplayEnabled(boolean enabled) {
        sectionHeaderDisplayEnabled = enabled;
    }

    public boolean isQuickContactEnabled() {
        return quickContactEnabled;
    }

    public void setQuickContactEnabled(boolean enabled) {
        quickContactEnabled = enabled;
    }

    public void setDisplayPhotos(boolean displayPhotos) {
        this.displayPhotos = displayPhotos;
    }

    public boolean isPhotoLoadingEnabled() {
        return displayPhotos;
    }

    public PhotoLoader getPhotoLoader() {
        // Created on the first call and kept, so all rows share one loader.
        if (photoLoader == null) {
            photoLoader = new PhotoLoader(context);
        }
        return photoLoader;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /**
     * The count shown beside the first section header.
     */
    public CharSequence getCountLabel() {
        return countText;
    }

    public void setCountText(String countText) {
        this.countText = countText;
    }

    /**
     * The URI of the contact on the row (its lookup URI when it has a lookup key).
     */
    public Uri getContactUri(int position) {
        Cursor c = (Cursor) getItem(position);
        if (c == null) {
            return null;
        }
        // Here the _id column is required, while lookup may be absent; without a lookup key the
        // URI falls back to the plain id.
        long id = c.getLong(c.getColumnIndex("_id"));
        int lookupColumn = c.getColumnIndex("lookup");
        String lookupKey = lookupColumn < 0 ? null : c.getString(lookupColumn);
        if (TextUtils.isEmpty(lookupKey)) {
            return ContentUris.withAppendedId(ContactsContract2.CONTENT_URI, id);
        }
        return ContactsContract2.ContactNamesContract.getLookupUri(id, lookupKey);
    }

    /**
     * Puts the contacts' photos (the photo data rows of the contacts provider) into the rows, and a
     * tile with the name's first letter where a contact has none.
     */
    public static class PhotoLoader {
        public final Context context;

        public PhotoLoader(Context context) {
            this.context = context;
        }

        public void loadThumbnail(ImageView view, long photoId, boolean darkTheme, String displayName) {
            Bitmap photo = null;
            // A photo id of 0 means no photo and skips the query.
            if (photoId != 0) {
                Cursor c = context.getContentResolver().query(
                        ContentUris.withAppendedId(ContactsContract2.ContactDataContract.CONTENT_URI, photoId),
                        new String[] {"data15"}, null, null, null);
                if (c != null) {
                    try {
                        // data15 holds the photo bytes. If the blob is missing or cannot be
                        // decoded, photo stays null and the letter tile is drawn instead.
                        if (c.moveToFirst() && c.getBlob(0) != null) {
                            byte[] data = c.getBlob(0);
                            photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }
                    } finally {
                        c.close();
                    }
                }
            }
            view.setImageBitmap(photo != null ? photo : letterTile(displayName, darkTheme));
        }

        public void loadPhoto(ImageView view, String lookupKey, boolean darkTheme, String displayName) {
            long photoId = 0;
            if (lookupKey != null) {
                Cursor c = context.getContentResolver().query(
                        Uri.withAppendedPath(ContactsContract2.ContactNamesContract.CONTENT_LOOKUP_URI,
                                Uri.encode(lookupKey)),
                        new String[] {"photo_id"}, null, null, null);
                if (c != null) {
                    try {
                        // A lookup key with no row, like a null key, leaves the id at 0 and so
                        // ends in the letter tile.
                        photoId = c.moveToFirst() ? c.getLong(0) : 0;
                    } finally {
                        c.close();
                    }
                }
            }
            loadThumbnail(view, photoId, darkTheme, displayName);
        }

        public Bitmap letterTile(String displayName, boolean darkTheme) {
            // 40 density-independent pixels in device pixels: at density 2 the tile is 80 by 80.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            Bitmap tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tile);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(darkTheme ? 0xFF455A64 : 0xFF90A4AE);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            if (!TextUtils.isEmpty(displayName)) {
                paint.setColor(0xFFFFFFFF);
                paint.setTextSize(size / 2f);
                paint.setTextAlign(Paint.Align.CENTER);
                // Ascent is negative and descent positive, so subtracting half their sum lowers
                // the baseline until the glyph is centred on the tile's middle. An empty name gets
                // the plain circle.
                canvas.drawText(displayName.substring(0, 1).toUpperCase(), size / 2f,
                        size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
            }
            return tile;
        }
    }
}
