/*
 * Holds the elements of an ASN.1 SEQUENCE in a Vector and writes them under the universal SEQUENCE
 * tag. getInstance turns null, sequences, wrappers whose primitive is a sequence, encoded bytes or
 * tagged objects into a sequence. Both encode and encodedLength build the contents by writing each
 * element through a fresh stream into a buffer, so the length is known before the header is
 * written. Equality and hashing follow element order, and conversion to DER copies the elements
 * into a DerSequence.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A SEQUENCE: its elements in order. Encodes with a definite length.
 */
public abstract class ASN1Sequence extends Asn1Object {

    public final Vector<Payload> seq = new Vector<>();

    public ASN1Sequence() {
    }

    public ASN1Sequence(Payload obj) {
        seq.addElement(obj);
    }

    public ASN1Sequence(ASN1EncodableVector v) {
        for (int i = 0; i != v.size(); i++) {
            seq.addElement(v.get(i));
        }
    }

    public ASN1Sequence(Payload[] array) {
        Collections.addAll(seq, array);
    }

    /**
     * Null gives null; a sequence, or anything whose primitive is one, is returned as a sequence;
     * bytes are parsed.
     */
    public static ASN1Sequence getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1Sequence) {
            return (ASN1Sequence) obj;
        }
        if (obj instanceof Payload) {
            Asn1Object primitive = ((Payload) obj).getPrimitive();
            if (primitive instanceof ASN1Sequence) {
                return (ASN1Sequence) primitive;
            }
        } else if (obj instanceof byte[]) {
            try {
                return getInstance(fromByteArray((byte[]) obj));
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to construct sequence from byte[]: " + e.getMessage());
            }
        }
        // A Payload whose primitive is not a sequence also ends up here.
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * With explicit tagging the tagged object holds the sequence; with implicit tagging its
     * contents are the elements of the sequence.
     */
    public static ASN1Sequence getInstance(TaggedObject obj, boolean explicit) {
        Asn1Object o = obj.getObject();
        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("object implicit - explicit expected.");
            }
            return getInstance(o);
        }
        if (obj.isExplicit()) {
            // One element read as explicitly tagged is the whole contents of the sequence.
            return new DerSequence(o);
        }
        if (o instanceof ASN1Sequence) {
            return (ASN1Sequence) o;
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public Payload getObjectAt(int index) {
        return seq.elementAt(index);
    }

    public int size() {
        return seq.size();
    }

    public Enumeration getObjects() {
        return seq.elements();
    }

    public Payload[] toArray() {
        return seq.toArray(new Payload[0]);
    }

    /**
     * The DER encodings of the elements, concatenated.
     */
    public byte[] getContents(ASN1Output parent) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // The element stream follows the parent: a DER parent yields DER element encodings and any
        // other parent the DlOutput form, so a sequence inside a DER write stays DER throughout.
        ASN1Output out = parent instanceof DerOutput ? new DerOutput(bOut) : new DlOutput(bOut);
        for (Enumeration e = getObjects(); e.hasMoreElements(); ) {
            out.writeObject((Payload) e.nextElement());
        }
        return bOut.toByteArray();
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        // 0x30 is the universal SEQUENCE tag with the constructed bit
        out.writeEncoded(0x30, getContents(out));
    }

    @Override
    public int encodedLength() throws IOException {
        // The length is always counted with DER element encodings, whatever stream the sequence is
        // later written to. The 1 counts the single 0x30 identifier octet, and the rest are the
        // length octets and the contents.
        int length = getContents(new DerOutput(new ByteArrayOutputStream())).length;
        return 1 + LengthUtils.calculateBodyLength(length) + length;
    }

    @Override
    public Asn1Object toDerObject() {
        // A sequence that is already a DerSequence is returned as is. Any other gets a new
        // DerSequence over the same element objects, taken from a copied array, without
        // re-encoding them.
        return this instanceof DerSequence ? this : new DerSequence(toArray());
    }

    @Override
    public Asn1Object toCanonicalObject() {
        return toDerObject();
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        if (!(o instanceof ASN1Sequence)) {
            return false;
        }
        ASN1Sequence other = (ASN1Sequence) o;
        if (size() != other.size()) {
            return false;
        }
        for (int i = 0; i != size(); i++) {
            // Elements are compared through their primitives, so two wrappers over equal
            // primitives count as equal.
            if (!getObjectAt(i).getPrimitive().asn1Equals(other.getObjectAt(i).getPrimitive())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hc = size();
        for (Enumeration e = getObjects(); e.hasMoreElements(); ) {
            // Multiplying by 17 before each XOR makes the hash depend on order, matching the
            // ordered equality. For example, with size 2 and element hashes 3 then 5: (34^3)=33,
            // then 561^5=564. Swapped, the result is (34^5)=39, then 663^3=660.
            hc = hc * 17 ^ ((Payload) e.nextElement()).getPrimitive().hashCode();
        }
        return hc;
    }

    @Override
    public boolean isConstructed() {
        return true;
    }

    @Override
    public String toString() {
        return seq.toString();
    }
}
