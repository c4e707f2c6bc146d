/*
 * Feeds message rows to a RecyclerView from a FolderViewerState. When showFooter is set it adds
 * one last row, which either offers a server search or shows load-more progress. Clicks, long
 * presses and the configured mail action drive four id sets: selectedIds for multi-selection,
 * checkedIds with pendingActions for scheduled per-message runnables, and markedIds for ids
 * collected for the read, flag or move callbacks. swapCursorState installs new data, closes the
 * replaced cursor and reapplies pending operations, and most state changes end in
 * notifyDataSetChanged, which rebinds every visible row.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrenex.maas360.email.activity.MessageListFragment;
import com.zalrenex.maas360.email.activity.ThreePaneLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    public static final String TAG = "rZ";

    public MessageListFragment.MessageListCallback folderActions;
    public MessageListListener listener;
    /**
     * Never null after swapCursorState, which puts an empty state in place of null.
     */
    public FolderViewerState cursorState = new FolderViewerState();
    /**
     * Settings fingerprint taken by refreshCachedSettings and compared by hasSettingsChanged.
     */
    public String cachedSettings;
    public boolean showSenderImages;
    public boolean multiSelect = false;
    /**
     * Message id of the row drawn with the pressed colour while selection is enabled.
     */
    public long activeItemId;
    public String mailAction;
    public Context context;
    /**
     * Ids that have a scheduled runnable in pendingActions; these rows ignore clicks and long
     * presses.
     */
    public final HashSet<Long> checkedIds = new HashSet<Long>();
    /**
     * Runnables keyed by message id; cancelPendingAction and applyMarkAction remove them from the
     * main handler so that they do not run.
     */
    public final HashMap<Long, Runnable> pendingActions = new HashMap<>();
    /**
     * Operations reapplied on every swapCursorState; any that fail to apply are dropped.
     */
    public final Set<PendingOperation> pendingOps = new HashSet<>();
    public long lastPendingId;
    /**
     * Ids collected for the mail action callbacks and cleared after each dispatch.
     */
    public final HashSet<Long> markedIds = new HashSet<>();
    /**
     * Multi-selection ids; while this set is non-empty, a click toggles a row instead of opening
     * it.
     */
    public final HashSet<Long> selectedIds = new HashSet<>();
    public boolean loadingMore = false;
    public boolean loadingFromServer;
    public boolean showColors;
    public String highlightText;
    public int viewMode;
    public boolean showFooter;
    public ThreePaneLayout threePaneLayout;
    public AccountColorCache avatarCache;


    public interface MessageListListener {
        void onItemSelected(MessageListItem item, boolean selected, int count);

        void onSelectionCleared();

        boolean isSelectionEnabled();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageListItem item;
        public View footerView;

        public MessageViewHolder(View itemView, int viewType) {
            super(itemView);

            // Only item rows are MessageListItem views; footer and loading rows keep the plain
            // view in footerView.
            if (viewType == VIEW_TYPE_ITEM) {
                this.item = (MessageListItem) itemView;
            } else {
                this.footerView = itemView;
            }
        }
    }

    public MessageListAdapter(Context context, MessageListListener messageListener, boolean multiSelect,
                              MessageListFragment.MessageListCallback folderCallbacks, int viewMode, long activeItemId) {
        this.viewMode = viewMode;
        // Stable ids need getItemId to return the same value for a row across rebinds, and for
        // messages it returns the message id.
        setHasStableIds(true);
        avatarCache = AccountColorCache.getInstance(context);
        listener = messageListener;
        this.multiSelect = multiSelect;
        this.context = context;
        folderActions = folderCallbacks;
        this.loadingFromServer = false;
        loadAction();
        this.refreshCachedSettings();
        showSenderImages = MailPreferences.getInstance(context).isSenderImageEnabled();

    }

    public static String getTag() {
        return TAG;
    }

    public void setShowSenderImages(boolean showSenderImages) {
        this.showSenderImages = showSenderImages;
    }

    /**
     * Returns whether sender images should be displayed in the message list.
     * @return {@code true} if the images should be visible.
     */
    public boolean isShowingSenderImages() {
        return showSenderImages;
    }

    public void refreshCachedSettings() {
        this.cachedSettings = ListSettings.getFingerprint(this.context);
    }

    public static void setActiveItem(MessageListAdapter adapter, long id) {
        adapter.activeItemId = id;
    }

    public AbstractEntry getItem(int position) {
        return cursorState.getItem(position);
    }

    /**
     * Reads the configured mail action.
     */
    public void loadAction() {
        this.mailAction = MailPreferences.getInstance(context).getMailAction();
    }

    public String getAction() {
        return mailAction;
    }

    public void swapCursorState(FolderViewerState folderViewerState) {
        FolderViewerState oldViewerState = this.cursorState;
        // Null becomes an empty state, so the count and item lookups keep working.
        if (folderViewerState == null) {
            this.cursorState = new FolderViewerState();
        } else {
            this.cursorState = folderViewerState;
        }
        // The old cursor is closed only when the new state holds a different cursor, so a cursor
        // that is reused stays open.
        if (oldViewerState != null && oldViewerState.cursor != null
                && oldViewerState.cursor != this.cursorState.cursor) {
            if (oldViewerState.cursor != null && !oldViewerState.cursor.isClosed()) {
                oldViewerState.cursor.close();
            }
        }

        // Failures go into a separate set because removing from pendingOps while looping over it
        // would throw ConcurrentModificationException.
        Set<PendingOperation> stale = new HashSet<>();

        for (PendingOperation op : pendingOps) {
            if (!op.apply(this.cursorState)) {
                stale.add(op);
            }
        }

        // Remove any ops that weren't able to be reapplied.
        pendingOps.removeAll(stale);

        notifyDataSetChanged();
    }

    public boolean isBusy() {
        return this.cursorState.busy;
    }

    private final static int VIEW_TYPE_ITEM = 0;
    private final static int VIEW_TYPE_FOOTER = 1;
    private final static int VIEW_TYPE_LOADING = 2;

    public int getDataCount() {
        return cursorState.getCount();
    }

    @Override
    public int getItemCount() {
        // Example: 20 messages with showFooter set give 21 rows, and the last is the footer or
        // loading row.
        return getDataCount() + (showFooter ? 1 : 0);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            final MessageListItem item = new MessageListItem(context);
            item.setVisibility(View.VISIBLE);
            MessageViewHolder vh = new MessageViewHolder(item, viewType);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileLogger.logDebug(MessageListAdapter.getTag(), "On click MessageListItem: " + folderActions.toString());
                    // Rows with a scheduled action or a mark ignore clicks.
                    if (!isItemChecked(item) && !isItemMarked(item)) {
                        if (hasSelection()) {
                            toggleSelection(item);
                        } else {
                            // With no active selection, a click opens the message through the
                            // fragment callback and, if selection is enabled, makes it the active
                            // row.
                            folderActions.onMailboxChecked(item.messageId, item.mailboxId, -1L,
                                    MessageListFragment.mapSearchScope(item.folderType));
                            if (listener.isSelectionEnabled()) {
                                scrollToItem(getItemKey(item), false, null);
                            }
                        }
                    }
                }
            });
            attachLongClickListener(item);
            return vh;
        }
        if (viewType == VIEW_TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_list_item_footer, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelectionCleared();
                    // Clears the selection and switches the footer text to the loading text on its
                    // next bind; this call does not rebind the row itself.
                    setLoadingFromServer(true);
                }
            });
            return new MessageViewHolder(v, viewType);
        }
        if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_list_item_footer, parent, false);
            return new MessageViewHolder(v, viewType);
        }
        // Any other view type yields null, but getItemViewType returns only the three known types.
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            AbstractEntry conversation = getItem(position);
            // A missing entry maps to -1.
            return conversation == null ? -1 : conversation.id;
        } else {
            // At most one non-item row exists, at the last position, so it gets a single fixed id.
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is special, and only when showFooter is set. That row is the
        // footer when viewMode is 1 and no load is running, otherwise the loading row. With 21
        // rows, position 20 is that row and positions 0 to 19 are messages.
        return position == getItemCount() - 1 && showFooter ?
                viewMode == 1 && !loadingMore ?
                        VIEW_TYPE_FOOTER : VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == VIEW_TYPE_ITEM) {
            // Item rows are expected to hold MessageEntry values; any other entry type makes this
            // cast fail.
            MessageEntry entry = (MessageEntry) getItem(position);
            holder.item.setShouldShowSenderImage(showSenderImages);
            if (checkedIds.contains(entry.id)) {
                holder.item.checked = true;
            } else {
                holder.item.checked = false;
            }
            holder.item.bind(this, threePaneLayout, multiSelect);

            MessageListItem item = holder.item;
            item.messageId = entry.id;
            item.mailboxId = entry.mailboxKey;
            Mailbox2 mailbox = cursorState.mailbox;
            if (mailbox != null) {
                item.folderType = mailbox.type;
            }
            long accountId = item.accountId = entry.accountKey;
            item.serverId = entry.serverId;
            boolean read = entry.read;
            // Computed before item.read is overwritten, so setSubjectAndSnippet learns whether the
            // read state changed since this view was last bound.
            boolean readChanged = read != item.read;
            item.read = read;
            item.flagged = entry.flagged;
            item.statusFlag = entry.statusFlag;
            int flags = entry.flags;
            item.hasExtraData = entry.extraData != null;
            item.hasFlag24 = (0x1000000 & flags) != 0;
            item.hasFlag18 = (0x40000 & flags) != 0;
            item.hasFlag19 = (flags & 0x80000) != 0;
            item.hasAttachments = entry.attachmentCount != 0;
            item.hasLinkedItem = entry.linkedItem != null;
            item.importance = entry.importance;
            item.classification = entry.classification;
            item.setTimestamp(entry.timestamp);

            String from = entry.fromList;
            String to = entry.toList;
            int folderType = item.folderType;
            // For folder type 8 the secondary mailbox's type decides whether the row shows the
            // sender or the recipient.
            if (folderType == 8) {
                folderType = cursorState.secondaryMailbox.type;
            }
            ContactPair address;
            if (from != null) {
                // Special folders show the first recipient instead of the sender
                address = ContactPair.parseFirst(isSpecialFolderType(folderType) ? to : from);
                if (address != null && !TextUtils.isEmpty(address.getAddress())) {
                    item.senderAddress = address.getAddress();
                } else {
                    item.senderAddress = null;
                }
            } else {
                address = null;
            }
            if (!TextUtils.isEmpty(to)) {
                // The recipient list becomes display names only when it is non-empty.
                to = ContactPair.displayName(to);
            }
            // Special folders take the name from the first parsed recipient, falling back to its
            // address and then to an empty string; other folders use the entry's display name.
            if (isSpecialFolderType(folderType)) {
                if (address != null) {
                    item.senderName = address.getPersonal();
                    if (TextUtils.isEmpty(item.senderName)) {
                        item.senderName = address.getAddress();
                    }
                } else {
                    item.senderName = "";
                }
            } else {
                item.senderName = entry.displayName;
            }
            item.recipients = to;
            item.setSubjectAndSnippet(entry.subject, entry.snippet, readChanged);
            item.accountColorPaint = showColors ? avatarCache.getPaint(accountId) : null;
            item.threadCount = entry.threadCount;
            String highlight = this.highlightText;
            // Highlighting starts again from entry.snippet and replaces item.snippet only when
            // setSubjectAndSnippet left one set.
            if (highlight != null && item.snippet != null) {
                item.snippet = TextHighlighter.highlight(entry.snippet, highlight);
            }
            // Runs last, so the background reflects the selection and active state for this row's
            // new message id.
            updateItemBackground(holder.item);
        } else if (itemViewType == VIEW_TYPE_FOOTER) {
            ((TextView) holder.footerView.findViewById(ViewIds.main_text))
                    .setText(loadingFromServer ? R.string.status_loading_messages : R.string.search_on_server);
        } else if (itemViewType == VIEW_TYPE_LOADING) {
            View progress = (ProgressBar) holder.footerView.findViewById(ViewIds.prog_bar);
            // INVISIBLE keeps the progress bar's space in the layout, so the row height does not
            // change.
            if (loadingMore) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void setItemSelected(MessageListItem item, boolean selected) {

            if (selected) {
                addSelected(item);
            } else {
                removeSelected(item);
            }

            if (listener != null) {
                // The count is read after the set has changed.
                listener.onItemSelected(item, selected, selectedIds.size());


        }

        // Rebinds every row so that each background matches the new selection.
        notifyDataSetChanged();
    }

    public void attachLongClickListener(final MessageListItem item) {
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press starts selection only when none exists and the row has no scheduled
                // action or mark; returning false leaves the press unhandled.
                if (!hasSelection() && !isItemHighlighted(item)) {
                    toggleSelection(item);
                    return true;
                }
                return false;
            }
        });
    }

    public void updateItemBackground(MessageListItem item) {
        int bkgdColor;
        // While selection is enabled the active row gets the pressed colour even when it is
        // selected; otherwise selected rows are gray and the others white.
        if (!isSelectedItem(item)) {
            bkgdColor = listener.isSelectionEnabled() && isItemActive(item) ?
                    context.getResources().getColor(Colors.button_pressed_color) :
                    context.getResources().getColor(Colors.WHITE);
        } else {
            bkgdColor = listener.isSelectionEnabled() && isItemActive(item) ?
                    context.getResources().getColor(Colors.button_pressed_color) :
                    context.getResources().getColor(Colors.SHADOW_GRAY);
        }
        // On first use a two-layer background is built, with the colour at layer id 0 and the
        // theme's selectable background at layer id 1 for press feedback. Later calls replace only
        // layer 0, and a background of any other type is left unchanged.
        if (item.getBackground() == null) {
            TypedArray a = context.obtainStyledAttributes(
                    new int[]{android.R.attr.selectableItemBackground});

            Drawable[] drawables = new Drawable[]{
                    new ColorDrawable(bkgdColor),
                    a.getDrawable(0)
            };

            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            layerDrawable.setId(0, 0);
            layerDrawable.setId(1, 1);
            item.setBackgroundDrawable(layerDrawable);
            // The TypedArray is recycled only after its drawable has been taken.
            a.recycle();
        } else if (item.getBackground() instanceof LayerDrawable) {
            ((LayerDrawable)item.getBackground())
                    .setDrawableByLayerId(0, new ColorDrawable(bkgdColor));
        }
    }


    public void addSelected(MessageListItem item) {
        selectedIds.add(getItemKey(item));
    }

    public void removeSelected(MessageListItem item) {
        selectedIds.remove(getItemKey(item));
    }

    public void toggleSelection(MessageListItem item) {
        // A row needs a server id, or folder type 3, to be selectable; any other row gets a toast
        // and no change.
        if (isSelectable(item)) {
            item.onSelectionToggled();
            // isSelectedItem is read before the set changes, so the call flips the current state.
            setItemSelected(item, !isSelectedItem(item));
        } else {
            Toast.makeText(context, R.string.server_item_selection_error, Toast.LENGTH_LONG).show();
        }
    }

    public void removeSelectedId(long id) {
        selectedIds.remove(id);
    }

    public boolean isFolderReady() {
        return this.cursorState.folderReady;
    }

    public boolean hasMore() {
        return this.cursorState.hasMore;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        // Changing the footer changes getItemCount, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public void setFolderActions(MessageListFragment.MessageListCallback folderActions) {
        this.folderActions = folderActions;
    }

    public void setLoadingFromServer(boolean loadingFromServer) {
        this.loadingFromServer = loadingFromServer;
    }

    public void setThreePaneLayout(ThreePaneLayout threePaneLayout) {
        this.threePaneLayout = threePaneLayout;
    }

    public void setLoadingMore(boolean val) {
        loadingMore = val;
    }

    public int getSelectionIndex() {
        return cursorState.selectionIndex;
    }

    public int getTotalCount() {
        return cursorState.totalCount;
    }

    public void setShowColors(boolean showColors) {
        this.showColors = showColors;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public final boolean hasPendingDelete(long internalId) {
        for (PendingOperation op : pendingOps) {
            // Linear scan over pendingOps for a delete on this message id.
            if (op.messageId == internalId && op.type == PendingOperation.OperationType.DELETE) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the current settings fingerprint differs from the one stored at construction or by
     * the last refreshCachedSettings.
     */
    public boolean hasSettingsChanged() {
        String currentCached = ListSettings.getFingerprint(context);

        return (!TextUtils.equals(this.cachedSettings, currentCached));
    }

    public void applyPendingOp(PendingOperation op) {
        // Conversation operations are ignored here.
        if (!op.isConversation) {
            op.applyAndNotify(this, cursorState);
            // Removing first replaces an equal operation already held, because HashSet.add keeps
            // an existing equal element.
            pendingOps.remove(op);
            pendingOps.add(op);
        }
    }

    /**
     * The three folder type codes for which rows show the first recipient instead of the sender.
     */
    public static boolean isSpecialFolderType(int type) {
        return type == 5
                || type == 3
                || type == 4;
    }

    public Mailbox2 getAccountInfo() {
        return cursorState.mailbox;
    }

    public Mailbox2 getSecondaryInfo() {
        return cursorState.secondaryMailbox;
    }

    public EmailAccount getListInfo() {
        return cursorState.listInfo;
    }

    public boolean hasSelection() {
        return !(selectedIds == null || selectedIds.isEmpty());
    }

    public boolean isLoadingMore() {
        return this.loadingMore;
    }

    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    public void saveCheckedItems(Bundle outState) {
        // Stores the selection under the same key that restoreCheckedItems reads.
        outState.putLongArray("com.zalrenex.maas360.email.activity.MessageRecyclerViewAdapter.checkedItems",
                CollectionUtils.toLongArray(getSelectedIds()));
    }

    public void restoreCheckedItems(Bundle savedInstanceState) {
        Set<Long> selectedIds = getSelectedIds();
        // The saved ids replace the current selection rather than merging with it.
        selectedIds.clear();
        long
                [] ids = savedInstanceState
                .getLongArray("com.zalrenex.maas360.email.activity.MessageRecyclerViewAdapter.checkedItems");
        for (long id : ids) {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    public void cancelPendingAction(MessageListItem item) {
        long id = getItemKey(item);
        checkedIds.remove(id);
        // The runnable is removed from the main handler before its map entry is dropped, so a
        // cancelled action does not run.
        if (pendingActions.get(id) != null) {
            CollectionUtils.getMainHandler().removeCallbacks(pendingActions.get(id));
        }
        pendingActions.remove(id);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        Set<Long> selectedIds = getSelectedIds();

        // Only a non-empty selection triggers a rebind.
        if (selectedIds.size() > 0) {
            selectedIds.clear();
            notifyDataSetChanged();
        }
    }

    public int findPosition(long conversationId) {
        return this.cursorState.getPosition(conversationId);
    }

    public void scrollToItem(final long id, final boolean scroll,
                             final RecyclerView messageRecyclerView) {

        // Nothing is posted when the id is already active or selection is disabled.
        final boolean changed = activeItemId != id;
        if (listener.isSelectionEnabled() && changed) {
            // Posted to the main handler, so the update runs later; the check inside is repeated
            // because selection may be disabled in the meantime.
            CollectionUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    //Only update when selection is enabled
                    if (listener.isSelectionEnabled()) {
                        int position = findPosition(id);
                        setActiveItem(MessageListAdapter.this, id);
                        notifyDataSetChanged();
                        // Scrolling needs a view and a found position; the click handler passes
                        // false and null, so it only moves the active row.
                        if (scroll && messageRecyclerView != null && position >= 0) {
                            messageRecyclerView.scrollToPosition(position);
                        }
                    }
                }
            });
        }
    }

    public void unmarkItem(MessageListItem item) {
        markedIds.remove(getItemKey(item));
        notifyDataSetChanged();
    }

    public void scheduleAction(long id, Runnable pendingAction) {
        // Scheduling moves an id from the marked set to the checked set; the runnable is stored
        // here but not posted.
        if (markedIds.contains(id)) {
            markedIds.remove(id);
        }
        lastPendingId = id;
        checkedIds.add(id);
        pendingActions.put(id, pendingAction);
    }

    public boolean isItemMarked(MessageListItem item) {
        return markedIds.contains(getItemKey(item));
    }

    public boolean isSelectedItem(MessageListItem item) {

        return getSelectedIds().contains(getItemKey(item));
    }

    public boolean isItemHighlighted(MessageListItem item) {
        return isItemChecked(item) ||
                isItemMarked(item);
    }

    public boolean isItemChecked(MessageListItem item) {
        return checkedIds.contains(getItemKey(item));
    }

    public HashMap<Long, Runnable> getPendingActions() {
        return pendingActions;
    }

    public HashSet<Long> getCheckedIds() {
        return checkedIds;
    }

    public void release() {}

    public void reset() {}

    public boolean isCheckedEmpty() {
        if (checkedIds != null) {
            return checkedIds.isEmpty();
        }

        return true;
    }

    public boolean isMarkedEmpty() {
        if (markedIds != null) {
            return markedIds.isEmpty();
        }

        return true;
    }

    public void applyMarkedIds() {
        // Reports every marked id as read, then empties the set.
        folderActions.onMessagesRead(markedIds);
        markedIds.clear();
    }

    public boolean isItemActive(MessageListItem item) {
        return activeItemId == getItemKey(item);
    }

    public boolean isSelectable(MessageListItem item) {
        return !TextUtils.isEmpty(item.serverId) || item.folderType == 3;
    }

    public void applyMarkAction(MessageListItem item) {
        String confirmMessage = "";
        long id = getItemKey(item);
        // Cancel any pending action for this item
        if (checkedIds.contains(id)) {
            checkedIds.remove(id);
            if (pendingActions.get(id) != null) {
                CollectionUtils.getMainHandler().removeCallbacks(pendingActions.get(id));
            }
            pendingActions.remove(id);
        }
        // The id joins any ids already marked, and they are all sent together below.
        markedIds.add(id);


        Resources resources = context.getResources();
        // The toast text follows the item's state before the action: a read item is reported as
        // becoming unread, and a flagged item as becoming unflagged.
        if ("action_read".equals(mailAction)) {
            folderActions.onMessagesRead(markedIds);
            if (item.read) {
                confirmMessage = resources.getString(R.string.message_unread_toast);
            } else {
                confirmMessage = resources.getString(R.string.message_read_toast );
            }
        } else if ("action_flag".equals(mailAction)) {
            folderActions.onSelectionFlagged(markedIds);
            if (item.flagged) {
                confirmMessage = resources.getString(R.string.message_unflag_toast );
            } else {
                confirmMessage = resources.getString(R.string.message_flag_toast );
            }
        } else if("action_move".equals(mailAction)){
            // The move action calls the delete callback and shows no toast.
            folderActions.onMessagesDeleted(markedIds);
        }
        if (!TextUtils.isEmpty(confirmMessage)) {
            Toast.makeText(context, confirmMessage, Toast.LENGTH_SHORT).show();
        }

        // Empties markedIds once the callback has been made.
        markedIds.removeAll(markedIds);

    }

    public <T extends MessageListItem> long getItemKey(T item) {
        // Rows are keyed by message id in every id set and for stable ids.
        return item.messageId;
    }


}
