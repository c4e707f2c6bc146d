package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Parser which reads events from a reader.
 */
public interface ReaderParser {
    /**
     * Events read go to the callback; I/O and parse failures are thrown.
     */
    void parse(Reader reader, UrlHandler callback) throws IOException, IcsParseException;
}
