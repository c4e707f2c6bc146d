package unnamed;

import java.util.Arrays;

/**
 * Copies of byte ranges with a limit on their size.
 */
public final class ByteArrays {

    /**
     * The length bytes from offset (fewer where the array ends first); a length past maxLength is
     * refused.
     */
    public static byte[] copyRange(byte[] src, int offset, int length, int maxLength) {
        if (length < 0 || length > maxLength) {
            throw new IllegalArgumentException("Length " + length + " is not within 0.." + maxLength);
        }
        return Arrays.copyOfRange(src, offset, offset + Math.min(length, src.length - offset));
    }
}
