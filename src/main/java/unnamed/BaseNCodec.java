package unnamed;

import java.io.IOException;

/**
 * Encodes bytes with an alphabet of 2^k symbols: each chunk of bytes becomes symbols of k bits,
 * the last one padded with paddingChar when there is one.
 */
public class BaseNCodec extends Encoder {

    public final Alphabet alphabet;
    public final Character paddingChar;

    public BaseNCodec(Alphabet alphabet, Character paddingChar) {
        this.alphabet = alphabet;
        this.paddingChar = paddingChar;
    }

    /**
     * Bytes in one chunk: the fewest whose bits split into whole symbols (3 for base64, 1 for
     * base16).
     */
    public final int bytesPerChunk() {
        return alphabet.bitsPerChar / Math.min(8, Integer.lowestOneBit(alphabet.bitsPerChar));
    }

    @Override
    public void encodeBlock(Appendable appendable, byte[] bytes, int off, int len) throws IOException {
        Preconditions.checkPositionIndexes(off, off + len, bytes.length);
        for (int i = 0; i < len; i += bytesPerChunk()) {
            encodeTail(appendable, bytes, off + i, Math.min(bytesPerChunk(), len - i));
        }
    }

    /**
     * Encodes one chunk of at most bytesPerChunk bytes; a short chunk is filled with zero bits and
     * the symbols past its bytes are padding.
     */
    public void encodeTail(Appendable appendable, byte[] bytes, int off, int len) throws IOException {
        int bits = alphabet.bitsPerChar;
        int mask = (1 << bits) - 1;
        long buffer = 0;
        for (int i = 0; i < len; i++) {
            buffer = (buffer | (bytes[off + i] & 0xFF)) << 8;
        }
        int bitOffset = (len + 1) * 8 - bits;
        int written = 0;
        while (written < len * 8) {
            appendable.append(alphabet.encode((int) (buffer >>> (bitOffset - written)) & mask));
            written += bits;
        }
        if (paddingChar != null) {
            while (written < bytesPerChunk() * 8) {
                appendable.append(paddingChar.charValue());
                written += bits;
            }
        }
    }

    public Encoder createInstance(Alphabet alphabet, Character paddingChar) {
        return new BaseNCodec(alphabet, paddingChar);
    }

    @Override
    public Encoder lowerCase() {
        return createInstance(alphabet.lowerCase(), paddingChar);
    }
}
