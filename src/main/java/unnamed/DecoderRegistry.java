/*
 * Hands out a byte decoder for an ENCODING value. Only BASE64 gets one; any other value, null
 * included, raises UnsupportedEncodingException naming it.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * The decoder for an ENCODING parameter; only BASE64 is defined for binary values.
 */
public final class DecoderRegistry {

    public static final DecoderRegistry INSTANCE = new DecoderRegistry();

    public static DecoderRegistry getInstance() {
        return INSTANCE;
    }

    public ContentDecoder getDecoder(Encoding encoding) throws UnsupportedEncodingException {
        if (Encoding.BASE64.equals(encoding)) {
            return new ContentDecoder() {
                @Override
                public byte[] decode(byte[] encoded) {
                    // The MIME decoder ignores line breaks and other characters outside the Base64
                    // alphabet, so folded content decodes as one value.
                    return Base64.getMimeDecoder().decode(encoded);
                }
            };
        }
        throw new UnsupportedEncodingException("Decoder not available for encoding [" + encoding + "]");
    }
}
