/*
 * Recursive-descent parse over a DnLexer's one-character look-ahead: parse splits RDNs on commas
 * or semicolons, parseRdn splits attribute-value pairs on '+', and parseAva reads a type, '=' and
 * then a hex or a string value. All methods share the lexer's cursor, so each step leaves the
 * look-ahead on the separator its caller tests next. Errors report how many characters had been
 * consumed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Parses the string form of a distinguished name (RFC 4514) into its RDNs, leftmost first.
 * A value may hold escaped characters (\, or \2C) or be given as #hex of its BER encoding.
 */
public class DnParser
{
    public final DnLexer lexer;

    public DnParser( DnLexer lexer )
    {
        this.lexer = lexer;
    }

    /**
     * Adds the RDNs of the whole input to the list. An empty input is the empty DN.
     */
    public void parse( List<Rdn> rdns ) throws DnParseException
    {
        skipSpaces();

        if ( lexer.peek() == DnLexer.EOF )
        {
            return;
        }

        rdns.add( parseRdn() );

        // A semicolon is accepted as a separator just like a comma.
        while ( ( lexer.peek() == ',' ) || ( lexer.peek() == ';' ) )
        {
            lexer.next();
            rdns.add( parseRdn() );
        }

        // A hex value followed by other text, such as '#04 x', ends here with 'x' unexpected.
        if ( lexer.peek() != DnLexer.EOF )
        {
            throw error( "unexpected '" + ( char ) lexer.peek() + "'" );
        }
    }

    private Rdn parseRdn() throws DnParseException
    {
        Rdn rdn = new Rdn();
        parseAva( rdn );

        while ( lexer.peek() == '+' )
        {
            lexer.next();
            parseAva( rdn );
        }

        return rdn;
    }

    private void parseAva( Rdn rdn ) throws DnParseException
    {
        skipSpaces();
        StringBuilder type = new StringBuilder();

        while ( isTypeChar( lexer.peek() ) )
        {
            type.append( ( char ) lexer.next() );
        }

        skipSpaces();

        // next is called even when the type is empty, so the error position already counts the
        // offending character.
        if ( ( type.length() == 0 ) || ( lexer.next() != '=' ) )
        {
            throw error( "attribute type and '=' expected" );
        }

        skipSpaces();
        // A '#' right after the spaces picks the hex form, whose value keeps the '#'; string
        // values come back unescaped.
        rdn.add( type.toString(), lexer.peek() == '#' ? parseHexValue() : parseStringValue() );
    }

    private static boolean isTypeChar( int c )
    {
        return ( ( c >= 'a' ) && ( c <= 'z' ) ) || ( ( c >= 'A' ) && ( c <= 'Z' ) ) || ( ( c >= '0' ) && ( c <= '9' ) )
            || ( c == '-' ) || ( c == '.' );
    }

    private String parseHexValue() throws DnParseException
    {
        lexer.next();
        StringBuilder hex = new StringBuilder( "#" );

        while ( Character.digit( lexer.peek(), 16 ) >= 0 )
        {
            hex.append( ( char ) lexer.next() );
        }

        // The length counts the '#', so it must be odd: "#04AB" has length 5 and passes, while "#"
        // or "#04A" is rejected.
        if ( ( hex.length() == 1 ) || ( hex.length() % 2 == 0 ) )
        {
            throw error( "bad hex value" );
        }

        skipSpaces();
        return hex.toString();
    }

    private String parseStringValue() throws DnParseException
    {
        // escaped bytes are gathered as UTF-8 so \C3\A9 gives one character
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int trailingSpaces = 0;

        while ( true )
        {
            int c = lexer.peek();

            if ( ( c == DnLexer.EOF ) || ( c == ',' ) || ( c == ';' ) || ( c == '+' ) )
            {
                break;
            }

            lexer.next();

            if ( c == '\\' )
            {
                // After a backslash, a hex digit starts a byte pair such as \2C, while any other
                // character stands for itself.
                int e = lexer.next();

                if ( Character.digit( e, 16 ) >= 0 )
                {
                    int low = Character.digit( lexer.next(), 16 );

                    if ( low < 0 )
                    {
                        throw error( "bad escaped hex pair" );
                    }

                    // Example: \2C gives 2 shifted left by four, or 32, plus 12, which is 0x2C, a
                    // comma.
                    bytes.write( ( Character.digit( e, 16 ) << 4 ) | low );
                }
                else if ( e == DnLexer.EOF )
                {
                    throw error( "dangling escape" );
                }
                else
                {
                    writeUtf8( bytes, e );
                }

                // An escaped character, even an escaped space, ends any run of trailing spaces, so
                // "a\ " keeps its space.
                trailingSpaces = 0;
            }
            else if ( ( c == '"' ) || ( c == '<' ) || ( c == '>' ) || ( c == 0 ) )
            {
                throw error( "'" + ( char ) c + "' must be escaped" );
            }
            else
            {
                // A surrogate pair is joined into one code point so it is written as a single
                // four-byte UTF-8 sequence.
                if ( Character.isHighSurrogate( ( char ) c ) && Character.isLowSurrogate( ( char ) lexer.peek() ) )
                {
                    c = Character.toCodePoint( ( char ) c, ( char ) lexer.next() );
                }

                writeUtf8( bytes, c );
                // Counts unescaped spaces at the end; any other character resets the count.
                trailingSpaces = ( c == ' ' ) ? trailingSpaces + 1 : 0;
            }
        }

        String value = ByteUtils2.utf8ToString( bytes.toByteArray() );

        // unescaped trailing spaces do not belong to the value
        return value.substring( 0, value.length() - trailingSpaces );
    }

    private static void writeUtf8( ByteArrayOutputStream bytes, int c )
    {
        byte[] b = ByteUtils2.toUtf8Bytes( new String( Character.toChars( c ) ) );
        bytes.write( b, 0, b.length );
    }

    private void skipSpaces()
    {
        while ( lexer.peek() == ' ' )
        {
            lexer.next();
        }
    }

    private DnParseException error( String why )
    {
        return new DnParseException( why + " at position " + lexer.getPosition() );
    }
}
