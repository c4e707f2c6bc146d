/*
 * Builds an S/MIME enveloped-data part. Recipients are collected with addRecipient. generate then
 * encrypts the canonical message bytes once with the caller's content encryptor and has every
 * collected recipient wrap the same content key. The result is a DER ContentInfo laid out as this
 * package's EnvelopedData reader expects. It has no originator info, so the reader finds the
 * recipient infos right after the version.
 */
package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Encrypts a message as application/pkcs7-mime enveloped data, its content key encrypted for
 * every recipient added.
 */
public class EnvelopedMessageGenerator extends SmimeGenerator {

    /**
     * Kept in the order added and read in full on each generate call, so recipients stay in force
     * for every later message too.
     */
    public final List<RecipientInfoBuilder> recipients = new ArrayList<>();

    public void addRecipient(RecipientInfoBuilder recipient) {
        recipients.add(recipient);
    }

    public CipherOutput generate(CipherInput message, ContentEncryptorBuilder.ContentEncryptor encryptor) throws SmimeException {
        try {
            byte[] data = makeContentPart(message).toCanonicalBytes();
            // The cipher is used as given, so it must already be initialised with the encryptor's
            // key; one doFinal call encrypts the whole content.
            byte[] encrypted = encryptor.cipher.doFinal(data);

            ASN1EncodableVector recipientInfos = new ASN1EncodableVector();
            for (RecipientInfoBuilder recipient : recipients) {
                recipientInfos.add(recipient.generate(encryptor.getKey()));
            }
            ASN1EncodableVector encryptedContentInfo = new ASN1EncodableVector();
            encryptedContentInfo.add(PkcsOids.pkcs7Arc1);
            encryptedContentInfo.add(encryptor.getAlgorithmIdentifier());
            // Tagged [0] implicitly, matching the reader's getInstance(..., false).
            encryptedContentInfo.add(new TaggedObjectWrapper(false, 0, new ByteArrayStream(encrypted)));

            ASN1EncodableVector envelopedData = new ASN1EncodableVector();
            envelopedData.add(new Asn1Integer(0));
            envelopedData.add(new DerSet(recipientInfos));
            envelopedData.add(new DerSequence(encryptedContentInfo));
            ASN1EncodableVector contentInfo = new ASN1EncodableVector();
            contentInfo.add(PkcsOids.pkcs7Arc3);
            contentInfo.add(new TaggedObjectWrapper(true, 0, new DerSequence(envelopedData)));

            CipherOutput part = new CipherOutput();
            part.setContent(new DerSequence(contentInfo).encode("DER"), "application/pkcs7-mime; name=\"smime.p7m\"; smime-type=enveloped-data");
            part.setHeader("Content-Transfer-Encoding", encoding);
            part.setHeader("Content-Disposition", "attachment; filename=\"smime.p7m\"");
            part.setHeader("Content-Description", "S/MIME Encrypted Message");
            return part;
        } catch (IOException | GeneralSecurityException | HandshakeException | MailException e) {
            throw new SmimeException("exception generating enveloped data: " + e.getMessage(), e);
        }
    }
}
