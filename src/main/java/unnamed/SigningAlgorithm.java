package unnamed;

/**
 * RecipientIdentifier: the recipient's certificate named by issuer and serial number, or by
 * its subject key identifier ([0] IMPLICIT).
 */
public class SigningAlgorithm extends Asn1Encodable implements Holder {

    public Payload id;

    public SigningAlgorithm(KeyIdentifierObject issuerAndSerial) {
        this.id = issuerAndSerial;
    }

    public SigningAlgorithm(IssuerSerialObject subjectKeyIdentifier) {
        this.id = new TaggedObjectWrapper(false, 0, subjectKeyIdentifier);
    }

    public SigningAlgorithm(Asn1Object id) {
        this.id = id;
    }

    public static SigningAlgorithm getInstance(Object o) {
        if (o == null || o instanceof SigningAlgorithm) {
            return (SigningAlgorithm) o;
        }
        if (o instanceof KeyIdentifierObject) {
            return new SigningAlgorithm((KeyIdentifierObject) o);
        }
        if (o instanceof IssuerSerialObject) {
            return new SigningAlgorithm((IssuerSerialObject) o);
        }
        if (o instanceof Payload) {
            return new SigningAlgorithm(((Payload) o).getPrimitive());
        }
        throw new IllegalArgumentException("Illegal object in RecipientIdentifier: " + o.getClass().getName());
    }

    /**
     * The identifier as it is encoded: a tagged object for the key identifier form.
     */
    public Payload getParameters() {
        return id;
    }

    public boolean isKeyIdentifier() {
        return id instanceof TaggedObject;
    }

    /**
     * The key identifier octet string, or the issuer and serial number.
     */
    public Payload getValue() {
        if (id instanceof TaggedObject) {
            return IssuerSerialObject.getInstance((TaggedObject) id, false);
        }
        return KeyIdentifierObject.getInstance(id);
    }

    @Override
    public Asn1Object getPrimitive() {
        return id.getPrimitive();
    }
}
