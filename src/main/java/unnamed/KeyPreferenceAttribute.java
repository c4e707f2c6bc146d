package unnamed;

/**
 * The S/MIME encryption key preference signed attribute (1.2.840.113549.1.9.16.2.11): the
 * certificate the signer wants to be encrypted to, here by issuer and serial number ([0]).
 */
public class KeyPreferenceAttribute extends Attribute {

    public static final ObjectIdentifier ENCRYPTION_KEY_PREFERENCE = new ObjectIdentifier("1.2.840.113549.1.9.16.2.11");

    public KeyPreferenceAttribute(KeyIdentifierObject issuerAndSerial) {
        super(ENCRYPTION_KEY_PREFERENCE, new DerSet(new TaggedObjectWrapper(false, 0, issuerAndSerial)));
    }
}
