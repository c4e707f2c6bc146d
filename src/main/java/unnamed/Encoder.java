/*
 * Base for base-N text encoders. Subclasses supply encodeBlock, which appends the encoded form to
 * any Appendable, and encode wraps it to return a String. HEX is one shared instance over the 16
 * uppercase hex digits.
 */
package unnamed;

import java.io.IOException;

/**
 * Writes bytes as text in a base-N encoding.
 */
public abstract class Encoder {

    public static final Encoder HEX = new BaseNCodec(new Alphabet("base16()", "0123456789ABCDEF".toCharArray()), null);

    public static Encoder hex() {
        return HEX;
    }

    public abstract Encoder lowerCase();

    public abstract void encodeBlock(Appendable appendable, byte[] bytes, int off, int len) throws IOException;

    /**
     * Encodes the len bytes that start at off.
     */
    public final String encode(byte[] bytes, int off, int len) {
        StringBuilder result = new StringBuilder();
        try {
            encodeBlock(result, bytes, off, len);
        } catch (IOException e) {
            // A StringBuilder does not throw IOException.
            throw new AssertionError(e);
        }
        return result.toString();
    }
}
