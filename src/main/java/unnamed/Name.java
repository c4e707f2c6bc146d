/*
 * Builds and prints X.500 distinguished names, from either a DER sequence of relative names or the
 * string form. String parsing splits at unescaped, unquoted commas into relative names and at '+'
 * into entries. parseEntry maps each type through KEYWORDS or a dotted OID and turns the value
 * into an ASN.1 object, either decoded from '#' hex or unescaped and encoded by type. toString
 * maps types back through SYMBOLS. Both static maps are filled once in the static block and shared
 * by every instance.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An X.500 distinguished name: a SEQUENCE of relative names. The string form is read in the
 * order written ("CN=a,O=b" gives CN first); values may be quoted, escaped or '#' hex DER.
 */
public class Name extends Asn1Encodable {

    /**
     * Upper-case keyword to OID; parseEntry upper-cases the type before the lookup, so "cn" and
     * "CN" both resolve.
     */
    public static final Map<String, ObjectIdentifier> KEYWORDS = new HashMap<>();
    /**
     * OID back to keyword, used by encodeValue and toString to pick a string type and to print a
     * type.
     */
    public static final Map<ObjectIdentifier, String> SYMBOLS = new HashMap<>();

    static {
        keyword("C", "2.5.4.6");
        keyword("O", "2.5.4.10");
        keyword("OU", "2.5.4.11");
        keyword("T", "2.5.4.12");
        keyword("CN", "2.5.4.3");
        keyword("STREET", "2.5.4.9");
        keyword("SERIALNUMBER", "2.5.4.5");
        keyword("L", "2.5.4.7");
        keyword("ST", "2.5.4.8");
        keyword("SURNAME", "2.5.4.4");
        keyword("GIVENNAME", "2.5.4.42");
        keyword("INITIALS", "2.5.4.43");
        keyword("GENERATION", "2.5.4.44");
        keyword("DNQUALIFIER", "2.5.4.46");
        keyword("PSEUDONYM", "2.5.4.65");
        keyword("POSTALCODE", "2.5.4.17");
        keyword("E", "1.2.840.113549.1.9.1");
        keyword("DC", "0.9.2342.19200300.100.1.25");
        keyword("UID", "0.9.2342.19200300.100.1.1");
        // EMAILADDRESS goes into KEYWORDS only, so parsing accepts it while SYMBOLS keeps E for
        // printing and encoding.
        KEYWORDS.put("EMAILADDRESS", KEYWORDS.get("E"));
    }

    private static void keyword(String symbol, String oid) {
        ObjectIdentifier identifier = new ObjectIdentifier(oid);
        KEYWORDS.put(symbol, identifier);
        SYMBOLS.put(identifier, symbol);
    }

    public RelativeName[] rdns;

    public Name(RelativeName[] rdns) {
        // Copies the array itself, so later changes to the caller's array do not reach this name;
        // the RelativeName objects are shared.
        this.rdns = rdns.clone();
    }

    public Name(ASN1Sequence seq) {
        // One relative name per sequence element, in sequence order.
        rdns = new RelativeName[seq.size()];
        for (int i = 0; i != rdns.length; i++) {
            rdns[i] = RelativeName.getInstance(seq.getObjectAt(i));
        }
    }

    public Name(String dirName) {
        // E.g. "CN=a+UID=b,O=c" gives two relative names, the first holding two entries; an empty
        // string gives none.
        List<RelativeName> result = new ArrayList<>();
        for (String rdn : split(dirName, ',')) {
            List<String> parts = split(rdn, '+');
            NameEntry[] entries = new NameEntry[parts.size()];
            for (int i = 0; i != entries.length; i++) {
                entries[i] = parseEntry(parts.get(i));
            }
            result.add(new RelativeName(entries));
        }
        rdns = result.toArray(new RelativeName[0]);
    }

    public static Name getInstance(Object obj) {
        // Null and existing names pass through unchanged; anything else must be readable as a
        // sequence.
        if (obj == null || obj instanceof Name) {
            return (Name) obj;
        }
        return new Name(ASN1Sequence.getInstance(obj));
    }

    /**
     * The explicit argument is ignored.
     */
    public static Name getInstance(TaggedObject obj, boolean explicit) {
        // A CHOICE, so always explicitly tagged.
        return getInstance(ASN1Sequence.getInstance(obj, true));
    }

    /**
     * The relative names holding an entry of the given type, in order.
     */
    public RelativeName[] getEntries(ObjectIdentifier type) {
        List<RelativeName> found = new ArrayList<>();
        for (RelativeName rdn : rdns) {
            for (NameEntry entry : rdn.getEntries()) {
                if (entry.getType().equals(type)) {
                    found.add(rdn);
                    // The break adds each relative name at most once, even when it holds several
                    // entries of that type.
                    break;
                }
            }
        }
        return found.toArray(new RelativeName[0]);
    }

    public RelativeName[] getRDNs() {
        // Returns a copy, so callers cannot replace this name's relative names through it.
        return rdns.clone();
    }

