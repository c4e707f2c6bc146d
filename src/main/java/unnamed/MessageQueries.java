package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * Where a mail list reads its messages: pages of 100 rows of the message table, in the order the
 * user picked (newest first, oldest first, by sender or by subject).
 */
public class MessageQueries {

    public static final int PAGE_SIZE = 100;

    /**
     * The messages up to the end of the page (pages count from 1).
     */
    public static Uri getUri(int pageNumber) {
        return Account2.appendLimit(Account2.EmailMessage2.CONTENT_URI, Math.max(pageNumber, 1) * PAGE_SIZE);
    }

    public static String getSortOrder(Context context) {
        switch (MailPreferences.getInstance(context).getSortOrder()) {
            case 1:
                return "timeStamp ASC";
            case 2:
                return "displayName COLLATE NOCASE ASC, timeStamp DESC";
            case 3:
                return "subject COLLATE NOCASE ASC, timeStamp DESC";
            default:
                return "timeStamp DESC";
        }
    }
}
