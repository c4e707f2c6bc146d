package unnamed;

import java.util.List;

/**
 * The LDAP URLs of a referral, and their UTF-8 bytes once they are worked out for encoding.
 */
public interface AttributeSet2
{
    List<String> getValues();

    void addValue( String url );

    List<byte[]> getEncodedValues();

    void addEncodedValue( byte[] url );

    int getValuesLength();

    void setValuesLength( int length );
}
