package unnamed;

import java.io.IOException;

/**
 * Text forms of distinguished name values (RFC 4514): string values with special characters
 * escaped, anything else as '#' and the hex of its DER encoding.
 */
public final class DnValueUtils {

    public static String valueToString(Payload value) {
        StringBuilder vBuf = new StringBuilder();
        Asn1Object primitive = value.getPrimitive();
        String text = stringOf(primitive);
        if (text == null) {
            try {
                vBuf.append('#');
                for (byte b : ((Asn1Encodable) primitive).encode("DER")) {
                    vBuf.append(String.format("%02x", b & 0xff));
                }
            } catch (IOException e) {
                throw new IllegalArgumentException("Other value has no encoded form");
            }
            return vBuf.toString();
        }
        vBuf.append(text);
        int start = 0;
        if (vBuf.length() > 0 && vBuf.charAt(0) == '#') {
            vBuf.insert(0, '\\');
            start = 2;
        }
        for (int index = start; index < vBuf.length(); index++) {
            switch (vBuf.charAt(index)) {
                case ',':
                case '"':
                case '\\':
                case '+':
                case '=':
                case '<':
                case '>':
                case ';':
                    vBuf.insert(index, '\\');
                    index++;
                    break;
                default:
                    break;
            }
        }
        // Leading and trailing spaces are escaped as well.
        if (vBuf.length() > 0) {
            int i = 0;
            while (i < vBuf.length() && vBuf.charAt(i) == ' ') {
                vBuf.insert(i, '\\');
                i += 2;
            }
            int end = vBuf.length() - 1;
            while (end >= 0 && vBuf.charAt(end) == ' ' && (end == 0 || vBuf.charAt(end - 1) != '\\')) {
                vBuf.insert(end, '\\');
                end--;
            }
        }
        return vBuf.toString();
    }

    /**
     * The text of a string value, or null when the value is no string.
     */
    public static String stringOf(Asn1Object value) {
        if (value instanceof Labeled) {
            return ((Labeled) value).getLabel();
        }
        if (value instanceof AsciiString) {
            return ((AsciiString) value).getString();
        }
        if (value instanceof UniversalValue) {
            int tag = ((UniversalValue) value).getTag();
            // NumericString, VideotexString, GraphicString, VisibleString, GeneralString, BMPString
            if (tag == 18 || tag == 21 || tag == 25 || tag == 26 || tag == 27 || tag == 30) {
                return value.toString();
            }
        }
        return null;
    }
}
