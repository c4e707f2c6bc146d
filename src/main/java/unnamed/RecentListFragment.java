package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The recent recipients page of the address picker: the recents of the email provider, a tap
 * picks or unpicks an address.
 */
public class RecentListFragment extends Fragment {
    /** The picked recents by row id, in the order they were picked. */
    public final LinkedHashMap<Long, ContactPair> selected = new LinkedHashMap<Long, ContactPair>();
    public ContactListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ContactListAdapter(inflater.getContext(), this);
        adapter.changeCursor(inflater.getContext().getContentResolver().query(ContactLookup.CONTENT_URI,
                ContactLookup.PROJECTION, null, null, "lastUsedTime DESC"));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long contactId = adapter.getContactId(position);
                if (selected.remove(contactId) == null) {
                    selected.put(contactId, adapter.getRecipient(position));
                }
                adapter.notifyDataSetChanged();
            }
        });
        return list;
    }

    @Override
    public void onDestroyView() {
        Cursor cursor = adapter.getCursor();
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroyView();
    }

    public boolean isSelected(long id) {
        return selected.containsKey(id);
    }

    public Collection<ContactPair> getSelectedIds() {
        return selected.values();
    }
}
