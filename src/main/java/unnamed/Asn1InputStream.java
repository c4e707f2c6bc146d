/*
 * Decodes BER TLV items into Asn1Object trees. readObject reads a tag, a length and the contents,
 * then builds a universal primitive, a SEQUENCE, a SET, a joined OCTET STRING, or a wrapper for
 * application, context and private tags. Definite-length constructed contents are parsed through a
 * child stream bounded to those bytes. Indefinite-length contents are read from this stream up to
 * the two zero octets.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads BER (and so DER) encoded objects one at a time. Definite and indefinite lengths are
 * accepted; constructed strings are joined.
 */
public class Asn1InputStream extends FilterInputStream {

    /**
     * Any definite length above this bound is rejected before the contents array is allocated.
     * Child streams take their parent's contents length as their bound.
     */
    public final int limit;

    public Asn1InputStream(InputStream in) {
        this(in, Integer.MAX_VALUE);
    }

    public Asn1InputStream(byte[] input) {
        // An object inside a byte array cannot be longer than the array, so the array's length
        // serves as the bound.
        this(new ByteArrayInputStream(input), input.length);
    }

    public Asn1InputStream(InputStream in, int limit) {
        super(in);
        this.limit = limit;
    }

    /**
     * The next object, or null at the end of the input.
     */
    public Asn1Object readObject() throws IOException {
        int tag = read();
        // read returns -1 at the end of input, and that ends the stream with null. A zero here is
        // an end-of-contents marker with no indefinite item open.
        if (tag <= 0) {
            if (tag == 0) {
                throw new IOException("unexpected end-of-contents marker");
            }
            return null;
        }
        int tagNo = readTagNumber(tag);
        // Bit 0x20 marks a constructed encoding. For example, 0x30 is tag 0x10, a constructed
        // SEQUENCE, and 0x04 is a primitive OCTET STRING.
        boolean constructed = (tag & 0x20) != 0;
        int length = readLength();
        byte[] contents;
        if (length < 0) {
            if (!constructed) {
                throw new IOException("indefinite-length primitive encoding encountered");
            }
            return buildConstructed(tag, tagNo, readIndefiniteElements());
        }
        if (length > limit) {
            throw new IOException("corrupted stream - out of bounds length found: " + length + " >= " + limit);
        }
        contents = new byte[length];
        readFully(contents);
        if (constructed) {
            return buildConstructed(tag, tagNo, readElements(contents));
        }
        return buildPrimitive(tag, tagNo, contents);
    }

