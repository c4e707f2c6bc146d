/*
 * Gives a CompactWriter over a growable byte stream. The writer turns each serializer call into
 * bytes: field headers, container headers, zigzag varints, little-endian fixed 64-bit values and
 * length-prefixed strings. It keeps no state between calls, so the output depends only on the
 * order of the calls.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Writes values in the compact binary protocol: each field is announced by its type and id,
 * integers are variable length (signed ones zigzag encoded), a struct ends with a stop byte.
 */
public final class StreamSources {

    public static AbstractValueWriter fromStream(GrowableByteStream stream) {
        return new CompactWriter(stream);
    }

    static final class CompactWriter extends AbstractValueWriter {
        private final ByteOutput out;

        CompactWriter(ByteOutput out) {
            this.out = out;
        }

        @Override
        public boolean hasCapability(StreamFeature streamFeature) {
            // Only TAGGED and CAN_OMIT_FIELDS are reported as supported.
            return streamFeature == StreamFeature.TAGGED || streamFeature == StreamFeature.CAN_OMIT_FIELDS;
        }

        @Override
        public void writeStructEnd(boolean isBase) {
            // A base struct ends with BT_STOP_BASE, any other with BT_STOP.
            out.writeByte((byte) (isBase ? BinaryType.BT_STOP_BASE : BinaryType.BT_STOP).getValue());
        }

        /**
         * Ids up to 5 share the byte with the type; ids up to 255 take one more byte, larger ones
         * two, little-endian.
         */
        @Override
        public void writeFieldBegin(BinaryType tagType, int id, FieldDescriptor metadata) {
            int type = tagType.getValue();
            if (id <= 5) {
                // The id goes in the top three bits, so the values 6 (0xC0) and 7 (0xE0) there
                // mark one or two id bytes to follow. For example, id 3 with a type of 0x0B gives
                // 0x6B, and id 300 gives type|0xE0, then 0x2C, 0x01.
                out.writeByte((byte) (type | (id << 5)));
            } else if (id <= 0xFF) {
                out.writeByte((byte) (type | 0xC0));
                out.writeByte((byte) id);
            } else {
                out.writeByte((byte) (type | 0xE0));
                out.writeByte((byte) id);
                out.writeByte((byte) (id >>> 8));
            }
        }

        @Override
        public void writeFieldEnd() {
        }

        @Override
        public void writeContainerBegin(int size, BinaryType elementType) {
            // The element type byte comes first, then the count as a varint.
            out.writeByte((byte) elementType.getValue());
            writeVarint(size);
        }

        @Override
        public void writeContainerBegin(int size, BinaryType keyType, BinaryType valueType) {
            out.writeByte((byte) keyType.getValue());
            out.writeByte((byte) valueType.getValue());
            writeVarint(size);
        }

        @Override
        public void writeBool(boolean b) {
            out.writeByte((byte) (b ? 1 : 0));
        }

        @Override
        public void writeShort(short s) {
            // Zigzag gives small magnitudes small codes: -1 becomes 1, 1 becomes 2 and -32768
            // becomes 65535.
            writeVarint((s << 1) ^ (s >> 15));
        }

        @Override
        public void writeInt32(int i) {
            // The mask keeps the 32-bit zigzag result unsigned. Integer.MIN_VALUE gives
            // 0xFFFFFFFF, five bytes, not a sign-extended ten.
            writeVarint(((i << 1) ^ (i >> 31)) & 0xFFFFFFFFL);
        }

        @Override
        public void writeInt64(long j) {
            writeVarint((j << 1) ^ (j >> 63));
        }

        @Override
        public void writeFixed64(long j) {
            for (int i = 0; i < 8; i++) {
                // The least significant byte is written first.
                out.writeByte((byte) (j >>> (8 * i)));
            }
        }

        @Override
        public void writeDouble(double d) {
            writeFixed64(Double.doubleToLongBits(d));
        }

        @Override
        public void writeString(String str) {
            byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count.
            writeVarint(bytes.length);
            out.write(bytes);
        }

        /**
         * A wide string: its length in characters, then UTF-16LE.
         */
        @Override
        public void writeName(String str) {
            writeVarint(str.length());
            // Each char takes two bytes, so twice the written count of bytes follows.
            out.write(str.getBytes(StandardCharsets.UTF_16LE));
        }

        private void writeVarint(long value) {
            // Each byte carries seven bits, low bits first, with the high bit set on every byte
            // but the last; 300 becomes 0xAC 0x02.
            while ((value & ~0x7FL) != 0) {
                out.writeByte((byte) ((value & 0x7F) | 0x80));
                value >>>= 7;
            }
            out.writeByte((byte) value);
        }
    }
}
