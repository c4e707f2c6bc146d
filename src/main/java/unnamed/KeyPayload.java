package unnamed;

/**
 * KEKRecipientInfo: the content key wrapped with a key both sides already share.
 * <pre>
 * KEKRecipientInfo ::= SEQUENCE {
 *     version CMSVersion,  -- always set to 4
 *     kekid KEKIdentifier,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *     encryptedKey EncryptedKey }
 * KEKIdentifier ::= SEQUENCE { keyIdentifier OCTET STRING, date GeneralizedTime OPTIONAL,
 *     other OtherKeyAttribute OPTIONAL }
 * </pre>
 */
public class KeyPayload extends Asn1Encodable {

    public Asn1Integer version;
    public ASN1Sequence kekid;
    public ClientSession keyEncryptionAlgorithm;
    public IssuerSerialObject encryptedKey;

    public KeyPayload(ASN1Sequence seq) {
        version = Asn1Integer.fromObject(seq.getObjectAt(0));
        kekid = ASN1Sequence.getInstance(seq.getObjectAt(1));
        keyEncryptionAlgorithm = ClientSession.getInstance(seq.getObjectAt(2));
        encryptedKey = IssuerSerialObject.getInstance(seq.getObjectAt(3));
    }

    public static KeyPayload getInstance(Object obj) {
        if (obj == null || obj instanceof KeyPayload) {
            return (KeyPayload) obj;
        }
        return new KeyPayload(ASN1Sequence.getInstance(obj));
    }

    public byte[] getKeyIdentifier() {
        return IssuerSerialObject.getInstance(kekid.getObjectAt(0)).getOctets();
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(kekid);
        v.add(keyEncryptionAlgorithm);
        v.add(encryptedKey);
        return new DerSequence(v);
    }
}
