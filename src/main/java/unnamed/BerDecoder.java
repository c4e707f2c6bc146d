/*
 * Wraps a certificate generation response delegate and moves it to and from BER. setValue parses a
 * sequence of four octet strings into the delegate; encodeValue builds that sequence back from the
 * delegate. computeLength must run before encode, because it caches the name bytes, the encoded
 * value and the inner length that encode writes after the LDAP result.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes a certificate generation response, and reads one back from its value:
 * <pre>
 * ExtendedResponse ::= [APPLICATION 24] SEQUENCE { COMPONENTS OF LDAPResult,
 *     responseName [10] LDAPOID OPTIONAL, responseValue [11] OCTET STRING OPTIONAL }
 * CertGenerateResponse ::= SEQUENCE { privateKey OCTET STRING, publicKey OCTET STRING,
 *     certificate OCTET STRING, userDN OCTET STRING }
 * </pre>
 */
public class BerDecoder extends BaseDelegate<DecodedValue> implements DecodedValue
{
    /**
     * These three fields are set by computeLength and read by encode; they stay stale until
     * computeLength runs again.
     */
    public byte[] nameBytes;
    public byte[] value;
    public int responseLength;

    public BerDecoder( Codec codec, DecodedValue response )
    {
        super( codec, response );
    }

    /**
     * Reads the response from its encoded value.
     *
     * @throws IllegalArgumentException if the value is not a certificate generation response
     */
    public void setValue( byte[] value )
    {
        ByteBuffer buffer = ByteBuffer.wrap( value );

        try
        {
            // Fields are read in a fixed order after the sequence header: private key, public key,
            // certificate, then user DN, which alone is decoded from UTF-8.
            Tlv sequence = MessageDecoder.readTlv( buffer, null, DerTag.SEQUENCE.getValue() );
            setPrivateKey( MessageDecoder.readTlv( buffer, sequence, DerTag.OCTET_STRING.getValue() ).getValue().getData() );
            setPublicKey( MessageDecoder.readTlv( buffer, sequence, DerTag.OCTET_STRING.getValue() ).getValue().getData() );
            setCertificate( MessageDecoder.readTlv( buffer, sequence, DerTag.OCTET_STRING.getValue() ).getValue().getData() );
            setUserDn( ByteUtils2.utf8ToString( MessageDecoder.readTlv( buffer, sequence, DerTag.OCTET_STRING.getValue() ).getValue().getData() ) );
        }
        catch ( DecodeException de )
        {
            // A decode failure becomes an IllegalArgumentException that keeps its cause, so
            // callers see rejected input rather than a checked exception.
            throw new IllegalArgumentException( ErrorMessages.getMessage( ErrorMessages.ERR_04165 ), de );
        }
    }

    /**
     * @return the encoded response value
     */
    public byte[] encodeValue()
    {
        byte[][] parts = { getPrivateKey(), getPublicKey(), getCertificate(), ByteUtils2.toUtf8Bytes( getUserDn() ) };
        int length = 0;

        for ( byte[] part : parts )
        {
            // A null part counts as zero content bytes. Each part adds a tag byte, its length
            // field and its content, so a 20-byte certificate adds 1 + Tlv.encodedLength(20) + 20.
            int partLength = part == null ? 0 : part.length;
            length += 1 + Tlv.encodedLength( partLength ) + partLength;
        }

        ByteBuffer buffer = ByteBuffer.allocate( 1 + Tlv.encodedLength( length ) + length );
        buffer.put( DerTag.SEQUENCE.getValue() ).put( Tlv.encodeInt( length ) );

        try
        {
            for ( byte[] part : parts )
            {
                AttributeValue2.encode( buffer, part );
            }
        }
        catch ( EncodeException ee )
        {
            // Rethrown unchecked, because encodeValue declares no checked exception.
            throw new IllegalStateException( ee );
        }

        return buffer.array();
    }

    @Override
    public int computeLength()
    {
        nameBytes = ByteUtils2.toUtf8Bytes( getResponseName() );
        value = encodeValue();
        // The cast requires the delegate's LDAP result to be an LdapResultDecorator. Its length is
        // added to two context-tagged fields, name and value, each counted as tag byte, length
        // field and bytes.
        responseLength = ( ( LdapResultDecorator ) getLdapResult() ).computeLength()
            + 1 + Tlv.encodedLength( nameBytes.length ) + nameBytes.length
            + 1 + Tlv.encodedLength( value.length ) + value.length;

        return 1 + Tlv.encodedLength( responseLength ) + responseLength;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        try
        {
            // 0x78 is [APPLICATION 24] constructed: 0x40 application class | 0x20 constructed |
            // 24.
            buffer.put( ( byte ) 0x78 ).put( Tlv.encodeInt( responseLength ) );
            ( ( LdapResultDecorator ) getLdapResult() ).encode( buffer );
            // 0x8A and 0x8B are the context-specific primitive tags 10 and 11, for responseName
            // and responseValue.
            buffer.put( ( byte ) 0x8A ).put( Tlv.encodeInt( nameBytes.length ) ).put( nameBytes );
            buffer.put( ( byte ) 0x8B ).put( Tlv.encodeInt( value.length ) ).put( value );
        }
        catch ( BufferOverflowException boe )
        {
            // Raised when the caller's buffer has less room than computeLength returned.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        return buffer;
    }

    @Override
    public String getResponseName()
    {
        return getDelegate().getResponseName();
    }

    @Override
    public byte[] getResponseValue()
    {
        // Built afresh from the delegate on each call rather than taken from the cached value
        // field.
        return encodeValue();
    }

    @Override
    public byte[] getPrivateKey()
    {
        return getDelegate().getPrivateKey();
    }

    @Override
    public void setPrivateKey( byte[] privateKey )
    {
        getDelegate().setPrivateKey( privateKey );
    }

    @Override
    public byte[] getPublicKey()
    {
        return getDelegate().getPublicKey();
    }

    @Override
    public void setPublicKey( byte[] publicKey )
    {
        getDelegate().setPublicKey( publicKey );
    }

    @Override
    public byte[] getCertificate()
    {
        return getDelegate().getCertificate();
    }

    @Override
    public void setCertificate( byte[] certificate )
    {
        getDelegate().setCertificate( certificate );
    }

    @Override
    public String getUserDn()
    {
        return getDelegate().getUserDn();
    }

    @Override
    public void setUserDn( String userDn )
    {
        getDelegate().setUserDn( userDn );
    }
}
