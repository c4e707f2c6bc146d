package unnamed;

/**
 * Makes the JSON writers and parsers, and hands a streaming parser's tokens to TokenParser callers
 * as TokenType values.
 */
public interface Sink {

    /**
     * The end of the document, or no token yet, gives null.
     */
    static TokenType convertToken(JsonToken token) {
        if (token == null) {
            return null;
        }
        switch (token) {
            case BEGIN_ARRAY:
                return TokenType.START_ARRAY;
            case END_ARRAY:
                return TokenType.END_ARRAY;
            case BEGIN_OBJECT:
                return TokenType.START_OBJECT;
            case END_OBJECT:
                return TokenType.END_OBJECT;
            case NAME:
                return TokenType.FIELD_NAME;
            case STRING:
                return TokenType.VALUE_STRING;
            case NUMBER:
                return TokenType.VALUE_NUMBER;
            case BOOLEAN:
                return TokenType.VALUE_BOOLEAN;
            case NULL:
                return TokenType.VALUE_NULL;
            default:
                return null;
        }
    }
}
