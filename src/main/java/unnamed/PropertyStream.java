package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A .msg stream kept as the bytes it holds.
 */
public class PropertyStream extends StorageStream {

    public byte[] value;

    public PropertyStream(int propertyTag, PropertyTypes.Type type) {
        super(propertyTag, type);
    }

    @Override
    public void read(InputStream inputStream) throws IOException {
        this.value = inputStream.readAllBytes();
    }
}
