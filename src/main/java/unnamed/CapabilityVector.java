package unnamed;

/**
 * SMIMECapabilities being built: one SEQUENCE per capability, its identifier and optional
 * parameters (an INTEGER key size).
 */
public class CapabilityVector {

    public final ASN1EncodableVector capabilities = new ASN1EncodableVector();

    public void addCapability(ObjectIdentifier capability) {
        capabilities.add(new DerSequence(capability));
    }

    public void addCapability(ObjectIdentifier capability, int value) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(capability);
        v.add(new Asn1Integer(value));
        capabilities.add(new DerSequence(v));
    }

    public ASN1EncodableVector toVector() {
        return capabilities;
    }
}
