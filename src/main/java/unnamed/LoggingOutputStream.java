/*
 * Output stream that copies every byte written into a LogStream built from the logger, level and
 * buffer size. Each write reaches the wrapped stream first and then the log. close shuts the log
 * before the wrapped stream.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingOutputStream extends FilterOutputStream {
    public final LogStream log;

    public LoggingOutputStream(OutputStream out, Logger logger, Level level, int bufferSize) {
        super(out);
        log = new LogStream(logger, level, bufferSize);
    }

    public final LogStream getLog() {
        return log;
    }

    @Override
    public void close() throws IOException {
        log.close();
        super.close();
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        log.write(b);
    }

    /**
     * Without this override, FilterOutputStream would pass bulk writes through write(int) one byte
     * at a time.
     */
    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        out.write(bytes, off, len);
        log.write(bytes, off, len);
    }
}
