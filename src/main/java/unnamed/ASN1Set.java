/*
 * Holds the elements of an ASN.1 SET in a Vector and writes them under the universal SET tag. When
 * sorting is asked for, the elements are ordered by their DER encodings compared as unsigned
 * octets, and isSorted records that. getInstance accepts the same inputs as for sequences, and
 * also reads an implicitly tagged sequence as a set. Equality matches elements regardless of
 * order, and the hash is an order-free sum. encode and encodedLength buffer the element encodings
 * before writing the header.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A SET: its elements, sorted by their DER encodings when the set is built for DER.
 */
public abstract class ASN1Set extends Asn1Object {

    public final Vector<Payload> set = new Vector<>();
    /**
     * Set true by the no-argument and single-element constructors and by sort. The vector and
     * array constructors leave it false unless doSort is true.
     */
    public boolean isSorted;

    public ASN1Set() {
        isSorted = true;
    }

    public ASN1Set(Payload obj) {
        set.addElement(obj);
        isSorted = true;
    }

    public ASN1Set(ASN1EncodableVector v, boolean doSort) {
        for (int i = 0; i != v.size(); i++) {
            set.addElement(v.get(i));
        }
        if (doSort) {
            sort();
        }
    }

    public ASN1Set(Payload[] array, boolean doSort) {
        Collections.addAll(set, array);
        if (doSort) {
            sort();
        }
    }

