/*
 * A singleton comparator for byte arrays that works byte by byte, then by length.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders byte arrays lexicographically, the bytes taken as unsigned.
 */
public enum FallbackComparator implements Comparator<byte[]> {
    INSTANCE;

    @Override
    public int compare(byte[] left, byte[] right) {
        int minLength = Math.min(left.length, right.length);
        for (int i = 0; i < minLength; i++) {
            // Masking makes 0x80 count as 128, not -128, so 0x80 sorts after 0x7F.
            int result = (left[i] & 0xFF) - (right[i] & 0xFF);
            if (result != 0) {
                return result;
            }
        }
        // On a shared prefix the shorter array comes first: {1} sorts before {1, 0}.
        return left.length - right.length;
    }
}
