package com.zalrenex.maas360.email.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The message list of one conversation (thread) of a mailbox, opened from the conversation list.
 */
public class FolderListFragment extends MessageListFragment {

    /**
     * @param listContext the conversation list the thread was opened from
     */
    public static FolderListFragment newInstance(Activity activity, ListContext listContext, long conversationId,
            int numMessages, String threadTopic) {
        ListContext thread = ListContext.create(activity, listContext.accountId, listContext.mailboxId, true);
        thread.conversationId = conversationId;
        thread.numMessages = numMessages;
        thread.threadTopic = threadTopic;
        thread.repMessageId = listContext.repMessageId;

        FolderListFragment fragment = new FolderListFragment();
        Bundle args = new Bundle();
        args.putParcelable("listContext", thread);
        fragment.setArguments(args);
        return fragment;
    }

    /** The conversation listed. */
    public long getFolderId() {
        return getListContext().conversationId;
    }

    /** The number of messages of the conversation. */
    public int getPosition() {
        return getListContext().numMessages;
    }

    public String getTitle() {
        return getListContext().threadTopic;
    }
}
