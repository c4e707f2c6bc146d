/*
 * Encodes a delegate's LDAP result as one element with tag byte 105. computeLength wraps the
 * result in an LdapResultDecorator and stores its content length in the length field. encode
 * writes that stored length, so computeLength must run before encode.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class TaggedIntValue extends BaseDelegate<Subscriber> implements Subscriber
{
	public int length;

	public TaggedIntValue(Codec codec, Subscriber delegate)
	{
		super(codec, delegate);
	}

	public Subscriber getBase()
	{
		return getDelegate();
	}

	@Override
	public int computeLength()
	{
		CodecBase super_ = getBase();
		setElement(new LdapResultDecorator(getCodec(), super_.getLdapResult()));

		length = ((LdapResultDecorator) getLdapResult()).computeLength();

		// The total is the tag byte, plus the size of the encoded length from Tlv.encodedLength,
		// plus the content itself.
		return Tlv.encodedLength(length) + 1 + length;
	}

	@Override
    public ByteBuffer encode(ByteBuffer byteBuffer) throws EncodeException
	{
		try
		{
			byteBuffer.put((byte) 105);
			byteBuffer.put(Tlv.encodeInt(length));
			((LdapResultDecorator) getLdapResult()).encode(byteBuffer);
		}
		catch (BufferOverflowException ex)
		{
			// An overflow of the target buffer becomes an EncodeException that keeps the original
			// exception as its cause.
			throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), ex);
		}
		return byteBuffer;
	}
}
