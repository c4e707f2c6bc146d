/*
 * Encodes a modify request in two calls that must come in order. computeLength builds the whole
 * changes SEQUENCE in memory and keeps it, with the request body length, in fields. encode then
 * writes the header, the entry name and those kept bytes. Calling encode before computeLength
 * leaves changesBytes null and modifyLength at 0.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encodes a modify request:
 * <pre>
 * ModifyRequest ::= [APPLICATION 6] SEQUENCE { object LDAPDN, changes SEQUENCE OF change SEQUENCE {
 *     operation ENUMERATED, modification PartialAttribute } }
 * </pre>
 */
public class ModifyRequestDecorator extends DelegatingWrapper<ModifyRequestImpl>
{
    public byte[] changesBytes;
    public int modifyLength;

    public ModifyRequestDecorator( Codec codec, ModifyRequestImpl request )
    {
        super( codec, request );
    }

    @Override
    public int computeLength()
    {
        ByteArrayOutputStream changes = new ByteArrayOutputStream();

        for ( ModificationRecord modification : getDelegate().getModifications() )
        {
            ByteArrayOutputStream values = new ByteArrayOutputStream();

            for ( ValueHolder2<?> value : modification.getAttribute() )
            {
                // Each value becomes an OCTET STRING inside the attribute's SET, in the
                // attribute's iteration order.
                values.writeBytes( tlv( DerTag.OCTET_STRING.getValue(), value.getBytes() ) );
            }

            byte[] attribute = join( tlv( DerTag.OCTET_STRING.getValue(), ByteUtils2.toUtf8Bytes( modification.getAttribute().getId() ) ),
                tlv( DerTag.SET.getValue(), values.toByteArray() ) );
            // The operation number becomes an ENUMERATED, for example 2 for REPLACE_ATTRIBUTE.
            byte[] change = join( tlv( DerTag.ENUMERATED.getValue(), AttributeValue2.getBytes( modification.getType().getValue() ) ),
                tlv( DerTag.SEQUENCE.getValue(), attribute ) );
            changes.writeBytes( tlv( DerTag.SEQUENCE.getValue(), change ) );
        }

        changesBytes = tlv( DerTag.SEQUENCE.getValue(), changes.toByteArray() );
        int dnLength = AttributeType.byteLength( getDelegate().getName() );
        // The body is one tag byte, the length bytes of the name, the name itself and the
        // ready-made changes bytes.
        modifyLength = 1 + Tlv.encodedLength( dnLength ) + dnLength + changesBytes.length;

        // Adds this request's own tag byte and length bytes around the body.
        return 1 + Tlv.encodedLength( modifyLength ) + modifyLength;
    }

    @Override
    public ByteBuffer encode( ByteBuffer buffer ) throws EncodeException
    {
        try
        {
            // 0x66 is the tag for APPLICATION 6, constructed.
            buffer.put( ( byte ) 0x66 ).put( Tlv.encodeInt( modifyLength ) );
            AttributeValue2.encode( buffer, AttributeType.toBytes( getDelegate().getName() ) );
            buffer.put( changesBytes );
        }
        catch ( BufferOverflowException boe )
        {
            // A buffer too small for the precomputed length is reported as an EncodeException.
            throw new EncodeException( ErrorMessages.getMessage( ErrorMessages.ERR_04005 ), boe );
        }

        return buffer;
    }

    private static byte[] tlv( byte tag, byte[] content )
    {
        // Builds tag, then length, then content, with the length taken from the content array.
        return join( new byte[] { tag }, Tlv.encodeInt( content.length ), content );
    }

    private static byte[] join( byte[]... parts )
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for ( byte[] part : parts )
        {
            out.writeBytes( part );
        }

        return out.toByteArray();
    }
}
