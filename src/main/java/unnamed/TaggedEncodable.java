/*
 * Encodes a wrapped LDAP result as a tag byte, then a length, then the result's own encoding.
 * computeLength must run before encode, because encode writes the innerLength value that
 * computeLength stores.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class TaggedEncodable extends BaseDelegate<Encodable> implements Encodable
{

    public int innerLength;

    public TaggedEncodable(Codec codec, Encodable encodable)
    {
        super(codec, encodable);
    }

    @Override public int computeLength()
    {
        innerLength = ((LdapResultDecorator) getLdapResult()).computeLength();
        // The total is one tag byte, plus the bytes that encode the length, plus the content.
        return 1 + Tlv.encodedLength(innerLength) + innerLength;
    }

    @Override public ByteBuffer encode(ByteBuffer output) throws EncodeException
    {

        try
        {
            // tag byte
            output.put((byte) 101);
            output.put(Tlv.encodeInt(innerLength));
            ((LdapResultDecorator) getLdapResult()).encode(output);
            return output;
        }
        catch (BufferOverflowException e)
        {
            // Running out of buffer space is reported as an EncodeException, with the original
            // exception kept as its cause.
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), e);
        }
    }
}
