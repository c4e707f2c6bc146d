package unnamed;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DumpingInputStream extends FilterInputStream {
    public final String tag;
    public StringBuilder buffer;
    public boolean dumpEveryLine;

    public DumpingInputStream(InputStream in) {
        this(in, "RAW", false);
    }

    /**
     * The tag gets a trailing space, so the default tag "RAW" makes each logged line start with
     * "RAW ".
     */
    public DumpingInputStream(InputStream in, String tag, boolean dumpEveryLine) {
        super(in);
        this.tag = tag + " ";
        this.dumpEveryLine = dumpEveryLine;
        resetBuffer();
        Log.d("Email", this.tag + "dump start");
    }

    public final void flushLine() {
        // Without dumpEveryLine, a buffer holding only the tag prefix means an empty line, and
        // that line is not logged.
        if (this.dumpEveryLine || this.buffer.length() > this.tag.length()) {
            Log.d("Email", this.buffer.toString());
            resetBuffer();
        }
    }

    public final void resetBuffer() {
        this.buffer = new StringBuilder(this.tag);
    }

    /**
     * Carriage returns are dropped and line feeds end the line. Bytes 32 through 126 are added as
     * characters; every other value is added as "\x" followed by CollectionUtils.toHex of the
     * value.
     */
    public final void appendByte(int b) {
        if (b == 13) {
            return;
        }
        if (b == 10) {
            flushLine();
        } else if (32 <= b && b <= 126) {
            this.buffer.append((char) b);
        } else {
            this.buffer.append("\\x" + CollectionUtils.toHex(b));
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Runs after the stream is closed so a last line with no line feed still reaches the log.
        flushLine();
    }

    @Override
    public int read() throws IOException {
        int r = super.read();
        appendByte(r);
        return r;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int r = super.read(buffer, byteOffset, byteCount);
        int offset = byteOffset;
        // Counts down from the number of bytes read, so a result of -1 or 0 appends nothing. The &
        // 255 turns signed bytes into 0..255, so byte -1 is logged as value 255.
        for (int i = r; i > 0; i--) {
            appendByte(buffer[offset] & 255);
            offset++;
        }
        return r;
    }
}
