package unnamed;

import java.io.Serializable;
import java.io.Writer;

/**
 * StringBuilder is unsynchronized, so one writer must not be shared across threads without outside
 * locking.
 */
public class StringBuilderWriter extends Writer implements Serializable {

    /** The underlying string builder */
    public final StringBuilder buffer;

    /**
     * Constructs a new StringBuilderWriter with default capacity.
     */
    public StringBuilderWriter() {
        this.buffer = new StringBuilder();
    }

    /**
     * Constructs a new StringBuilderWriter with the specified capacity.
     *
     * @param capacity the capacity to set for the underlying string builder
     */
    public StringBuilderWriter(final int capacity) {
        // A negative capacity makes StringBuilder throw NegativeArraySizeException.
        this.buffer = new StringBuilder(capacity);
    }

    /**
     * Appends a character to the underlying string builder.
     *
     * @param value the character to append
     * @return this writer instance
     */
    @Override
    public Writer append(final char value) {
        this.buffer.append(value);
        // Returning this lets appends be chained.
        return this;
    }

    /**
     * Appends a character sequence to the underlying string builder.
     * A null sequence is appended as "null".
     *
     * @param value the character sequence to append
     * @return this writer instance
     */
    @Override
    public Writer append(final CharSequence value) {
        this.buffer.append(value);
        return this;
    }

    /**
     * Appends a subsequence of the character sequence to the underlying string builder.
     * A null sequence is treated as "null".
     *
     * @param value the character sequence to append
     * @param start the index of the first character
     * @param end the index of the last character + 1
     * @return this writer instance
     */
    @Override
    public Writer append(final CharSequence value, final int start, final int end) {
        // A null value counts as "null", so start 0 and end 4 append "null". Out-of-range indexes
        // throw IndexOutOfBoundsException.
        this.buffer.append(value, start, end);
        return this;
    }

    /**
     * Closing this writer has no effect.
     */
    @Override
    public void close() {
    }

    /**
     * Flushing this writer has no effect.
     */
    @Override
    public void flush() {
    }

    /**
     * Writes a string to the underlying string builder; a null string is ignored.
     *
     * @param value the string to append
     */
    @Override
    public void write(final String value) {
        if (value != null) {
            // Unlike append, a null string adds nothing here.
            this.buffer.append(value);
        }
    }

    /**
     * Writes a portion of a character array to the underlying string builder;
     * a null array is ignored.
     *
     * @param value the characters to append
     * @param offset the index of the first character
     * @param length the number of characters
     */
    @Override
    public void write(final char[] value, final int offset, final int length) {
        if (value != null) {
            // Length 0 appends nothing; an offset or length outside the array throws
            // IndexOutOfBoundsException.
            this.buffer.append(value, offset, length);
        }
    }

    /**
     * Returns the written text.
     *
     * @return the contents of the underlying builder
     */
    @Override
    public String toString() {
        // Returns a snapshot; later writes do not change it. The public buffer can still be read
        // or altered directly.
        return this.buffer.toString();
    }

}
