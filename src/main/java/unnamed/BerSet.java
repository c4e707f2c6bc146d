package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A SET written in BER indefinite-length form, so element lengths need not be known before writing
 * starts.
 */
@SuppressWarnings({"unchecked", "serial", "rawtypes"})
public class BerSet extends ASN1Set {
    /**
     * create an empty set
     */
    public BerSet() {
        super();
    }

    /**
     * create a set containing one object
     *
     * @param obj - a single object that makes up the set.
     */
    public BerSet(Payload obj) {
        super(obj);
    }

    /**
     * @param v - a vector of objects making up the set.
     */
    public BerSet(ASN1EncodableVector v) {
        super(v, false);
    }

    /**
     * create a set from an array of objects.
     *
     * @param a - an array of ASN1Encodable Objects
     */
    public BerSet(Payload[] a) {
        super(a, false);
    }

    @Override
    public void encode(ASN1Output out) throws IOException {
        // 0x31 is the universal SET tag (0x11) with the constructed bit (0x20) set.
        out.writeByte(0x31); // SET tag, constructed
        // With indefinite length, the contents must end with the two zero bytes written below.
        out.writeByte(0x80); // indefinite length

        Enumeration e = this.getObjects();
        while (e.hasMoreElements()) {
            out.writeObject((Payload) e.nextElement());
        }

        // end-of-contents
        out.writeByte(0x00);
        out.writeByte(0x00);
    }

    /**
     * Read thru the set and account the octet lengths for the elements
     */
    @Override
    public int encodedLength() throws IOException {
        // The total is the elements' encoded lengths plus 4: tag, 0x80, and the two
        // end-of-contents bytes. Elements of 5 and 7 bytes give 16.
        int length = 0;
        Enumeration e = this.getObjects();
        while (e.hasMoreElements()) {
            length += ((Payload) e.nextElement()).getPrimitive().encodedLength();
        }
        length += 2 + 2; //Tag and length bytes, plus two end-of-contents bytes
        return length;
    }
}
