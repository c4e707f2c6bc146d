package unnamed;

import java.io.EOFException;

/**
 * Reads values in the order a struct's writer put them. Tagged protocols announce each field with
 * a FieldTag; containers start with a ListTag or MapTag. The begin/end hooks do nothing unless a
 * protocol needs them.
 */
public abstract class ProtocolReader {

    public static class FieldTag {
        public BinaryType type;
        public int id;
    }

    public static class ListTag {
        public int size;
        public BinaryType elementType;
    }

    public static class MapTag {
        public int size;
        public BinaryType keyType;
        public BinaryType valueType;
    }

    public boolean hasCapability(StreamFeature feature) {
        return false;
    }

    public void readBegin() {
    }

    public void readEnd() {
    }

    public void readStructBegin(boolean isBase) throws EOFException {
    }

    public void readStructEnd() throws EOFException {
    }

    public abstract FieldTag readFieldBegin() throws EOFException;

    public void readFieldEnd() throws EOFException {
    }

    /**
     * Only untagged protocols that can omit fields mark an omitted field; tagged ones leave it out.
     */
    public boolean readFieldOmitted() throws EOFException {
        throw new UnsupportedOperationException("tagged protocol");
    }

    public abstract ListTag readContainerBegin() throws EOFException;

    public abstract MapTag readMapContainerBegin() throws EOFException;

    public void readContainerEnd() throws EOFException {
    }

    public abstract boolean readBool() throws EOFException;

    public abstract byte readInt8() throws EOFException;

    public abstract int readUInt8() throws EOFException;

    public abstract short readInt16() throws EOFException;

    public abstract short readUInt16() throws EOFException;

    public abstract int readInt32() throws EOFException;

    public abstract long readUInt32() throws EOFException;

    public abstract long readInt64() throws EOFException;

    public abstract long readUInt64() throws EOFException;

    public abstract float readFloat() throws EOFException;

    public abstract double readDouble() throws EOFException;

    public abstract String readString() throws EOFException;

    public abstract String readWString() throws EOFException;

    public void skip(BinaryType type) throws EOFException {
        ProtocolSkipper.skip(this, type);
    }
}
