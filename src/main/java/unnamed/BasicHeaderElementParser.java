package unnamed;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.ParserCursor;
import org.apache.http.message.TokenParser;
import org.apache.http.util.Args;
import org.apache.http.util.CharArrayBuffer;

/**
 * Basic parser for header elements.
 */
public class BasicHeaderElementParser implements Resolver {

    /**
     * A default instance of this class, for use as default or fallback instance.
     */
    @Deprecated
    public final static BasicHeaderElementParser DEFAULT = new BasicHeaderElementParser();

    /**
     * A default instance of this class, for use as default or fallback instance.
     */
    public final static BasicHeaderElementParser INSTANCE = new BasicHeaderElementParser();

    /** The token parser used to read names and values. */
    public final TokenParser tokenParser = TokenParser.INSTANCE;

    /**
     * Parses header elements.
     *
     * @param value the header value to parse
     * @param parser       the parser to use, or <code>null</code> for default
     *
     * @return array holding all those elements
     */
    public static HeaderElement[] parseElements(final String value, Resolver parser) {
        // Copies the value into a buffer and parses it from position 0 to its end. A null parser
        // falls back to INSTANCE.
        Args.notNull(value, "Value");
        final CharArrayBuffer buffer = new CharArrayBuffer(value.length());
        buffer.append(value);
        final ParserCursor cursor = new ParserCursor(0, value.length());

        if (parser == null)
            parser = INSTANCE;
        return parser.resolveAll(buffer, cursor);
    }

    /** Characters that delimit a token. **/
    public static final BitSet TOKEN_DELIMS = TokenParser.INIT_BITSET('=', ';', ',');

    /**
     * Characters that delimit a value. Note that <tt>=</tt> is excluded
     * so that name-value pairs can be parsed properly.
     * <tt>,</tt> is used as elements separator.
     */
    public static final BitSet VALUE_DELIMS = TokenParser.INIT_BITSET(';', ',');

    /**
     * Parses the next header element using the cursor to guide the process.
     * <p/>
     * During processing of the elements cursor state gets advanced.
     *
     * @param buffer to parse after
     * @param cursor positioned to the symbol to start processing from.
     * @return The next parsed header element.
     */
    @Override
    public HeaderElement resolve(final CharArrayBuffer buffer, final ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");
        final NameValuePair nvp = parseNameValuePair(buffer, cursor);
        NameValuePair[] params = null;
        if (!cursor.atEnd()) {
            // parseNameValuePair consumes the delimiter it stopped at, so the char before the
            // cursor tells which one ended the pair: ',' ends the element, anything else means
            // parameters follow.
            final char ch = buffer.charAt(cursor.getPos() - 1);
            if (ch != ',') {
                params = parseParameters(buffer, cursor);
            }
        }
        return createHeaderElement(nvp.getName(), nvp.getValue(), params);
    }

    /**
     * Parses one or more comma separated elements.
     */
    @Override
    public HeaderElement[] resolveAll(final CharArrayBuffer buffer, final ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");
        final List<HeaderElement> elements = new ArrayList<>();
        while (!cursor.atEnd()) {
            final HeaderElement element = resolve(buffer, cursor);
            // Drops elements with an empty name and no value, such as an empty entry between two
            // commas.
            if (element.getName().length() == 0 && element.getValue() == null) {
                continue;
            }
            elements.add(element);
        }
        return elements.toArray(new HeaderElement[elements.size()]);
    }

    /**
     * Factory hooks; a subclass can override them to return other implementations.
     */
    public HeaderElement createHeaderElement(final String name, final String value, final NameValuePair[] params) {
        return new BasicHeaderElement(name, value, params);
    }

    public NameValuePair createNameValuePair(final String name, final String value) {
        return new BasicNameValuePair(name, value);
    }

    /**
     * Parse a single NameValuePair and stop when a ',' or ';' is encountered.
     *
     * @param buf              char array buffer to parse from
     * @param cursor the position to start parsing
     * @return NameValuePair parsed
     */
    public NameValuePair parseNameValuePair(final CharArrayBuffer buf, final ParserCursor cursor) {
        Args.notNull(buf, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");

        // At end of input the name stands alone. Otherwise the next char is consumed whether or
        // not it is '='. Any other char (';' or ',') means the pair has no value.
        final String name = tokenParser.parseToken(buf, cursor, TOKEN_DELIMS);
        if (cursor.atEnd()) {
            return new BasicNameValuePair(name, null);
        }
        final int valueChar = buf.charAt(cursor.getPos());
        cursor.updatePos(cursor.getPos() + 1);
        if (valueChar != '=') {
            return createNameValuePair(name, null);
        }
        final String value = tokenParser.parseValue(buf, cursor, VALUE_DELIMS);
        // Steps past the ';' or ',' that ended the value, so callers can inspect it at pos - 1.
        if (!cursor.atEnd()) {
            cursor.updatePos(cursor.getPos() + 1);
        }
        return createNameValuePair(name, value);
    }

    /**
     * Parse an array of name/value individual Parameters
     * Format:
     * &lt;token&gt; [ "=" [ &lt;token&gt; | &lt;quoted-string&gt; ] ]
     */
    public NameValuePair[] parseParameters(final CharArrayBuffer buffer, final ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");

        // Skips whitespace before the first parameter.
        tokenParser.skipWhiteSpace(buffer, cursor);

        final List<NameValuePair> parameters = new ArrayList<>();
        while (!cursor.atEnd()) {
            final NameValuePair parameter = parseNameValuePair(buffer, cursor);
            parameters.add(parameter);
            // A ',' ends both the parameter list and the element. A ';' continues with the next
            // parameter.
            final int ch = buffer.charAt(cursor.getPos() - 1);
            if (ch == ',') {
                break;
            }
        }
        return parameters.toArray(new NameValuePair[parameters.size()]);
    }

}
