package unnamed;

import java.util.BitSet;

/**
 * Character classes that stop a token, and the cursor a parser moves over its input.
 */
public final class CharPatterns {

    /**
     * Tells whether a character belongs to the class.
     */
    public interface Pattern {
        boolean test(char ch);
    }

    public static Pattern ofSet(final BitSet set) {
        return new Pattern() {
            @Override
            public boolean test(final char ch) {
                return set.get(ch);
            }
        };
    }

    public static Pattern ofChar(final char c) {
        return new Pattern() {
            @Override
            public boolean test(final char ch) {
                return ch == c;
            }
        };
    }

    /**
     * A position within the bounds [start, end) of the text being parsed.
     */
    public static class Cursor {
        public final int start;
        public final int end;
        public int index;

        public Cursor(final int start, final int end) {
            this.start = start;
            this.end = end;
            this.index = start;
        }

        public int start() {
            return this.start;
        }

        public int end() {
            return this.end;
        }

        public int index() {
            return this.index;
        }
    }
}
