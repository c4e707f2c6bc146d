package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a .msg properties stream: after its header, 16-byte entries of property tag (type in the
 * low word, id in the high word), flags and an 8-byte value. Fixed-size values (integers, times,
 * booleans) stand in the entry; for variable-size ones the entry holds the size and the value has
 * its own stream among the source's parts.
 */
public abstract class PropertiesStreamReader {

    public final ReaderSource source;
    public final Map<Integer, Long> values = new LinkedHashMap<Integer, Long>();

    public PropertiesStreamReader(ReaderSource source) {
        this.source = source;
    }

    public abstract void readContent(InputStream stream) throws IOException;

    public void readRemaining(InputStream stream) throws IOException {
        final byte[] entry = new byte[16];
        while (true) {
            int got = 0;
            while (got < entry.length) {
                final int n = stream.read(entry, got, entry.length - got);
                if (n < 0) {
                    break;
                }
                got += n;
            }
            if (got == 0) {
                return;
            }
            if (got < entry.length) {
                throw new EOFException("Property entry cut off after " + got + " bytes");
            }
            this.values.put(ByteUtils.readInt(entry, 0), ByteUtils.readLong(entry, 8));
        }
    }

    /** The value of a fixed-size property, or null. */
    public Long getValue(int id, int type) {
        return this.values.get((id << 16) | type);
    }
}
