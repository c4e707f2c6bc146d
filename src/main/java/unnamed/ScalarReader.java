/*
 * Reads scalar values from a ProtocolReader, given the wire type recorded for a field, and skips
 * whole structs. The numeric readers accept the target type or BT_UNAVAILABLE, and they also
 * accept narrower types of the same family, read at their own width and widened to the return
 * type. Any other type goes to reportTypeMismatch, which is followed by a zero return without
 * reading anything. The bool, string and wstring readers instead run checkType first and then read
 * in every case.
 */
package unnamed;

import java.io.EOFException;

public final class ScalarReader {
    // Skips a struct field by field; repeats for each base-struct section until the final stop marker.
    public static void parseMessage(ProtocolReader reader) throws EOFException {
        ProtocolReader.FieldTag fieldTagAndType;
        BinaryType stopType;
        // The inner loop sets stopType to BT_STOP before its first check, so the do-while
        // condition means "the last tag was BT_STOP_BASE".
        do {
            reader.readStructBegin(true);
            fieldTagAndType = reader.readFieldBegin();
            while (true) {
                BinaryType binaryType = fieldTagAndType.type;
                stopType = BinaryType.BT_STOP;
                if (binaryType == stopType || binaryType == BinaryType.BT_STOP_BASE) {
                    break;
                }
                // The field value is consumed by its declared type, then the field is closed
                // before the next tag is read.
                reader.skip(binaryType);
                reader.readFieldEnd();
                fieldTagAndType = reader.readFieldBegin();
            }
            reader.readStructEnd();
        } while (stopType != fieldTagAndType.type);
    }

    /**
     * Reports only when the types differ and actual is not BT_UNAVAILABLE, so an unavailable type
     * is accepted as matching any expected type.
     */
    public static void checkType(BinaryType actual, BinaryType expected) {
        if (actual != expected) {
            BinaryType binaryType = BinaryType.BT_UNAVAILABLE;
            if (actual != binaryType) {
                reportTypeMismatch(actual, expected);
            }
        }
    }

    public static boolean readBool(ProtocolReader reader, BinaryType expected) throws EOFException {
        // The caller's type is checked against BT_BOOL, and the bool is read after the check
        // either way.
        checkType(expected, BinaryType.BT_BOOL);
        return reader.readBool();
    }

    public static double readDouble(ProtocolReader reader, BinaryType binaryType) throws EOFException {
        BinaryType targetType = BinaryType.BT_DOUBLE;
        // A BT_FLOAT field is read at float width and widened to double.
        if (binaryType == targetType || binaryType == BinaryType.BT_UNAVAILABLE) {
            return reader.readDouble();
        }
        if (binaryType == BinaryType.BT_FLOAT) {
            return reader.readFloat();
        }
        // With no matching type the stream is left untouched, so the field's bytes remain unread,
        // and 0.0 is returned.
        reportTypeMismatch(binaryType, targetType);
        return 0.0d;
    }

    /**
     * BT_INT16 and BT_INT8 fields are read at their own width and widened to int. For example, an
     * int8 field is read with readInt8, not readInt32.
     */
    public static int readInt32(ProtocolReader reader, BinaryType binaryType) throws EOFException {
        BinaryType targetType = BinaryType.BT_INT32;
        if (binaryType == targetType || binaryType == BinaryType.BT_UNAVAILABLE) {
            return reader.readInt32();
        }
        if (binaryType == BinaryType.BT_INT16) {
            return reader.readInt16();
        }
        if (binaryType == BinaryType.BT_INT8) {
            return reader.readInt8();
        }
        reportTypeMismatch(binaryType, targetType);
        return 0;
    }

    /**
     * Accepts any narrower signed integer type, from BT_INT32 down to BT_INT8, and reads each at
     * its encoded width.
     */
    public static long readInt64(ProtocolReader reader, BinaryType binaryType) throws EOFException {
        BinaryType targetType = BinaryType.BT_INT64;
        if (binaryType == targetType || binaryType == BinaryType.BT_UNAVAILABLE) {
            return reader.readInt64();
        }
        if (binaryType == BinaryType.BT_INT32) {
            return reader.readInt32();
        }
        if (binaryType == BinaryType.BT_INT16) {
            return reader.readInt16();
        }
        if (binaryType == BinaryType.BT_INT8) {
            return reader.readInt8();
        }
        reportTypeMismatch(binaryType, targetType);
        return 0L;
    }

    public static String readString(ProtocolReader reader, BinaryType expected) throws EOFException {
        checkType(expected, BinaryType.BT_STRING);
        return reader.readString();
    }

    /**
     * A BT_UINT8 field is read with readUInt8 and its value cast to short.
     */
    public static short readUInt16(ProtocolReader reader, BinaryType binaryType) throws EOFException {
        BinaryType targetType = BinaryType.BT_UINT16;
        if (binaryType == targetType || binaryType == BinaryType.BT_UNAVAILABLE) {
            return reader.readUInt16();
        }
        if (binaryType == BinaryType.BT_UINT8) {
            return (short) reader.readUInt8();
        }
        reportTypeMismatch(binaryType, targetType);
        return 0;
    }

    /**
     * Accepts the unsigned types from BT_UINT32 down to BT_UINT8 and reads each at its encoded
     * width before widening to long.
     */
    public static long readUInt64(ProtocolReader reader, BinaryType binaryType) throws EOFException {
        BinaryType targetType = BinaryType.BT_UINT64;
        if (binaryType == targetType || binaryType == BinaryType.BT_UNAVAILABLE) {
            return reader.readUInt64();
        }
        if (binaryType == BinaryType.BT_UINT32) {
            return reader.readUInt32();
        }
        if (binaryType == BinaryType.BT_UINT16) {
            return reader.readUInt16();
        }
        if (binaryType == BinaryType.BT_UINT8) {
            return reader.readUInt8();
        }
        reportTypeMismatch(binaryType, targetType);
        return 0L;
    }

    public static String readWString(ProtocolReader reader, BinaryType expected) throws EOFException {
        checkType(expected, BinaryType.BT_WSTRING);
        return reader.readWString();
    }

    public static void reportTypeMismatch(BinaryType binaryType, BinaryType targetType) {
    }
}
