package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Adapter for the move message folders list. */
public class FolderMoveAdapter extends RecyclerView.Adapter<ItemViewHolder> {
  public static final String TAG = FolderMoveAdapter.class.getSimpleName();

  public final MoveListener listener;

  /**
   * Only the rows currently shown in tree mode. Expanding and collapsing insert and remove rows in
   * this list in place.
   */
  public List<MailboxItem> folders; // visible folder tree
  public List<MailboxItem> allFolders; // all folders
  /**
   * Replaced with a new empty list on every setData call, and rebuilt by filter.
   */
  public List<MailboxItem> filteredFolders; // all filtered folders
  public boolean filterActive = false;
  public String filterQuery;
  public long selectedFolderId;
  public final Activity activity;

  /** Interface for listening to move requests created by this adapter. */
  public interface MoveListener {
    /**
     * Notifies the listener that the user requested that the given messages should be moved to the
     * target folder.
     *
     * @param folderId ID for the destination folder.
     * @param messages List of messages to be moved.
     */
    void moveMessages(long folderId, long[] messages);
  }

  /**
   * Creates a new adapter.
   *
   * @param activity Owning activity.
   * @param listener Owning listener.
   */
  public FolderMoveAdapter(Activity activity, MoveListener listener) {
    this.listener = listener;
    this.activity = activity;
  }

  /**
   * Returns the list of folders in this adapter.
   *
   * @return The list of folders.
   */
  public List<MailboxItem> getFolders() {
    return folders;
  }

  /**
   * Gets the path and name of all folders in the parent chain.
   *
   * <p>For example: Inbox &gt; Level2 &gt; Test
   *
   * @return String representing the folder path
   */
  public final CharSequence getFolderPath(MailboxItem folder) {

    // Ancestors are prepended, so the root comes first. Test under Level2 under Inbox gives "Inbox
    // > Level2 > Test".
    StringBuffer path = new StringBuffer();

    path.append(folder.displayName);

    MailboxItem parent = folder.parent;

    while (parent != null) {
      path.insert(0, " > ");
      path.insert(0, parent.displayName);
      parent = parent.parent;
    }
    return path.toString();
  }

