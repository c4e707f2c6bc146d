/*
 * Lists contacts that can be joined with a given contact, in two partitions. Suggestions are
 * partition 0, and all other contacts are partition 1, which carries the section index.
 * configureLoader builds the suggestions URI and the main query from contactId and the current
 * filter, and leaves that contact out of the full list. Each partition gets its own pinned header
 * text, and only all-contacts rows get section headers and dividers. Call setContactId before
 * loading, because the id is read when the loader is configured.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Adapter for the list of contacts to join with a contact.
 */
public class JoinContactPickerAdapter extends ContactListAdapter {

    private static final int PARTITION_SUGGESTIONS = 0;
    private static final int PARTITION_ALL_CONTACTS = 1;

    /**
     * Contact being joined. It stays 0 until setContactId runs, and that 0 would then go into the
     * suggestion path and the selection.
     */
    public long contactId;

    public JoinContactPickerAdapter(Context context) {
        super(context);
        setPinnedPartitionHeadersEnabled(true);
        setSectionHeaderDisplayEnabled(true);
        // Only partition 1, the full list, gets a section index.
        setIndexedPartition(1);
        setDirectorySearchMode(0);
    }

    @Override
    public void bindView(View view, int partition, Cursor cursor, int position) {
        switch (partition) {
            case PARTITION_SUGGESTIONS: {
                ContactListItemView suggestion = (ContactListItemView) view;
                // Suggestions show no section header, so any header the view carries is cleared.
                suggestion.setSectionHeader(null);
                bindName(suggestion, partition, cursor);
                bindPhoto(suggestion, cursor);
                break;
            }

            case PARTITION_ALL_CONTACTS: {
                ContactListItemView contact = (ContactListItemView) view;
                // Only full-list rows get a section header and divider, based on their position.
                bindSectionHeaderAndDivider(contact, position, cursor);
                bindName(contact, partition, cursor);
                bindPhoto(contact, cursor);
                break;
            }
        }
    }

    @Override
    public void bindHeaderView(
        View header, int partition, Cursor cursor) {
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View newHeaderView(Context context, int partition, Cursor cursor, ViewGroup container) {
        switch (partition) {
            case PARTITION_SUGGESTIONS:
                // Both partitions use the same header layout; only the text differs.
                View view = inflateSectionHeader(R.layout.join_contact_picker_section_header, container);
                TextView separator = (TextView) view.findViewById(ViewIds.text);
                separator.setText(R.string.separatorJoinAggregateSuggestions);
                return view;

            case PARTITION_ALL_CONTACTS:
                view = inflateSectionHeader(R.layout.join_contact_picker_section_header, container);
                separator = (TextView) view.findViewById(ViewIds.text);
                separator.setText(R.string.separatorJoinAggregateAll);
                return view;

            // Any other partition gets no header view; newView below treats unknown partitions the
            // same way.
            default:
                return null;
        }
    }

    @Override
    public View newView(
        Context context, int partition, Cursor cursor, int position, ViewGroup container) {
        switch (partition) {
            case PARTITION_SUGGESTIONS:
            case PARTITION_ALL_CONTACTS:
                return super.newView(
                    context, partition, cursor, position, container);

            default:
                return null;
        }
    }

    public final View inflateSectionHeader(int resourseId, ViewGroup container) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(resourseId, container, false);
    }

    /**
     * Always reports non-empty, so an AdapterView never switches to its empty view, even when both
     * partitions have no rows.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void addPartitions() {
        // Partition 0: suggestions, partition 1: all contacts
        addPartition(false, true);
        addDirectoryPartition(createDefaultDirectoryPartition());
    }

    @Override
    public void configureDefaultPartition(boolean countOnly, boolean directoryLoading) {
        // Whatever the caller passes, the default partition is configured with countOnly false and
        // directoryLoading true.
        super.configureDefaultPartition(false, true);
    }

    public void swapSuggestionsCursor(Cursor cursor) {
        changeCursor(PARTITION_SUGGESTIONS, cursor);
    }

    public void setContactId(long id) {
        contactId = id;
    }

    @Override
    public int getItemViewType(int partition, int position) {
        return super.getItemViewType(partition, position);
    }

    @Override
    public Uri getContactUri(int partition, Cursor cursor) {
        // Column 0 is read as a long and column 6 as a string for getLookupUri, so the projection
        // must keep those column positions.
        return
            ContactsCompat.ContactNamesContract.getLookupUri(cursor.getLong(0), cursor.getString(6));
    }

    @Override
    public void configureLoader(ListLoader loader, long directoryId) {
        JoinContactLoader directoryLoader = (JoinContactLoader) loader;

        Uri.Builder builder = ContactsCompat.ContactNamesContract.CONTENT_URI.buildUpon();
        // The suggestions URI is the content URI plus the contact id, "suggestions", the encoded
        // filter if there is one, and limit=4. For example, id 42 with filter "ann" gives
        // .../42/suggestions/ann?limit=4.
        builder.appendEncodedPath(String.valueOf(contactId));
        builder.appendEncodedPath("suggestions");
        String currentFilterString = getQueryString();
        if (!TextUtils.isEmpty(currentFilterString)) {
            // Encoding keeps slashes or spaces in the filter inside one path segment.
            builder.appendEncodedPath(Uri.encode(currentFilterString));
        }
        builder.appendQueryParameter("limit",
            String.valueOf(4));
        directoryLoader.setSuggestionUri(
            builder.build());
        directoryLoader.setProjection(
            getProjection(false));
        // With a filter, the main list queries the filter URI with the encoded filter appended;
        // without one, it queries the plain content URI. Both ask for a section index and target
        // the default directory.
        directoryLoader.setUri(
            !TextUtils.isEmpty(currentFilterString)
                ? ContactListAdapter.buildSectionIndexerUri(ContactsCompat.ContactNamesContract.CONTENT_FILTER_URI)
                .buildUpon()
                .appendEncodedPath(Uri.encode(currentFilterString))
                .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                    String.valueOf(ContactsContract.Directory.DEFAULT))
                .build()
                : ContactListAdapter.buildSectionIndexerUri(ContactsCompat.ContactNamesContract.CONTENT_URI)
                    .buildUpon()
                    .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                        String
                            .valueOf(ContactsContract.Directory.DEFAULT))
                    .build());
        // Leaves the contact being joined out of the full list.
        directoryLoader.setSelection(
            ContactsContract.Contacts._ID + "!=?");
        directoryLoader.setSelectionArgs(new String[]{
            String.valueOf(contactId)
        });
        // Sort order 1 uses collation_key and 3 uses collation_key_company. Any other value, such
        // as 2, falls back to collation_key_alt.
        if (getSortOrder() == 1) {
            directoryLoader.setSortOrder(
                "collation_key");
        } else if (getSortOrder() == 3) {
            directoryLoader.setSortOrder(
                "collation_key_company");
        } else {
            directoryLoader.setSortOrder(
                "collation_key_alt");
        }
    }
}
