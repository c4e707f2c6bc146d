/*
 * Converts a BigInteger into a big-endian byte array of exactly numberOfBytes. Shorter results are
 * left-padded with zero bytes, and one leading sign byte may be dropped.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Arrays;

public final class IntegerEncoder {

    public static byte[] toFixedLengthBytes(BigInteger value, int numberOfBytes) {
        byte[] rawBytes = value.toByteArray();
        if (rawBytes.length == numberOfBytes) {
            return rawBytes;
        } else if (rawBytes.length < numberOfBytes) {
            byte[] newBytes = new byte[numberOfBytes];
            System.arraycopy(rawBytes, 0, newBytes, numberOfBytes - rawBytes.length, rawBytes.length);
            return newBytes;
        } else {
            // toByteArray adds a leading 0x00 when the top bit is set: 255 gives 00 FF, and with
            // numberOfBytes 1 that byte is dropped to give FF. Any other excess length throws.
            if (rawBytes.length != numberOfBytes + 1 || rawBytes[0] != 0) {
                throw new IllegalArgumentException("value is too large to be represented in " + numberOfBytes + " bytes");
            }

            return Arrays.copyOfRange(rawBytes, 1, rawBytes.length);
        }
    }

}
