package unnamed;

import java.io.IOException;

/**
 * A universal primitive this library reads but does not model (BOOLEAN, ENUMERATED, the
 * other string types): its tag and contents, written back as they were read.
 */
public class UniversalValue extends Asn1Object {

    public final int tag;
    public final byte[] contents;

    public UniversalValue(int tag, byte[] contents) {
        this.tag = tag;
        this.contents = contents;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getContents() {
        return contents;
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        out.writeEncoded(0, tag, contents);
    }

    @Override
    public int encodedLength() {
        return LengthUtils.calculateTagLength(tag) + LengthUtils.calculateBodyLength(contents.length) + contents.length;
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        return o instanceof UniversalValue && tag == ((UniversalValue) o).tag
                && ByteArrayUtils.areEqual(contents, ((UniversalValue) o).contents);
    }

    @Override
    public int hashCode() {
        return tag ^ ByteArrayUtils.hashCode(contents);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    /**
     * The text of a string type, one character an octet (two for BMPString).
     */
    @Override
    public String toString() {
        if (tag == 30) {
            char[] chars = new char[contents.length / 2];
            for (int i = 0; i != chars.length; i++) {
                chars[i] = (char) ((contents[2 * i] << 8) | (contents[2 * i + 1] & 0xff));
            }
            return new String(chars);
        }
        return TextCodec.fromBytes(contents);
    }
}
