package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;

import java.util.Locale;

/**
 * Marks the words of a search in a text, for the message list's snippets.
 */
public class TextHighlighter {

    public static final int HIGHLIGHT_COLOR = 0xFFFFFF00;

    /**
     * Each word of the query is marked wherever it occurs in the text, ignoring case. The text is
     * returned unmarked when the query has no words.
     */
    public static CharSequence highlight(String text, String query) {
        if (text == null) {
            return null;
        }
        SpannableString result = new SpannableString(text);
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        for (String word : query.trim().toLowerCase(Locale.getDefault()).split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            int start = lowerText.indexOf(word);
            while (start >= 0) {
                int end = start + word.length();
                result.setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = lowerText.indexOf(word, end);
            }
        }
        return result;
    }
}
