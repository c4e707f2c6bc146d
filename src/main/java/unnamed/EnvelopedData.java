package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Enveloped data read whole from its ContentInfo encoding.
 * <pre>
 * EnvelopedData ::= SEQUENCE {
 *     version CMSVersion,
 *     originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
 *     recipientInfos RecipientInfos,
 *     encryptedContentInfo EncryptedContentInfo,
 *     unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 * EncryptedContentInfo ::= SEQUENCE {
 *     contentType ContentType,
 *     contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 *     encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 * </pre>
 */
public class EnvelopedData {

    public ASN1Set recipientInfos;
    public ClientSession contentEncryptionAlgorithm;
    public byte[] encryptedContent;

    public EnvelopedData(byte[] encoding) throws HandshakeException {
        try {
            ASN1Sequence contentInfo = ASN1Sequence.getInstance(Asn1Object.fromByteArray(encoding));
            if (!PkcsOids.pkcs7Arc3.equals(contentInfo.getObjectAt(0))) {
                throw new HandshakeException("content is not enveloped data: " + contentInfo.getObjectAt(0));
            }
            ASN1Sequence envelopedData = ASN1Sequence.getInstance(((TaggedObject) contentInfo.getObjectAt(1)).getObject());
            int index = 1;
            if (envelopedData.getObjectAt(index) instanceof TaggedObject) {
                // originator info
                index++;
            }
            recipientInfos = ASN1Set.getInstance(envelopedData.getObjectAt(index++));
            ASN1Sequence encryptedContentInfo = ASN1Sequence.getInstance(envelopedData.getObjectAt(index));
            contentEncryptionAlgorithm = ClientSession.getInstance(encryptedContentInfo.getObjectAt(1));
            if (encryptedContentInfo.size() < 3) {
                throw new HandshakeException("enveloped data has no encrypted content");
            }
            encryptedContent = IssuerSerialObject.getInstance((TaggedObject) encryptedContentInfo.getObjectAt(2), false).getOctets();
        } catch (IOException | RuntimeException e) {
            throw new HandshakeException("malformed content: " + e.getMessage(), e);
        }
    }

    /**
     * The recipients, each able to decrypt the content with the matching recipient.
     */
    public CertificateStore getRecipients() {
        final byte[] content = encryptedContent;
        return ElementListBuilder.build(recipientInfos, contentEncryptionAlgorithm, () -> new ByteArrayInputStream(content));
    }

    public ClientSession getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }
}
