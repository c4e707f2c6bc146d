package unnamed;

import java.io.InputStream;

/**
 * Provides access to an input stream.
 */
public interface StreamSource {

  InputStream openStream();    
}
