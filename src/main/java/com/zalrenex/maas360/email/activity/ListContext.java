package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import unnamed.EmailAccount;
import unnamed.ItemUpdate;
import unnamed.Mailbox2;
import unnamed.SearchQuery;

/**
 * What a message list shows: the messages of one mailbox of an account, optionally as
 * conversations or of one conversation, or the results of a text search (searchInfo) or of an
 * advanced search (searchQuery).
 */
public class ListContext implements Parcelable {
    /** The account id of the combined view of all accounts. */
    public static final long ALL_ACCOUNTS = 1152921504606846976L;
    /** The mailbox id of the combined inboxes. */
    public static final long ALL_INBOXES = -2L;
    /** Type of the mailbox that holds search results. */
    public static final int TYPE_SEARCH = 8;

    public final long accountId;
    /** The mailbox listed; for a text search, the mailbox that holds the results. */
    public final long mailboxId;
    /** The mailbox's type, or -1 for a combined mailbox. */
    public int viewType = -1;
    public boolean conversationEnabled;
    /** The conversation listed, or -1 for a whole mailbox. */
    public long conversationId = -1;
    public long repMessageId = -1;
    public int numMessages;
    public String threadTopic;
    /** The message the list's actions (reply, forward) apply to. */
    public long messageId = -1;
    public long selectedId = -1;
    public ItemUpdate searchInfo;
    public SearchQuery searchQuery;

    public ListContext(long accountId, long mailboxId) {
        this.accountId = accountId;
        this.mailboxId = mailboxId;
    }

    /**
     * A mailbox list.
     *
     * @throws IllegalArgumentException for an invalid account or mailbox id
     */
    public static ListContext create(Context context, long accountId, long mailboxId, boolean conversation) {
        if (accountId == -1 || mailboxId == -1) {
            throw new IllegalArgumentException("No mailbox " + mailboxId + " of account " + accountId);
        }
        ListContext listContext = new ListContext(accountId, mailboxId);
        listContext.viewType = mailboxId > 0 ? Mailbox2.getMailboxType(context, mailboxId) : -1;
        // outbox, drafts and search results never show conversations
        listContext.conversationEnabled = conversation && mailboxId > 0 && listContext.viewType != TYPE_SEARCH
                && listContext.viewType != 3 && listContext.viewType != 4;
        return listContext;
    }

    /**
     * A text search list, whose results are gathered in the search mailbox.
     */
    public static ListContext create(long accountId, long searchMailboxId, ItemUpdate searchInfo) {
        ListContext listContext = new ListContext(accountId, searchMailboxId);
        listContext.viewType = TYPE_SEARCH;
        listContext.searchInfo = searchInfo;
        return listContext;
    }

    /**
     * The list a launch intent of EmailActivity asks for, or null when there is no account to show.
     *
     * @throws IllegalArgumentException when the intent names an invalid mailbox
     */
    public static ListContext forIntent(Context context, Intent intent) {
        long accountId = intent.getLongExtra("ACCOUNT_ID", -1);
        long mailboxId = intent.getLongExtra("MAILBOX_ID", -1);
        if (accountId == -1) {
            accountId = EmailAccount.getDefaultAccountId(context);
            if (accountId == -1) {
                return null;
            }
        }
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra("QUERY_STRING");
            int column = intent.getIntExtra("COLUMN_TO_SEARCH", 0);
            long searchMailboxId = Mailbox2.findMailboxIdOfType(context, accountId, TYPE_SEARCH);
            // only real mailboxes can be searched on the server
            return create(accountId, searchMailboxId, new ItemUpdate(mailboxId, query, column, mailboxId > 0));
        }
        if ("ACTION_EMAIL_RESULT".equals(intent.getAction())) {
            ListContext listContext = new ListContext(accountId, mailboxId);
            listContext.viewType = mailboxId > 0 ? Mailbox2.getMailboxType(context, mailboxId) : -1;
            listContext.searchQuery = SearchQuery.fromIntent(intent);
            return listContext;
        }
        if (mailboxId == -1) {
            mailboxId = accountId == ALL_ACCOUNTS ? ALL_INBOXES : Mailbox2.findMailboxIdOfType(context, accountId, 0);
        }
        ListContext listContext = create(context, accountId, mailboxId, intent.getBooleanExtra("IS_CONVERSATION", false));
        listContext.conversationId = intent.getLongExtra("EXTRA_CONVERSATION_ID", -1);
        listContext.repMessageId = intent.getLongExtra("EXTRA_REP_MESSAGE_ID", -1);
        listContext.numMessages = intent.getIntExtra("EXTRA_NUM_MESSAGE_ID", 0);
        listContext.threadTopic = intent.getStringExtra("EXTRA_THREAD_TOPIC");
        listContext.messageId = intent.getLongExtra("MESSAGE_ID", -1);
        return listContext;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getMailboxId() {
        return mailboxId;
    }

