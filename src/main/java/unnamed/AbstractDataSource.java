package unnamed;

import java.io.InputStream;

/**
 * Content that can be read as a stream or as text, until disposed.
 */
public abstract class AbstractDataSource {

    public boolean disposed;

    public abstract InputStream getInputStream();

    public abstract String getText();

    public void dispose() {
        disposed = true;
    }
}
