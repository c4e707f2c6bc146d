/*
 * Encodes the session's values as one TLV with tag byte 115, whose content is each encoded value
 * in turn. Session reads and writes go to the wrapped holder. computeLength must run before
 * encode, because encode writes the length cached in contentLength rather than recomputing it.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.List;

public class ConstructedOctetString extends Record<SessionHolder> implements SessionHolder {
    public int contentLength;

    public ConstructedOctetString(Codec codec, SessionHolder holder) {
        super(codec, holder);
    }

    @Override
    public AttributeSet2 getSession() {
        return getDelegate().getSession();
    }

    @Override
    public void setSession(AttributeSet2 session) {
        getDelegate().setSession(session);
    }

    @Override
    public int computeLength() {
        // Reset first so a session with no values yields zero content instead of a stale length.
        contentLength = 0;
        AttributeSet2 strings = this.getSession();
        int computeSize = RecordEncoder.computeValuesLength(strings);
        if (computeSize != 0) {
            this.setSession(strings);
            contentLength = computeSize;
        }
        // Tag byte, length field and content: for example, 10 content bytes give 1 +
        // Tlv.encodedLength(10) + 10.
        return 1 + Tlv.encodedLength(contentLength) + contentLength;
    }

    @Override
    public ByteBuffer encode(ByteBuffer buffer) throws EncodeException {
        SessionHolder holder = this.getDelegate();
        try {
            buffer.put((byte) 115);
            buffer.put(Tlv.encodeInt(contentLength));
            AttributeSet2 session = holder.getSession();
            // A null session writes only the tag and the cached length, with no values after them.
            if (session != null) {
                List<byte[]> values = session.getEncodedValues();
                for (byte[] val : values) {
                    AttributeValue2.encode(buffer, val);
                }
            }
            return buffer;
        } catch (BufferOverflowException boe) {
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), boe);
        }
    }
}
