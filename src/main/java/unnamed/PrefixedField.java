/*
 * Wraps the parent's encoding in an outer header: one tag byte, then the inner length, then the
 * inner content.
 */
package unnamed;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class PrefixedField extends TaggedValue {
    public PrefixedField() {
        super();
    }

    public PrefixedField(int tag) {
        super(tag);
    }

    @Override
    public int computeLength() {
        // Stores the inner length as a side effect. encode writes that cached value, so
        // computeLength must run before encode.
        return 1 + Tlv.encodedLength(innerLength = super.computeLength()) + innerLength;
    }

    @Override
    public ByteBuffer encode(ByteBuffer buffer)
            throws EncodeException
    {
        if (buffer == null) {
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04023));
        }

        try {
            buffer.put((byte) 0xA2); // class context, constructed, tag 2
            buffer.put(Tlv.encodeInt(innerLength));
        }
        catch (BufferOverflowException boe) {
            throw new EncodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04005), boe);
        }

        super.encode(buffer);

        return buffer;
    }

    @Override
    public void setParameters(ParameterSet parameters)
            throws DecodeException
    {
        // Parameters can only be set while value is still null; otherwise it throws.
        if (value != null) {
            throw new DecodeException(ErrorMessages.getMessage(ErrorMessages.ERR_04057));
        }

        super.setParameters(parameters);
    }

    @Override
    public String toString() {
        return new StringBuffer() .append('!') .append(super.toString()) .toString();
    }
}
