package unnamed;

import android.content.Context;
import android.net.Uri;

import com.zalrenex.maas360.email.activity.ListContext;

/**
 * Where a conversation list reads its rows: pages of the conversation table, newest or oldest
 * first, or by subject (the conversation's thread topic).
 */
public class SelectionBuilder {

    /**
     * The conversations up to the end of the page (pages count from 1).
     */
    public static Uri buildSelection(ListContext listContext, int pageNumber) {
        return Account2.appendLimit(Account2.Conversation.CONTENT_URI, Math.max(pageNumber, 1) * MessageQueries.PAGE_SIZE);
    }

    public static String buildSortOrder(Context context) {
        switch (MailPreferences.getInstance(context).getSortOrder()) {
            case 1:
                return "timeStamp ASC";
            case 3:
                return "threadTopic COLLATE NOCASE ASC, timeStamp DESC";
            default:
                return "timeStamp DESC";
        }
    }
}
