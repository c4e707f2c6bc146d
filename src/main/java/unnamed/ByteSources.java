/*
 * Decodes compact-binary-protocol values from an in-memory byte array through the ProtocolReader
 * interface. fromBytes wraps the array in a CompactReader with a single cursor, position, that
 * every read advances, so values must be read back in the order they were written. All reads go
 * through next, take and readVarint. Signed integers are zigzag-decoded varints, floats and
 * doubles are fixed-width little-endian, and strings carry a varint length prefix.
 */
package unnamed;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;

/**
 * Reads values in the compact binary protocol from a byte array (see StreamSources for the
 * layout). Reading past the end throws EOFException.
 */
public final class ByteSources {

    /**
     * The reader keeps the given array itself, so changing the array afterwards changes what later
     * reads return.
     */
    public static ProtocolReader fromBytes(byte[] bytes) {
        return new CompactReader(bytes);
    }

    static final class CompactReader extends ProtocolReader {
        private final byte[] data;
        /**
         * Index of the next unread byte; only next and take advance it, and it never moves
         * backwards.
         */
        private int position;

        CompactReader(byte[] data) {
            this.data = data;
        }

        /**
         * Only the tagged and omittable-field features are reported; any other feature gives
         * false.
         */
        @Override
        public boolean hasCapability(StreamFeature feature) {
            return feature == StreamFeature.TAGGED || feature == StreamFeature.CAN_OMIT_FIELDS;
        }

        @Override
        public FieldTag readFieldBegin() throws EOFException {
            // The header's low five bits are the type and its top three bits are the field id. Ids
            // 6 and 7 mean the real id follows in one byte or in two little-endian bytes. Header
            // 0x45 gives type 5 and id 2; header 0xC8 gives id 6, so the next byte is the id.
            int header = next();
            FieldTag tag = new FieldTag();
            tag.type = BinaryType.fromValue(header & 0x1F);
            int id = header >>> 5;
            if (id == 6) {
                id = next();
            } else if (id == 7) {
                id = next() | (next() << 8);
            }
            tag.id = id;
            return tag;
        }

        @Override
        public ListTag readContainerBegin() throws EOFException {
            ListTag tag = new ListTag();
            // The element type byte comes before the varint count.
            tag.elementType = BinaryType.fromValue(next());
            tag.size = (int) readVarint();
            return tag;
        }

        @Override
        public MapTag readMapContainerBegin() throws EOFException {
            MapTag tag = new MapTag();
            tag.keyType = BinaryType.fromValue(next());
            tag.valueType = BinaryType.fromValue(next());
            tag.size = (int) readVarint();
            return tag;
        }

        @Override
        public boolean readBool() throws EOFException {
            return next() != 0;
        }

        @Override
        public byte readInt8() throws EOFException {
            return (byte) next();
        }

        @Override
        public int readUInt8() throws EOFException {
            return next();
        }

        @Override
        public short readInt16() throws EOFException {
            return (short) readSigned();
        }

        @Override
        public short readUInt16() throws EOFException {
            return (short) readVarint();
        }

        @Override
        public int readInt32() throws EOFException {
            return (int) readSigned();
        }

        @Override
        public long readUInt32() throws EOFException {
            // Masking keeps only the low 32 bits, as a non-negative long.
            return readVarint() & 0xFFFFFFFFL;
        }

        @Override
        public long readInt64() throws EOFException {
            return readSigned();
        }

        @Override
        public long readUInt64() throws EOFException {
            return readVarint();
        }

        @Override
        public float readFloat() throws EOFException {
            // The bytes arrive least significant first.
            int bits = 0;
            for (int i = 0; i < 4; i++) {
                bits |= next() << (8 * i);
            }
            return Float.intBitsToFloat(bits);
        }

        @Override
        public double readDouble() throws EOFException {
            long bits = 0;
            for (int i = 0; i < 8; i++) {
                // Casting to long before shifting stops shifts of 32 or more from wrapping, as
                // they would on an int.
                bits |= ((long) next()) << (8 * i);
            }
            return Double.longBitsToDouble(bits);
        }

        @Override
        public String readString() throws EOFException {
            int length = (int) readVarint();
            return new String(take(length), 0, length, StandardCharsets.UTF_8);
        }

        @Override
        public String readWString() throws EOFException {
            int length = (int) readVarint();
            // The varint counts UTF-16 code units, and each unit takes two bytes.
            return new String(take(length * 2), 0, length * 2, StandardCharsets.UTF_16LE);
        }

        private byte[] take(int length) throws EOFException {
            // The bounds are checked before copying, so a failed read leaves position unchanged.
            if (length < 0 || position + length > data.length) {
                throw new EOFException();
            }
            byte[] bytes = new byte[length];
            System.arraycopy(data, position, bytes, 0, length);
            position += length;
            return bytes;
        }

        private int next() throws EOFException {
            if (position >= data.length) {
                throw new EOFException();
            }
            // Masking turns the signed byte into 0..255.
            return data[position++] & 0xFF;
        }

        /**
         * Each byte holds seven payload bits, lowest group first, and the value continues while a
         * byte's high bit is set. Bytes 0xAC 0x02 give 44 + (2 << 7) = 300. The shift limit stops
         * decoding after ten bytes.
         */
        private long readVarint() throws EOFException {
            long value = 0;
            int shift = 0;
            int b;
            do {
                b = next();
                value |= ((long) (b & 0x7F)) << shift;
                shift += 7;
            } while ((b & 0x80) != 0 && shift < 64);
            return value;
        }

        private long readSigned() throws EOFException {
            long value = readVarint();
            // Zigzag decoding maps even values to non-negative numbers and odd values to negative
            // ones: 4 gives 2 and 3 gives -2.
            return (value >>> 1) ^ -(value & 1);
        }
    }
}
