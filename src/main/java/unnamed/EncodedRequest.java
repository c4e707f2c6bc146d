/*
 * Encodes a result element under a one-byte 0x67 tag followed by its length field, taking the
 * element from getLdapResult() cast to LdapResultDecorator. computeLength caches the element's
 * length in payloadLength, which encode then writes, so computeLength must run before encode.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Encoder for requests. Writes a 0x67 tag and the length of the wrapped element before the element itself.
 * 
 */
public class EncodedRequest extends BaseDelegate<Encodable> implements Encodable
{

   public int payloadLength;
   public EncodedRequest(Codec codec, Encodable delegate) 
   {
      super(codec, delegate);
   }

   @Override
   public int computeLength()
   {
      payloadLength = ((LdapResultDecorator) getLdapResult()).computeLength();
      // Total size is the tag byte, plus the bytes Tlv.encodedLength reports for the length field,
      // plus the payload.
      return 1 + Tlv.encodedLength(payloadLength) + payloadLength;
   }

   @Override
   public ByteBuffer encode(ByteBuffer buffer) throws EncodeException
   {
      try
      {
         buffer.put((byte) 0x67);
         buffer.put(Tlv.encodeInt(payloadLength));
         ((LdapResultDecorator) getLdapResult()).encode(buffer);
         return buffer;
      }
      catch (BufferOverflowException ex)
      {
         throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), ex);
      }
   }
}
