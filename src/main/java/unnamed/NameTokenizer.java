package unnamed;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into tokens for search: runs of Latin text, and Chinese characters each with its
 * pinyin spelling. Whitespace ends a token and is not part of any.
 */
public class NameTokenizer {
    public static NameTokenizer instance;

    /**
     * Turns Han characters into their upper-case pinyin, or null when the platform has no such
     * transliteration.
     */
    public final Transliterator pinyin;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The text as it stands in the name. */
        public String source;
        /** The pinyin of a PINYIN token; the source for the other types. */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public NameTokenizer() {
        Transliterator transliterator;
        try {
            transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
        } catch (IllegalArgumentException e) {
            transliterator = null;
        }
        pinyin = transliterator;
    }

    public static synchronized NameTokenizer getInstance() {
        if (instance == null) {
            instance = new NameTokenizer();
        }
        return instance;
    }

    /**
     * The tokens of the text in their order; empty for null or empty text.
     */
    public ArrayList<Token> getTokens(String text) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (text == null || text.isEmpty()) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = Token.LATIN;
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            String character = new String(Character.toChars(c));
            i += character.length();
            if (Character.isWhitespace(c)) {
                addRun(tokens, run, runType);
                continue;
            }
            if (c < 256) {
                if (runType != Token.LATIN) {
                    addRun(tokens, run, runType);
                }
                runType = Token.LATIN;
                run.append(character);
                continue;
            }
            String spelled = pinyin != null ? pinyin.transliterate(character) : character;
            if (!spelled.equalsIgnoreCase(character)) {
                addRun(tokens, run, runType);
                tokens.add(new Token(Token.PINYIN, character, spelled));
            } else {
                if (runType != Token.UNKNOWN) {
                    addRun(tokens, run, runType);
                }
                runType = Token.UNKNOWN;
                run.append(character);
            }
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    public static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            String source = run.toString();
            tokens.add(new Token(type, source, source));
            run.setLength(0);
        }
    }
}
