package unnamed;

/**
 * KeyAgreeRecipientInfo: the content key wrapped with a key agreed between the originator's
 * and each recipient's keys.
 * <pre>
 * KeyAgreeRecipientInfo ::= SEQUENCE {
 *     version CMSVersion,  -- always set to 3
 *     originator [0] EXPLICIT OriginatorIdentifierOrKey,
 *     ukm [1] EXPLICIT UserKeyingMaterial OPTIONAL,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *     recipientEncryptedKeys RecipientEncryptedKeys }
 * </pre>
 */
public class AgreementPayload extends Asn1Encodable {

    public Asn1Integer version;
    public Payload originator;
    public IssuerSerialObject ukm;
    public ClientSession keyEncryptionAlgorithm;
    public ASN1Sequence recipientEncryptedKeys;

    public AgreementPayload(ASN1Sequence seq) {
        int index = 0;
        version = Asn1Integer.fromObject(seq.getObjectAt(index++));
        originator = ((TaggedObject) seq.getObjectAt(index++)).getObject();
        if (seq.getObjectAt(index) instanceof TaggedObject) {
            ukm = IssuerSerialObject.getInstance((TaggedObject) seq.getObjectAt(index++), true);
        }
        keyEncryptionAlgorithm = ClientSession.getInstance(seq.getObjectAt(index++));
        recipientEncryptedKeys = ASN1Sequence.getInstance(seq.getObjectAt(index));
    }

    public static AgreementPayload getInstance(Object obj) {
        if (obj == null || obj instanceof AgreementPayload) {
            return (AgreementPayload) obj;
        }
        return new AgreementPayload(ASN1Sequence.getInstance(obj));
    }

    @Override
    public Asn1Object getPrimitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(new TaggedObjectWrapper(true, 0, originator));
        if (ukm != null) {
            v.add(new TaggedObjectWrapper(true, 1, ukm));
        }
        v.add(keyEncryptionAlgorithm);
        v.add(recipientEncryptedKeys);
        return new DerSequence(v);
    }
}
