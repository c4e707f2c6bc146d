package unnamed;

/**
 * Sizes of the identifier and length octets of a DER encoding.
 */
public final class LengthUtils {

    /**
     * Octets taken by the length field for a body of the given length: one for lengths below
     * 128, else one plus the octets of the length itself.
     */
    public static int calculateBodyLength(int length) {
        int count = 1;
        if (length > 127) {
            int size = 1;
            int val = length;
            while ((val >>>= 8) != 0) {
                size++;
            }
            count += size;
        }
        return count;
    }

    /**
     * Octets taken by the identifier of a tag number: one below 31, else one plus seven bits a
     * octet.
     */
    public static int calculateTagLength(int tagNo) {
        int length = 1;
        if (tagNo >= 31) {
            if (tagNo < 128) {
                length++;
            } else {
                byte[] stack = new byte[5];
                int pos = stack.length;
                stack[--pos] = (byte) (tagNo & 0x7F);
                do {
                    tagNo >>= 7;
                    stack[--pos] = (byte) (tagNo & 0x7F | 0x80);
                } while (tagNo > 127);
                length += stack.length - pos;
            }
        }
        return length;
    }
}
