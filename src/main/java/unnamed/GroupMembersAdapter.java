/*
 * Binds cursor rows from the Data content URI into ContactListItemView rows, each showing a group
 * name and a pluralized member count. configureQuery prepares the loader: it builds the URI,
 * requests all columns, applies an optional case-insensitive name filter in search mode, and sorts
 * by a collation key. For each row, newView creates the view and bindView fills it. A row whose
 * _id the selection manager reports as selected gets an avatar drawable and a grey background; any
 * other row gets a white background and, when photo loading is on, a photo requested by group
 * name.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A cursor adapter listing contact groups with their member counts.
 */
public class GroupMembersAdapter extends ContactListAdapterBase {
	public ContactPickerFragment selectionManager;
    public final CharSequence unknownNameText;

    public GroupMembersAdapter(Context context, ContactPickerFragment selectionManager) {
        super(context);
        this.selectionManager = selectionManager;

        // Read once here and passed to every row created in newView.
        unknownNameText = context.getText(android.R.string.unknownName);
    }

    @Override
    public View newView(Context context, int partition, Cursor cursor,
            int position, ViewGroup parent) {
        final ContactListItemView view = new ContactListItemView(context, null);
        view.setUnknownNameText(unknownNameText);
        view.setQuickContactEnabled(isQuickContactEnabled());
        view.setPhotoPosition(ContactListItemView.PhotoPosition.LEFT);
        return view;
    }

    public void bindSectionHeader(ContactListItemView view, int partition,
            Cursor cursor) {
        // With headers off, the header and count are cleared so a recycled view does not keep ones
        // from an earlier bind.
        if (!isSectionHeaderDisplayEnabled()) {
            view.setSectionHeader(null);
            view.setDividerVisible(true);
            view.setCountView(null);
        } else {
            final SectionIndex.SectionInfo sectionInfo = getSectionInfo(partition);
            // Only partition 0 shows the count label, so it appears once at the top of the list.
            if (partition == 0) {
                view.setCountView(getCountLabel());
            } else {
                view.setCountView(null);
            }
            view.setSectionHeader(sectionInfo.header);
            // The divider is hidden on the last item of a section.
            view.setDividerVisible(!sectionInfo.lastInSection);
        }
    }

    public long getContactId(int cursorPosition) {
        // getItem returns the adapter's cursor moved to cursorPosition, and the id is read from
        // its _id column.
        final Cursor cursor = (Cursor)getItem(cursorPosition);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public void configureQuery(AbstractCursorLoader loader, long directoryId) {
        Uri uri = ContactsContract2.Data.CONTENT_URI;
        final Uri.Builder builder = uri.buildUpon();
        // Index extras are requested only when section headers are displayed.
        if (isSectionHeaderDisplayEnabled()) {
            builder.appendQueryParameter("address_book_index_extras", "true");
        }
        loader.setUri(builder.build());

        // A null projection returns every column, so display_name, member_count and _id, which
        // bindView reads, come from the provider's defaults.
        loader.setProjection(null);

        if (isSearchMode()) {
            String filter = getQueryString();
            if (filter == null) {
            	filter = "";
            }
            filter = filter.trim();
            if (TextUtils.isEmpty(filter)) {
                // "0" is a selection that is always false, so a blank or whitespace-only search
                // returns no rows instead of all of them.
                loader.setSelection("0");
            } else {
                loader.setSelection("(display_name LIKE ? ESCAPE '\\' COLLATE NOCASE)");
                // Escape the LIKE wildcards in the filter
                final String [] arr = new String [] {
                        "%" + filter.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
                };
                loader.setSelectionArgs(arr);
            }
        }

        loader.setSortOrder("ews_collation_key_primary");
    }

    @Override
    public void bindView(View itemView, int partition, Cursor cursor, int position) {
        final ContactListItemView view = (ContactListItemView)itemView;
        String groupName = cursor.getString(cursor.getColumnIndex("display_name"));
        int memberCount = cursor.getInt(cursor.getColumnIndex("member_count"));
        bindSectionHeader(view, position, cursor);
        view.setHighlightedText(view.getNameTextView(), groupName);
        view.getDataView().setVisibility(View.VISIBLE);
        final TextView countView = view.getDataView();
        // getQuantityString picks the plural form for memberCount, and format inserts the number,
        // e.g. 3.
        countView.setText(String.format(
                getContext().getResources().getQuantityString(PluralIds2.group_members_count, memberCount),
                memberCount));
        view.setSnippet(null);

        long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
        // A selected row's photo is replaced by an avatar drawable, and its background turns grey.
        if (selectionManager.isSelected(contactId)) {
	        AvatarDrawable draw = new AvatarDrawable(context);
			view.getPhotoView().setImageDrawable(draw);
			view.setBackgroundColor(ContextCompat.getColor(getContext(), Colors.LIGHT_PALE_GREY));
		} else if (isPhotoLoadingEnabled()) {
			// No lookup key is passed; the group name goes to the photo loader instead.
			final String lookupKey = null;
			getPhotoLoader().loadPhoto(view.getPhotoView(),lookupKey, false, groupName);
			view.setBackgroundColor(Color.WHITE);
		} else {
			// The background is set on every branch so a recycled view never keeps the grey
			// selection color.
			view.setBackgroundColor(Color.WHITE);
		}
    }
}
