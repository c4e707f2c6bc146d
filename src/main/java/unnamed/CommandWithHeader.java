/*
 * Encodes a wrapped LDAP result after a one-byte tag and a length field. computeLength caches the
 * child's length in childLength and returns tag byte plus length-field bytes plus child bytes;
 * encode reuses that cached value, so computeLength must run first. A full buffer is reported as
 * EncodeException.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class CommandWithHeader extends BaseDelegate<EncodableMessage>
	implements EncodableMessage
{
	public int childLength;

	public CommandWithHeader(Codec codec, EncodableMessage command)
	{
		super(codec, command);
	}

	@Override
	public int computeLength()
	{
		childLength = ((LdapResultDecorator) getLdapResult()).computeLength();
		return 1 + Tlv.encodedLength(childLength) + childLength;
	}

	@Override
	public ByteBuffer encode(final ByteBuffer target)
		throws EncodeException
	{
		try
		{
			target.put((byte) 0x6D);
			target.put(Tlv.encodeInt(childLength));
			((LdapResultDecorator) getLdapResult()).encode(target);
			return target;
		}
		catch (BufferOverflowException ex)
		{
			throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), ex);
		}
	}
}
