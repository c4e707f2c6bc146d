/*
 * Represents an ASN.1 object identifier kept as its dotted string. It is built either from that
 * string, checked by isValidIdentifier, or from the contents octets, decoded base-128. getBody
 * encodes the string on first use and caches it in body, which encode and encodedLength then use.
 * getInstance converts null, identifiers, payloads holding one, and raw bytes. Equality and
 * hashing go by the string alone.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * An OBJECT IDENTIFIER, held as its dotted string.
 */
public class ObjectIdentifier extends Asn1Object {

    public final String identifier;
    /**
     * Cached contents octets; null until getBody runs for an identifier built from a string.
     */
    public byte[] body;

    public ObjectIdentifier(String identifier) {
        if (identifier == null) {
            throw new NullPointerException("'identifier' cannot be null");
        }
        if (!isValidIdentifier(identifier)) {
            throw new IllegalArgumentException("string " + identifier + " not an OID");
        }
        this.identifier = identifier;
    }

    /**
     * From the contents octets: the first subidentifier packs the first two arcs as 40 * x + y.
     */
    public ObjectIdentifier(byte[] contents) {
        StringBuilder buf = new StringBuilder();
        long value = 0;
        BigInteger bigValue = null;
        boolean first = true;
        // Each byte gives seven value bits and a clear top bit ends a subidentifier. Example: 0x2A
        // gives 42, which lies from 40 to 79, so the text starts "1.2"; then 0x86 0x48 gives (6 <<
        // 7) + 72 = 840, appended as ".840".
        for (int i = 0; i != contents.length; i++) {
            int b = contents[i] & 0xff;
            // Up to 2^56 - 1 another seven-bit shift still fits in a long; past that the value
            // moves to a BigInteger.
            if (value <= 0xffffffffffffffL) {
                value += b & 0x7f;
                if ((b & 0x80) == 0) {
                    if (first) {
                        if (value < 40) {
                            buf.append('0');
                        } else if (value < 80) {
                            buf.append('1');
                            value -= 40;
                        } else {
                            buf.append('2');
                            value -= 80;
                        }
                        first = false;
                    }
                    buf.append('.').append(value);
                    value = 0;
                } else {
                    value <<= 7;
                }
            } else {
                // Starts from the long gathered so far, which already holds the earlier groups
                // shifted up by seven.
                if (bigValue == null) {
                    bigValue = BigInteger.valueOf(value);
                }
                bigValue = bigValue.or(BigInteger.valueOf(b & 0x7f));
                if ((b & 0x80) == 0) {
                    if (first) {
                        // A first subidentifier this large is far above 80, so the first arc is 2
                        // and the remainder is the second arc.
                        buf.append('2');
                        bigValue = bigValue.subtract(BigInteger.valueOf(80));
                        first = false;
                    }
                    buf.append('.').append(bigValue);
                    bigValue = null;
                    value = 0;
                } else {
                    bigValue = bigValue.shiftLeft(7);
                }
            }
        }
        this.identifier = buf.toString();
        // The input is cloned, so later changes to the caller's array do not reach body.
        this.body = contents.clone();
    }

    public static boolean isValidIdentifier(String identifier) {
        // The first arc must be a single digit 0 to 2 followed by a dot: "1.2.840" passes, while
        // "10.1" and "1" fail.
        if (identifier.length() < 3 || identifier.charAt(1) != '.') {
            return false;
        }
        char first = identifier.charAt(0);
        if (first < '0' || first > '2') {
            return false;
        }
        return isValidBranch(identifier.substring(2));
    }

    public static boolean isValidBranch(String branch) {
        boolean digitSeen = false;
        // Scans from the end: each dot needs a digit already seen to its right, and the branch
        // must start and end with a digit. So "2.5" passes, while "2..5", ".5", "5." and "" fail.
        // Leading zeros are accepted.
        for (int i = branch.length() - 1; i >= 0; i--) {
            char ch = branch.charAt(i);
            if ('0' <= ch && ch <= '9') {
                digitSeen = true;
                continue;
            }
            if (ch == '.') {
                if (!digitSeen) {
                    return false;
                }
                digitSeen = false;
                continue;
            }
            return false;
        }
        return digitSeen;
    }

