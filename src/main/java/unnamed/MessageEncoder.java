/*
 * MINA protocol encoder that turns each outgoing message into bytes with a RecordEncoder. It
 * writes those bytes to the session output as an IoBuffer built from the encoded ByteBuffer.
 * Whether debug logging runs is decided once, when the class loads.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MessageEncoder implements ProtocolEncoder {
    public static final Logger4 LOG;
    public static final boolean LOG_ENABLED;
    public RecordEncoder encoder;

    public MessageEncoder(Codec context) {
        super();
        this.encoder = new RecordEncoder(context);
    }

    @Override  // org.apache.mina.filter.codec.ProtocolEncoder
    public void dispose(IoSession session) {
    }

    @Override  // org.apache.mina.filter.codec.ProtocolEncoder
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws CodedException4 {
        // The message must be a Settings instance, or the cast throws ClassCastException.
        ByteBuffer buffer = this.encoder.encode(((Settings)message));
        IoBuffer ioBuffer = IoBuffer.wrap(buffer);
        if(MessageEncoder.LOG_ENABLED) {
            // Copying the bytes for the log moves the position to the limit. The flip then sets
            // the position back to zero, so the IoBuffer built from this buffer again reads from
            // the start.
            byte[] bytes = new byte[buffer.limit()];
            buffer.get(bytes);
            ((Buffer)buffer).flip();
            MessageEncoder.LOG.debug("Encoded message \n " + message + "\n : " + ByteUtils2.dumpBytes(bytes));
        }

        out.write(ioBuffer);
    }

    static {
        LOG = LoggerFactory2.getLogger(LogCategory.CODEC_LOG.getName());
        // LOG_ENABLED is read only once, so changing the logger level later does not turn encode
        // logging on or off.
        LOG_ENABLED = LOG.isDebugEnabled();
    }
}
