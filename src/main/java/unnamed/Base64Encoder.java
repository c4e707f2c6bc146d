/*
 * Encodes bytes as Base64 text by packing each three input bytes into a 24-bit group and emitting
 * four characters from the alphabet. A leftover of one or two bytes goes to the inherited
 * encodeTail. createInstance builds a new encoder from an alphabet and character, and the
 * constructor rejects any alphabet that doesn't hold exactly 64 characters.
 */
package unnamed;

import java.io.IOException;

public final class Base64Encoder extends BaseNCodec {
    @Override
    public final void encodeBlock(Appendable appendable, byte[] bytes, int off, int len) throws IOException {
        Preconditions.checkPositionIndexes(off, off + len, bytes.length);
        int position = off;
        int remaining = len;
        while (remaining >= 3) {
            int second = position + 1;
            int third = second + 1;
            int next = third + 1;
            // Example: bytes 0x4D 0x61 0x6E give chunk 0x4D616E, which splits into the 6-bit
            // alphabet indices 19, 22, 5 and 46.
            int chunk = ((((bytes[position] & 255) << 16) | ((bytes[second] & 255) << 8)) | (bytes[third] & 255));
            appendable.append(this.alphabet.encode(chunk >>> 18));
            appendable.append(this.alphabet.encode(63 & (chunk >>> 12)));
            appendable.append(this.alphabet.encode(63 & (chunk >>> 6)));
            appendable.append(this.alphabet.encode(chunk & 63));
            remaining -= 3;
            position = next;
        }
        // Reached only when len isn't a multiple of 3, with one or two bytes left.
        if (position < off + len) {
            encodeTail(appendable, bytes, position, off + len - position);
        }
    }

    @Override
    public final Encoder createInstance(Alphabet alphabet, Character ch) {
        return new Base64Encoder(alphabet, ch);
    }

    public Base64Encoder(String name, String chars, Character ch) {
        this(new Alphabet(name, chars.toCharArray()), ch);
    }

    public Base64Encoder(Alphabet alphabet, Character ch) {
        super(alphabet, ch);
        Preconditions.checkArgument(Alphabet.getChars(alphabet).length == 64);
    }
}
