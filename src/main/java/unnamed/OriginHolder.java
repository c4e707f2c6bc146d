/*
 * Wraps a non-null origin value, checked in the constructor, and leaves producing its bytes to
 * each subtype.
 */
package unnamed;

import java.util.Objects;

/**
 * Represents an origin of a binary data.
 */
public abstract class OriginHolder<T, B extends OriginHolder<T, B>> extends BuilderBase<T, B> {

    public final T origin;

    public static class ByteArrayOrigin extends OriginHolder<byte[], ByteArrayOrigin> {

        public ByteArrayOrigin(byte[] bytes) {
            super(bytes);
        }

        @Override
        public byte[] toBytes() {
            // Returns the held array itself, not a copy.
            return getOrigin();
        }
    }

    public OriginHolder(T origin) {
        Objects.requireNonNull(origin, "origin");
        this.origin = origin;
    }

    public T getOrigin() {
        return origin;
    }

    public final String getTypeName() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        // For ByteArrayOrigin this prints the array's identity text, such as [B@ with a hash, not
        // its contents.
        return getTypeName() + "[" + origin.toString() + "]";
    }

    public abstract byte[] toBytes();
}
