/*
 * The string URLs, their encoded byte forms and the stored length are three independent pieces of
 * state, each set only through its own adder or setter.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A referral held as a list of LDAP URLs.
 */
public class AttributeSet2Impl implements AttributeSet2
{
    public final List<String> urls = new ArrayList<String>();
    public final List<byte[]> encodedUrls = new ArrayList<byte[]>();
    public int valuesLength;

    @Override
    public List<String> getValues()
    {
        return urls;
    }

    @Override
    public void addValue( String url )
    {
        urls.add( url );
    }

    @Override
    public List<byte[]> getEncodedValues()
    {
        return encodedUrls;
    }

    @Override
    public void addEncodedValue( byte[] url )
    {
        encodedUrls.add( url );
    }

    @Override
    public int getValuesLength()
    {
        return valuesLength;
    }

    @Override
    public void setValuesLength( int length )
    {
        valuesLength = length;
    }

    @Override
    public boolean equals( Object o )
    {
        // Only the URL strings take part: two referrals with the same URLs in the same order are
        // equal whatever their encoded bytes or stored length, and any AttributeSet2
        // implementation can match.
        return ( o instanceof AttributeSet2 ) && urls.equals( ( ( AttributeSet2 ) o ).getValues() );
    }

    @Override
    public int hashCode()
    {
        return urls.hashCode();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        for ( String url : urls )
        {
            // Each URL goes on its own line, indented by sixteen spaces.
            sb.append( "                " ).append( url ).append( '\n' );
        }

        return sb.toString();
    }
}
