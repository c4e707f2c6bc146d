/*
 * Flattens a folder tree depth-first into rows for a RecyclerView and lets the user switch each
 * folder's automatic sync with a checkbox. The changedSettings map, keyed by folder id, is shared
 * between two places. addRows reapplies saved choices to the fresh rows. The checkbox listener
 * adds an entry when a choice differs from the folder's syncEnabled value and drops it when the
 * two match again. setChangedSettings must run before setFolders for saved choices to reach the
 * rows.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The folders of an account with their own automatic sync switched on or off: the folder tree
 * flattened (children indented under their parents), the header rows without a switch. Changed
 * folders are kept by id until they are saved.
 */
public class AutoSyncFolderAdapter extends RecyclerView.Adapter<AutoSyncFolderAdapter.FolderHolder> {

    public final FragmentActivity activity;
    public final List<MailboxItem> rows = new ArrayList<MailboxItem>();
    public final Map<Long, MailboxItem> changedSettings = new HashMap<Long, MailboxItem>();

    public AutoSyncFolderAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public static class FolderHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final CheckBox checkBox;

        public FolderHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.mailbox_name);
            checkBox = (CheckBox) view.findViewById(ViewIds3.auto_sync_checkbox);
        }
    }

    /**
     * Shows the folder tree; folders changed before (a restored screen) keep their new setting.
     */
    public void setFolders(List<MailboxItem> folders) {
        rows.clear();
        if (folders != null) {
            addRows(folders);
        }
        notifyDataSetChanged();
    }

    public final void addRows(List<MailboxItem> items) {
        for (MailboxItem item : items) {
            MailboxItem changed = changedSettings.get(item.id);
            // Only type-0 rows take a saved choice; the entry is then replaced by this row, so the
            // listener and getChanges work on the object the list shows.
            if (changed != null && item.rowType == 0) {
                item.autoSync = changed.autoSync;
                changedSettings.put(item.id, item);
            }
            rows.add(item);
            // Depth is set on the children before recursing, so a grandchild of a depth-0
            // top-level row gets depth 2.
            if (item.children != null) {
                for (MailboxItem child : item.children) {
                    child.depth = item.depth + 1;
                }
                addRows(item.children);
            }
        }
    }

    /**
     * Clears all kept choices before loading the given ones; a null list just clears.
     */
    public void setChangedSettings(List<MailboxItem> changed) {
        changedSettings.clear();
        if (changed != null) {
            for (MailboxItem item : changed) {
                changedSettings.put(item.id, item);
            }
        }
    }

    /**
     * The folders whose setting the user changed, by id.
     */
    public Map<Long, MailboxItem> getChanges() {
        // The live map is returned, so later checkbox changes show up in it.
        return changedSettings;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(activity).inflate(R.layout.auto_sync_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
        final MailboxItem item = rows.get(position);
        holder.nameView.setText(item.displayName);
        // Start padding is (depth × 24 + 16) dp: depth 2 gives 64 dp, which is 128 px at density
        // 2.0. Top and bottom padding become 0 and end padding is kept.
        holder.itemView.setPaddingRelative((int) ((item.depth * 24 + 16) * activity.getResources().getDisplayMetrics().density),
                0, holder.itemView.getPaddingEnd(), 0);
        // The old listener is removed first because a recycled holder still carries the previous
        // row's listener, and setChecked would otherwise record a false change on that row.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (item.rowType == 1) {
            holder.checkBox.setVisibility(View.GONE);
            return;
        }
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(item.autoSync);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.autoSync = isChecked;
                if (item.autoSync == item.syncEnabled) {
                    changedSettings.remove(item.id);
                } else {
                    changedSettings.put(item.id, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
