/*
 * Encodes a bind response by wrapping a delegate that carries the optional SASL credentials;
 * getData and setData pass straight to it. computeLength must run before encode, because encode
 * writes the bindLength that computeLength stores. The LDAP result part is sized and written by
 * its decorator.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes a bind response:
 * BindResponse ::= [APPLICATION 1] SEQUENCE { COMPONENTS OF LDAPResult, serverSaslCreds [7] OCTET STRING OPTIONAL }
 */
public class ResponseSpec extends BaseDelegate<ByteValued> implements ByteValued
{
    public int resultLength;
    public int bindLength;

    public ResponseSpec( Codec codec, ByteValued response )
    {
        super( codec, response );
    }

    @Override
    public byte[] getData()
    {
        return getDelegate().getData();
    }

    @Override
    public void setData( byte[] data )
    {
        getDelegate().setData( data );
    }

    @Override
    public int computeLength()
    {
        resultLength = ( ( LdapResultDecorator ) getLdapResult() ).computeLength();
        bindLength = resultLength;

        if ( getData() != null )
        {
            // Present credentials add their tag byte, their length bytes and their content, so 5
            // bytes whose length takes one byte add 7.
            bindLength += 1 + Tlv.encodedLength( getData().length ) + getData().length;
        }

        return 1 + Tlv.encodedLength( bindLength ) + bindLength;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        try
        {
            buffer.put( ( byte ) 0x61 ).put( Tlv.encodeInt( bindLength ) );
            ( ( LdapResultDecorator ) getLdapResult() ).encode( buffer );

            if ( getData() != null )
            {
                // 0x87 is the context-specific primitive tag 7 of serverSaslCreds, while 0x61
                // above is the constructed application tag 1.
                buffer.put( ( byte ) 0x87 ).put( Tlv.encodeInt( getData().length ) ).put( getData() );
            }
        }
        catch ( BufferOverflowException boe )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        return buffer;
    }
}
