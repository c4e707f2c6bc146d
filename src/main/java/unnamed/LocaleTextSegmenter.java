/*
 * Maps a word-break type and the current locale's language to a segmenter that splits text into
 * search variants or joins it for display. getInstance gives a lazily created shared instance.
 * normalizeType and resolveSegmenter remap the requested type, and getSegmenter returns either a
 * cached TokenizingSegmenter for type 3 or the pass-through default. segmentWords applies the
 * Chinese remapping of type 1, while joinWords does not.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LocaleTextSegmenter {
    public static LocaleTextSegmenter instance;

    public static final String chineseLanguage;

    public static final String japaneseLanguage;

    public static final String koreanLanguage;

    /**
     * Lower-cased language code compared with the three constants below. It is set at construction
     * from the default locale and changed only through setLocale.
     */
    public String language;

    /**
     * Filled lazily by getSegmenter, and only ever for key 3.
     */
    public final SparseArray<BaseSegmenter> segmenters;

    public final BaseSegmenter defaultSegmenter;

    public class BaseSegmenter {

        /**
         * Returns null rather than an empty iterator, so callers of segmentWords must handle null
         * for types that resolve to this default.
         */
        public Iterator<String> segment(String str) {
            return null;
        }

        public String join(String str) {
            return str;
        }
    }

    public class TokenizingSegmenter extends BaseSegmenter  {
        public TokenizingSegmenter() {}

        @Override
        public Iterator<String> segment(String str) {
            // A HashSet removes duplicate variants, and the iterator's order is unspecified.
            Set<String> allVariations = new HashSet<String>();

            ArrayList<NameTokenizer.Token> tokens = NameTokenizer.getInstance().getTokens(str);
            int size = tokens.size();
            StringBuilder fullBuf = new StringBuilder();
            StringBuilder firstCharsBuf = new StringBuilder();
            StringBuilder morphemesBuf = new StringBuilder();

            // Walk the tokens backwards so every suffix of the input is collected.
            for (int i = size - 1; i >= 0; i--) {
                NameTokenizer.Token token = tokens.get(i);

                switch (token.type) {
                    case 2:
                        // Use the token's target text and its first character.
                        fullBuf.insert(0, token.target);
                        firstCharsBuf.insert(0, token.target.charAt(0));
                        break;
                    case 1:
                        // Use the token's source text, separated by a space.
                        if (fullBuf.length() > 0) {
                            fullBuf.insert(0, ' ');
                        }
                        if (morphemesBuf.length() > 0) {
                            morphemesBuf.insert(0, ' ');
                        }

                        fullBuf.insert(0, token.source);
                        firstCharsBuf.insert(0, token.source.charAt(0));
                        break;
                }
                // Tokens of any other type reach only morphemesBuf, and they get no separating
                // space there.
                morphemesBuf.insert(0, token.source);

                allVariations.add(morphemesBuf.toString());
                allVariations.add(fullBuf.toString());
                allVariations.add(firstCharsBuf.toString());
            }

            return allVariations.iterator();
        }

        @Override
        public String join(String phrase) {
            ArrayList<NameTokenizer.Token> tokens = NameTokenizer.getInstance().getTokens(phrase);
            // With no tokens, the phrase is returned unchanged by the base join.
            if (tokens == null || tokens.size() <= 0)
                return super.join(phrase);
            StringBuilder result = new StringBuilder();
            for (NameTokenizer.Token token : tokens) {
                switch (token.type) {
                    // Type 2 emits "target source", and every other type emits only its source,
                    // all separated by single spaces. The example tokens above give "ab ping x".
                    case 2:
                        // Target text followed by the source text.
                        if (result.length() > 0) {
                            result.append(' ');
                        }
                        result.append(token.target);
                        result.append(' ');
                        result.append(token.source);
                        break;
                    default:
                        if (result.length() > 0) {
                            result.append(' ');
                        }
                        result.append(token.source);
                }
            }
            return result.toString();
        }
    }

    static {
        chineseLanguage = Locale.CHINESE.getLanguage().toLowerCase(); // 'zh'

        japaneseLanguage = Locale.JAPANESE.getLanguage().toLowerCase(); // 'ja'

        koreanLanguage = Locale.KOREAN.getLanguage().toLowerCase(); // 'ko'
    }

    public LocaleTextSegmenter() {
        this.segmenters = new SparseArray();
        this.defaultSegmenter = new BaseSegmenter();
        // A null locale makes setLocale read the JVM default locale's language.
        setLocale(null);
    }

    public static synchronized LocaleTextSegmenter getInstance() {
        if (instance == null)
            instance = new LocaleTextSegmenter();
        return instance;
    }

    /**
     * Synchronized because the SparseArray is filled lazily here. Any type other than 3 falls back
     * to the shared default segmenter, since nothing else is ever stored.
     */
    public final synchronized BaseSegmenter getSegmenter(Integer type) {
        BaseSegmenter segmenter = this.segmenters.get(type);
        if (segmenter == null && type == 3) {
            segmenter = new TokenizingSegmenter();
            this.segmenters.put(type, segmenter);
        }
        return (segmenter == null) ? this.defaultSegmenter : segmenter;
    }

    /**
     * Type 2 stays 2 only for Japanese or Korean; for every other language it becomes 3. All other
     * types pass through. For example, with language "en", type 2 becomes 3 and so gets the
     * tokenizing segmenter, while with "ja" it stays 2 and gets the default segmenter.
     */
    public final int normalizeType(int type) {
        switch (type) {
            case 2:
                if (japaneseLanguage.equals(this.language))
                    return type;
                if (!koreanLanguage.equals(this.language))
                    return 3;
                return type;
            default:
                break;
        }
        return type;
    }

    public final BaseSegmenter resolveSegmenter(Integer type) {
        type = normalizeType(type);
        // Chinese additionally sends type 1 to the tokenizing segmenter, but only for
        // segmentWords; joinWords goes through segmenterFor, which skips this step.
        if (chineseLanguage.equals(this.language)) {
            if (type == 1)
                type = 3;
        }
        return getSegmenter(type);
    }

    public final BaseSegmenter segmenterFor(Integer type) {
        return getSegmenter(normalizeType(type));
    }

    public Iterator<String> segmentWords(String input, int wordBreakType) {
        return resolveSegmenter(wordBreakType).segment(input);
    }

    public String joinWords(String input, int wordBreakType) {
        return segmenterFor(wordBreakType).join(input);
    }

    public void setLocale(Locale locale) {
        if (locale == null) {
            this.language = Locale.getDefault().getLanguage().toLowerCase();
            return;
        }
        this.language = locale.getLanguage().toLowerCase();
    }
}