    private ASN1EncodableVector readElements(byte[] contents) throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The child stream ends where the contents end, so its readObject returns null after the
        // last element.
        Asn1InputStream sub = new Asn1InputStream(new ByteArrayInputStream(contents), contents.length);
        Asn1Object o;
        while ((o = sub.readObject()) != null) {
            v.add(o);
        }
        return v;
    }

    /**
     * Elements up to the end-of-contents octets (two zeros).
     */
    private ASN1EncodableVector readIndefiniteElements() throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        while (true) {
            int first = read();
            if (first < 0) {
                throw new EOFException("EOF found before end-of-contents");
            }
            if (first == 0) {
                if (read() != 0) {
                    throw new IOException("malformed end-of-contents marker");
                }
                return v;
            }
            // The tag byte is already consumed, so decoding resumes from that byte instead of
            // calling readObject.
            Asn1Object o = readObjectStartingWith(first);
            v.add(o);
        }
    }

    private Asn1Object readObjectStartingWith(int tag) throws IOException {
        int tagNo = readTagNumber(tag);
        boolean constructed = (tag & 0x20) != 0;
        int length = readLength();
        if (length < 0) {
            return buildConstructed(tag, tagNo, readIndefiniteElements());
        }
        if (length > limit) {
            throw new IOException("corrupted stream - out of bounds length found: " + length + " >= " + limit);
        }
        byte[] contents = new byte[length];
        readFully(contents);
        return constructed ? buildConstructed(tag, tagNo, readElements(contents)) : buildPrimitive(tag, tagNo, contents);
    }

    private int readTagNumber(int tag) throws IOException {
        // The low five bits hold tag numbers up to 30. The value 0x1f switches to base-128 bytes
        // with 0x80 as the continuation bit; for example, 0x1f 0x81 0x05 gives (1 << 7) | 5 = 133.
        int tagNo = tag & 0x1f;
        if (tagNo == 0x1f) {
            tagNo = 0;
            int b = read();
            // A first byte with no value bits, 0x80 or 0x00, would only be padding and is refused.
            if ((b & 0x7f) == 0) {
                throw new IOException("corrupted stream - invalid high tag number found");
            }
            while (b >= 0 && (b & 0x80) != 0) {
                tagNo |= (b & 0x7f);
                tagNo <<= 7;
                b = read();
            }
            if (b < 0) {
                throw new EOFException("EOF found inside tag value.");
            }
            tagNo |= (b & 0x7f);
        }
        return tagNo;
    }

    /**
     * The length, or -1 for the indefinite form.
     */
    private int readLength() throws IOException {
        int length = read();
        if (length < 0) {
            throw new EOFException("EOF found when length expected");
        }
        if (length == 0x80) {
            return -1;
        }
        // In the long form the low seven bits give the count of length bytes that follow. For
        // example, 0x82 0x01 0x00 gives (1 << 8) + 0 = 256.
        if (length > 127) {
            int size = length & 0x7f;
            if (size > 4) {
                throw new IOException("DER length more than 4 bytes: " + size);
            }
            length = 0;
            for (int i = 0; i < size; i++) {
                int next = read();
                if (next < 0) {
                    throw new EOFException("EOF found reading length");
                }
                length = (length << 8) + next;
            }
            // Four bytes whose first byte has its top bit set overflow to a negative int, which is
            // caught here.
            if (length < 0) {
                throw new IOException("corrupted stream - negative length found");
            }
        }
        return length;
    }

    private void readFully(byte[] bytes) throws IOException {
        int off = 0;
        // read may return fewer bytes than asked, so the loop continues until the array is full.
        while (off < bytes.length) {
            int n = read(bytes, off, bytes.length - off);
            if (n < 0) {
                throw new EOFException("EOF encountered in middle of object");
            }
            off += n;
        }
    }

    private Asn1Object buildConstructed(int tag, int tagNo, ASN1EncodableVector v) throws IOException {
        // The top two bits are the class: 0x00 universal, 0x40 application, 0x80 context and 0xc0
        // private.
        int tagClass = tag & 0xc0;
        if (tagClass == 0x40) {
            // APPLICATION class: kept with its contents re-encoded
            return new DerOctetString(tagNo, v);
        }
        if (tagClass != 0) {
            // A single element reads as explicit tagging; anything else as implicit contents.
            if (v.size() == 1) {
                // An implicitly tagged constructed value holding one element also lands here, so
                // the explicit flag reflects only the element count.
                return new TaggedObjectWrapper(true, tagNo, v.get(0));
            }
            return new TaggedObjectWrapper(false, tagNo, new DerSequence(v));
        }
        switch (tagNo) {
            case 0x10:
                return new DerSequence(v);
            case 0x11:
                return new DerSet(v, false);
            // The segments of a constructed OCTET STRING are joined in order into one octet
            // string, each read for its octets through IssuerSerialObject.getInstance.
            case 0x04: {
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                for (int i = 0; i != v.size(); i++) {
                    byte[] part = IssuerSerialObject.getInstance(v.get(i)).getOctets();
                    bOut.write(part, 0, part.length);
                }
                return new ByteArrayStream(bOut.toByteArray());
            }
            default:
                // Universal tags other than SEQUENCE, SET and OCTET STRING are refused in
                // constructed form.
                throw new IOException("unknown tag " + tagNo + " encountered");
        }
    }

    private Asn1Object buildPrimitive(int tag, int tagNo, byte[] contents) throws IOException {
        int tagClass = tag & 0xc0;
        if (tagClass == 0x40) {
            return new DerOctetString(false, tagNo, contents);
        }
        if (tagClass != 0) {
            // A tagged primitive can only be implicit, so its contents are kept as octets for the
            // caller to reinterpret, as AsciiString.getInstance does.
            return new TaggedObjectWrapper(false, tagNo, new ByteArrayStream(contents));
        }
        switch (tagNo) {
            case 2:
                return new Asn1Integer(contents, false);
            case 3:
                return DerBitString.fromContents(contents);
            case 4:
                return new ByteArrayStream(contents);
            case 5:
                return DerNull.EMPTY;
            case 6:
                return new ObjectIdentifier(contents);
            case 12:
                return new Utf8String(contents);
            case 19:
                return new OctetStringValue(contents);
            case 20:
                return new T61String(contents);
            case 22:
                return new AsciiString(contents);
            case 23:
                return new UtcTime(TextCodec.fromBytes(contents));
            case 24:
                return new GeneralTime(TextCodec.fromBytes(contents));
            case 28:
                return new BitStringValue(contents);
            default:
                // Unlike the constructed case, an unknown universal primitive is kept with its tag
                // number and contents.
                return new UniversalValue(tagNo, contents);
        }
    }
}
