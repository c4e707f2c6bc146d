package unnamed;

import android.content.Context;

import com.zalrenex.maas360.email.activity.ListContext;

import unnamed.Account2.EmailMessage2;

/**
 * The messages of one conversation of a mailbox, for the conversation's message list.
 */
public class ConversationCursorLoader extends MailboxCursorLoader {

    public final long conversationId;

    public ConversationCursorLoader(Context context, ListContext listContext, int pageNumber) {
        super(context, listContext, pageNumber);
        this.conversationId = listContext.conversationId;
    }

    @Override
    public String buildSearchQuery() {
        return EmailMessage2.buildBaseSelection(mContext, mMailboxId, mAccountId, conversationId);
    }
}
