/*
 * Parses and re-encodes the password recipient structure. The constructor reads the sequence by
 * position, getInstance accepts an existing instance, null, or anything ASN1Sequence.getInstance
 * takes, and getPrimitive writes the fields back in the same order.
 */
package unnamed;

/**
 * PasswordRecipientInfo: the content key wrapped with a key derived from a password.
 * <pre>
 * PasswordRecipientInfo ::= SEQUENCE {
 *     version CMSVersion,   -- Always set to 0
 *     keyDerivationAlgorithm [0] KeyDerivationAlgorithmIdentifier OPTIONAL,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *     encryptedKey EncryptedKey }
 * </pre>
 */
public class SecretPayload extends Asn1Encodable {

    public Asn1Integer version;
    public ClientSession keyDerivationAlgorithm;
    public ClientSession keyEncryptionAlgorithm;
    public IssuerSerialObject encryptedKey;

    public SecretPayload(ASN1Sequence seq) {
        version = Asn1Integer.fromObject(seq.getObjectAt(0));
        int index = 1;
        // The optional key derivation algorithm is recognised only by a tagged object at position
        // 1, and when it is present the later fields shift by one. With 4 elements, encryption
        // sits at 2 and the key at 3; with 3 elements, encryption sits at 1 and the key at 2.
        if (seq.getObjectAt(1) instanceof TaggedObject) {
            // false reads the tag implicitly: the tagged content itself is taken as the
            // algorithm's sequence.
            keyDerivationAlgorithm = ClientSession.getInstance(ASN1Sequence.getInstance((TaggedObject) seq.getObjectAt(1), false));
            index++;
        }
        keyEncryptionAlgorithm = ClientSession.getInstance(seq.getObjectAt(index));
        encryptedKey = IssuerSerialObject.getInstance(seq.getObjectAt(index + 1));
    }

    public static SecretPayload getInstance(Object obj) {
        // Null comes back as null, and an existing instance is returned as it is.
        if (obj == null || obj instanceof SecretPayload) {
            return (SecretPayload) obj;
        }
        return new SecretPayload(ASN1Sequence.getInstance(obj));
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        if (keyDerivationAlgorithm != null) {
            // Written only when present, with implicit tag 0 to match how the constructor reads
            // it.
            v.add(new TaggedObjectWrapper(false, 0, keyDerivationAlgorithm));
        }
        v.add(keyEncryptionAlgorithm);
        v.add(encryptedKey);
        return new DerSequence(v);
    }
}