    /**
     * Splits at unescaped, unquoted separators, trimming each part.
     */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean escaped = false;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Escaped and quoted characters, with their backslashes and quotes, are kept in the
            // part for unescape to handle later; only the separator itself is dropped.
            if (escaped) {
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == separator && !quoted) {
                // Empty parts between separators are kept: "a,,b" gives an empty middle part,
                // which parseEntry then rejects for lacking '='.
                parts.add(current.toString().trim());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        // A blank final part is dropped, so a trailing separator adds nothing.
        if (current.toString().trim().length() > 0) {
            parts.add(current.toString().trim());
        }
        return parts;
    }

    private static NameEntry parseEntry(String text) {
        // The first '=' splits type from value, so the value may itself contain '='.
        int eq = text.indexOf('=');
        if (eq < 0) {
            throw new IllegalArgumentException("badly formatted directory string");
        }
        String type = text.substring(0, eq).trim();
        String value = text.substring(eq + 1).trim();
        ObjectIdentifier oid = KEYWORDS.get(type.toUpperCase(Locale.ROOT));
        if (oid == null) {
            if (type.toUpperCase(Locale.ROOT).startsWith("OID.")) {
                type = type.substring(4);
            }
            if (type.length() == 0 || !Character.isDigit(type.charAt(0))) {
                throw new IllegalArgumentException("Unknown object id - " + type + " - passed to distinguished name");
            }
            oid = new ObjectIdentifier(type);
        }
        if (value.startsWith("#")) {
            // Two hex digits make one byte after '#'; an odd final digit is ignored, so "#0C01A"
            // gives 2 bytes. A non-hex digit makes parseInt throw NumberFormatException, itself an
            // IllegalArgumentException.
            byte[] der = new byte[(value.length() - 1) / 2];
            for (int i = 0; i != der.length; i++) {
                der[i] = (byte) Integer.parseInt(value.substring(1 + 2 * i, 3 + 2 * i), 16);
            }
            try {
                return new NameEntry(oid, Asn1Object.fromByteArray(der));
            } catch (IOException e) {
                // Bytes that are not valid DER are reported as IllegalArgumentException, like the
                // other format errors.
                throw new IllegalArgumentException("can't recode value for oid " + oid.getId());
            }
        }
        return new NameEntry(oid, encodeValue(oid, unescape(value)));
    }

    private static String unescape(String value) {
        // Only a value that both starts and ends with a quote loses its quotes; escapes inside are
        // still processed.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        StringBuilder buf = new StringBuilder();
        java.io.ByteArrayOutputStream pending = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash at the very end has no next character and is kept as it is.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(i + 1);
                // A backslash plus two hex digits is one byte; consecutive bytes collect in
                // pending, so a multi-byte sequence such as \C3\A9 is decoded in one flush.
                if (i + 2 < value.length() && Character.digit(next, 16) >= 0 && Character.digit(value.charAt(i + 2), 16) >= 0) {
                    // \XX: one octet of a UTF-8 sequence
                    pending.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                }
                // Any other escaped character is taken literally, so "\," gives ","; pending bytes
                // are flushed first to keep their order.
                flush(pending, buf);
                buf.append(next);
                i++;
                continue;
            }
            flush(pending, buf);
            buf.append(c);
        }
        // Bytes still pending at the end of the value must be decoded too.
        flush(pending, buf);
        return buf.toString();
    }

    private static void flush(java.io.ByteArrayOutputStream pending, StringBuilder buf) {
        if (pending.size() > 0) {
            // TextCodec decodes the collected bytes as one run; the reset readies pending for the
            // next run.
            buf.append(TextCodec.decode(pending.toByteArray()));
            pending.reset();
        }
    }

    /**
     * Country, serial number and DN qualifier as PrintableString, e-mail and domain components
     * as IA5String, everything else as UTF8String.
     */
    private static Asn1Object encodeValue(ObjectIdentifier oid, String value) {
        // The string type is chosen by keyword, so an OID with no entry in SYMBOLS gets
        // Utf8String.
        String symbol = SYMBOLS.get(oid);
        if ("E".equals(symbol) || "DC".equals(symbol)) {
            return new AsciiString(value);
        }
        if ("C".equals(symbol) || "SERIALNUMBER".equals(symbol) || "DNQUALIFIER".equals(symbol)) {
            return new OctetStringValue(value);
        }
        return new Utf8String(value);
    }

    @Override
    public Asn1Object getPrimitive() {
        // Encodes the relative names as one SEQUENCE in array order.
        return new DerSequence(rdns);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Relative names are joined by ',' and the entries within one by '+', in stored order; a
        // type prints as its keyword when SYMBOLS has one, else as its dotted id.
        for (RelativeName rdn : rdns) {
            if (buf.length() > 0) {
                buf.append(',');
            }
            NameEntry[] entries = rdn.getEntries();
            for (int i = 0; i != entries.length; i++) {
                if (i > 0) {
                    buf.append('+');
                }
                String symbol = SYMBOLS.get(entries[i].getType());
                buf.append(symbol != null ? symbol : entries[i].getType().getId());
                buf.append('=');
                // How the value is written, escaping included, is left to DnValueUtils.
                buf.append(DnValueUtils.valueToString(entries[i].getValue()));
            }
        }
        return buf.toString();
    }
}
