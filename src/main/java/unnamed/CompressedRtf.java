package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads compressed RTF (MS-OXRTFCP): a header of compressed size, raw size, compression type and
 * CRC, then either the raw bytes ("MELA") or LZ-compressed bytes ("LZFu"). Compressed data is a
 * run of control bytes, each followed by eight items: a clear bit a literal byte, a set bit a
 * two-byte reference (12 bits of offset, 4 bits of length - 2) into a 4096-byte dictionary that
 * starts with the common RTF prefix. A reference to the dictionary's write position ends it.
 */
public class CompressedRtf {

    public static final int COMPRESSED = 0x75465A4C;
    public static final int UNCOMPRESSED = 0x414C454D;

    public static final byte[] DICTIONARY = ("{\\rtf1\\ansi\\mac\\deff0\\deftab720{\\fonttbl;}"
            + "{\\f0\\fnil \\froman \\fswiss \\fmodern \\fscript \\fdecor MS Sans SerifSymbolArialTimes New RomanCourier"
            + "{\\colortbl\\red0\\green0\\blue0\r\n\\par \\pard\\plain\\f0\\fs20\\b\\i\\u\\tab\\tx")
            .getBytes(StandardCharsets.US_ASCII);

    /** The raw size from the last header read. */
    public int length;

    public byte[] readAll(InputStream in) throws IOException {
        byte[] header = new byte[16];
        new DataInputStream(in).readFully(header);
        ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int compressedSize = fields.getInt(0);
        length = fields.getInt(4);
        int type = fields.getInt(8);
        if (type == UNCOMPRESSED) {
            byte[] raw = new byte[compressedSize - 12];
            new DataInputStream(in).readFully(raw);
            return raw;
        }
        if (type != COMPRESSED) {
            throw new IOException("Not compressed RTF: type 0x" + Integer.toHexString(type));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] dictionary = new byte[4096];
        System.arraycopy(DICTIONARY, 0, dictionary, 0, DICTIONARY.length);
        int write = DICTIONARY.length;
        int control;
        while ((control = in.read()) != -1) {
            for (int bit = 0; bit < 8; bit++) {
                if ((control & (1 << bit)) == 0) {
                    int b = in.read();
                    if (b == -1) {
                        return out.toByteArray();
                    }
                    dictionary[write] = (byte) b;
                    write = (write + 1) & 0xFFF;
                    out.write(b);
                } else {
                    int high = in.read();
                    int low = in.read();
                    if (high == -1 || low == -1) {
                        return out.toByteArray();
                    }
                    int offset = (high << 4) | (low >>> 4);
                    if (offset == write) {
                        return out.toByteArray();
                    }
                    for (int i = 0; i < (low & 0xF) + 2; i++) {
                        byte b = dictionary[(offset + i) & 0xFFF];
                        dictionary[write] = b;
                        write = (write + 1) & 0xFFF;
                        out.write(b);
                    }
                }
            }
        }
        return out.toByteArray();
    }

    public int getLength() {
        return length;
    }
}
