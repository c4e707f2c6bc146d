package unnamed;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The words of a search filter and their clause over the search columns of the messages.
 */
public class SearchFilters {

    /**
     * The words of the filter, split at white space.
     */
    public static List<String> parseFilter(String filter) {
        List<String> words = new ArrayList<String>();
        if (filter != null) {
            for (String word : filter.trim().split("\\s+")) {
                if (!TextUtils.isEmpty(word)) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    /**
     * Appends a clause that matches when every word is found in one of the columns.
     */
    public static void appendFilter(StringBuilder selection, String[] columns, List<String> words) {
        selection.append('(');
        if (words.isEmpty()) {
            selection.append("1=1");
        }
        for (int w = 0; w < words.size(); w++) {
            if (w > 0) {
                selection.append(" AND ");
            }
            String pattern = DatabaseUtils.sqlEscapeString("%" + words.get(w) + "%");
            selection.append('(');
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    selection.append(" OR ");
                }
                selection.append(columns[i]).append(" LIKE ").append(pattern);
            }
            selection.append(')');
        }
        selection.append(')');
    }
}
