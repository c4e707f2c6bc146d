/*
 * Contact list screen where each tap on a row toggles that contact's id in selectedIds; the
 * adapter is given this fragment and is redrawn after every toggle. The selection is saved to the
 * instance-state Bundle under key_result_list and restored from it, so it survives when the
 * fragment is recreated.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ContactPickerFragment extends ListFragment<ContactListAdapterBase> {

	public ArrayList<Long> selectedIds = new ArrayList<Long>();

	public ContactPickerFragment() {
		super();
		setQuickViewEnabled(false);
		setPhotoLoaderEnabled(true);
		setSectionHeaderDisplayEnabled(true);
		setDirectorySearchMode(3);
	}

	@Override
	public ContactListAdapterBase createListAdapter() {
		GroupMembersAdapter adapter = new GroupMembersAdapter(getActivity(),
				this);
		adapter.setDisplayPhotos(true);
		adapter.setSectionHeaderDisplayEnabled(true);
		return adapter;
	}

	public ArrayList<Long> getSelectedIds() {
		return selectedIds;
	}

	public boolean isSelected(Long id) {
		if (selectedIds == null) {
			return false;
		}
		return selectedIds.contains(id);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.contact_list_content, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Replaces the initial empty list with the saved one. A Bundle without the key yields
			// null here, which isSelected tolerates.
			selectedIds = (ArrayList<Long>) savedInstanceState
					.getSerializable("key_result_list");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("key_result_list", selectedIds);
	}

	@Override
	public void onViewCreated(LayoutInflater inflater, ViewGroup container) {
		super.onViewCreated(inflater, container);
		setVisibleScrollbarEnabled(!isSearchMode());
		setSelectionVisible(false);
	}

	@Override
	public void onListItemClick(int position, long id) {
		GroupMembersAdapter adapter = (GroupMembersAdapter) getAdapter();
		Long localID = adapter.getContactId(position);
		// localID is a Long, so contains uses equals on the value and remove takes the Object
		// overload rather than the index overload. A second tap on the same row therefore removes
		// the id.
		if (!selectedIds.contains(localID)) {
			selectedIds.add(localID);
		} else {
			selectedIds.remove(localID);
		}
		adapter.notifyDataSetChanged();
	}

}
