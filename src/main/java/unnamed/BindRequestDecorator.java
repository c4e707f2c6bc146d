/*
 * Encodes a bind request delegate in two passes. computeLength works out and caches the name
 * bytes, the authentication length and the bind length, and encode writes them, so computeLength
 * must run first. The delegate's isReady() picks simple credentials; otherwise the SASL form with
 * a mechanism and optional credentials is used.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes a bind request:
 * <pre>
 * BindRequest ::= [APPLICATION 0] SEQUENCE {
 *     version        INTEGER (1 .. 127),
 *     name           LDAPDN,
 *     authentication CHOICE { simple [0] OCTET STRING, sasl [3] SaslCredentials } }
 * </pre>
 */
public class BindRequestDecorator extends Record<AuthBuilder>
{
    public byte[] nameBytes;
    public int authLength;
    public int bindLength;

    public BindRequestDecorator( Codec codec, AuthBuilder request )
    {
        super( codec, request );
    }

    @Override
    public int computeLength()
    {
        AuthBuilder request = getDelegate();
        nameBytes = ByteUtils2.toUtf8Bytes( request.getToken() );
        // Null credentials count as empty here and in encode, for the simple choice.
        byte[] credentials = request.getCredentials() == null ? ByteUtils2.EMPTY_BYTES : request.getCredentials();

        if ( request.isReady() )
        {
            authLength = credentials.length;
        }
        else
        {
            byte[] mechanism = ByteUtils2.toUtf8Bytes( request.getName() );
            authLength = 1 + Tlv.encodedLength( mechanism.length ) + mechanism.length;

            // In the SASL case, credentials are counted only when present, matching encode, which
            // writes them only then.
            if ( request.getCredentials() != null )
            {
                authLength += 1 + Tlv.encodedLength( credentials.length ) + credentials.length;
            }
        }

        // The 3 is the version INTEGER: tag, length and one content byte for 2 or 3. With simple
        // auth and null credentials, authLength is 0 and the auth field adds 1 +
        // Tlv.encodedLength(0).
        bindLength = 3
            + 1 + Tlv.encodedLength( nameBytes.length ) + nameBytes.length
            + 1 + Tlv.encodedLength( authLength ) + authLength;

        return 1 + Tlv.encodedLength( bindLength ) + bindLength;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        AuthBuilder request = getDelegate();

        try
        {
            buffer.put( ( byte ) 0x60 ).put( Tlv.encodeInt( bindLength ) );
            // Writes version 3 when isSecure() is true and 2 otherwise; either fits the three
            // bytes counted.
            AttributeValue2.encode( buffer, request.isSecure() ? 3 : 2 );
            AttributeValue2.encode( buffer, nameBytes );

            // 0x80 marks simple [0], primitive, with the raw credentials as content; 0xA3 marks
            // sasl [3], constructed, with the mechanism and the optional credentials nested
            // inside.
            if ( request.isReady() )
            {
                byte[] credentials = request.getCredentials() == null ? ByteUtils2.EMPTY_BYTES : request.getCredentials();
                buffer.put( ( byte ) 0x80 ).put( Tlv.encodeInt( authLength ) ).put( credentials );
            }
            else
            {
                buffer.put( ( byte ) 0xA3 ).put( Tlv.encodeInt( authLength ) );
                AttributeValue2.encode( buffer, request.getName() );

                if ( request.getCredentials() != null )
                {
                    AttributeValue2.encode( buffer, request.getCredentials() );
                }
            }
        }
        catch ( BufferOverflowException boe )
        {
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        return buffer;
    }
}
