package unnamed;

import java.util.List;

/**
 * One recipient of a key-agreement info; an info names several recipients, each with its own
 * encrypted key. The recipient is handed that encrypted key; the originator key and keying
 * material it agrees on are on the info.
 */
public class AgreementEntry extends CertificateHolder {

    public AgreementPayload info;
    public IssuerSerialObject encryptedKey;

    public AgreementEntry(AgreementPayload info, CertificateSelector selector, IssuerSerialObject encryptedKey,
            ClientSession contentAlgorithm, InputStreamSource source, SignatureProvider signatureProvider) {
        super(info.keyEncryptionAlgorithm, contentAlgorithm, source, signatureProvider);
        this.info = info;
        this.selector = selector;
        this.encryptedKey = encryptedKey;
    }

    /**
     * Adds one entry per recipient encrypted key. A recipient is named by issuer and serial
     * number, or by a key identifier ([0]).
     */
    public static void addEntries(List entries, AgreementPayload info, ClientSession contentAlgorithm, InputStreamSource source,
            SignatureProvider signatureProvider) {
        ASN1Sequence keys = info.recipientEncryptedKeys;
        for (int i = 0; i < keys.size(); i++) {
            ASN1Sequence recipientKey = ASN1Sequence.getInstance(keys.getObjectAt(i));
            Payload rid = recipientKey.getObjectAt(0);
            CertificateSelector selector;
            if (rid instanceof TaggedObject) {
                RecipientKeyIdentifier keyIdentifier = RecipientKeyIdentifier.getInstance((TaggedObject) rid, false);
                selector = new IdentifierSelector(keyIdentifier.getKeyIdentifier().getOctets());
            } else {
                KeyIdentifierObject issuerAndSerial = KeyIdentifierObject.getInstance(rid);
                selector = new IdentifierSelector(issuerAndSerial.getIssuer(), issuerAndSerial.getSerialNumber().getValue());
            }
            entries.add(new AgreementEntry(info, selector, IssuerSerialObject.getInstance(recipientKey.getObjectAt(1)),
                    contentAlgorithm, source, signatureProvider));
        }
    }

    public Payload getOriginator() {
        return info.originator;
    }

    @Override
    public HandshakeResult performHandshake(HandshakeBase recipient) throws HandshakeException {
        return ((HandshakeHandler) recipient).handshake(extensions, client, encryptedKey.getOctets());
    }
}
