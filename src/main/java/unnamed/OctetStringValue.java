package unnamed;

import java.io.IOException;

public class OctetStringValue
    extends Asn1Object
    implements Labeled {
    public byte[] octets;

    /**
     * return an OctetStringValue from the given object.
     *
     * @param obj the object we want converted.
     * @exception IllegalArgumentException if the object cannot be converted.
     */
    public static OctetStringValue fromObject(Object obj) {
        // A null input returns null rather than throwing.
        if (obj == null || obj instanceof OctetStringValue) {
            return (OctetStringValue) obj;
        }
        if (obj instanceof byte[]) {
            try {
                // The cast is inside the try, so bytes that decode to another type also end up as
                // IllegalArgumentException.
                return (OctetStringValue) fromByteArray((byte[]) obj);
            } catch (Exception e) {
                throw new IllegalArgumentException("encoding error in getInstance: " + e.toString());
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * return true if the passed in String consists only of characters
     * of the printable set, false otherwise.
     *
     * @return true if in printable set, false otherwise.
     */
    public static boolean isPrintableString(String str) {
        // An empty string passes. Any character above 0x7F, or any punctuation not listed below,
        // fails the check.
        for (int i = str.length() - 1; i >= 0; i--) {
            char ch = str.charAt(i);

            if (ch > 0x007f) {
                return false;
            }

            if ('a' <= ch && ch <= 'z') {
                continue;
            }

            if ('A' <= ch && ch <= 'Z') {
                continue;
            }

            if ('0' <= ch && ch <= '9') {
                continue;
            }

            switch (ch) {
                case ' ':
                case '\'':
                case '(':
                case ')':
                case '+':
                case '-':
                case '.':
                case ':':
                case '=':
                case '?':
                case '/':
                case ',':
                    continue;
                default:
                    return false;
            }
        }

        return true;
    }

    /**
     * Constructor from string.
     * There is *NO* validation of the string being passed in.
     *
     * @param string the base string to wrap.
     */
    public OctetStringValue(String string)
    {
        this(string, false);
    }

    /**
     * Constructor with optional validation.
     *
     * @param string the base string to wrap.
     * @param validate whether or not to check the string.
     * @exception IllegalArgumentException if validate is true and the string
     * contains characters that should not be in an OctetStringValue.
     */
    public OctetStringValue(String string, boolean validate)
    {
        // Characters are checked only when requested, and always before conversion, so an invalid
        // string never gets stored.
        if (validate && !isPrintableString(string)) {
            throw new IllegalArgumentException("string contains illegal characters");
        }

        this.octets = TextCodec.toBytes(string);
    }

    /**
     * The array is kept as given, not copied, so later changes by the caller alter this value and
     * its hash.
     */
    public OctetStringValue(byte[] octets)
    {
        this.octets = octets;
    }

    @Override
    public String getLabel() {
        return TextCodec.fromBytes(octets);
    }

    @Override
    public int hashCode()
    {
        // Both hashCode and asn1Equals go by the octet contents, so equal values hash alike.
        return ByteArrayUtils.hashCode(octets);
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        if (!(o instanceof OctetStringValue)) {
            return false;
        }

        OctetStringValue dp = (OctetStringValue) o;

        return ByteArrayUtils.areEqual(octets, dp.octets);
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        out.writeEncoded(19, octets);
    }

    @Override
    public int encodedLength() {
        // This must match encode: one tag byte, then the length octets, then the content. With 5
        // octets and a one-byte length, that is 1 + 1 + 5 = 7.
        return 1 + LengthUtils.calculateBodyLength(octets.length) + octets.length;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    public String toString()
    {
        return getLabel();
    }
}
