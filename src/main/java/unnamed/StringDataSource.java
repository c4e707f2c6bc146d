/*
 * Data source whose content is a string held in memory; each getInputStream call builds a fresh
 * byte stream from the current text.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A DataSource backed by a <code>String</code>.
 *
 */
public class StringDataSource extends AbstractDataSource {
    public String text;

    public StringDataSource(String text) {
        // A null argument is stored as empty text, so reads see a non-null value until dispose
        // clears it.
        this.text = text == null ? "" : text;
    }

    @Override
    public void dispose() {
        text = null;
        super.dispose();
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(TextUtil.toBytes(text));
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // Wraps the text in double quotes.
        return "\"" + text + "\"";
    }
}
