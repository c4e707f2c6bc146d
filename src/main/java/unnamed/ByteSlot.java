/*
 * Binds one byte value to a fixed index, so the value can be read from or written into any byte
 * array at that same position.
 */
package unnamed;

public class ByteSlot {
    public final int offset;
    public byte value;

    public ByteSlot(final int offset) {
        this(offset, (byte) 0x00);
    }

    public ByteSlot(final int offset, final byte value) {
        // Only negative offsets are rejected here; an offset past an array's end fails later, when
        // readFrom or writeTo index the array.
        if (offset < 0)
            throw new ArrayIndexOutOfBoundsException
                    ("offset cannot be negative");

        this.offset = offset;
        this.setValue(value);
    }

    public ByteSlot(final int offset, final byte[] input) {
        this(offset);
        this.readFrom(input);
    }

    //getters/setters
    public void setValue(final byte out) {
        value = out;
    }

    //worker
    public void readFrom(byte[] input) {
        this.value = input[this.offset];
    }

    /**
     * Updates the held value first, then copies it into output at offset, so the slot and the
     * array agree afterwards.
     */
    public void setAndWrite(final byte value, byte[] output) {
        this.setValue(value);
        this.writeTo(output);
    }

    public void writeTo(byte[] output) {
        output[this.offset] = this.value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
