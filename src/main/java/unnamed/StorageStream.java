/*
 * Base for a named storage stream that subclasses fill by reading an InputStream. Each instance
 * keeps a prefix, a property tag and a type, and getStreamName combines them into the stream's
 * name.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import org.apache.commons.lang3.StringUtils;

public abstract class StorageStream {
    public final String prefix;
    public final int propertyTag;
    public final PropertyTypes.Type type;

    public abstract void read(InputStream inputStream) throws IOException;

    public StorageStream(int propertyTag, PropertyTypes.Type type) {
        // Supplies the default prefix when none is given.
        this("__substg1.0_", propertyTag, type);
    }

    public StorageStream(String prefix, int propertyTag, PropertyTypes.Type type) {
        this.prefix = prefix;
        this.propertyTag = propertyTag;
        this.type = type;
    }

    public int getPropertyTag() {
        return this.propertyTag;
    }

    // Prefix, then the property tag as four upper-case hex digits, then the type code.
    public String getStreamName() {
        String typeName = this.type.getCode();
        StringBuilder nameAndType = new StringBuilder(Integer.toHexString(this.propertyTag));
        // Example: tag 0x37 with type code "abc" gives the prefix, then "0037", then "ABC". A tag
        // longer than four hex digits is kept whole, not cut.
        int remaining = 4 - nameAndType.length();
        if (remaining > 0) {
            nameAndType.insert(0, StringUtils.repeat('0', remaining));
        }
        return this.prefix + nameAndType.toString().toUpperCase(Locale.ROOT) + typeName.toUpperCase(Locale.ROOT);
    }

    public PropertyTypes.Type getType() {
        return this.type;
    }
}