  /** {@inheritDoc} */
  @Override
  public void onBindViewHolder(final ItemViewHolder holder, int position) {
    MailboxItem folderModel;
    // Holders are recycled, so the spacer added on a previous bind must be removed or indentation
    // would stack up.
    holder.container.removeAllViews();

    if (filterActive) {
      // Filtered rows are a flat list, so they show no indentation and no expand arrow.
      folderModel = filteredFolders.get(position);
      holder.icon.setVisibility(View.GONE);
      holder.container.setVisibility(View.GONE);
    } else {
      final MailboxItem folder = folders.get(position);
      // Setting the indentation for the list
      DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
      // Converts dp to pixels: the spacer is 24dp high and 16dp wide per depth level. At xdpi 320
      // and depth 2 the width is 2*16*2 = 64 px.
      int fixedHeightView = Math.round(metrics.ydpi / 160.0F * 24.0F);
      int fixedWidthView = Math.round(folder.depth * 16 * (metrics.xdpi / 160.0F));
      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(fixedWidthView, fixedHeightView);
      final View spacer = new View(activity);
      holder.container.addView(spacer, layoutParams);
      holder.container.setVisibility(View.VISIBLE);
      holder.container.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onExpandClicked(folder);
            }
          });

      if (folders.get(position).hidden) {
        // show nothing
        holder.icon.setVisibility(View.GONE);

      } else if (folders.get(position).children != null
          && !folders.get(position).children.isEmpty()) {
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(
            folders.get(position).expanded
                ? DrawableIds2.ic_arrowup
                : DrawableIds2.ic_arrowdown);
      } else {
        // INVISIBLE rather than GONE keeps the arrow's space, so leaf titles line up with sibling
        // titles.
        holder.icon.setVisibility(View.INVISIBLE);
      }
      folderModel = folder;
    }

    // A final copy is needed so the anonymous listeners below can capture it.
    final MailboxItem folderModel2 = folderModel;

    // Row click.
    holder.rowView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onFolderClicked(folderModel2);
          }
        });
    holder.title.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onFolderClicked(folderModel2);
          }
        });
    holder.badge.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onFolderClicked(folderModel2);
          }
        });
    // Expand/collapse.
    holder.icon.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onExpandClicked(folderModel2);
          }
        });

    // Set the title and type of mailbox.
    final int mailboxType = folderModel.type;
    final long mailboxId = folderModel.id;
    final int mailboxColorIndex = folderModel.colorIndex;

    Drawable mailboxIcon =
        MailboxDrawables.getInstance(activity.getApplicationContext())
            .getMailboxIcon(mailboxType, mailboxId, mailboxColorIndex);

    // update folder icon
    holder.badge.setImageDrawable(mailboxIcon);
    holder.badge.setVisibility(View.VISIBLE);
    holder.overlay.setVisibility(View.GONE);

    // setting the title for folder
    if (filterActive) {
      // Filtered rows have no indentation, so the full path tells apart folders with the same
      // name. MIDDLE ellipsis keeps both ends of the path visible.
      holder.title.setText(getFolderPath(folderModel));
      holder.badge.setContentDescription(getFolderPath(folderModel));
      holder.title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    } else {
      holder.title.setText(folderModel.displayName);
      holder.badge.setContentDescription(folderModel.displayName);
      holder.title.setEllipsize(TextUtils.TruncateAt.END);
    }
    // The selected folder and folders that are not move targets are greyed out.
    if (selectedFolderId == mailboxId
        || mailboxType == 3
        || mailboxType == 6
        || mailboxType == 5) {
      // These type values must match the ones moveToFolder rejects, so greyed-out rows and ignored
      // taps agree.
      holder.title.setTextColor(activity.getResources().getColor(Colors.PALE_GREY));
    } else {
      holder.title.setTextColor(activity.getResources().getColor(Colors.BLACK));
    }
  }

  /** {@inheritDoc} */
  @Override
  public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.nav_list_item, parent, /* attachToRoot= */ false);
    ItemViewHolder holder = new ItemViewHolder(view);
    holder.icon = (ImageView) view.findViewById(ResourceIds3.nav_folder_expanded_icon);
    holder.title = (TextView) view.findViewById(ResourceIds3.nav_item_text);
    holder.container = (LinearLayout) view.findViewById(ResourceIds3.nav_tab);
    holder.subtitle = (TextView) view.findViewById(ResourceIds3.nav_message_count);
    holder.badge = (ImageView) view.findViewById(ResourceIds3.nav_item_icon);
    holder.overlay = view.findViewById(ResourceIds3.nav_divider_top);
    holder.rowView = view;
    return holder;
  }

  @Override
  public int getItemCount() {
    // Returns 0 until setData has been called, whatever the filter state.
    if (folders == null) {
      return 0;
    }
    if (filterActive) {
      return filteredFolders.size();
    } else {
      return folders.size();
    }
  }

  /**
   * Notify the listener that the messages in the current message list should be moved to the
   * specified folder.
   *
   * @param folder Target folder for the mail.
   */
  public final void moveToFolder(MailboxItem folder) {
    FileLogger.logInfo(
        TAG,
        "Move mail: user tapped folderId="
            + folder.id
            + " name="
            + folder.displayName
            + " type="
            + folder.type);

    // Filter the folder types that we cannot move to and ignore the request.
    int folderType = folder.type;
    if (folderType == 3
        || folderType == 6
        || folderType == 5) {
      FileLogger.logInfo(TAG, "Move mail: Type " + folder.type + " is not a valid move target, ignoring");
      return;
    }
    // Only the folder id is supplied; the message array is passed as null.
    listener.moveMessages(folder.id, null);
  }

  /**
   * Collapses the folder and recursively removes its visible descendants from {@link #folders}.
   *
   * @param folder The folder model to collapse
   * @param position The position of <code>folder</code> in {@link #folders}.
   * @return The number of items removed from {@link #folders}
   */
  private int collapseChildren(MailboxItem folder, int position) {
    // Relies on each visible direct child sitting right after its parent, with its own visible
    // descendants after it. Returns every removed row. For example, two children where the first
    // is expanded with 3 children gives 3 + 2 = 5.
    int offsetCount = 0;
    folder.expanded = false;

    for (int i = 0; i < folder.children.size(); i++) {
      // Descendants are collapsed first so the row at position + 1 is always the next direct child
      // when it is removed.
      if (folders.get(position + 1 /* skip node */).expanded)
        offsetCount += collapseChildren(folders.get(position + 1 /* skip node */), position + 1 /* skip node */);
      folders.remove(position + 1 /* skip node */);
      ++offsetCount;
    }

    return offsetCount;
  }

  /**
   * Expands or collapses the subfolders of the given folder in {@link #folders}.
   *
   * @param model The folder model to expand or collapse
   */
  private void toggleExpand(MailboxItem model) {

    // Only folders with subfolders can be expanded or collapsed
    if (model.children == null || model.children.isEmpty()) return;

    /*
     * When the folder model is collapsed, insert its subfolders right after it
     * in the main folders list, keeping their original order.
     */

    int position = folders.indexOf(model);

    // Requires model to be in folders; position is its current row.
    if (!model.expanded) {
      model.expanded = true;

      int subFolderCount = model.children.size();

      // Each child is inserted at the same slot, from last to first, so the final order matches
      // children. [A, B, C] inserts C, then B, then A, giving A, B, C.
      for (int i = 1; i <= subFolderCount; ++i) {
        MailboxItem submodel;
        submodel = model.children.get(model.children.size() - i);
        folders.add(position + 1 /* skip node */, submodel);
        // Depth drives the spacer width in onBindViewHolder.
        submodel.depth = model.depth + 1 /* depth of subfolder in tree */;
      }

      // Rebinds the parent row so its arrow flips between up and down.
      notifyItemChanged(position);
      notifyItemRangeInserted(position + 1 /* skip node */, subFolderCount);

    } else {

      int toRemove = collapseChildren(model, position);
      notifyItemChanged(position);
      // The count includes nested rows removed by recursion, not just direct children.
      notifyItemRangeRemoved(position + 1 /* skip node */, toRemove);
    }
  }

  /**
   * Handle click on the row icon (expand / collapse).
   *
   * @param folder The folder model where the click happened.
   */
  private void onExpandClicked(MailboxItem folder) {
    toggleExpand(folder);
  }

  /**
   * Handle click on the row title - treated as a request to move to this folder.
   *
   * @param folder The folder model where the click happened.
   */
  private void onFolderClicked(MailboxItem folder) {
    moveToFolder(folder);
  }

  /**
   * Saves the IDs of collapsed folders that have subfolders.
   */
  public void saveCollapsedState() {

    if (folders == null) {
      return;
    }

    Set<String> topLevelFolders = new HashSet<String>();

    // Only visible rows are scanned, so the state of folders inside collapsed parents is not
    // recorded.
    for (MailboxItem node : folders) {

      // Skip folders that are hidden
      if (node.hidden) {
        continue;
      }

      if (node.expanded) {
        continue;
      }

      if (node.children == null || node.children.isEmpty()) {
        continue;
      }

      // Ids are stored as decimal strings because the preference holds a string set.
      topLevelFolders.add(Long.toString(node.id));
    }

    SharedPreferences.Editor editor = MailPreferences.getPreferences(activity).edit();

    editor.putStringSet("COLLAPSED_MOVE_MESSAGE_MAILBOX", topLevelFolders);

    // commit writes synchronously on the calling thread.
    editor.commit();
  }

  /**
   * changing the state of the filter list. Either activated or deactivated
   *
   * @param activated the filters value when calling the setter
   */
  public void setFilterActive(boolean activated) {
    // Sends no change notification, yet getItemCount and onBindViewHolder switch lists
    // immediately.
    filterActive = activated;
  }

  /**
   * Applies a text filter to the folder list.
   *
   * @param filter string filter text
   */
  public void filter(String filter) {
    // Both sides are lowercased, so matching ignores case. A null filter throws here.
    filterQuery = filter.toLowerCase();
    // Before setData the query is only stored; setData reapplies it.
    if (filteredFolders != null) {
      // clearing the list for new filtered list
      filteredFolders.clear();

      // creating a filtered list by iterating through the allFolders
      for (MailboxItem folder : allFolders) {
        // Substring match, so an empty query keeps every folder.
        if (folder.displayName.toLowerCase().contains(filterQuery))
          filteredFolders.add(folder);
      }
      notifyDataSetChanged();
    }
  }

  /**
   * Sets the active folder id.
   *
   * @param folderId id of the current fetched folder
   */
  public void setSelectedFolderId(long folderId) {
    selectedFolderId = folderId;
  }

  /**
   * Set the data to be used by this adapter. This should be all of the MailboxItem instances
   * with nesting information in the list property.
   *
   * @param foldersIn All folders items.
   * @param allfolders All folders items, used only during filtering.
   */
  public void setData(List<MailboxItem> foldersIn, List<MailboxItem> allfolders) {
    folders = foldersIn;
    allFolders = allfolders;
    filteredFolders = new ArrayList<>();

    // Reapply an active filter to the new data
    if (!filterActive || filterQuery == null) {
      this.notifyDataSetChanged();
    } else {
      // Reapplies the stored query only when the filter is active and a query has been stored.
      filter(filterQuery);
    }
  }
}
