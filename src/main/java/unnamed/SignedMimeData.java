/*
 * Parses a CMS SignedData structure from S/MIME input and keeps what verification needs. Each
 * constructor passes the signature bytes to read, which fills contentType, certificates and
 * signers and returns any encapsulated content. For multipart/signed, the first part's canonical
 * bytes are given as the signed content. For a single part, the encapsulated octets are used and
 * also become the content part. Each SignerInformation is built with the content it must be
 * verified against.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A signed S/MIME entity read for verification: multipart/signed with a detached signature, or
 * application/pkcs7-mime signed-data carrying its content. Gives the signed content part, the
 * certificates carried and the signers.
 */
public class SignedMimeData {

    public final RequestContext context;
    public MimePart content;
    public ObjectIdentifier contentType;
    public List<X509CertificateHolder> certificates = new ArrayList<>();
    public SignedDocument signers;

    public SignedMimeData(RequestContext context, MimeMultipart multipart) throws IOException, HandshakeException {
        this.context = context;
        // Part 0 is the content and part 1 the signature; any further parts are ignored.
        if (multipart.getCount() < 2) {
            throw new HandshakeException("a multipart/signed needs the content and the signature");
        }
        this.content = multipart.getBodyPart(0);
        // The canonical bytes are what the signer digested, so they take the place of any
        // encapsulated content in read.
        read(multipart.getBodyPart(1).getDecodedContent(), content.toCanonicalBytes());
    }

    public SignedMimeData(RequestContext context, MimePart part) throws IOException, HandshakeException {
        this.context = context;
        // Null detached content makes read give the encapsulated octets to every signer.
        byte[] encapsulated = read(part.getDecodedContent(), null);
        if (encapsulated == null) {
            throw new HandshakeException("signed data carries no content");
        }
        this.content = new CipherOutput(new ByteArrayInputStream(encapsulated));
        // The signers were read against the encapsulated octets.
    }

    /**
     * Reads SignedData; returns the encapsulated content, if any. Detached content is given.
     * <pre>
     * SignedData ::= SEQUENCE {
     *     version CMSVersion,
     *     digestAlgorithms DigestAlgorithmIdentifiers,
     *     encapContentInfo EncapsulatedContentInfo,
     *     certificates [0] IMPLICIT CertificateSet OPTIONAL,
     *     crls [1] IMPLICIT RevocationInfoChoices OPTIONAL,
     *     signerInfos SignerInfos }
     * </pre>
     */
    public byte[] read(byte[] signature, byte[] detachedContent) throws HandshakeException {
        try {
            ASN1Sequence contentInfo = ASN1Sequence.getInstance(Asn1Object.fromByteArray(signature));
            // Index 0 of ContentInfo is the content type; only pkcs7Arc2 is accepted.
            if (!PkcsOids.pkcs7Arc2.equals(contentInfo.getObjectAt(0))) {
                throw new HandshakeException("content is not signed data: " + contentInfo.getObjectAt(0));
            }
            // ContentInfo's tagged second element holds SignedData; index 2 of SignedData is
            // encapContentInfo, after version and digestAlgorithms.
            ASN1Sequence signedData = ASN1Sequence.getInstance(((TaggedObject) contentInfo.getObjectAt(1)).getObject());
            ASN1Sequence encapContentInfo = ASN1Sequence.getInstance(signedData.getObjectAt(2));
            contentType = ObjectIdentifier.getInstance(encapContentInfo.getObjectAt(0));
            byte[] encapsulated = null;
            // eContent is optional: a detached signature has a one-element encapContentInfo, and
            // encapsulated stays null.
            if (encapContentInfo.size() > 1) {
                encapsulated = IssuerSerialObject.getInstance(((TaggedObject) encapContentInfo.getObjectAt(1)).getObject()).getOctets();
            }
            // Example: a multipart/signed input passes the first part's bytes here, and they win
            // even when eContent exists.
            byte[] signedContent = detachedContent != null ? detachedContent : encapsulated;
            ASN1Set signerInfos = null;
            // Fields after encapContentInfo are handled by kind. Tagged [0] certificates are
            // collected, other tagged fields such as [1] crls are skipped, and an untagged element
            // is taken as signerInfos. If several untagged elements appear, the last one wins.
            for (int i = 3; i < signedData.size(); i++) {
                Payload element = signedData.getObjectAt(i);
                if (element instanceof TaggedObject) {
                    TaggedObject tagged = (TaggedObject) element;
                    if (tagged.getTagNo() == 0) {
                        ASN1Set certs = ASN1Set.getInstance(tagged, false);
                        for (int j = 0; j < certs.size(); j++) {
                            Asn1Object cert = certs.getObjectAt(j).getPrimitive();
                            // Only plain certificate sequences are kept; other certificate choices
                            // are skipped.
                            if (cert instanceof ASN1Sequence) {
                                certificates.add(new X509CertificateHolder(cert.encode("DER")));
                            }
                        }
                    }
                } else {
                    signerInfos = ASN1Set.getInstance(element);
                }
            }
            if (signerInfos == null) {
                throw new HandshakeException("signed data has no signer infos");
            }
            List<SignerInformation> list = new ArrayList<>();
            for (int i = 0; i < signerInfos.size(); i++) {
                list.add(new SignerInformation(ASN1Sequence.getInstance(signerInfos.getObjectAt(i)), contentType, signedContent, context));
            }
            signers = new SignedDocument(list);
            return encapsulated;
        } catch (IOException | RuntimeException e) {
            throw new HandshakeException("malformed signed data: " + e.getMessage(), e);
        }
    }

    public CollectionSource<X509CertificateHolder> getCertificates() {
        return new FilterableCollection<>(certificates);
    }

    public SignedDocument getSignerInfo() {
        return signers;
    }

    public MimePart getMimePart() {
        return content;
    }
}
