/*
 * Writer that sends text to the Android debug log under a fixed tag, one entry per line.
 * Characters collect in a buffer, each newline logs and clears the buffer, and flush or close logs
 * any partial line that remains.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer {
    public final String tag;
    public StringBuilder buffer = new StringBuilder(128);

    public LogWriter(String tag) {
        this.tag = tag;
    }

    public final void flushBuffer() {
        // An empty buffer logs nothing, so consecutive newlines produce no blank entries.
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }


    @Override
    public void close() {
        flushBuffer();
    }


    @Override
    public void flush() {
        flushBuffer();
    }


    @Override
    public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; ++i) {
            char c = cbuf[off + i];
            // The newline itself is never appended or logged; it only ends the current entry.
            if (c == '\n') {
                flushBuffer();
            } else {
                buffer.append(c);
            }
        }
    }
}
