/*
 * Adds a conversation mode flag to the message list adapter. Each row created with a message item
 * gets a click listener. The listener ignores checked or marked rows, toggles the selection while
 * one exists, and otherwise opens either the conversation or the single message through
 * folderActions. Binding sets each entry's read state from its unread count before the base
 * adapter draws it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalrenex.maas360.email.activity.MessageListFragment;

/**
 * The adapter of a conversation list: each row is a conversation (with its representative
 * message, its count and its topic), read once none of its messages is unread. In conversation
 * mode a tap opens the conversation; otherwise rows open as messages do.
 */
public class ConversationListAdapter extends MessageListAdapter {

    public boolean conversationMode;

    public ConversationListAdapter(Context context, MessageListListener listener, boolean multiSelect,
            MessageListFragment.MessageListCallback callback, int viewMode) {
        super(context, listener, multiSelect, callback, viewMode, -1L);
    }

    public void setConversationMode(boolean conversationMode) {
        this.conversationMode = conversationMode;
        // The click listener reads the flag at tap time, so existing rows follow the new mode
        // without being rebuilt.
        notifyDataSetChanged();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder = super.onCreateViewHolder(parent, viewType);
        final MessageListItem item = holder.item;
        // A row without a message item keeps the base behaviour and gets no listener.
        if (item == null) {
            return holder;
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isItemChecked(item) || isItemMarked(item)) {
                    return;
                }
                if (hasSelection()) {
                    toggleSelection(item);
                    return;
                }
                // The position is looked up by message id at tap time, because the holder may have
                // been rebound since it was created. An id that is not found gives a negative
                // position and a null entry, which falls back to opening the message.
                int position = findPosition(item.messageId);
                MessageEntry entry = position >= 0 ? (MessageEntry) getItem(position) : null;
                if (conversationMode && entry != null) {
                    // Opens the conversation with its representative message, its message count
                    // and its topic.
                    folderActions.onMessageUpdated(entry.id, entry.repMessageId, entry.threadCount, entry.threadTopic);
                } else {
                    folderActions.onMailboxChecked(item.messageId, item.mailboxId, -1L,
                            MessageListFragment.mapSearchScope(item.folderType));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        if (holder.item != null) {
            MessageEntry entry = (MessageEntry) getItem(position);
            // The entry itself is changed: it is read only when none of its messages is unread, so
            // 2 unread of 5 shows as unread. This runs before super binds, so the row draws the
            // new state.
            entry.read = entry.unreadCount == 0;
        }
        super.onBindViewHolder(holder, position);
    }
}
