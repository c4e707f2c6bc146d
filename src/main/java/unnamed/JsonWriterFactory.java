package unnamed;

import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Makes the JSON writers that request content is written with.
 */
public interface JsonWriterFactory {

    JsonWriter createWriter(OutputStream out, Charset charset);
}
