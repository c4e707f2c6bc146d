/*
 * Groups incoming bytes in threes and writes each full group as four base64 characters, while
 * close flushes a partial group with '=' padding. lineCount tracks the characters on the current
 * line across groups.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the bytes it is given as base64 text, breaking lines (CRLF) after the given number of
 * characters; the last group is padded on close.
 */
public class Base64OutputStreamBase extends FilterOutputStream {

    public static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public final int lineLength;
    public final byte[] group = new byte[3];
    public int groupSize;
    public int lineCount;

    public Base64OutputStreamBase(OutputStream out, int lineLength) {
        super(out);
        this.lineLength = lineLength;
    }

    @Override
    public void write(int b) throws IOException {
        group[groupSize++] = (byte) b;
        if (groupSize == 3) {
            encodeGroup();
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            write(b[off + i]);
        }
    }

    public void encodeGroup() throws IOException {
        // The break goes before any group that would pass lineLength, so with 76 a line holds 19
        // groups and with 10 it holds 8 characters; zero or less means no breaks.
        if (lineLength > 0 && lineCount + 4 > lineLength) {
            out.write('\r');
            out.write('\n');
            lineCount = 0;
        }
        int bits = (group[0] & 0xFF) << 16 | (groupSize > 1 ? (group[1] & 0xFF) << 8 : 0)
                | (groupSize > 2 ? group[2] & 0xFF : 0);
        out.write(ALPHABET[(bits >> 18) & 0x3F]);
        out.write(ALPHABET[(bits >> 12) & 0x3F]);
        // A group of two bytes yields three characters and one '=', and a group of one byte yields
        // two characters and '=='.
        out.write(groupSize > 1 ? ALPHABET[(bits >> 6) & 0x3F] : '=');
        out.write(groupSize > 2 ? ALPHABET[bits & 0x3F] : '=');
        lineCount += 4;
        groupSize = 0;
    }

    @Override
    public void close() throws IOException {
        // Without this step, one or two trailing bytes would never be written.
        if (groupSize > 0) {
            encodeGroup();
        }
        super.close();
    }
}
