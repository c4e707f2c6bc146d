/*
 * Wraps a certificate generation request delegate and moves it to and from BER. setValue parses a
 * sequence of four strings into the delegate's target, issuer and subject DNs and key algorithm,
 * and keeps a copy of the bytes; encodeValue rebuilds that sequence from the delegate.
 * computeLength caches the name bytes, the encoded value and the inner length that encode writes,
 * so it must run first.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes a certificate generation request, and reads one back from its value:
 * <pre>
 * ExtendedRequest ::= [APPLICATION 23] SEQUENCE { requestName [0] LDAPOID, requestValue [1] OCTET STRING }
 * CertGenerateObject ::= SEQUENCE { targetDN IA5String, issuerDN IA5String, subjectDN IA5String, keyAlgorithm IA5String }
 * </pre>
 */
public class BerEncoder extends ForwardingProvider<EncodedValue> implements EncodedValue
{
    /**
     * These fields are set by computeLength for encode; setValue also sets value to a copy of its
     * input until computeLength replaces it.
     */
    public byte[] nameBytes;
    public byte[] value;
    public int requestLength;

    public BerEncoder( Codec codec, EncodedValue request )
    {
        super( codec, request );
    }

    /**
     * Reads the request from its encoded value.
     *
     * @throws IllegalArgumentException if the value is not a certificate generation object
     */
    public void setValue( byte[] value )
    {
        ByteBuffer buffer = ByteBuffer.wrap( value );

        try
        {
            // The four strings are read in order, each under the octet string tag, and each is
            // decoded from UTF-8.
            Tlv sequence = MessageDecoder.readTlv( buffer, null, DerTag.SEQUENCE.getValue() );
            setTargetDn( ByteUtils2.utf8ToString( MessageDecoder.readTlv( buffer, sequence, DerTag.OCTET_STRING.getValue() ).getValue().getData() ) );
            setIssuerDn( ByteUtils2.utf8ToString( MessageDecoder.readTlv( buffer, sequence, DerTag.OCTET_STRING.getValue() ).getValue().getData() ) );
            setSubjectDn( ByteUtils2.utf8ToString( MessageDecoder.readTlv( buffer, sequence, DerTag.OCTET_STRING.getValue() ).getValue().getData() ) );
            setKeyAlgorithm( ByteUtils2.utf8ToString( MessageDecoder.readTlv( buffer, sequence, DerTag.OCTET_STRING.getValue() ).getValue().getData() ) );
        }
        catch ( DecodeException de )
        {
            // Malformed input becomes an IllegalArgumentException with its cause kept and leaves
            // value unchanged. Fields set on the delegate before the failure stay set.
            throw new IllegalArgumentException( ErrorMessages.getMessage( ErrorMessages.ERR_04165 ), de );
        }

        // Cloned so that later changes to the caller's array do not reach this decorator.
        this.value = value.clone();
    }

    /**
     * @return the encoded request value
     */
    public byte[] encodeValue()
    {
        byte[] target = ByteUtils2.toUtf8Bytes( getTargetDn() );
        byte[] issuer = ByteUtils2.toUtf8Bytes( getIssuerDn() );
        byte[] subject = ByteUtils2.toUtf8Bytes( getSubjectDn() );
        byte[] algorithm = ByteUtils2.toUtf8Bytes( getKeyAlgorithm() );
        int length = 0;

        for ( byte[] part : new byte[][] { target, issuer, subject, algorithm } )
        {
            // Each string adds a tag byte, its length field and its bytes; a 3-byte key algorithm
            // adds 1 + Tlv.encodedLength(3) + 3.
            length += 1 + Tlv.encodedLength( part.length ) + part.length;
        }

        ByteBuffer buffer = ByteBuffer.allocate( 1 + Tlv.encodedLength( length ) + length );
        buffer.put( DerTag.SEQUENCE.getValue() ).put( Tlv.encodeInt( length ) );

        try
        {
            AttributeValue2.encode( buffer, target );
            AttributeValue2.encode( buffer, issuer );
            AttributeValue2.encode( buffer, subject );
            AttributeValue2.encode( buffer, algorithm );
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
        // The UTF-8 bytes of getValue() are what encode writes under the requestName tag.
        nameBytes = ByteUtils2.toUtf8Bytes( getValue() );
        value = encodeValue();
        // Counts the two context-tagged fields, name then value, each as tag byte, length field
        // and bytes.
        requestLength = 1 + Tlv.encodedLength( nameBytes.length ) + nameBytes.length + 1 + Tlv.encodedLength( value.length ) + value.length;
        return 1 + Tlv.encodedLength( requestLength ) + requestLength;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        try
        {
            // 0x77 is [APPLICATION 23] constructed (0x40 | 0x20 | 23); 0x80 and 0x81 are the
            // context-specific primitive tags 0 and 1.
            buffer.put( ( byte ) 0x77 ).put( Tlv.encodeInt( requestLength ) );
            buffer.put( ( byte ) 0x80 ).put( Tlv.encodeInt( nameBytes.length ) ).put( nameBytes );
            buffer.put( ( byte ) 0x81 ).put( Tlv.encodeInt( value.length ) ).put( value );
        }
        catch ( BufferOverflowException boe )
        {
            // Raised when the caller's buffer has less room than computeLength returned.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        return buffer;
    }

    @Override
    public String getValue()
    {
        return getDelegate().getValue();
    }

    @Override
    public ChainableProperty withIndex( int messageId )
    {
        getDelegate().withIndex( messageId );
        // Returns this decorator rather than the delegate, so chained calls keep going through it.
        return this;
    }

    @Override
    public ChainableProperty withValue( String requestName )
    {
        getDelegate().withValue( requestName );
        return this;
    }

    @Override
    public String getTargetDn()
    {
        return getDelegate().getTargetDn();
    }

    @Override
    public void setTargetDn( String targetDn )
    {
        getDelegate().setTargetDn( targetDn );
    }

    @Override
    public String getIssuerDn()
    {
        return getDelegate().getIssuerDn();
    }

    @Override
    public void setIssuerDn( String issuerDn )
    {
        getDelegate().setIssuerDn( issuerDn );
    }

    @Override
    public String getSubjectDn()
    {
        return getDelegate().getSubjectDn();
    }

    @Override
    public void setSubjectDn( String subjectDn )
    {
        getDelegate().setSubjectDn( subjectDn );
    }

    @Override
    public String getKeyAlgorithm()
    {
        return getDelegate().getKeyAlgorithm();
    }

    @Override
    public void setKeyAlgorithm( String keyAlgorithm )
    {
        getDelegate().setKeyAlgorithm( keyAlgorithm );
    }
}
