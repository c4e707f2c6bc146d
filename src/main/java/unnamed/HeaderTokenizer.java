/*
 * Splits a header value into tokens, one per call to next(), with pos as the shared cursor. Each
 * call first skips white space and parenthesized comments, then returns a quoted string, a single
 * delimiter or control character, or an atom. At the end of input it returns an EOF token. With
 * delimiters "=;", the value name="v" gives ATOM "name", then a token of type '=', then
 * QUOTEDSTRING "v", then EOF. getRemainder shows what is left after the last token.
 */
package unnamed;

/**
 * Splits a MIME header value into RFC 822 tokens: atoms, quoted strings and the delimiter
 * characters it is given. White space and comments between tokens are skipped.
 */
public class HeaderTokenizer {

    /**
     * The type constants are negative, so they cannot clash with a delimiter token, whose type is
     * the character's own (non-negative) code.
     */
    public static class Token {
        public static final int ATOM = -1;
        public static final int QUOTEDSTRING = -2;
        public static final int EOF = -4;

        /** ATOM, QUOTEDSTRING, EOF, or the delimiter character itself */
        public final int type;
        public final String value;

        public Token(int type, String value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }

    public final String string;
    public final String delimiters;
    /**
     * Index of the next unread character; next() and skipSpaceAndComments() both advance it.
     */
    public int pos;

    public HeaderTokenizer(String header, String delimiters) {
        this.string = header;
        this.delimiters = delimiters;
    }

    public Token next() throws HeaderParseException {
        skipSpaceAndComments();
        if (pos >= string.length()) {
            return new Token(Token.EOF, null);
        }
        char c = string.charAt(pos);
        if (c == '"') {
            StringBuilder value = new StringBuilder();
            // Backslash escapes the next character, so \" puts a quote into the value instead of
            // ending it. A backslash that is the last character is kept literally, and the loop
            // then runs out, so it throws.
            for (pos++; pos < string.length(); pos++) {
                c = string.charAt(pos);
                if (c == '\\' && pos + 1 < string.length()) {
                    value.append(string.charAt(++pos));
                } else if (c == '"') {
                    pos++;
                    return new Token(Token.QUOTEDSTRING, value.toString());
                } else {
                    value.append(c);
                }
            }
            // Reaching the end of input before a closing quote is an error; no partial token is
            // returned.
            throw new HeaderParseException("Unbalanced quoted string");
        }
        // Control characters below space become one-character tokens, just like the configured
        // delimiters.
        if (c < ' ' || delimiters.indexOf(c) >= 0) {
            pos++;
            return new Token(c, String.valueOf(c));
        }
        int start = pos;
        while (pos < string.length()) {
            c = string.charAt(pos);
            // An atom ends at white space or a control character, a quote, or a delimiter; that
            // character is left for the next call.
            if (c <= ' ' || c == '"' || delimiters.indexOf(c) >= 0) {
                break;
            }
            pos++;
        }
        return new Token(Token.ATOM, string.substring(start, pos));
    }

    /**
     * The rest of the header after the last token read, or null when nothing is left.
     */
    public String getRemainder() {
        // White space after the last token is not skipped, so the remainder may begin with spaces.
        return pos < string.length() ? string.substring(pos) : null;
    }

    public void skipSpaceAndComments() throws HeaderParseException {
        while (pos < string.length()) {
            char c = string.charAt(pos);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                pos++;
            } else if (c == '(') {
                // Depth starts at 0 and the first character read is the '(' itself, so one pass of
                // the loop sets it to 1. Nested parentheses must balance before the loop ends; "(a
                // (b) c)" is skipped whole.
                int depth = 0;
                do {
                    if (pos >= string.length()) {
                        throw new HeaderParseException("Unbalanced comments");
                    }
                    c = string.charAt(pos++);
                    // An escaped character inside a comment is skipped, so \) does not close the
                    // comment.
                    if (c == '\\') {
                        pos++;
                    } else if (c == '(') {
                        depth++;
                    } else if (c == ')') {
                        depth--;
                    }
                } while (depth > 0);
            } else {
                return;
            }
        }
    }
}
