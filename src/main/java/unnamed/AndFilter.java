/*
 * Encodes a conjunction of filters as a constructed element with tag 0xA0, and prints it in LDAP
 * string form. computeLength must run before encode, because it stores the summed child lengths
 * that encode writes as the length field. It also calls each child's computeLength on the way.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * An AND filter: [0] SET OF Filter.
 */
public class AndFilter extends ParameterSet
{
    public final List<ParameterSet> filters = new ArrayList<ParameterSet>();
    public int filtersLength;

    public AndFilter( int tlvId )
    {
        super( tlvId );
    }

    public List<ParameterSet> getFilters()
    {
        return filters;
    }

    @Override
    public boolean isSet()
    {
        return true;
    }

    @Override
    public void addFilter( ParameterSet filter )
    {
        filters.add( filter );
    }

    @Override
    public int computeLength()
    {
        // The sum is reset first so that repeated calls do not add up, and it is cached for
        // encode.
        filtersLength = 0;

        for ( ParameterSet filter : filters )
        {
            filtersLength += filter.computeLength();
        }

        // One tag byte, then the length field, then the contents. For example, children totalling
        // 10 bytes give 11 plus the size that Tlv.encodedLength reports for 10.
        return 1 + Tlv.encodedLength( filtersLength ) + filtersLength;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        if ( buffer == null )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04023 ) );
        }

        try
        {
            buffer.put( ( byte ) 0xA0 ).put( Tlv.encodeInt( filtersLength ) );
        }
        catch ( BufferOverflowException boe )
        {
            // Only the header writes are inside this try; the children's writes below fail in
            // their own encode calls.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        for ( ParameterSet filter : filters )
        {
            filter.encode( buffer );
        }

        return buffer;
    }

    @Override
    public String toString()
    {
        // An empty filter list prints "(&)".
        StringBuilder sb = new StringBuilder( "(&" );

        for ( ParameterSet filter : filters )
        {
            sb.append( filter );
        }

        return sb.append( ')' ).toString();
    }
}
