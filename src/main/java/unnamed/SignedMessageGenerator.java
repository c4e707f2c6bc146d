/*
 * Builds a multipart/signed message from a content part. generate canonicalises the content and
 * has each SignerInfoGenerator added through addSigner sign those bytes. It wraps the signer
 * infos, their digest algorithms and any certificates from addCertificates in a DER ContentInfo
 * with no encapsulated content, and adds this as the second part. The micalg parameter comes from
 * the map given to the constructor, keyed by digest algorithm identifier.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Signs a message as multipart/signed: the content part as it stands, then a detached CMS
 * signature (application/pkcs7-signature) by every signer added.
 */
public class SignedMessageGenerator extends SmimeGenerator {

    /**
     * Digest algorithm identifiers and their micalg names (RFC 5751).
     */
    public static final Map DEFAULT_OPTIONS;

    static {
        // Keys are identifiers from OidMappings.digestNameOids, matching the identifier name that
        // generate looks up for the first signer.
        Map micAlgs = new HashMap();
        micAlgs.put(OidMappings.digestNameOids.get("MD5"), "md5");
        micAlgs.put(OidMappings.digestNameOids.get("SHA-1"), "sha-1");
        micAlgs.put(OidMappings.digestNameOids.get("SHA-224"), "sha-224");
        micAlgs.put(OidMappings.digestNameOids.get("SHA-256"), "sha-256");
        micAlgs.put(OidMappings.digestNameOids.get("SHA-384"), "sha-384");
        micAlgs.put(OidMappings.digestNameOids.get("SHA-512"), "sha-512");
        // Read-only, so code sharing this map as micAlgs cannot add entries to it.
        DEFAULT_OPTIONS = Collections.unmodifiableMap(micAlgs);
    }

    public final Map micAlgs;
    public final List<SignerInfoGenerator> signers = new ArrayList<>();
    public final List<X509CertificateHolder> certificates = new ArrayList<>();

    public SignedMessageGenerator(Map micAlgs) {
        this.micAlgs = micAlgs;
    }

    public void addSigner(SignerInfoGenerator signer) {
        signers.add(signer);
    }

    public void addCertificates(CollectionSource<X509CertificateHolder> certificateSource) {
        // Copies the matches at this moment; later changes to the source are not seen by generate.
        certificates.addAll(certificateSource.query(null));
    }

    public SignedMultipart generate(CipherInput message) throws SmimeException {
        try {
            CipherOutput content = makeContentPart(message);
            // Signers sign these canonical bytes, which are the same bytes SignedMimeData takes
            // from the first part when verifying.
            byte[] data = content.toCanonicalBytes();

            ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
            ASN1EncodableVector signerInfos = new ASN1EncodableVector();
            // Signer order is kept in both sets' input. With no signers both sets are empty and
            // micalg falls back to "unknown".
            for (SignerInfoGenerator signer : signers) {
                digestAlgorithms.add(signer.getDigestAlgorithm());
                signerInfos.add(signer.generate(PkcsOids.pkcs7Arc1, data));
            }
            ASN1EncodableVector certs = new ASN1EncodableVector();
            for (X509CertificateHolder certificate : certificates) {
                certs.add(Asn1Object.fromByteArray(certificate.getEncoded()));
            }

            ASN1EncodableVector signedData = new ASN1EncodableVector();
            // SignedData version 1, then the fields in the order of the SignedData structure.
            signedData.add(new Asn1Integer(1));
            signedData.add(new DerSet(digestAlgorithms));
            // detached: the content travels in the first part
            signedData.add(new DerSequence(PkcsOids.pkcs7Arc1));
            // The optional [0] IMPLICIT certificates field is left out entirely when no
            // certificates were added.
            if (certs.size() > 0) {
                signedData.add(new TaggedObjectWrapper(false, 0, new DerSet(certs, false)));
            }
            signedData.add(new DerSet(signerInfos));
            ASN1EncodableVector contentInfo = new ASN1EncodableVector();
            contentInfo.add(PkcsOids.pkcs7Arc2);
            contentInfo.add(new TaggedObjectWrapper(true, 0, new DerSequence(signedData)));
            byte[] signature = new DerSequence(contentInfo).encode("DER");

            // Only the first signer's digest names micalg. For example, a SHA-256 signer maps to
            // "sha-256", and a digest missing from micAlgs gives "unknown".
            String micalg = signers.isEmpty() ? null : (String) micAlgs.get(signers.get(0).getDigestAlgorithm().getName());
            SignedMultipart multipart = new SignedMultipart(micalg == null ? "unknown" : micalg);
            multipart.addBodyPart(content);
            CipherOutput signaturePart = new CipherOutput();
            signaturePart.setContent(signature, "application/pkcs7-signature; name=smime.p7s; smime-type=signed-data");
            // encoding comes from SmimeGenerator.
            signaturePart.setHeader("Content-Transfer-Encoding", encoding);
            signaturePart.setHeader("Content-Disposition", "attachment; filename=\"smime.p7s\"");
            signaturePart.setHeader("Content-Description", "S/MIME Cryptographic Signature");
            multipart.addBodyPart(signaturePart);
            return multipart;
        } catch (IOException | HandshakeException | MailException e) {
            throw new SmimeException("exception generating signature: " + e.getMessage(), e);
        }
    }
}
