package unnamed;

import android.content.Context;

import com.zalrenex.maas360.email.activity.ListContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a text search: the messages of the searched mailbox whose search column holds
 * the query, and the messages the server search fetched into the list's search mailbox.
 */
public class SearchCursorLoader extends MailboxCursorLoader {

    public final String[] columns;

    /**
     * @param requestLoad whether the list asks with a new query rather than for a refresh; both
     *        read the same rows, the server's share arriving in the search mailbox
     */
    public SearchCursorLoader(Context context, ListContext listContext, boolean requestLoad, int pageNumber) {
        super(context, listContext, pageNumber);
        ItemUpdate info = listContext.getSearchInfo();
        columns = getSearchColumns(info.columnKey);
        // The query matches anywhere in a column; its words are not split
        List<String> args = new ArrayList<String>();
        args.add(Long.toString(info.mailboxId));
        String like = "%" + (info.query == null ? "" : info.query) + "%";
        for (int i = 0; i < columns.length; i++) {
            args.add(like);
        }
        args.add(Long.toString(listContext.mailboxId));
        setSelectionArgs(args.toArray(new String[args.size()]));
    }

    /**
     * Column 0 is from, 1 to, 2 subject, 3 all; all with body (4) searches all columns here and
     * the bodies on the server. Any other key searches from.
     */
    public static String[] getSearchColumns(int columnKey) {
        if (columnKey == 4) {
            return EmailMessageUtils.SEARCH_COLUMNS;
        }
        if (columnKey < 0 || columnKey >= EmailMessageUtils.SEARCH_COLUMN_LISTS.size()) {
            return EmailMessageUtils.SEARCH_FROM_COLUMNS;
        }
        return EmailMessageUtils.SEARCH_COLUMN_LISTS.get(columnKey);
    }

    @Override
    public String buildSearchQuery() {
        StringBuilder selection = new StringBuilder("(mailboxKey=? AND (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                selection.append(" OR ");
            }
            selection.append(columns[i]).append(" LIKE ?");
        }
        selection.append(")) OR mailboxKey=?");
        return selection.toString();
    }
}
