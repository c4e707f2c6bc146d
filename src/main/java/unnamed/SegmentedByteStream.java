/*
 * An OutputStream base that keeps written bytes in a list of byte-array segments, so growing never
 * copies earlier data. The write methods find the write position as count minus filledBufferSum
 * and call addBuffer when the current segment is full, and toByteArray joins the segments into one
 * array of length count. currentBuffer must be set before either write method runs, because both
 * read its length straight away.
 */
package unnamed;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public abstract class SegmentedByteStream extends OutputStream {
    public final List<byte[]> buffers = new ArrayList<byte[]>();
    /**
     * Total bytes written across all segments; the last segment may be only partly filled.
     */
    public int count = 0;
    public boolean growable = true;
    /**
     * Segment that receives the next byte; null until the first addBuffer call.
     */
    public byte[] currentBuffer;
    // total length of the buffers before the current one
    public int filledBufferSum;
    public int segmentIndex;

    /**
     * minLength is a total byte count for the whole stream, not a size for one segment.
     */
    public void addBuffer(int minLength) {
        if (segmentIndex < buffers.size() - 1) {
            // we have a next buffer, reuse it
            filledBufferSum += currentBuffer.length;
            segmentIndex++;
            currentBuffer = buffers.get(segmentIndex);
        } else {
            int newBufSize;
            if (currentBuffer == null) {
                newBufSize = minLength;
                filledBufferSum = 0;
            } else {
                // double capacity as often as we can
                newBufSize = Math.max(currentBuffer.length << 1, minLength - filledBufferSum);
                filledBufferSum += currentBuffer.length;
            }
            segmentIndex++;
            currentBuffer = IOUtils.newByteArray(newBufSize);
            buffers.add(currentBuffer);
        }
    }

    public abstract byte[] getBytes();

    public byte[] toByteArray() {
        int remaining = count;
        // Returns the shared empty array instead of allocating a zero-length one.
        if (remaining == 0) {
            return IOUtils.EMPTY_BYTE_ARRAY;
        }
        byte[] newBuf = IOUtils.newByteArray(count);
        int pos = 0;
        for (byte[] buf : buffers) {
            // Only the last segment copied is cut short, since earlier ones are full.
            int c = Math.min(buf.length, remaining);
            System.arraycopy(buf, 0, newBuf, pos, c);
            pos += c;
            remaining -= c;
            if (remaining == 0) {
                break;
            }
        }
        return newBuf;
    }

    @Override
    public void close() {
    }

    public void writeToBuffer(int b) {
        int inBufferPos = count - filledBufferSum;
        // Example: segments of 32 and 64, filledBufferSum 32, count 96 gives position 64, which
        // equals the length, so a new segment is added.
        if (inBufferPos == currentBuffer.length) {
            addBuffer(count + 1);
            inBufferPos = 0;
        }
        currentBuffer[inBufferPos] = (byte) b;
        count++;
    }

    public void writeToBuffer(byte[] b, int off, int len) {
        int newcount = count + len;
        int remaining = len;
        int inBufferPos = count - filledBufferSum;
        while (remaining > 0) {
            int part = Math.min(remaining, currentBuffer.length - inBufferPos);
            // off + len - remaining is the first source byte not yet copied.
            System.arraycopy(b, off + len - remaining, currentBuffer, inBufferPos, part);
            remaining -= part;
            if (remaining > 0) {
                // Passing newcount makes a freshly allocated segment hold all remaining bytes, so
                // that path adds only one segment.
                addBuffer(newcount);
                inBufferPos = 0;
            }
        }
        // count is updated only after all parts are copied, so inBufferPos stays relative to the
        // starting count.
        count = newcount;
    }

    @Override
    @Deprecated
    public String toString() {
        // Decodes with the platform default charset, so the text depends on the device's settings.
        return new String(getBytes(), Charset.defaultCharset());
    }
}
