package unnamed;

/**
 * The symbols of a base-N encoding, one per value of bitsPerChar bits; N is a power of two.
 */
public final class Alphabet {

    public final String name;
    public final char[] chars;
    public final int bitsPerChar;

    public Alphabet(String name, char[] chars) {
        Preconditions.checkArgument(Integer.bitCount(chars.length) == 1);
        this.name = name;
        this.chars = chars;
        this.bitsPerChar = Integer.numberOfTrailingZeros(chars.length);
    }

    public static char[] getChars(Alphabet alphabet) {
        return alphabet.chars;
    }

    public char encode(int bits) {
        return chars[bits];
    }

    public Alphabet lowerCase() {
        return new Alphabet(name + ".lowerCase()", new String(chars).toLowerCase().toCharArray());
    }
}
