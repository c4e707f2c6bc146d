package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.util.IOUtils;
import org.apache.poi.util.LZWDecompresser;
import org.apache.poi.util.LittleEndian;

/**
 * Reads compressed RTF (MS-OXRTFCP): a header of compressed size, raw size, compression type and
 * CRC, then either the raw bytes ("MELA") or LZ-compressed bytes ("LZFu") over a 4096-byte
 * dictionary that starts with the common RTF prefix. The decompressed data may run past the
 * raw size the header gives; getLength tells where it ends.
 */
public class CompressedRtf extends LZWDecompresser {

    public static final int COMPRESSED = 0x75465A4C;
    public static final int UNCOMPRESSED = 0x414C454D;

    public static final byte[] DICTIONARY = ("{\\rtf1\\ansi\\mac\\deff0\\deftab720{\\fonttbl;}"
            + "{\\f0\\fnil \\froman \\fswiss \\fmodern \\fscript \\fdecor MS Sans SerifSymbolArialTimes New RomanCourier"
            + "{\\colortbl\\red0\\green0\\blue0\r\n\\par \\pard\\plain\\f0\\fs20\\b\\i\\u\\tab\\tx")
            .getBytes(StandardCharsets.US_ASCII);

    /** The raw size from the last header read. */
    public int length;

    public CompressedRtf() {
        // A set flag bit marks a two-byte reference: 12 bits of offset then 4 bits of length - 2.
        super(true, 2, true);
    }

    public byte[] readAll(InputStream in) throws IOException {
        byte[] header = IOUtils.toByteArray(in, 16);
        int compressedSize = LittleEndian.getInt(header, 0);
        length = LittleEndian.getInt(header, 4);
        int type = LittleEndian.getInt(header, 8);
        if (type == UNCOMPRESSED) {
            return IOUtils.toByteArray(in, compressedSize - 12);
        }
        if (type != COMPRESSED) {
            throw new IOException("Not compressed RTF: type 0x" + Integer.toHexString(type));
        }
        return decompress(in);
    }

    public int getLength() {
        return length;
    }

    @Override
    protected int populateDictionary(byte[] dict) {
        System.arraycopy(DICTIONARY, 0, dict, 0, DICTIONARY.length);
        return DICTIONARY.length;
    }

    @Override
    protected int adjustDictionaryOffset(int offset) {
        return offset;
    }
}
