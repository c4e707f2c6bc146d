package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a constructed object in BER indefinite-length form while its contents are streamed:
 * the header first, the end-of-contents octets last. Optionally inside a context tag.
 */
public class BerGenerator {

    public OutputStream out;
    public boolean tagged = false;
    public boolean isExplicit;
    public int tagNo;

    public BerGenerator(OutputStream out) {
        this.out = out;
    }

    public BerGenerator(OutputStream out, int tagNo, boolean isExplicit) {
        this.out = out;
        this.tagged = true;
        this.isExplicit = isExplicit;
        this.tagNo = tagNo;
    }

    public OutputStream getRawOutputStream() {
        return out;
    }

    public void writeHdr(int tag) throws IOException {
        out.write(tag);
        // indefinite length
        out.write(0x80);
    }

    public void writeHeader(int tag) throws IOException {
        if (tagged) {
            // 0x80 context-specific class, 0x20 constructed
            int tagNum = tagNo | 0x80;
            if (isExplicit) {
                writeHdr(tagNum | 0x20);
                writeHdr(tag);
            } else if ((tag & 0x20) != 0) {
                writeHdr(tagNum | 0x20);
            } else {
                writeHdr(tagNum);
            }
        } else {
            writeHdr(tag);
        }
    }

    public void writeEnd() throws IOException {
        out.write(0x00);
        out.write(0x00);
        if (tagged && isExplicit) {
            out.write(0x00);
            out.write(0x00);
        }
    }
}
