/*
 * Holds a signer identifier in one of two ASN.1 forms: a key identifier stored as is, or an
 * issuer-and-serial object wrapped in a tagged object with tag number 0. getInstance converts
 * accepted inputs, and getPrimitive delegates to the held object. getIdentifierObject reads the
 * tagged form back as an IssuerSerialObject.
 */
package unnamed;

public class SignerIdentifier extends Asn1Encodable implements Holder
{
    public Payload identifier;
    
    public SignerIdentifier(final KeyIdentifierObject keyIdentifier) {
        this.identifier = (Payload)keyIdentifier;
    }
    
    public SignerIdentifier(final IssuerSerialObject issuerSerialObject) {
        this.identifier = new TaggedObjectWrapper(false, 0, issuerSerialObject);
    }
    
    public SignerIdentifier(final Asn1Object identifier) {
        this.identifier = (Payload)identifier;
    }
    
    public static SignerIdentifier getInstance(final Object o) {
        // Null passes through as null, and an existing SignerIdentifier is returned unchanged. The
        // two specific types are tested before the general Asn1Object case, so they reach their
        // own constructors; any other type throws IllegalArgumentException.
        if (o == null || o instanceof SignerIdentifier) {
            return (SignerIdentifier)o;
        }
        if (o instanceof KeyIdentifierObject) {
            return new SignerIdentifier((KeyIdentifierObject)o);
        }
        if (o instanceof IssuerSerialObject) {
            return new SignerIdentifier((IssuerSerialObject)o);
        }
        if (o instanceof Asn1Object) {
            return new SignerIdentifier((Asn1Object)o);
        }
        throw new IllegalArgumentException("Illegal object in SignerIdentifier: " + o.getClass().getName());
    }
    
    @Override
    public Asn1Object getPrimitive() {
        return this.identifier.getPrimitive();
    }
    
    public Payload getIdentifierObject() {
        Payload payload = this.identifier;
        // A tagged identifier is read back through IssuerSerialObject.getInstance with false,
        // matching the flag used when wrapping; other forms are returned as held.
        if (payload instanceof TaggedObject) {
            payload = IssuerSerialObject.getInstance((TaggedObject)payload, false);
        }
        return payload;
    }
    
    public boolean isTagged() {
        return this.identifier instanceof TaggedObject;
    }
}
