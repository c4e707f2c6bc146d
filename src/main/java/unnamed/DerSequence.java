/*
 * Only constructors, each handing an element, array or vector to ASN1Sequence; all other behavior
 * is inherited.
 */
package unnamed;

/**
 * A SEQUENCE in DER form.
 */
public class DerSequence extends ASN1Sequence {

    public DerSequence() {
    }

    public DerSequence(Payload obj) {
        super(obj);
    }

    public DerSequence(ASN1EncodableVector v) {
        super(v);
    }

    public DerSequence(Payload[] array) {
        super(array);
    }
}
