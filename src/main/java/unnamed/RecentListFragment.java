package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The recent recipients page of the address picker: the recents of the email provider, a tap
 * picks or unpicks an address.
 */
public class RecentListFragment extends ListFragment<ContactListAdapterBase> {
    /** The picked rows by row id, in the order they were picked. */
    public final LinkedHashMap<Long, ContactPair> selected = new LinkedHashMap<Long, ContactPair>();

    @Override
    public ContactListAdapterBase createListAdapter() {
        return new ContactListAdapter(getActivity(), this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.contact_list_content, null);
    }

    @Override
    public void onListItemClick(int position, long id) {
        ContactListAdapter adapter = (ContactListAdapter) getAdapter();
        long contactId = adapter.getContactId(position);
        if (selected.remove(contactId) == null) {
            selected.put(contactId, adapter.getRecipient(position));
        }
        adapter.notifyDataSetChanged();
    }

    public boolean isSelected(long id) {
        return selected.containsKey(id);
    }

    public Collection<ContactPair> getSelectedIds() {
        return selected.values();
    }
}
