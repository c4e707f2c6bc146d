package unnamed;

import java.io.Closeable;

/**
 * Subclasses must implement every abstract write method. The hooks below are no-ops by default, so
 * subclasses override only the ones they need.
 */
public abstract class AbstractValueWriter implements Closeable {
    public abstract void writeBool(boolean b);

    public abstract void writeDouble(double d);

    public abstract void writeFixed64(long j);

    public abstract void writeFlag(boolean z);

    public abstract void writeInt(int i);

    public abstract void writeLong(long j);

    public abstract void writeName(String str);

    public abstract void writeNull();

    public abstract void writeRecord(BinaryType tagType, int i, Serializer serializer);

    public abstract void writeRef(int i, BinaryType tagType, BinaryType tagType2);

    public abstract void writeShort(short s);

    public abstract void writeString(String str);

    public abstract void writeTag(int i, BinaryType tagType);

    /**
     * By default every feature is declined and there is no nested writer, so callers must handle
     * false and null.
     */
    public boolean accept(StreamFeature streamFeature) {
        return false;
    }

    public AbstractValueWriter getNested() {
        return null;
    }

    public void flush() {
    }

    @Override
    public void close() {
    }

    public void onStart() {
    }

    public void onEnd() {
    }

    public void onOptionsSet(Serializer serializer, boolean z) {
    }

    public void onRecordStart(BinaryType tagType, int i, Serializer serializer) {
    }
}
