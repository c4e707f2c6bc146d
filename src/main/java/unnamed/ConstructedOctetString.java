package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class ConstructedOctetString extends Record<SessionHolder> implements SessionHolder {
    public int contentLength;

    public ConstructedOctetString(Codec codec, SessionHolder holder) {
        super(codec, holder);
    }

    @Override
    public AttributeSet2 getSession() {
        return getDecorated().getSession();
    }

    @Override
    public void setSession(AttributeSet2 session) {
        getDecorated().setSession(session);
    }

    @Override
    public int encodedLength() {
        contentLength = 0;
        AttributeSet2 strings = this.getSession();
        int computeSize = RecordEncoder.computeStringsSize(strings);
        if (computeSize != 0) {
            this.setSession(strings);
            contentLength = computeSize;
        }
        return 1 + Tlv.encodedLength(contentLength) + contentLength;
    }

    @Override
    public ByteBuffer encode(ByteBuffer buffer) throws EncodeException {
        SessionHolder holder = this.getDecorated();
        try {
            buffer.put((byte) 115);
            buffer.put(Tlv.encodeInt(contentLength));
            AttributeSet2 session = holder.getSession();
            if (session != null) {
                byte[][] values = session.getValues();
                for (byte[] val : values) {
                    AttributeValue2.writeValue(buffer, val);
                }
            }
            return buffer;
        } catch (BufferOverflowException boe) {
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), boe);
        }
    }
}
