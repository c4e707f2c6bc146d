package unnamed;

/**
 * An operation on a message or conversation that is applied to the
 * adapter's cursor state.
 */
public class PendingOperation {

    public static enum OperationType {
        DELETE,
        MOVE,
        MARK_UNREAD,
        MARK_READ,
        MARK_UNFLAG,
        MARK_FLAG;

        /**
         * @return A copy of all constants defined in {@link OperationType}
         */
        public static OperationType[] all() {
            // Returns a new array on each call, so callers may change it freely.
            return new OperationType[] {
                    DELETE, MOVE, MARK_UNREAD, MARK_READ, MARK_UNFLAG, MARK_FLAG
            };
        }
    }

    public final long messageId;
    public final OperationType type;
    public final boolean isConversation;

    public PendingOperation(final long messageId, final boolean isConversation, final OperationType type) {
        this.messageId = messageId;
        this.type = type;
        this.isConversation = isConversation;
    }

    /**
     * Returns true only if the state changed. A missing entry, or an operation already in effect,
     * returns false.
     */
    public boolean apply(final FolderViewerState state) {
        final AbstractEntry item = state.getEntry(messageId);

        if (item == null) {
            return false;
        }

        switch (type) {
        case DELETE:
        case MOVE:
            // Both delete and move drop the entry from the cursor state. The result is whatever
            // remove reports.
            return state.remove(item);
        // Read state is stored in the entry's expanded flag, and flag state in its selected flag.
        case MARK_READ:
            if (!item.isExpanded()) {
                item.setExpanded(true);
                return true;
            }
            break;
        case MARK_UNREAD:
            if (item.isExpanded()) {
                item.setExpanded(false);
                return true;
            }
            break;
        case MARK_FLAG:
            if (!item.isSelected()) {
                item.setSelected(true);
                return true;
            }
            break;
        case MARK_UNFLAG:
            if (item.isSelected()) {
                item.setSelected(false);
                return true;
            }
            break;
        default:
            // noop
            return false;
        }
        return false;
    }

    /**
     * Performs an operation and notifies the adapter only if the operation
     * modified the underlying data.
     * @param adapter The adapter to be notified
     * @param state The adapter's cursor state
     * @return {@code true} if {@code state} was modified by the operation and
     *         the adapter was notified, {@code false} otherwise.
     */
    public boolean applyAndNotify(final MessageListAdapter adapter, final FolderViewerState state) {
        if (apply(state)) {
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The operation type is not compared, so a delete and a mark-read on the same message are
        // equal. hashCode likewise ignores type.
        if (getClass() != obj.getClass())
            return false;
        PendingOperation other = (PendingOperation) obj;
        if (messageId != other.messageId)
            return false;
        if (isConversation != other.isConversation)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (messageId ^ (messageId >>> 32));
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isConversation ? 1231 : 1237);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("PendingOperation [mId=");
        builder.append(messageId);
        builder.append(", mType=");
        builder.append(type);
        builder.append(", mIsConversation=");
        builder.append(isConversation);
        builder.append("]");
        return builder.toString();
    }
}
