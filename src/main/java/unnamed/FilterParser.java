/*
 * Turns a filter string into a tree by recursive descent, using one cursor, pos, into the trimmed
 * text. parseFilter reads one parenthesized filter and recurses for AND, OR and NOT. parseItem
 * reads an attribute and its operator, and parseValue reads and unescapes a value. Each helper
 * starts where the previous one stopped and advances pos, so their call order follows the grammar.
 * Any mismatch throws a QueryException carrying the text and the position reached.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Parses the string form of a search filter (RFC 4515), e.g. "(|(mail=a@b.c)(mail=d\2ae@f.g))",
 * into its tree. Escaped characters (\2a) are turned back into the bytes they stand for.
 */
public final class FilterParser
{
    public final String text;
    /**
     * Index of the next unread char; it only moves forward.
     */
    public int pos;

    private FilterParser( String text )
    {
        this.text = text;
    }

    /**
     * @throws QueryException if the string is not a filter
     */
    public static Traversable parse( String filter ) throws QueryException
    {
        if ( filter == null )
        {
            throw new QueryException( ErrorMessages.getMessage( ErrorMessages.ERR_03001_BAD_FILTER, null, 0 ) );
        }

        FilterParser parser = new FilterParser( filter.trim() );
        Traversable node = parser.parseFilter();

        // A complete filter followed by more text, such as "(a=1)(b=2)", is rejected here.
        if ( parser.pos != parser.text.length() )
        {
            throw parser.error();
        }

        return node;
    }

    private Traversable parseFilter() throws QueryException
    {
        expect( '(' );
        Traversable node;

        // At the end of the text peek gives '\0', which falls through to parseItem and fails there
        // on the empty attribute.
        switch ( peek() )
        {
            case '&':
                pos++;
                node = parseList( new BranchFilter( AssertionType.AND ) );
                break;

            case '|':
                pos++;
                node = parseList( new BranchFilter( AssertionType.OR ) );
                break;

            case '!':
                pos++;
                BranchFilter not = new BranchFilter( AssertionType.NOT );
                // NOT takes exactly one child; a second filter after it makes the closing expect
                // fail.
                not.addChild( parseFilter() );
                node = not;
                break;

            default:
                node = parseItem();
        }

        expect( ')' );
        return node;
    }

    private BranchFilter parseList( BranchFilter branch ) throws QueryException
    {
        // The do-while needs at least one child, so "(&)" fails in parseFilter's expect of '('.
        do
        {
            branch.addChild( parseFilter() );
        }
        while ( peek() == '(' );

        return branch;
    }

    private Traversable parseItem() throws QueryException
    {
        int start = pos;

        // The attribute runs up to the first operator or special char; spaces around it are
        // trimmed afterwards.
        while ( ( pos < text.length() ) && ( "=~<>():*\\".indexOf( text.charAt( pos ) ) < 0 ) )
        {
            pos++;
        }

        String attribute = text.substring( start, pos ).trim();

        if ( attribute.isEmpty() )
        {
            throw error();
        }

        AssertionType type;

        if ( text.startsWith( "~=", pos ) )
        {
            type = AssertionType.APPROXIMATE;
            pos += 2;
        }
        else if ( text.startsWith( ">=", pos ) )
        {
            type = AssertionType.GREATER_OR_EQUAL;
            pos += 2;
        }
        else if ( text.startsWith( "<=", pos ) )
        {
            type = AssertionType.LESS_OR_EQUAL;
            pos += 2;
        }
        else if ( peek() == '=' )
        {
            pos++;

            if ( text.startsWith( "*)", pos ) )
            {
                // Steps past '*' only and leaves ')' for the closing expect in parseFilter.
                pos++;
                return new AttributeFilter( attribute, AssertionType.PRESENCE );
            }

            return parseEqualityOrSubstring( attribute );
        }
        else
        {
            // extensible matches are not sent by this client
            throw error();
        }

        // The value stops at '*' or ')'. A '*' here then fails the closing expect, so wildcards
        // only work after a plain '='.
        return new AttributeFilter( attribute, type, new CachedStringValue( parseValue() ) );
    }

    private Traversable parseEqualityOrSubstring( String attribute ) throws QueryException
    {
        // For "cn=ab*cd*ef" this is "ab"; the loop then adds "cd" as a middle part and sets "ef"
        // as the final part. Empty parts are skipped, so "cn=*x*" gives just the middle part "x".
        String first = parseValue();

        if ( peek() != '*' )
        {
            return new AttributeFilter( attribute, AssertionType.EQUALITY, new CachedStringValue( first ) );
        }

        SubstringFilter substring = new SubstringFilter( attribute );

        if ( !first.isEmpty() )
        {
            substring.setInitial( first );
        }

        while ( peek() == '*' )
        {
            pos++;
            String part = parseValue();

            if ( peek() == '*' )
            {
                if ( !part.isEmpty() )
                {
                    substring.addAny( part );
                }
            }
            else if ( !part.isEmpty() )
            {
                substring.setFinal( part );
            }
        }

        return substring;
    }

    /**
     * Reads an assertion value up to '*' or ')', undoing the \XX escapes.
     */
    private String parseValue() throws QueryException
    {
        // Bytes are collected first so that escapes forming one multi-byte UTF-8 character decode
        // together: "\c3\a9" gives "é".
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        while ( ( pos < text.length() ) && ( text.charAt( pos ) != '*' ) && ( text.charAt( pos ) != ')' ) )
        {
            char c = text.charAt( pos++ );

            if ( c == '(' )
            {
                throw error();
            }

            if ( c == '\\' )
            {
                // An escape needs two hex digits, so a "\2" at the end or a "\zz" is an error.
                if ( pos + 2 > text.length() )
                {
                    throw error();
                }

                int high = Character.digit( text.charAt( pos ), 16 );
                int low = Character.digit( text.charAt( pos + 1 ), 16 );

                if ( ( high < 0 ) || ( low < 0 ) )
                {
                    throw error();
                }

                bytes.write( ( high << 4 ) | low );
                pos += 2;
            }
            else
            {
                // Reading the code point takes a surrogate pair as one character; the next lines
                // skip its second half.
                int cp = text.codePointAt( pos - 1 );
                byte[] utf8 = ByteUtils2.toUtf8Bytes( new String( Character.toChars( cp ) ) );
                pos += Character.charCount( cp ) - 1;
                bytes.write( utf8, 0, utf8.length );
            }
        }

        return ByteUtils2.utf8ToString( bytes.toByteArray() );
    }

    private char peek()
    {
        // Returning '\0' at the end lets callers compare without a bounds check, since it matches
        // none of the chars they look for.
        return pos < text.length() ? text.charAt( pos ) : '\0';
    }

    private void expect( char c ) throws QueryException
    {
        if ( peek() != c )
        {
            throw error();
        }

        pos++;
    }

    private QueryException error()
    {
        return new QueryException( ErrorMessages.getMessage( ErrorMessages.ERR_03001_BAD_FILTER, text, pos ) );
    }
}
