package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into its words.
 */
public class TextTokens {

    /**
     * The words of the text: the runs of letters and digits between other characters.
     */
    public static String[] split(String text) {
        List<String> words = new ArrayList<String>();
        for (String word : text.split("[^\\p{L}\\p{N}_]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words.toArray(new String[0]);
    }
}
