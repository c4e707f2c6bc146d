/*
 * Counts every byte written but buffers only the first limit bytes, then on the first close logs
 * the count and the buffered bytes, decoded as UTF-8, through the given logger.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the first bytes written to it, up to the limit, and logs them with the total count at the
 * level when it is closed.
 */
public class LogStream extends ByteArrayOutputStream {
    public final Logger logger;
    public final Level level;
    public final int limit;
    public long total;
    public boolean closed;

    public LogStream(Logger logger, Level level, int limit) {
        this.logger = logger;
        this.level = level;
        this.limit = limit;
    }

    @Override
    public synchronized void write(int b) {
        total++;
        if (count < limit) {
            super.write(b);
        }
    }

    @Override
    public synchronized void write(byte[] bytes, int off, int len) {
        total += len;
        // Copies only the room left: with limit 10, count 8 and len 5 it keeps 2 bytes; once the
        // buffer is full, max keeps the length at 0.
        super.write(bytes, off, Math.max(0, Math.min(len, limit - count)));
    }

    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (total > 0) {
            // With limit 4 and 6 bytes written, this logs "Total: 6 bytes (logging first 4
            // bytes)".
            logger.log(level, "Total: " + total + " bytes" + (total > count ? " (logging first " + count + " bytes)" : ""));
            if (count > 0) {
                logger.log(level, new String(buf, 0, count, StandardCharsets.UTF_8));
            }
        }
    }
}
