package unnamed;

import java.util.Arrays;

/**
 * An immutable run of bytes; two sequences are equal when their bytes are.
 */
public final class ByteSequence {

    public final byte[] bytes;

    public ByteSequence(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ByteSequence && Arrays.equals(bytes, ((ByteSequence) obj).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
