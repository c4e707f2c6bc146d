/*
 * Builds three fixed character sets and wraps them as CharPatterns for URI parsing. genDelims
 * holds three character codes, and authChars and pathChars each copy it and add one more code.
 * closingBracketPattern matches a single ']'. newUriSyntaxException turns a parser cursor into a
 * URISyntaxException.
 */
package unnamed;

import java.net.URISyntaxException;
import java.util.BitSet;

/**
 * Character sets and patterns used when parsing URIs.
 */
public final class UriPatterns
{
    public static final BitSet authChars = new BitSet(256);
    public static final BitSet pathChars = new BitSet(256);
    public static final BitSet genDelims = new BitSet(256);

    public static final CharPatterns.Pattern genDelimsPattern;
    public static final CharPatterns.Pattern authPattern;
    public static final CharPatterns.Pattern closingBracketPattern;
    public static final CharPatterns.Pattern pathPattern;

    static {
        genDelims.set(47);
        genDelims.set(35);
        genDelims.set(63);

        // or copies every genDelims bit, so the authority set is the delimiters plus one extra
        // code.
        authChars.or(genDelims);
        authChars.set(64);

        pathChars.or(genDelims);
        pathChars.set(58);

        genDelimsPattern = CharPatterns.ofSet(genDelims);
        authPattern = CharPatterns.ofSet(authChars);
        closingBracketPattern = CharPatterns.ofChar(']');
        pathPattern = CharPatterns.ofSet(pathChars);
    }
    public static URISyntaxException newUriSyntaxException(CharSequence cs, CharPatterns.Cursor parserState, String errorDescription)
    {
        // The reported input is the cursor's span from start to end, and the error position is the
        // cursor's index. The span must lie within cs or subSequence throws.
        return new URISyntaxException(cs.subSequence(parserState.start(),
                parserState.end()).toString(), errorDescription, parserState
                .index());
    }
}
