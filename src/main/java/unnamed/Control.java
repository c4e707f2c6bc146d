package unnamed;

import java.nio.ByteBuffer;

/**
 * A control with its BER encoded value: the control it wraps, and the encoding of that value.
 */
public interface Control<E extends CriticalMessage> extends CriticalMessage
{
    E getInner();

    byte[] getValue();

    void setValue( byte[] value );

    /**
     * @return the length of the encoded value; must be called before {@link #encode(ByteBuffer)}
     */
    int computeLength();

    /**
     * Writes the value.
     */
    ByteBuffer encode( ByteBuffer buffer ) throws EncodeException;
}