    /**
     * Null gives null; an identifier is returned as is; encoded bytes are parsed.
     */
    public static ObjectIdentifier getInstance(Object obj) {
        // Casting null yields null, so a null input returns null.
        if (obj == null || obj instanceof ObjectIdentifier) {
            return (ObjectIdentifier) obj;
        }
        if (obj instanceof Payload && ((Payload) obj).getPrimitive() instanceof ObjectIdentifier) {
            return (ObjectIdentifier) ((Payload) obj).getPrimitive();
        }
        if (obj instanceof byte[]) {
            try {
                // Bytes that decode to another type make this cast throw ClassCastException, not
                // IllegalArgumentException.
                return (ObjectIdentifier) fromByteArray((byte[]) obj);
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to construct object identifier from byte[]: " + e.getMessage());
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public static ObjectIdentifier getInstance(TaggedObject obj, boolean explicit) {
        Asn1Object o = obj.getObject();
        // With explicit tagging, or when the inner object is already an identifier, it is
        // converted as is; otherwise the inner object's octets are decoded as contents octets.
        if (explicit || o instanceof ObjectIdentifier) {
            return getInstance(o);
        }
        return new ObjectIdentifier(IssuerSerialObject.getInstance(o).getOctets());
    }

    /**
     * A child of this arc, e.g. "1.2".branch("3") is "1.2.3".
     */
    public ObjectIdentifier branch(String branchID) {
        if (!isValidBranch(branchID)) {
            throw new IllegalArgumentException("string " + branchID + " not a valid OID branch");
        }
        return new ObjectIdentifier(identifier + "." + branchID);
    }

    /**
     * True when this identifier lies under the given arc (and is not the arc itself).
     */
    public boolean on(ObjectIdentifier stem) {
        // The dot check at the stem's length keeps "1.2.30" from counting as under "1.2"; the
        // length test rejects the stem itself first.
        return identifier.length() > stem.identifier.length()
                && identifier.charAt(stem.identifier.length()) == '.'
                && identifier.startsWith(stem.identifier);
    }

    public String getId() {
        return identifier;
    }

    /**
     * Synchronized so threads don't race on the lazy fill of body.
     */
    public synchronized byte[] getBody() {
        if (body == null) {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            String[] arcs = identifier.split("\\.");
            // Rejoins the first two arcs: "1.2.840" gives 1*40+2 = 42 as the first field, then
            // 840.
            BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
            writeField(bOut, first);
            for (int i = 2; i < arcs.length; i++) {
                writeField(bOut, new BigInteger(arcs[i]));
            }
            body = bOut.toByteArray();
        }
        return body;
    }

    private static void writeField(ByteArrayOutputStream out, BigInteger fieldValue) {
        // (bitLength + 6) / 7 counts the seven-bit groups: 840 has bitLength 10, giving 2 bytes;
        // zero has bitLength 0 and is written as a single 0 byte.
        int byteCount = (fieldValue.bitLength() + 6) / 7;
        if (byteCount == 0) {
            out.write(0);
        } else {
            byte[] tmp = new byte[byteCount];
            // Fills from the last byte backwards, each byte taking the low seven bits with the top
            // bit set; the final byte then has that bit cleared. For 840 this gives 0x86 0x48.
            for (int i = byteCount - 1; i >= 0; i--) {
                tmp[i] = (byte) (fieldValue.intValue() | 0x80);
                fieldValue = fieldValue.shiftRight(7);
            }
            tmp[byteCount - 1] &= 0x7f;
            out.write(tmp, 0, tmp.length);
        }
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        // 6 is the universal tag of OBJECT IDENTIFIER
        out.writeEncoded(6, getBody());
    }

    @Override
    public int encodedLength() {
        int length = getBody().length;
        // One tag byte, plus the bytes LengthUtils counts for the length, plus the contents; one
        // tag byte suffices for tag 6.
        return 1 + LengthUtils.calculateBodyLength(length) + length;
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        // Compares only the dotted strings, matching hashCode; a cached body plays no part.
        return o instanceof ObjectIdentifier && identifier.equals(((ObjectIdentifier) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public String toString() {
        return identifier;
    }
}
