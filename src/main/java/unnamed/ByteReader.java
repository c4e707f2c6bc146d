/*
 * Reads sequentially through a byte array using a single cursor, currPosition, which every read
 * advances. Reads can return single bytes, bounded chunks or the whole remainder. unread steps the
 * cursor back by one byte, and skipToEnd marks the array as consumed. When a read would span the
 * whole array, the backing array itself is returned instead of a copy.
 */
package unnamed;

public final class ByteReader {
    public int currPosition = 0;
    public byte[] data = null;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public void skipToEnd() {
        this.currPosition = this.data.length;
    }

    /**
     * Returns null once exhausted, and fewer than count bytes when fewer remain.
     */
    public byte[] readChunk(int count) {
        // For example, with length 10, position 8 and count 5, count is cut to 2 and bytes 8 and 9
        // are returned.
        int position = this.currPosition;
        byte[] data = this.data;
        if (position >= data.length) {
            return null;
        }
        if (position + count > data.length) {
            count = data.length - position;
        }
        // A read that covers the whole array from position 0 returns the same array object, so
        // changes made to the result show up in data.
        if (position == 0 && count == data.length) {
            this.currPosition = data.length;
            return data;
        }
        byte[] chunk = new byte[count];
        System.arraycopy(data, position, chunk, 0, count);
        this.currPosition += count;
        return chunk;
    }

    /**
     * This method does no bounds check. Reading at or past the end throws
     * ArrayIndexOutOfBoundsException after the cursor has already moved forward.
     */
    public byte readByte() {
        byte[] data = this.data;
        int position = this.currPosition;
        this.currPosition = position + 1;
        return data[position];
    }

    public boolean hasRemaining() {
        return this.currPosition < this.data.length;
    }

    public int remaining() {
        int length = this.data.length - this.currPosition;
        // The result is clamped to zero, so a cursor sitting beyond the end reports 0 and never a
        // negative count.
        if (length < 0) {
            return 0;
        }
        return length;
    }

    public byte[] readRemaining() {
        int position = this.currPosition;
        if (position == 0) {
            byte[] data = this.data;
            this.currPosition = data.length;
            return data;
        } else if (position >= this.data.length) {
            return null;
        } else {
            byte[] rest = new byte[this.data.length - position];
            byte[] data = this.data;
            System.arraycopy(data, position, rest, 0, data.length - position);
            this.currPosition = this.data.length;
            return rest;
        }
    }

    public void unread() {
        this.currPosition--;
    }
}
