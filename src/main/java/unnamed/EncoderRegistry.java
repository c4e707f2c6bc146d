/*
 * A singleton lookup from an ENCODING parameter to a ContentEncoder. BASE64 gets an encoder backed
 * by the basic java.util.Base64 encoder; every other value fails.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * The encoder for an ENCODING parameter; only BASE64 is defined for binary values.
 */
public final class EncoderRegistry {

    public static final EncoderRegistry INSTANCE = new EncoderRegistry();

    public static EncoderRegistry getInstance() {
        return INSTANCE;
    }

    public ContentEncoder getEncoder(Encoding encoding) throws UnsupportedEncodingException {
        if (Encoding.BASE64.equals(encoding)) {
            // A new encoder is made on each call; its output has no line breaks, since the basic
            // encoder never wraps.
            return new ContentEncoder() {
                @Override
                public byte[] encode(byte[] data) {
                    return Base64.getEncoder().encode(data);
                }
            };
        }
        // A null encoding also ends up here, because equals with a null argument returns false.
        throw new UnsupportedEncodingException("Encoder not available for encoding [" + encoding + "]");
    }
}
