/*
 * Points a cursor loader at the contacts query that fits the current filter and search text, then
 * binds each cursor row into a ContactListItemView. configureQuery picks the URI, projection,
 * selection and sort order from the filter type and the sortOrder setting. bindView tells three
 * kinds of row apart by their columns: entries from the server's address list, contact groups and
 * ordinary contacts. presenceOf supplies the chat status label for favourite contacts from the
 * favourite and presence maps.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of the contacts browse list: the contacts of the app's contacts provider that the
 * list's filter (AccountState) and search query leave, in the sort and display order of the
 * contact preferences, with letter sections.
 */
public class DefaultContactListAdapter extends ContactListAdapter {
    public static final String[] PROJECTION = new String[] {"_id", "display_name", "display_name_alt", "lookup",
            "photo_id", "starred", "account_name"};

    public DefaultContactListAdapter(Context context) {
        super(context, null);
    }

    @Override
    public void configureQuery(AbstractCursorLoader loader, long directoryId) {
        // Search text counts only in search mode; outside it the query starts as null.
        String query = isSearchMode() ? getQueryString() : null;
        // With no typed text, type -10 falls back to the name kept in the filter's dataSet, which
        // then goes through the filter URI like typed text.
        if (filter != null && filter.type == -10 && TextUtils.isEmpty(query)) {
            // A name search: the contacts of the account that match the name.
            query = filter.dataSet;
        }
        boolean groups = filter != null && filter.type == -9;
        Uri.Builder builder;
        if (groups) {
            // The contact groups (ContactGroupSync's rows), which a search narrows by name
            builder = ContactsContract2.Data.CONTENT_URI.buildUpon();
        } else if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
            // Trimmed text goes into the path of the filter URI. Text made only of spaces takes
            // the plain URI below, which lists every contact.
            builder = Uri.withAppendedPath(ContactsContract2.ContactNamesContract.CONTENT_FILTER_URI, query.trim())
                    .buildUpon();
        } else {
            builder = ContactsContract2.ContactNamesContract.CONTENT_URI.buildUpon();
        }
        if (isSectionHeaderDisplayEnabled()) {
            // Asks the provider for the index extras that the letter sections are built from.
            builder.appendQueryParameter("address_book_index_extras", "true");
        }
        String selection = null;
        List<String> args = new ArrayList<String>();
        if (filter != null) {
            switch (filter.type) {
                case 0:
                case -10:
                    // Account filters narrow the query through URI parameters instead of a
                    // selection, and each parameter is added only when it is set.
                    if (filter.accountType != null) {
                        builder.appendQueryParameter("account_type", filter.accountType);
                    }
                    if (filter.name != null) {
                        builder.appendQueryParameter("account_name", filter.name);
                    }
                    break;
                case -4:
                    selection = "starred=1";
                    break;
                case -5:
                    selection = "has_phone_number=1";
                    break;
                case -7:
                    // The folder id goes in as a bound argument, not into the SQL text.
                    selection = "folder_id=?";
                    args.add(Long.toString(filter.id));
                    break;
                case -9:
                    if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
                        selection = "display_name LIKE ? ESCAPE '\\'";
                        // The backslash is escaped first, so the escapes added for % and _ are not
                        // doubled. For example, "a_b%" becomes "%a\_b\%%", which matches names
                        // containing that literal text.
                        args.add("%" + query.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
                    }
                    break;
                default:
                    break;
            }
        }
        loader.setUri(builder.build());
        loader.setProjection(groups ? ContactGroupSync.GROUP_COLUMNS : PROJECTION);
        loader.setSelection(selection);
        // An empty list becomes null, so the loader gets no argument array when the selection has
        // no placeholders.
        loader.setSelectionArgs(args.isEmpty() ? null : args.toArray(new String[args.size()]));
        // Groups sort by their own collation column. For contacts, sortOrder 2 sorts by the
        // alternative name, 3 by company, and any other value by the primary name.
        loader.setSortOrder(groups ? "ews_collation_key_primary" : sortOrder == 2 ? "collation_key_alt"
                : sortOrder == 3 ? "collation_key_company" : "collation_key");
    }

    @Override
    public void bindView(View itemView, int partition, Cursor cursor, int position) {
        ContactListItemView view = (ContactListItemView) itemView;
        // The row kinds are tested in this order. The first two branches each return early, so
        // only ordinary contacts reach the code below.
        if (ContactLookup.hasProjection(cursor)) {
            // An entry of the server's address list: its name and address.
            view.setSectionHeader(null);
            view.setCountView(null);
            view.setHighlightedText(view.getNameTextView(), getDisplayName(position));
            view.showData(cursor, cursor.getColumnIndex("email"));
            view.setLabel(null);
            view.setSnippet(null);
            // These rows have no photo id, so 0 is passed along with the name.
            getPhotoLoader().loadThumbnail(view.getPhotoView(), 0L, false, getDisplayName(position));
            return;
        }
        if (ContactGroupSync.hasGroupColumns(cursor)) {
            // A contact group: its name and how many members it has.
            String groupName = cursor.getString(cursor.getColumnIndex("display_name"));
            int memberCount = cursor.getInt(cursor.getColumnIndex("member_count"));
            view.setSectionHeader(null);
            // Only the first row shows the count label.
            view.setCountView(position == 0 ? getCountLabel() : null);
            view.setHighlightedText(view.getNameTextView(), groupName);
            view.getDataView().setVisibility(View.VISIBLE);
            view.getDataView().setText(getContext().getResources().getQuantityString(PluralIds2.group_members_count,
                    memberCount, memberCount));
            view.setSnippet(null);
            view.setLabel(null);
            getPhotoLoader().loadThumbnail(view.getPhotoView(), 0L, false, groupName);
            view.setBackgroundColor(Color.WHITE);
            return;
        }
        // displayOrder 2 shows the alternative name column; any other value shows the primary
        // name.
        String displayName = cursor.getString(cursor.getColumnIndex(displayOrder == 2 ? "display_name_alt" : "display_name"));
        // Headers are bound only when enabled and the cursor produced sections; otherwise the
        // header is cleared and a plain divider shown.
        if (isSectionHeaderDisplayEnabled() && getSections().length > 0) {
            bindSectionHeader(view, position);
        } else {
            view.setSectionHeader(null);
            view.setDividerVisible(true);
        }
        view.setCountView(position == 0 ? getCountLabel() : null);
        view.setHighlightedText(view.getNameTextView(), displayName);
        // Each branch sets the data view, label and snippet itself, since a row view may have
        // shown another kind of row before.
        view.getDataView().setVisibility(View.GONE);
        view.setSnippet(null);
        view.setLabel(presenceOf(cursor.getString(cursor.getColumnIndex("_id"))));
        if (isPhotoLoadingEnabled()) {
            getPhotoLoader().loadThumbnail(view.getPhotoView(), cursor.getLong(cursor.getColumnIndex("photo_id")), false,
                    displayName);
        }
        view.setBackgroundColor(Color.WHITE);
    }

    /**
     * The chat status of a favourite contact: the status of the first of its addresses that has one.
     */
    public String presenceOf(String contactId) {
        // A contact with no favourite email list, or any contact while no presence data exists,
        // gets no label.
        ArrayList<String> emails = favoriteContactEmails == null ? null : favoriteContactEmails.get(contactId);
        if (emails == null || presenceMap == null) {
            return null;
        }
        // The first address with a status wins, in the list's order: emails [a, b] with only b in
        // presenceMap give b's status.
        for (String email : emails) {
            if (presenceMap.get(email) != null) {
                return presenceMap.get(email);
            }
        }
        return null;
    }
}
