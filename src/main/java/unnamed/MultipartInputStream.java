package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * InputStream extension that can be used to read the parts of a MIME multipart
 * message, one part at a time. It assumes that the supplied stream contains
 * only a part worth of data, i.e. a message boundary may be a premature end of
 * file. It provides methods to control this and is able skip the rest of the
 * stream if need be.
 */
public class MultipartInputStream extends InputStream {

    /**
     * Wraps the stream and checks that it holds some data.
     * @param buffer Stream
     * @param contentType the boundary string, without the leading dashes
     */
    public MultipartInputStream(InputStream buffer, String contentType) throws IOException {
        // Capacity is the boundary length plus two. matchBoundary() can push back the whole "--"
        // boundary, and read() can then push back one more byte on top.
        pushback = new PushbackInputStream(buffer, contentType.length() + 4);

        StringBuffer localBuffer = new StringBuffer("--").append(contentType);
        boundary = new byte[localBuffer.length()];
        for (int i = 0; i < boundary.length; i++) {
            // Each char is narrowed to one byte. Chars above 0xFF lose their high bits, so such a
            // boundary would not match the stream.
            boundary[i] = (byte) localBuffer.charAt(i);
        }

        //Confirm at least some data exists
        int c = read();
        // The read() above also consumes a boundary at the very start, because first is still
        // true. Only a data byte is pushed back.
        if (c != -1) {
            pushback.unread(c);
        }
    }

    /**
     * Find the end of this mime part, and be ready to read the next part
     */
    public void drain() throws IOException {
        while (read() != -1) {
        }
    }

    /**
     * Is there any more data after this mime part
     */
    public boolean hasMoreParts() {
        return notFinal;
    }

    /**
     * Tries to consume "--" plus the boundary at the current position. On a mismatch every byte
     * read is pushed back in order and false is returned. On a match the rest of the line up to
     * CRLF is skipped and the part ends.
     */
    public final boolean matchBoundary() throws IOException {
        int m = 0;
        for (; m < boundary.length; m++) {
            int c = pushback.read();
            if (c != boundary[m]) {
                if (c != -1) {
                    pushback.unread(c);
                }
                for (int i = m - 1; i >= 0; i--) {
                    pushback.unread(boundary[i]);
                }
                return false;
            }
        }

        int c1 = pushback.read();
        int c2 = pushback.read();
        // Two dashes after the boundary mark the closing boundary, so no further parts follow.
        notFinal = (c1 != '-' || c2 != '-');

        // Skip stuff not relevant to our boundary mechanics
        while (c2 != '\n' || c1 != '\r') {
            c1 = c2;
            c2 = pushback.read();
            if (c2 == -1) {
                break;
            }
        }

        // The input ended before a CRLF followed the boundary.
        if (c2 == -1) {
            notFinal = false;
            atEnd = true;
        }

        partEnded = true;
        return true;
    }

    /**
     * Cleanup this stream and any streams it wraps
     */
    @Override
    public void close() throws IOException {
        pushback.close();
    }

    /**
     * Indicates that the stream did not appear to be properly terminated, ie
     * there was no final boundary, so the data may have been truncated.
     */
    public boolean isLastPart() {
        return atEnd;
    }

    @Override
    public int read() throws IOException {
        if (partEnded) {
            return -1;
        }

        if (first) {
            first = false;
            if (matchBoundary()) {
                return -1;
            }
        }

        int c = pushback.read();
        int d = pushback.read();
        // A part ends only at a CRLF followed by the boundary. That CRLF belongs to the delimiter,
        // not to the data.
        if (c == '\r' && d == '\n' && matchBoundary()) {
            return -1;
        }

        // Put back what we can
        if (d != -1) {
            // After a failed match, d goes back in front of the bytes matchBoundary() returned,
            // which keeps the original byte order.
            pushback.unread(d);
        }

        // Reaching end of input without a boundary also ends the part and the stream.
        partEnded = atEnd = (c == -1);
        return c;
    }

    public PushbackInputStream pushback = null;
    public byte[] boundary = null;
    public boolean first = true;
    public boolean partEnded = false;
    public boolean atEnd = false;
    public boolean notFinal = true;
}
