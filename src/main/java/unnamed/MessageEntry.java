package unnamed;

/**
 * One row of a message list: a message, or in a conversation list the conversation with its
 * representative message. The read state is the entry's expanded state and the flag its
 * selected state, which the pending list operations change.
 */
public class MessageEntry extends AbstractEntry {
    public long mailboxKey;
    public long accountKey;
    public String serverId;
    public boolean read;
    public boolean flagged;
    public int statusFlag;
    public String extraData;
    public int attachmentCount;
    /** The meeting the message carries, or null. */
    public String linkedItem;
    public int importance;
    public String classification;
    public long timestamp;
    public String fromList;
    public String toList;
    public String ccList;
    public String sentByList;
    public String displayName;
    public String subject;
    public String snippet;
    /** The messages of the conversation, 1 for a single message. */
    public int threadCount = 1;
    public long repMessageId = -1;
    public String threadTopic;
    public int unreadCount;
    public int sendingState;
    public int numCalInvites;
    public int numRecurrentCalInvites;
    public int numImportant;
    public int numRightsManaged;
    public int numSMIMEEncrypted;
    public int numSMIMESigned;
    public boolean smimeEncrypted;
    public boolean smimeSigned;
    public String mailboxLabel;
    /** The position of the row in the list's sort order. */
    public long sortKey;

    public MessageEntry(long id) {
        super(id);
    }

    @Override
    public boolean isExpanded() {
        return read;
    }

    @Override
    public void setExpanded(boolean expanded) {
        read = expanded;
    }

    @Override
    public boolean isSelected() {
        return flagged;
    }

    @Override
    public void setSelected(boolean selected) {
        flagged = selected;
    }

    /** Flag and move go to the server copy, so a message without one can't take them. */
    public boolean isEditable() {
        return serverId != null && serverId.length() > 0;
    }

    /** Any message can be deleted, except one that is being sent. */
    public boolean isDeletable() {
        return sendingState != 1;
    }
}
