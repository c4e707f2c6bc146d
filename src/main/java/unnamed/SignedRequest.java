/*
 * Models an ASN.1 sequence of four elements (version, algorithm, extensions, signature) and
 * converts it both ways. getPrimitive writes the fields in that order as a DER sequence, and the
 * sequence constructor reads them back by position 0 to 3. When built from parts, the version is 2
 * if the algorithm's parameters are a TaggedObject and 0 otherwise. fromObject returns an existing
 * instance as it is, parses any other non-null object through ASN1Sequence.getInstance, and
 * returns null for null.
 */
package unnamed;

public class SignedRequest extends Asn1Encodable {
    public Asn1Integer version;
    public SigningAlgorithm algorithm;
    public ClientSession extensions;
    public IssuerSerialObject signature;

    public SignedRequest(final SigningAlgorithm algorithm, final ClientSession requesterInfo,
                         final IssuerSerialObject signature) {
        if (algorithm.getParameters() instanceof TaggedObject) {
            this.version = new Asn1Integer(2L);
        } else {
            this.version = new Asn1Integer(0L);
        }
        this.algorithm = algorithm;
        this.extensions = requesterInfo;
        this.signature = signature;
    }

    public static SignedRequest fromObject(Object obj) {
        if (obj instanceof SignedRequest) {
            return (SignedRequest) obj;
        } else if (obj != null) {
            return new SignedRequest(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    @Override
    public Asn1Object getPrimitive() {
        final ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.version);
        v.add(this.algorithm);
        v.add(this.extensions);
        v.add(this.signature);

        return new DerSequence(v);
    }

    public SignedRequest(final ASN1Sequence seq) {

        // Positions must match the order getPrimitive writes; version and signature are cast
        // directly, so an element of another type throws ClassCastException, while algorithm and
        // extensions go through their getInstance factories.
        this.version = (Asn1Integer) seq.getObjectAt(0);
        this.algorithm = SigningAlgorithm.getInstance(seq.getObjectAt(1));
        this.extensions = ClientSession.getInstance(seq.getObjectAt(2));
        this.signature = (IssuerSerialObject) seq.getObjectAt(3);
    }

    public IssuerSerialObject getSignature() {
        return this.signature;
    }

    public ClientSession getExtensions() {
        return this.extensions;
    }

    public SigningAlgorithm getAlgorithm() {
        return this.algorithm;
    }
}
