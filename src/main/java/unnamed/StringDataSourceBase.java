package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A string element of a parsed server response, readable as text or as a stream.
 */
public abstract class StringDataSourceBase extends ValueNode {

    /** Stands for a missing string: empty text. */
    public static final StringDataSourceBase EMPTY = new StringDataSourceBase() {
        @Override
        public String getText() {
            return "";
        }

        @Override
        public InputStream openStream() {
            return new ByteArrayInputStream(new byte[0]);
        }
    };

    public abstract String getText();

    public abstract InputStream openStream();

    @Override
    public final boolean isContainer() {
        return false;
    }

    @Override
    public final boolean isScalar() {
        return true;
    }

    public final boolean matches(String key) {
        return getText().equals(key);
    }

    public final boolean matchesIgnoreCase(String key) {
        return getText().equalsIgnoreCase(key);
    }

    public void release() {
        clear();
    }
}
