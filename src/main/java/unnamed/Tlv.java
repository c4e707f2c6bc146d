/*
 * Node of a tag-length-value tree holding a one-byte tag, a content length, a header length, a
 * nesting level, a parent link, a child count and a value. The static helpers write ints in a
 * length-prefixed form. Values 0–127 fit in one byte; larger values get a first byte of 0x80 plus
 * the number of big-endian bytes that follow. Negative values always take five bytes.
 */
package unnamed;

public class Tlv {
    public byte tag = (byte)0;
    public int length = 0;
    public int headerLength = 0;
    /**
     * Starts at 0 in the constructor; setLevel records the nesting depth.
     */
    public int level;
    public AttributeValue2 value = new AttributeValue2();
    public int startOffset;
    public int count;
    public Tlv parent;
    public static final byte[][] SINGLE_BYTE_CACHE;

    public Tlv(int startOffset) {
        this.startOffset = startOffset;
        this.level = 0;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * For example, 300 (0x012C) needs 3 bytes and encodes as 0x82 0x01 0x2C, while -1 encodes as
     * 0x84 0xFF 0xFF 0xFF 0xFF.
     */
    public static byte[] encodeInt(int i) {
        byte[] encoded;
        if (i >= 0) {
            if (i < 128) {
                // Returns a shared cached array, so callers must not modify it or later encodings
                // of the same value would change.
                return SINGLE_BYTE_CACHE[i];
            }
            byte[] intLength = new byte[encodedLength(i)];
            encoded = intLength;
            if (i < 256) {
                intLength[0] = (byte) -127;
                encoded[1] = (byte) i;
            } else if (i < 65536) {
                intLength[0] = (byte) -126;
                encoded[1] = (byte) (i >> 8);
                encoded[2] = (byte) (i & 255);
            } else if (i < 16777216) {
                intLength[0] = (byte) -125;
                encoded[1] = (byte) (i >> 16);
                encoded[2] = (byte) ((i >> 8) & 255);
                encoded[3] = (byte) (i & 255);
            } else {
                intLength[0] = (byte) -124;
                encoded[1] = (byte) (i >> 24);
                encoded[2] = (byte) ((i >> 16) & 255);
                encoded[3] = (byte) ((i >> 8) & 255);
                encoded[4] = (byte) (i & 255);
            }
        } else {
            byte[] intLength2 = new byte[encodedLength(i)];
            encoded = intLength2;
            intLength2[0] = (byte) -124;
            encoded[1] = (byte) (i >> 24);
            encoded[2] = (byte) ((i >> 16) & 255);
            encoded[3] = (byte) ((i >> 8) & 255);
            encoded[4] = (byte) (i & 255);
        }
        return encoded;
    }

    /**
     * Gives the same sizes that encodeInt allocates: 1 for 0–127, 2 up to 255, 3 up to 65535, 4 up
     * to 16777215, and 5 for larger or negative values.
     */
    public static int encodedLength(int i) {
        if (i >= 0) {
            if (i < 128) {
                return 1;
            }
            if (i < 256) {
                return 2;
            }
            if (i < 65536) {
                return 3;
            }
            if (i < 16777216) {
                return 4;
            }
        }
        return 5;
    }

    public static boolean isConstructedTag(byte b) {
        // Bit 0x20 is the ASN.1 flag for a constructed tag, whose content holds nested elements.
        return (b & 32) != 0;
    }

    public int getStartOffset() {
        return this.startOffset;
    }

    public int getLength() {
        return this.length;
    }

    public int getCount() {
        return this.count;
    }

    public int getHeaderLength() {
        return this.headerLength;
    }

    public Tlv getParent() {
        return this.parent;
    }

    public int getTotalLength() {
        // Adds one byte beyond the header and content lengths; for example, headerLength 2 and
        // length 10 give 13.
        return this.headerLength + 1 + this.length;
    }

    public byte getTag() {
        return this.tag;
    }

    public AttributeValue2 getValue() {
        return this.value;
    }

    public void increment() {
        this.count++;
    }

    public boolean isConstructed() {
        return (this.tag & 32) != 0;
    }

    public void setLevel(int i) {
        this.level = i;
    }

    public void setLength(int i) {
        this.length = i;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public void setHeaderLength(int i) {
        this.headerLength = i;
    }

    public void setParent(Tlv tlv) {
        this.parent = tlv;
    }

    public void setTag(byte b) {
        this.tag = b;
    }

    @Override
    public String toString() {
        return "TLV[ " + ByteUtils2.dumpByte(this.tag) + ", " + this.length + ", " + this.value.toString() + "]";
    }

    static {
        // Builds the 128 one-byte arrays that encodeInt returns for values 0–127.
        byte[][] cache = new byte[128][];
        SINGLE_BYTE_CACHE = cache;
        for (int b = 0; b < 128; b++) {
            cache[b] = new byte[1];
            cache[b][0] = (byte) b;
        }
    }
}
