/*
 * Holds an issuer name and a serial number and converts them to and from a two-element ASN.1
 * sequence. getPrimitive writes them in the same order that the sequence constructor reads them.
 */
package unnamed;

import java.math.BigInteger;

/**
 * IssuerAndSerialNumber: a certificate named by its issuer and serial number.
 * <pre>
 * IssuerAndSerialNumber ::= SEQUENCE {
 *     issuer Name,
 *     serialNumber CertificateSerialNumber }
 * </pre>
 */
public class KeyIdentifierObject extends Asn1Encodable {

    public Name name;
    public Asn1Integer serialNumber;

    public KeyIdentifierObject(Name name, BigInteger serialNumber) {
        this.name = name;
        // The BigInteger is wrapped as an ASN.1 INTEGER once here, and each encoding reuses it.
        this.serialNumber = new Asn1Integer(serialNumber);
    }

    public KeyIdentifierObject(ASN1Sequence seq) {
        // Element 0 is the issuer and element 1 is the serial number; any elements after these are
        // not read.
        this.name = Name.getInstance(seq.getObjectAt(0));
        this.serialNumber = Asn1Integer.fromObject(seq.getObjectAt(1));
    }

    public static KeyIdentifierObject getInstance(Object obj) {
        // An existing instance is returned as is and null gives null. Anything else must convert
        // to a sequence.
        if (obj instanceof KeyIdentifierObject) {
            return (KeyIdentifierObject) obj;
        } else if (obj != null) {
            return new KeyIdentifierObject(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public Name getIssuer() {
        return name;
    }

    public Asn1Integer getSerialNumber() {
        return serialNumber;
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(name);
        v.add(serialNumber);
        return new DerSequence(v);
    }
}
