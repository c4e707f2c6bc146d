package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.providers.contacts.ContactsProvider2;

/**
 * The contacts page of the address picker: the email addresses of the contacts, a tap picks or
 * unpicks an address.
 */
public class ContactListFragment extends RecentListFragment {
    /** The data rows in the columns of the recents that ContactListAdapter reads. */
    public static final String[] PROJECTION = new String[] {"_id", "display_name AS displayName", "data1 AS email"};

    @Override
    public ContactListAdapterBase createListAdapter() {
        return new ContactListAdapter(getActivity(), this) {
            @Override
            public void configureQuery(AbstractCursorLoader loader, long directoryId) {
                String query = isSearchMode() ? getQueryString() : null;
                // A search reads the addresses whose address or contact name contains the query.
                loader.setUri(TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())
                        ? ContactsContract2.ContactDataContract.CONTENT_URI
                        : Uri.withAppendedPath(ContactsContract3.contentUri, Uri.encode(query.trim())));
                loader.setProjection(PROJECTION);
                loader.setSelection("mimetype=?");
                loader.setSelectionArgs(new String[] {ContactsProvider2.MIMETYPE_EMAIL});
                loader.setSortOrder("display_name COLLATE LOCALIZED, data1");
            }
        };
    }
}