    public static ASN1Set getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1Set) {
            return (ASN1Set) obj;
        }
        if (obj instanceof Payload) {
            Asn1Object primitive = ((Payload) obj).getPrimitive();
            if (primitive instanceof ASN1Set) {
                return (ASN1Set) primitive;
            }
        } else if (obj instanceof byte[]) {
            try {
                return getInstance(fromByteArray((byte[]) obj));
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to construct set from byte[]: " + e.getMessage());
            }
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * With implicit tagging the contents of the tagged object are the elements of the set.
     */
    public static ASN1Set getInstance(TaggedObject obj, boolean explicit) {
        Asn1Object o = obj.getObject();
        if (explicit) {
            if (!obj.isExplicit()) {
                throw new IllegalArgumentException("object implicit - explicit expected.");
            }
            return getInstance(o);
        }
        if (obj.isExplicit()) {
            // An explicitly tagged single object becomes the only element of a new set.
            return new DerSet(vector(new Payload[] {o}), false);
        }
        if (o instanceof ASN1Set) {
            return (ASN1Set) o;
        }
        if (o instanceof ASN1Sequence) {
            // Implicitly tagged SET contents can come back parsed as a sequence, so that
            // sequence's elements are taken over in their read order.
            return new DerSet(vector(((ASN1Sequence) o).toArray()), false);
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static ASN1EncodableVector vector(Payload[] elements) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (Payload element : elements) {
            v.add(element);
        }
        return v;
    }

    public Payload getObjectAt(int index) {
        return set.elementAt(index);
    }

    public int size() {
        return set.size();
    }

    public Enumeration getObjects() {
        return set.elements();
    }

    public Payload[] toArray() {
        return set.toArray(new Payload[0]);
    }

    /**
     * Orders the elements by their DER encodings, compared as unsigned octets.
     */
    public final void sort() {
        // With fewer than two elements the set is already in order, so the flag is set without
        // encoding anything.
        if (isSorted || set.size() < 2) {
            isSorted = true;
            return;
        }
        // Each element is encoded once up front rather than on every comparison. This is also
        // where an element that cannot be DER-encoded makes the constructor throw.
        final byte[][] encodings = new byte[set.size()][];
        for (int i = 0; i != set.size(); i++) {
            encodings[i] = derEncoding(set.elementAt(i));
        }
        Integer[] order = new Integer[set.size()];
        for (int i = 0; i != order.length; i++) {
            order[i] = i;
        }
        // Indexes are sorted instead of elements so the cached encodings can be looked up.
        // Arrays.sort on objects is stable, so elements with equal encodings keep the order they
        // were added in.
        java.util.Arrays.sort(order, (a, b) -> compare(encodings[a], encodings[b]));
        Vector<Payload> sorted = new Vector<>();
        for (Integer index : order) {
            sorted.addElement(set.elementAt(index));
        }
        // The field is final, so the vector is refilled in place.
        set.clear();
        set.addAll(sorted);
        isSorted = true;
    }

    /**
     * Octets compare unsigned: 0x80 sorts after 0x7f even though it is negative as a signed byte.
     * When one encoding is a prefix of the other, the shorter comes first; for example,
     * {0x02,0x01} sorts before {0x02,0x01,0x00}.
     */
    private static int compare(byte[] a, byte[] b) {
        int len = Math.min(a.length, b.length);
        for (int i = 0; i != len; i++) {
            int diff = (a[i] & 0xff) - (b[i] & 0xff);
            if (diff != 0) {
                return diff;
            }
        }
        return a.length - b.length;
    }

    private static byte[] derEncoding(Payload obj) {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            new DerOutput(bOut).writeObject(obj);
            return bOut.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot encode object added to SET");
        }
    }

    public byte[] getContents(ASN1Output parent) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // As in a sequence, a DER parent yields DER element encodings and any other parent the
        // DlOutput form.
        ASN1Output out = parent instanceof DerOutput ? new DerOutput(bOut) : new DlOutput(bOut);
        for (Enumeration e = getObjects(); e.hasMoreElements(); ) {
            out.writeObject((Payload) e.nextElement());
        }
        return bOut.toByteArray();
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        // 0x31 is the universal SET tag with the constructed bit
        out.writeEncoded(0x31, getContents(out));
    }

    @Override
    public int encodedLength() throws IOException {
        int length = getContents(new DerOutput(new ByteArrayOutputStream())).length;
        // The 1 counts the single 0x31 identifier octet, and the rest are the length octets and
        // the DER-counted contents.
        return 1 + LengthUtils.calculateBodyLength(length) + length;
    }

    @Override
    public Asn1Object toDerObject() {
        // Only a DerSet marked sorted is returned unchanged. An unsorted DerSet, or any other set,
        // is copied into a new DerSet built from its element array.
        if (this instanceof DerSet && isSorted) {
            return this;
        }
        return new DerSet(toArray());
    }

    @Override
    public Asn1Object toCanonicalObject() {
        // The canonical form keeps any DerSet as it is, sorted or not. Otherwise it copies the
        // elements in their current order.
        return this instanceof DerSet ? this : new DerSet(vector(toArray()), false);
    }

    @Override
    public boolean asn1Equals(Asn1Object o) {
        if (!(o instanceof ASN1Set)) {
            return false;
        }
        ASN1Set other = (ASN1Set) o;
        if (size() != other.size()) {
            return false;
        }
        // Each element here claims the first unclaimed equal element of the other set, so
        // duplicates must occur equally often on both sides. For example, {A,A,B} against {A,B,B}
        // returns false because the second A finds no unclaimed A. The work grows with the square
        // of the size.
        boolean[] matched = new boolean[size()];
        outer:
        for (int i = 0; i != size(); i++) {
            Asn1Object mine = getObjectAt(i).getPrimitive();
            for (int j = 0; j != size(); j++) {
                if (!matched[j] && mine.asn1Equals(other.getObjectAt(j).getPrimitive())) {
                    matched[j] = true;
                    continue outer;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hc = size();
        for (Enumeration e = getObjects(); e.hasMoreElements(); ) {
            // Summing the element hashes makes the result independent of order, as equality is.
            hc += ((Payload) e.nextElement()).getPrimitive().hashCode();
        }
        return hc;
    }

    @Override
    public boolean isConstructed() {
        return true;
    }

    @Override
    public String toString() {
        return set.toString();
    }
}