    public int getViewType() {
        return viewType;
    }

    /** A text search list. */
    public boolean isSearch() {
        return searchInfo != null;
    }

    /** The result list of an advanced search. */
    public boolean isSearchResult() {
        return searchQuery != null;
    }

    /** A list of the conversations of a mailbox (or of the messages of one conversation). */
    public boolean isMailboxList() {
        return conversationEnabled && !isSearch() && !isSearchResult();
    }

    /** A combined mailbox of all accounts, which has a negative id. */
    public boolean isVirtual() {
        return mailboxId < 0;
    }

    public boolean isConversation() {
        return conversationEnabled;
    }

    /**
     * The list adapter's view mode: 1 offers the server search below the results (a search the
     * server can run too), 0 otherwise.
     */
    public int getOptions() {
        return isSearch() && searchInfo != null && searchInfo.serverSupported ? 1 : 0;
    }

    public ItemUpdate getSearchInfo() {
        return searchInfo;
    }

    public SearchQuery getSearchQuery() {
        return searchQuery;
    }

    /**
     * Starts the search over with new terms: the results are fetched again from the first.
     */
    public void updateSearch(long searchedMailboxId, String query, int columnKey, boolean serverSupported) {
        searchInfo = new ItemUpdate(searchedMailboxId, query, columnKey, serverSupported);
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ListContext)) {
            return false;
        }
        ListContext other = (ListContext) o;
        return accountId == other.accountId && mailboxId == other.mailboxId
                && conversationEnabled == other.conversationEnabled && conversationId == other.conversationId
                && Objects.equals(searchInfo, other.searchInfo) && isSearchResult() == other.isSearchResult();
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountId, mailboxId, conversationEnabled, conversationId, searchInfo);
    }

    @Override
    public String toString() {
        return "[ListContext " + accountId + ":" + mailboxId + (conversationId != -1 ? " conversation " + conversationId : "")
                + (isSearch() ? " " + searchInfo : "") + (isSearchResult() ? " search result" : "") + "]";
    }

    public ListContext(Parcel in) {
        accountId = in.readLong();
        mailboxId = in.readLong();
        viewType = in.readInt();
        conversationEnabled = in.readInt() != 0;
        conversationId = in.readLong();
        repMessageId = in.readLong();
        numMessages = in.readInt();
        threadTopic = in.readString();
        messageId = in.readLong();
        selectedId = in.readLong();
        searchInfo = in.readParcelable(ItemUpdate.class.getClassLoader());
        searchQuery = in.readParcelable(SearchQuery.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeLong(mailboxId);
        dest.writeInt(viewType);
        dest.writeInt(conversationEnabled ? 1 : 0);
        dest.writeLong(conversationId);
        dest.writeLong(repMessageId);
        dest.writeInt(numMessages);
        dest.writeString(threadTopic);
        dest.writeLong(messageId);
        dest.writeLong(selectedId);
        dest.writeParcelable(searchInfo, flags);
        dest.writeParcelable(searchQuery, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListContext> CREATOR = new Creator<ListContext>() {
        @Override
        public ListContext createFromParcel(Parcel in) {
            return new ListContext(in);
        }

        @Override
        public ListContext[] newArray(int size) {
            return new ListContext[size];
        }
    };
}
