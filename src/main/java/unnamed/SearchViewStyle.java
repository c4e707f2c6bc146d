package unnamed;

import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

/**
 * Styles the action bar's inline search view for the dark toolbar: white query text and a
 * lighter hint.
 */
public class SearchViewStyle {

    public static void apply(SearchView searchView) {
        TextView query = (TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (query != null) {
            query.setTextColor(Color.WHITE);
            query.setHintTextColor(0xB3FFFFFF);
        }
    }
}
