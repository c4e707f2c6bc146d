package unnamed;

import java.io.StringReader;
import java.util.List;

/**
 * 
 * Parses a DN from a String into
 * a collection of  {@link Rdn} objects.
 * 
 */
public class DnStringParser
{

    /**
     * Parse the DN represented by the input String.
     * 
     * @param dn
     *            A String representing the DN
     * @throws DnParseException
     */
    public void parse( String dn, List<Rdn> theRdns ) throws DnParseException
    {
        // A null dn throws NullPointerException here, outside the try. Any parse failure below
        // becomes DnParseException with INVALID_DN_SYNTAX, keeping the cause.
        DnLexer lex = new DnLexer( new StringReader( dn ) );
        DnParser parser = new DnParser( lex );

        try
        {
            parser.parse( theRdns );
        }
        catch ( Exception e )
        {
            throw new DnParseException( ResultCode.INVALID_DN_SYNTAX, e.getMessage(), e );
        }
    }
}
