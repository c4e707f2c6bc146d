package unnamed;

/**
 * Sequential reader over a byte array; currPosition is public and changed by every read.
 */
public final class ByteReader {
    public int currPosition = 0;
    public byte[] data = null;

    public ByteReader(byte[] bArr) {
        this.data = bArr;
    }

    public void skipToEnd() {
        this.currPosition = this.data.length;
    }

    /**
     * Returns null once exhausted, and fewer than i bytes when fewer remain.
     */
    public byte[] readChunk(int i) {
        int i2 = this.currPosition;
        byte[] bArr = this.data;
        if (i2 >= bArr.length) {
            return null;
        }
        if (i2 + i > bArr.length) {
            i = bArr.length - i2;
        }
        // Reading the whole array from the start returns the backing array itself, not a copy.
        if (i2 == 0 && i == bArr.length) {
            this.currPosition = bArr.length;
            return bArr;
        }
        byte[] bArr2 = new byte[i];
        System.arraycopy(bArr, i2, bArr2, 0, i);
        this.currPosition += i;
        return bArr2;
    }

    public byte readByte() {
        byte[] bArr = this.data;
        int i = this.currPosition;
        // The position advances even when the index is past the end and the read throws.
        this.currPosition = i + 1;
        return bArr[i];
    }

    public boolean hasRemaining() {
        return this.currPosition < this.data.length;
    }

    public int remaining() {
        int length = this.data.length - this.currPosition;
        // Clamped, so the result is never negative even if the position has run past the end.
        if (length < 0) {
            return 0;
        }
        return length;
    }

    public byte[] readRemaining() {
        int i = this.currPosition;
        // At position 0 the backing array itself is returned, even when it is empty.
        if (i == 0) {
            byte[] bArr = this.data;
            this.currPosition = bArr.length;
            return bArr;
        } else if (i >= this.data.length) {
            return null;
        } else {
            byte[] bArr2 = new byte[this.data.length - i];
            byte[] bArr3 = this.data;
            System.arraycopy(bArr3, i, bArr2, 0, bArr3.length - i);
            this.currPosition = this.data.length;
            return bArr2;
        }
    }

    /**
     * No bound check; the caller must have read at least one byte.
     */
    public void unread() {
        this.currPosition--;
    }
}
