/*
 * Defines a sink for typed serialized values: primitives, strings, names, fields, structs and
 * containers. Subclasses must implement the value and framing writes. The lifecycle and structure
 * hooks default to doing nothing, so a subclass overrides only those it needs. These hooks are
 * flush, close, begin, end, struct begin, omitted field and container end.
 */
package unnamed;

import java.io.Closeable;

public abstract class AbstractValueWriter implements Closeable {
    public abstract void writeBool(boolean b);

    public abstract void writeDouble(double d);

    public abstract void writeFixed64(long j);

    public abstract void writeStructEnd(boolean isBase);

    public abstract void writeInt32(int i);

    public abstract void writeInt64(long j);

    public abstract void writeName(String str);

    public abstract void writeFieldEnd();

    public abstract void writeFieldBegin(BinaryType tagType, int id, FieldDescriptor metadata);

    public abstract void writeContainerBegin(int size, BinaryType keyType, BinaryType valueType);

    public abstract void writeShort(short s);

    public abstract void writeString(String str);

    /**
     * This overload takes a single element type, alongside the key and value form above.
     */
    public abstract void writeContainerBegin(int size, BinaryType elementType);

    /**
     * By default every feature is declined and there is no first-pass writer, so callers must handle
     * false and null.
     */
    public boolean hasCapability(StreamFeature streamFeature) {
        return false;
    }

    public AbstractValueWriter getFirstPassWriter() {
        return null;
    }

    public void flush() {
    }

    @Override
    public void close() {
    }

    public void writeBegin() {
    }

    public void writeEnd() {
    }

    public void writeStructBegin(FieldDescriptor metadata, boolean isBase) {
    }

    /**
     * This takes the same arguments as writeFieldBegin, but by default nothing is written for a
     * skipped field.
     */
    public void writeFieldOmitted(BinaryType tagType, int id, FieldDescriptor metadata) {
    }

    public void writeContainerEnd() {
    }
}
